/*
 * Base for the app's dialogs: the constructor inflates the subclass's layout as the content view,
 * and onStart places and sizes the window each time the dialog starts, using the overridable
 * gravity, width ratio, height and animation hooks.
 */
package com.velvitra.oa.pages.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ScreenUtils;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.R;

public abstract class DefaultDialog extends AppCompatDialog {

    protected Context mContext;
    protected View dialogView;

    public DefaultDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
        setCanceledOnTouchOutside(true);//触摸屏幕其它地方关闭弹窗

        // getLayoutId runs during construction, before subclass field initializers, so it must not
        // depend on subclass fields.
        dialogView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        setContentView(dialogView);
    }

    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 默认居中
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 占屏幕宽的比例
     */
    public float getWidth() {
        return 1f;
    }
    public int getHeight() {
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //弹窗位置
        getWindow().setGravity(getGravity());

        //动画资源ID
        getWindow().getAttributes().windowAnimations = getAnimations();

        //软键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Removes the decor view's padding so the content fills the window size set below.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Width is a fraction of the screen width, where 1 means full width; a height of 0 means
        // wrap content, and any other value is in dp.
        params.width = (int) (ScreenUtils.getScreenWidth() * getWidth());//自定义占比
        if (getHeight() == 0) {
            //自适应高
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            //自定义高
            params.height = dip2px(getHeight());
        }
        getWindow().setAttributes(params);

    }

    /**
     * Rounds to the nearest pixel: 101 dp at density 1.5 gives 151.5 + 0.5 = 152.
     */
    private static int dip2px(float dpValue) {
        final float scale = MainApplication.instance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int getAnimations() {
        return R.style.DialogAnim_Zoom;
    }

    public boolean isTouchCancel() {
        return false;
    }
}
