package com.tencent.qcloud.tuikit.tuicontact.presenter;

/**
 * 联系人列表的数据处理者；选择群成员页面持有它，目前没有需要它处理的数据
 */
public class ContactPresenter {
}
