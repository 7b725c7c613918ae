/*
 * Lets the user type a new password twice, with a clear icon and a show/hide toggle for each
 * field. onCreate binds the views and gives the back icon its own listener. It routes both clear
 * icons, both toggle icons and the submit button through the shared onClick. It also attaches a
 * watcher to each field that shows that field's clear icon only while the field holds text.
 * startActivity carries the mobile number in the intent under the "mobile" key, and the submit
 * button shows a short toast.
 */
package com.velvitra.oa.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.tencent.qcloud.tuicore.util.ToastUtil;

/**
 * The activity itself is the click listener for the four icons and the submit button, so onClick
 * tells them apart by view id.
 */
public class SettingPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private FontIconTextView viewGoBack;
    private AppCompatEditText evPassword, evConfirmPassword;
    private FontIconTextView tvInputClear, tvConfirmInputClear, tvInputLook, tvConfirmInputLook;
    private AppCompatButton btnSure;

    public static void startActivity(Context context, String mobile) {
        context.startActivity(new Intent(context, SettingPasswordActivity.class).putExtra("mobile", mobile));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        viewGoBack = findViewById(R.id.viewGoBack);
        // Adds a top margin to the back icon so it clears the status bar, and switches the status
        // bar to dark icons; it must run after the back view is found because it takes that view.
        ImmersionBar.with(this).titleBarMarginTop(viewGoBack).statusBarDarkFont(true).init();
        evPassword = findViewById(R.id.evPassword);
        evConfirmPassword = findViewById(R.id.evConfirmPassword);
        tvInputClear = findViewById(R.id.tvInputClear);
        tvConfirmInputClear = findViewById(R.id.tvConfirmInputClear);
        tvInputLook = findViewById(R.id.tvInputLook);
        tvConfirmInputLook = findViewById(R.id.tvConfirmInputLook);
        btnSure = findViewById(R.id.btnSure);

        // 返回
        viewGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These five views share onClick below, while the back icon above keeps its own listener
        // that only finishes.
        tvInputClear.setOnClickListener(this);
        tvConfirmInputClear.setOnClickListener(this);
        tvInputLook.setOnClickListener(this);
        tvConfirmInputLook.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        // 设置密码
        evPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon (GONE) and any text shows it; the visibility
                // checks make each change only once, and only GONE is tested before showing, so an
                // INVISIBLE icon stays as it is.
                if (s.toString().isEmpty()) {
                    if (tvInputClear.getVisibility() == View.VISIBLE) {
                        tvInputClear.setVisibility(View.GONE);
                    }
                } else {
                    if (tvInputClear.getVisibility() == View.GONE) {
                        tvInputClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Same rule as above for the confirm field and its own clear icon.
        evConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    if (tvConfirmInputClear.getVisibility() == View.VISIBLE) {
                        tvConfirmInputClear.setVisibility(View.GONE);
                    }
                } else {
                    if (tvConfirmInputClear.getVisibility() == View.GONE) {
                        tvConfirmInputClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // View ids not listed here match no case and do nothing.
        switch (v.getId()) {
            case R.id.tvInputClear:
                // 清空输入框内容
                evPassword.setText("");
                break;
            case R.id.tvConfirmInputClear:
                // 清空输入框内容
                evConfirmPassword.setText("");
                break;
            case R.id.tvInputLook:
                // 是否显示密码
                if (tvInputLook.getText().toString().equals(getString(R.string.icon_input_hide))) {
                    tvInputLook.setText(R.string.icon_input_show);
                    // 显示密码
                    evPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    tvInputLook.setText(R.string.icon_input_hide);
                    // 隐藏密码
                    evPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 光标移动到文本末端
                evPassword.setSelection(evPassword.getText().toString().trim().length());
                break;
            case R.id.tvConfirmInputLook:
                // 是否显示确认密码
                if (tvConfirmInputLook.getText().toString().equals(getString(R.string.icon_input_hide))) {
                    tvConfirmInputLook.setText(R.string.icon_input_show);
                    // 显示密码
                    evConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    tvConfirmInputLook.setText(R.string.icon_input_hide);
                    // 隐藏密码
                    evConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 光标移动到文本末端
                evConfirmPassword.setSelection(evConfirmPassword.getText().toString().trim().length());
                break;
            case R.id.btnSure:
                // Submit only shows a short toast.
                ToastUtil.toastShortMessage("提交");
                break;
        }
    }


}
