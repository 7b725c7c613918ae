/*
 * Navigation request passed between native and RN pages, naming a target page with an optional
 * link and optional parameters. Fields that are not set stay null.
 */
package com.velvitra.oa.event;

/**
 * 原生与 RN 页面之间的跳转参数 (JSON 键 page、link、params 与 JS 约定)
 */
public class JumpPageBean {

    private String page;
    /**
     * Has a setter but no getter in this class.
     */
    private String link;
    private PageParamsBean params;

    public JumpPageBean() {
    }

    /**
     * Shortcut for a page-only jump, with link and params left null.
     */
    public JumpPageBean(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public PageParamsBean getParams() {
        return params;
    }

    public void setParams(PageParamsBean params) {
        this.params = params;
    }
}
