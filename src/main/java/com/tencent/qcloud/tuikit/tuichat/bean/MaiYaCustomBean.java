/*
 * Plain data holder for a custom message: a type string plus content carrying a quoted message ID
 * and message text.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

public class MaiYaCustomBean {

    private CustomContentDTO customContent;
    private String customType;

    public CustomContentDTO getCustomContent() {
        return customContent;
    }

    public void setCustomContent(CustomContentDTO customContent) {
        this.customContent = customContent;
    }

    public String getCustomType() {
        // Null becomes "", so callers can compare the type without a null check.
        return (customType == null) ? "" : customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    /**
     * quoteMsgId and message are kept as given; unlike customType, null values pass straight
     * through.
     */
    public static class CustomContentDTO {

        private String quoteMsgId;
        private String message;

        public String getQuoteMsgId() {
            return quoteMsgId;
        }

        public void setQuoteMsgId(String quoteMsgId) {
            this.quoteMsgId = quoteMsgId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
