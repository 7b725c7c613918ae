/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: offline push settings of a message (no push service here, none is read). */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
