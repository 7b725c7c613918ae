/*
 * Receives the total hit count, then the merged result list.
 */
package com.tencent.qcloud.tuikit.tuisearch.interfaces;

import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;

import java.util.List;

/**
 * 显示分页搜索结果的列表
 */
public interface ISearchMoreMsgAdapter {

    void onDataSourceChanged(List<SearchDataBean> dataSource);

    void onTotalCountChanged(int totalCount);
}
