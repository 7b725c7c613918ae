/*
 * Describes one group member record as Gson reads it from a response: the outer fields map to
 * capitalised JSON keys through SerializedName. The nested AppMemberDefinedDataDTO holds one
 * custom key/value entry, and UserInfoDTO holds the member's profile object. GroupArrayBean wraps
 * a list of these records.
 */
package com.tencent.qcloud.tuikit.tuigroup.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupMemberBean {

    /**
     * The annotation string is the exact JSON key that is read, so a Java field can be renamed
     * freely, but editing the string changes which key is parsed.
     */
    @SerializedName("Role")
    private String role;
    @SerializedName("AppMemberDefinedData")
    private List<AppMemberDefinedDataDTO> appMemberDefinedData;
    /**
     * The numeric fields are boxed Integers, so a key that is absent from the JSON leaves null
     * rather than 0; unboxing one without a null check throws.
     */
    @SerializedName("ShutUpUntil")
    private Integer shutUpUntil;
    @SerializedName("LastSendMsgTime")
    private Integer lastSendMsgTime;
    @SerializedName("MsgFlag")
    private String msgFlag;
    @SerializedName("MsgSeq")
    private Integer msgSeq;
    @SerializedName("JoinTime")
    private Integer joinTime;
    @SerializedName("UserInfo")
    private UserInfoDTO userInfo;
    /**
     * The JSON key keeps its underscore, and the getter and setter names copy the field name as
     * written.
     */
    @SerializedName("Member_Account")
    private String member_Account;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<AppMemberDefinedDataDTO> getAppMemberDefinedData() {
        return appMemberDefinedData;
    }

    public void setAppMemberDefinedData(List<AppMemberDefinedDataDTO> appMemberDefinedData) {
        this.appMemberDefinedData = appMemberDefinedData;
    }

    public Integer getShutUpUntil() {
        return shutUpUntil;
    }

    public void setShutUpUntil(Integer shutUpUntil) {
        this.shutUpUntil = shutUpUntil;
    }

    public Integer getLastSendMsgTime() {
        return lastSendMsgTime;
    }

    public void setLastSendMsgTime(Integer lastSendMsgTime) {
        this.lastSendMsgTime = lastSendMsgTime;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public Integer getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(Integer msgSeq) {
        this.msgSeq = msgSeq;
    }

    public Integer getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Integer joinTime) {
        this.joinTime = joinTime;
    }

    public UserInfoDTO getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDTO userInfo) {
        this.userInfo = userInfo;
    }

    public String getMember_Account() {
        return member_Account;
    }

    public void setMember_Account(String member_Account) {
        this.member_Account = member_Account;
    }

    /**
     * One custom key/value entry attached to a member, read from the "Key" and "Value" JSON
     * fields.
     */
    public static class AppMemberDefinedDataDTO {

        @SerializedName("Key")
        private String key;
        @SerializedName("Value")
        private String value;

        public String getValue() {
            // Both getters turn a missing field into an empty string, so callers never get null
            // from them; for example, an entry that has only "Key" yields getValue() equal to "".
            return value == null ? "" : value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key == null ? "" : key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Unlike the outer class, these fields have no SerializedName, so under Gson's default naming
     * they bind only to JSON keys spelled exactly like the fields, such as "userId" and "nick".
     */
    public static class UserInfoDTO {

        private String image;
        private String nick;
        /**
         * This role is an Integer and is separate from the outer class's String role, which is
         * read from "Role".
         */
        private Integer role;
        private String sign;
        private String userId;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public Integer getRole() {
            return role;
        }

        public void setRole(Integer role) {
            this.role = role;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
