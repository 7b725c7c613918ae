/*
 * Registers the search page with TUICore under the name "SearchMainActivity", so other components
 * can open it by that name.
 */
package com.tencent.qcloud.tuikit.tuisearch;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;

/**
 * 搜索组件的初始化：应用启动时 init 登记搜索页面
 */
public class TUISearchService {

    public static void init() {
        TUICore.registerActivity("SearchMainActivity", SearchMainActivity.class);
    }
}
