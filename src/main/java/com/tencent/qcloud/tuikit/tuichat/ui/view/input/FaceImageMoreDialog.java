/*
 * Bottom sheet for a face preview: choosing Forward or Add dismisses it and then reports index 0
 * or 1 to the listener, while Cancel only dismisses, so no index is ever reported for it.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * 表情预览页的更多操作 (底部弹出)：转发 (index 0)；添加到表情 (index 1，表情已收藏时不显示)；取消
 */
public class FaceImageMoreDialog extends Dialog {

    private OnFaceImageMoreListener onFaceImageMoreListener;

    /**
     * isHave hides the add option; its click listener is still set but cannot be tapped while
     * hidden.
     */
    public FaceImageMoreDialog(Context context, boolean isHave) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.chat_dialog_face_more);
        Window window = getWindow();
        // Pinned to the bottom at full width and content height, using the DialogAnim_Bottom
        // animations.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.DialogAnim_Bottom);
        findViewById(R.id.tvFaceAdd).setVisibility(isHave ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvFaceForward).setOnClickListener(v -> select(0));
        findViewById(R.id.tvFaceAdd).setOnClickListener(v -> select(1));
        findViewById(R.id.tvFaceCancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Dismisses first, then calls back; without a listener a tap only closes.
     */
    private void select(int index) {
        dismiss();
        if (onFaceImageMoreListener != null) {
            onFaceImageMoreListener.onSelectMore(index);
        }
    }

    /**
     * Returns this so it can be chained after the constructor and before show().
     */
    public FaceImageMoreDialog setOnFaceImageMoreListener(OnFaceImageMoreListener onFaceImageMoreListener) {
        this.onFaceImageMoreListener = onFaceImageMoreListener;
        return this;
    }

    public interface OnFaceImageMoreListener {
        void onSelectMore(int index);
    }
}
