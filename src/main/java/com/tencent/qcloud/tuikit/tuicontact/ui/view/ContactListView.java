/*
 * Groups two callback interfaces for a contact list, item click with position and selection
 * change, and cannot be instantiated.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.view;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

/**
 * 联系人列表的监听类型
 */
public final class ContactListView {

    private ContactListView() {
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(ContactItemBean contact, boolean selected);
    }
}
