/*
 * String constants shared between components, used both as event action names and as keys for the
 * data sent with an event. Several actions come in families with SUCCESS, ERROR or SUBMIT
 * variants. Each value repeats its name except two: EVENT_DATA, whose value is "Event_Data", and
 * ACTION_DELETE_CONVERSATION_SUCCESS, whose value drops the _SUCCESS suffix. Code that matches raw
 * strings must use those values.
 */
package com.tencent.qcloud.tuicore.event;

public interface EventAction {
    // 从好友通讯录和群聊搜索跳转消息页面
    String ACTION_SHOW_HOME_PAGE = "ACTION_SHOW_HOME_PAGE";

    // 消息页面显示
    String EVENT_DATA = "Event_Data";
    String ACTION_SHOW_SEARCH_MESSAGE = "ACTION_SHOW_SEARCH_MESSAGE";

    //创建群聊
    String ACTION_PRIVATE_CREATE_GROUP = "ACTION_PRIVATE_CREATE_GROUP";

    /**
     * Add-person family: a base action plus ERROR, SUCCESS and SUBMIT variants. The strings are
     * distinct so that listeners can tell the stages apart.
     */
    String ACTION_GROUP_ADD_PERSON = "ACTION_GROUP_ADD_PERSON";
    String ACTION_GROUP_ADD_PERSON_ERROR = "ACTION_GROUP_ADD_PERSON_ERROR";
    String ACTION_GROUP_ADD_PERSON_SUCCESS = "ACTION_GROUP_ADD_PERSON_SUCCESS";
    String ACTION_GROUP_ADD_PERSON_SUBMIT = "ACTION_GROUP_ADD_PERSON_SUBMIT";

    // 转让群主
    String ACTION_GROUP_TRANSFER_SUCCESS = "ACTION_GROUP_TRANSFER_SUCCESS";
    // 解散群聊
    String ACTION_GROUP_DELETE_SUCCESS = "ACTION_GROUP_DELETE_SUCCESS";
    // 删除群成员
    String ACTION_GROUP_DELETE_MEMBER_SUCCESS = "ACTION_GROUP_DELETE_MEMBER_SUCCESS";
    // 设置群管理员成功
    String ACTION_GROUP_SETTING_ADMIN_SUCCESS = "ACTION_GROUP_SETTING_ADMIN_SUCCESS";

    String ACTION_JUMP_RN_NOTIFICATION_PAGE = "ACTION_JUMP_RN_NOTIFICATION_PAGE";
    String ACTION_JUMP_RN_USER_PAGE = "ACTION_JUMP_RN_USER_PAGE";

    String ACTION_GROUP_KICK = "ACTION_GROUP_KICK";

    String ACTION_HTTP_401 = "ACTION_HTTP_401";

    // 清空聊天
    String ACTION_CLEAR_PRIVATE_MESSAGE = "ACTION_CLEAR_PRIVATE_MESSAGE";
    String ACTION_CLEAR_PRIVATE_MESSAGE_SUCCESS = "ACTION_CLEAR_PRIVATE_MESSAGE_SUCCESS";
    String ACTION_CLEAR_GROUP_MESSAGE = "ACTION_CLEAR_GROUP_MESSAGE";
    String ACTION_CLEAR_GROUP_MESSAGE_SUCCESS = "ACTION_CLEAR_GROUP_MESSAGE_SUCCESS";

    // 群公告变更通知
    String ACTION_CHANGE_GROUP_NOTIFICATION = "ACTION_CHANGE_GROUP_NOTIFICATION";
    // 删除聊天会话
    String ACTION_DELETE_CONVERSATION_SUCCESS = "ACTION_DELETE_CONVERSATION";

    /**
     * These are not actions but keys for values sent with an event: a group id and a list
     * position.
     */
    String GROUP_ID = "GROUP_ID";
    String POSITION = "POSITION";

    // 消息转发
    String ACTION_MESSAGE_FORWARD = "ACTION_MESSAGE_FORWARD";
    String ACTION_MESSAGE_FORWARD_SELECT_SUCCESS = "ACTION_MESSAGE_FORWARD_SELECT_SUCCESS";
    String ACTION_MESSAGE_FORWARD_SEND_SUCCESS = "ACTION_MESSAGE_FORWARD_SEND_SUCCESS";

    // 转发类型, 点击查看的消息id, 会话id, 会话名称
    String FORWARD_TYPE = "FORWARD_TYPE";
    String MESSAGE_ID = "MESSAGE_ID";
    String CONVERSATION_ID = "CONVERSATION_ID";
    String CONVERSATION_NAME = "CONVERSATION_NAME";


    //显示图片视频列表
    String ACTION_SHOW_IMAGE_VIDEO_ARRAY = "ACTION_SHOW_IMAGE_VIDEO_ARRAY";

    /**
     * Keys for the tip text and the message data sent along with a forward.
     */
    String DATA_FORWARD_TIPS = "DATA_FORWARD_TIPS";
    String DATA_FORWARD_MESSAGE = "DATA_FORWARD_MESSAGE";

    /**
     * 添加自定义表情
     */
    String ACTION_ADD_FACE_IMAGE = "ACTION_ADD_FACE_IMAGE";
    /**
     * 删除自定义表情
     */
    String ACTION_DELETE_FACE_IMAGE = "ACTION_DELETE_FACE_IMAGE";
    /**
     * 排序自定义表情
     */
    String ACTION_SORT_FACE_IMAGE = "ACTION_SORT_FACE_IMAGE";
    /**
     * 点击自定义表情
     */
    String ACTION_EMOJI_CLICK = "ACTION_EMOJI_CLICK";

    /**
     * Distinct from ACTION_DELETE_FACE_IMAGE; the two strings differ, so listeners for one never
     * receive the other.
     */
    String ACTION_EMOJI_DELETE = "ACTION_EMOJI_DELETE";

    /**
     * 客户自定义动画表情
     */
    String ACTION_CUSTOM_FACE_CLICK = "ACTION_CUSTOM_FACE_CLICK";

    /**
     * 群内修改用户头像
     */
    String ACTION_GROUP_UPLOAD_PHOTO = "ACTION_GROUP_UPLOAD_PHOTO";
    /**
     * Outcome actions for the group photo upload started by ACTION_GROUP_UPLOAD_PHOTO.
     */
    String ACTION_GROUP_UPLOAD_PHOTO_SUCCESS = "ACTION_GROUP_UPLOAD_PHOTO_SUCCESS";
    String ACTION_GROUP_UPLOAD_PHOTO_ERROR = "ACTION_GROUP_UPLOAD_PHOTO_ERROR";
}
