/*
 * Carries start-page settings as strings: an image URL, a jump URL and a time value that is read
 * back as a number.
 */
package com.velvitra.oa.bean;

public class LaunchImageBean {

    private String start_page_image_url;
    private String start_page_jump_url;
    private String start_page_time;

    public String getStart_page_image_url() {
        return start_page_image_url;
    }

    public void setStart_page_image_url(String start_page_image_url) {
        this.start_page_image_url = start_page_image_url;
    }

    public String getStart_page_jump_url() {
        return start_page_jump_url;
    }

    public void setStart_page_jump_url(String start_page_jump_url) {
        this.start_page_jump_url = start_page_jump_url;
    }

    /**
     * Converts the stored text on every call: null or empty gives 0 and "3000" gives 3000L. Text
     * that is not a valid long makes Long.valueOf throw NumberFormatException.
     */
    public long getStart_page_time() {
        return start_page_time == null || start_page_time.isEmpty() ? 0 : Long.valueOf(start_page_time);
    }

    public void setStart_page_time(String start_page_time) {
        this.start_page_time = start_page_time;
    }
}
