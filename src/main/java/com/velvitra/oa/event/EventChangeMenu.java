/*
 * Immutable event saying whether the home screen's bottom menu should be shown; HomePageActivity
 * applies it in eventChangeMenu.
 */
package com.velvitra.oa.event;

/**
 * RN 页面要求显示或隐藏首页底部菜单
 */
public class EventChangeMenu {

    private final boolean isShow;

    public EventChangeMenu(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
