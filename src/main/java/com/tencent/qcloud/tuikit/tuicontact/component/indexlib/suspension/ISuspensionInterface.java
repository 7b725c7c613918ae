/*
 * Lets list items say whether they show a group title and supply its text.
 */
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension;

/**
 * 列表中带分组标题（悬停标题）的数据
 */
public interface ISuspensionInterface {

    boolean isShowSuspension();

    String getSuspensionTag();
}
