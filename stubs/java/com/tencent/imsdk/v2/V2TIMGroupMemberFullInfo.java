/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a group member, filled from the chat
 * service (custom values travel as UTF-8 text).
 */
package com.tencent.imsdk.v2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class V2TIMGroupMemberFullInfo {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0x00;

    private String userID;
    private String nickName;
    private String faceUrl;
    private int role;
    private long joinTime;
    /**
     * Custom values are stored as UTF-8 text, so bytes that are not valid UTF-8 come back from
     * getCustomInfo changed. Each get returns a fresh map.
     */
    private Map<String, String> customInfo;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public Map<String, byte[]> getCustomInfo() {
        return toBytes(customInfo);
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = toText(customInfo);
    }

    static Map<String, byte[]> toBytes(Map<String, String> text) {
        Map<String, byte[]> bytes = new HashMap<>();
        if (text != null) {
            for (Map.Entry<String, String> entry : text.entrySet()) {
                bytes.put(entry.getKey(), entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes;
    }

    static Map<String, String> toText(Map<String, byte[]> bytes) {
        Map<String, String> text = new HashMap<>();
        if (bytes != null) {
            for (Map.Entry<String, byte[]> entry : bytes.entrySet()) {
                text.put(entry.getKey(), new String(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        return text;
    }
}
