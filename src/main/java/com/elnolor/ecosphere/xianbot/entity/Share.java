/*
 * Holds a picture URL and three title strings. They are set either together by the four-argument
 * constructor or one at a time through setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

public class Share {
    private String picUrl;
    private String titleContentStr;
    private String titleDescribeStr;
    private String titleDescribeStatueStr;

    /**
     * Leaves all four fields null.
     */
    public Share() {
    }

    /**
     * The order is picUrl, titleContentStr, titleDescribeStr, titleDescribeStatueStr. Since all
     * four are Strings, swapped arguments are not caught by the compiler.
     */
    public Share(String picUrl, String titleContentStr, String titleDescribeStr, String titleDescribeStatueStr) {
        super();
        this.picUrl = picUrl;
        this.titleContentStr = titleContentStr;
        this.titleDescribeStr = titleDescribeStr;
        this.titleDescribeStatueStr = titleDescribeStatueStr;
    }


    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitleContentStr() {
        return titleContentStr;
    }

    public void setTitleContentStr(String titleContentStr) {
        this.titleContentStr = titleContentStr;
    }

    public String getTitleDescribeStr() {
        return titleDescribeStr;
    }

    public void setTitleDescribeStr(String titleDescribeStr) {
        this.titleDescribeStr = titleDescribeStr;
    }

    public String getTitleDescribeStatueStr() {
        return titleDescribeStatueStr;
    }

    public void setTitleDescribeStatueStr(String titleDescribeStatueStr) {
        this.titleDescribeStatueStr = titleDescribeStatueStr;
    }
}
