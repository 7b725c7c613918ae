/*
 * Event holding a JumpPageBean decoded with Gson from the JSON string passed to
 * RNPageModule.openNativePage.
 */
package com.velvitra.oa.event;

import com.google.gson.Gson;

public class EventJumpPage {

    private JumpPageBean jumpPageBean;

    public EventJumpPage(String jumpPageJson)
    {
        // Malformed JSON makes Gson throw JsonSyntaxException from this constructor.
        this.jumpPageBean=new Gson().fromJson(jumpPageJson, JumpPageBean.class);
    }

    public JumpPageBean getJumpPageBean() {
        return jumpPageBean;
    }

    public void setJumpPageBean(JumpPageBean jumpPageBean) {
        this.jumpPageBean = jumpPageBean;
    }
}
