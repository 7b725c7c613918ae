/*
 * Event carrying an integer theme code, posted on the event bus by RNPageModule.changeTheme.
 */
package com.velvitra.oa.event;

public class EventChangeTheme {
    private int theme;

    public EventChangeTheme(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}
