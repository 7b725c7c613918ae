/*
 * Wraps an Android Dialog built from a title view and two text buttons. builder must be called
 * first, because it inflates the view and creates the Dialog that every setter and show use. Each
 * button setter makes its button visible and wraps the listener so the dialog closes before the
 * listener runs. show displays the dialog and then sets its width to a fraction of the screen
 * width, 0.75 unless setDialogWidth changes it.
 */
package com.tencent.qcloud.tuicore.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;

/**
 * 确认弹窗：标题加确认、取消两个按钮，点按钮先关闭弹窗再回调
 */
public class TUIKitDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView positiveButton;
    private TextView negativeButton;
    private float dialogWidth = 0.75f;

    public TUIKitDialog(Context context) {
        this.context = context;
    }

    public TUIKitDialog builder() {
        View view = View.inflate(context, R.layout.tuikit_dialog, null);
        titleView = view.findViewById(R.id.tuikit_dialog_title);
        positiveButton = view.findViewById(R.id.tuikit_dialog_positive);
        negativeButton = view.findViewById(R.id.tuikit_dialog_negative);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // A transparent window background replaces the default dialog background, so the
            // inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancelOutside) {
        dialog.setCanceledOnTouchOutside(cancelOutside);
        return this;
    }

    public TUIKitDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 弹窗宽度占屏幕宽度的比例
     */
    public TUIKitDialog setDialogWidth(float dialogWidth) {
        this.dialogWidth = dialogWidth;
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    public TUIKitDialog setNegativeButton(String text, View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    private void bindButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        // A button whose setter is never called keeps whatever visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed; with a
                // null listener the click only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Example: on a screen 1080 px wide with the default 0.75, the width is 810 px. It is
            // applied at each show, so a later setDialogWidth takes effect on the next show.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * dialogWidth);
            dialog.getWindow().setAttributes(params);
        }
    }
}
