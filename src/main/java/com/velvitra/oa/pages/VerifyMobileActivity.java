/*
 * Checks a mobile number with a code sent to it before opening the set-password screen. onCreate
 * fills the number field from the "mobile" extra, and a watcher shows the send-code link only when
 * the field holds exactly 11 characters and the link is enabled. Sending disables the link; a
 * successful send starts a 60-second countdown that hides the link and shows the remaining time,
 * and the countdown's end re-enables it. When the code input view reports a completed code, the
 * code and the trimmed number are checked with the server. A true result opens
 * SettingPasswordActivity and finishes this screen, and any other outcome clears the code input.
 */
package com.velvitra.oa.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.view.CodeInputView;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;

/**
 * 验证手机号码
 */
public class VerifyMobileActivity extends BaseActivity implements CodeInputView.onInputListener {

    /**
     * Extra key shared by startActivity and onCreate.
     */
    private static final String MOBILE = "mobile";

    /**
     * 打开验证界面，传入手机号码
     */
    public static void startActivity(Context context, String mobile) {
        Intent intent = new Intent(context, VerifyMobileActivity.class);
        intent.putExtra(MOBILE, mobile);
        context.startActivity(intent);
    }

    /**
     * Overwritten in onCreate by getStringExtra, which gives null when the extra is absent;
     * setText then treats null as empty text.
     */
    private String mMobile = "";

    private FontIconTextView viewGoBack;
    private AppCompatEditText evMobile;
    private AppCompatTextView tvQueryCode, tvTime, tvTimeTips;
    private CodeInputView inputCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        mMobile = getIntent().getStringExtra(MOBILE);

        viewGoBack = findViewById(R.id.viewGoBack);
        ImmersionBar.with(this).titleBarMarginTop(viewGoBack).statusBarDarkFont(true).init();
        evMobile = findViewById(R.id.evMobile);
        tvQueryCode = findViewById(R.id.tvQueryCode);
        inputCodeView = findViewById(R.id.inputCodeView);
        // Registers this activity to receive inputFinished when code entry completes.
        inputCodeView.setCompareInput(this);
        tvTime = findViewById(R.id.tvTime);
        tvTimeTips = findViewById(R.id.tvTimeTips);

        // finish
        viewGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        evMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters, untrimmed, counts as a full number. The link is only
                // shown while enabled, so typing during a pending send or a countdown cannot
                // reveal it; any other length hides it.
                if (s.toString().length() == 11) {
                    if (tvQueryCode.isEnabled()) {
                        tvQueryCode.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tvQueryCode.getVisibility() == View.VISIBLE) {
                        tvQueryCode.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Set after the watcher is attached, so a passed 11-character number shows the send-code
        // link right away.
        evMobile.setText(mMobile);

        // 发送验证码
        tvQueryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });

    }

    /**
     * Created once and reused; calling start again on the same instance restarts the 60-second
     * count.
     */
    private CountDownTimer countDownTimer;

    private void startCountDownTime() {
        if (countDownTimer == null) {
            // 60 000 ms in total, ticking every 1000 ms, and each tick shows the remaining seconds
            // as mm:ss.
            countDownTimer = new CountDownTimer(60000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (tvTime != null) {
                        // Integer division drops the fraction: 59 500 ms left gives 59 seconds,
                        // shown as 00:59.
                        tvTime.setText(getRecordingTime((int) (millisUntilFinished / 1000)));
                    }
                }

                @Override
                public void onFinish() {
                    // At the end the link is re-enabled and shown whatever the field length is,
                    // and both timer views are hidden.
                    tvQueryCode.setEnabled(true);
                    tvQueryCode.setVisibility(View.VISIBLE);
                    tvQueryCode.setText(getString(R.string.login_query_code));
                    tvTime.setVisibility(View.GONE);
                    tvTimeTips.setVisibility(View.GONE);
                }

            };
        }
        countDownTimer.start();
        // These views change only after start, that is only after a successful send.
        tvQueryCode.setVisibility(View.GONE);
        tvTime.setVisibility(View.VISIBLE);
        tvTimeTips.setVisibility(View.VISIBLE);
    }

    /**
     * 根据时间秒钟数获取时间 00:00
     */
    private String getRecordingTime(int time) {
        // Splits seconds into minutes and seconds and pads each with a zero below 10: 75 gives 1
        // and 15, returned as 01:15, and 5 gives 00:05.
        int minute = time / 60;
        int second = time % 60;
        if (second == 0) {
            second = 0;
        }
        return (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
    }

    @Override
    public void inputFinished(String code, boolean result) {
        // Only a completed code (result true) is sent for checking; a false result is ignored.
        if (result) {
            // 验证输入验证码与收到的验证码是否一致
            checkVerificationCode(code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 倒计时关闭
        if (countDownTimer != null) {
            // Cancelling here keeps onTick and onFinish from running against this screen's views
            // after it is destroyed.
            countDownTimer.cancel();
        }
        // 输入框释放
        if (inputCodeView != null) {
            inputCodeView.release();
        }
    }

    // ////////////////////////////////网络请求///////////////////////////////////////
    // 验证输入验证码与收到的验证码是否一致
    private void checkVerificationCode(String code) {
        // Paired with dismissLoading in onCompile below.
        showLoading();
        // 验证输入验证码与收到的验证码是否一致
        ApiService.create(Api.class).checkVerificationCode(evMobile.getText().toString().trim(), code)
                .enqueue(new CustomCallback<ApiResponse<Boolean>>() {
                    @Override
                    protected void onCompile() {
                        super.onCompile();
                        dismissLoading();
                    }

                    @Override
                    protected void onSuccess(ApiResponse<Boolean> response) {
                        // The Boolean data is true when the code matched the number.
                        if (response.getData()) {
                            // 验证成功，跳到忘记密码界面修改密码
                            SettingPasswordActivity.startActivity(VerifyMobileActivity.this, evMobile.getText().toString().trim());
                            // 当前界面销毁
                            finish();
                        } else {
                            ToastUtil.toastShortMessage(response.getMsg());
                            // 验证失败
                            if (inputCodeView != null) {
                                // Clearing the input lets the user type the code again.
                                inputCodeView.cleanInput();
                            }
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);
                        // 验证失败
                        if (inputCodeView != null) {
                            inputCodeView.cleanInput();
                        }
                    }
                });
    }

    // 发送验证码
    private void sendVerificationCode() {
        String mobile = evMobile.getText().toString().trim();
        // Disabled before the request, so a disabled link ignores further taps and the watcher
        // cannot re-show it while the request is pending.
        tvQueryCode.setEnabled(false);
        ApiService.create(Api.class).sendVerificationCode(mobile)
                .enqueue(new CustomCallback<ApiResponse<Object>>() {
                    @Override
                    protected void onSuccess(ApiResponse<Object> response) {
                        // Only a successful send starts the countdown; the link stays disabled
                        // until the countdown's onFinish.
                        startCountDownTime();
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);
                        // On failure the link is re-enabled right away so the user can retry.
                        tvQueryCode.setEnabled(true);
                    }
                });
    }

}
