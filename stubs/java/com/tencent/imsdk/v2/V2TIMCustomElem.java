/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the data of a custom message (UTF-8 text on the wire). */
package com.tencent.imsdk.v2;

import java.nio.charset.StandardCharsets;

public class V2TIMCustomElem {
    private String data;
    private String description;

    public byte[] getData() {
        return data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
    }

    public void setData(byte[] data) {
        this.data = new String(data, StandardCharsets.UTF_8);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
