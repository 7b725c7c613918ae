/*
 * Exposes methods that JavaScript calls under the name RNPageModule. Each method only posts an
 * event object on the default EventBus. Closing the page, logging out, changing the theme,
 * navigating or toggling the menu is then done by whatever subscribes to that event type. Each
 * call returns at once and sends nothing back to JavaScript.
 */
package com.velvitra.oa.event;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.greenrobot.eventbus.EventBus;

public class RNPageModule extends ReactContextBaseJavaModule {
    private ReactContext mReactContext;


    public RNPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNPageModule";
    }

    /**
     * 关闭当前页面
     */
    @ReactMethod
    public void closeNowPage() {
        EventBus.getDefault().post(new EventClosePage());
    }

    /**
     * 本设备登录用户退出
     */
    @ReactMethod
    public void userLogout() {
        EventBus.getDefault().post(new EventLogout());
    }

    /**
     * 主题颜色切换
     */
    @ReactMethod
    public void changeTheme(int typeCode) {
        // The theme code reaches subscribers unchanged inside EventChangeTheme.
        EventBus.getDefault().post(new EventChangeTheme(typeCode));
    }


    /**
     * 打开native页面
     */
    @ReactMethod
    public void openNativePage(String pageJson) {
        // The JSON is parsed in the EventJumpPage constructor, so malformed input throws here
        // before anything is posted.
        EventBus.getDefault().post(new EventJumpPage(pageJson));
    }

    /**
     * 底部菜单显示与隐藏
     */
    @ReactMethod
    public void changeMenuTab(boolean isShow) {
        // The show flag is passed to subscribers unchanged inside the event.
        EventBus.getDefault().post(new EventChangeMenu(isShow));
    }

}
