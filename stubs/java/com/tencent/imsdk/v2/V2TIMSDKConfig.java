/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the SDK settings (none are read). */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
