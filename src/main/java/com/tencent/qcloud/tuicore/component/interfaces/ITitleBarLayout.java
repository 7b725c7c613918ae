/*
 * Contract for putting title text at one of three positions of a title bar.
 */
package com.tencent.qcloud.tuicore.component.interfaces;

/**
 * 标题栏：左、中、右三处标题
 */
public interface ITitleBarLayout {

    enum Position {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setTitle(String title, Position position);
}
