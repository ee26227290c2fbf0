/*
 * Product configuration record; checkTips defaults to 0, and productConfigGuideSteps starts null,
 * unlike lists in other holders here.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public class ProductConfigInfo
{
    public int checkTips = 0;
    public String mid;
    public String materialNo;
    public String groupId;
    public String groupName;
    public String ios_lowestAppVer;
    public String android_lowestAppVer;
    public String smartType;
    public int failCount;
    public boolean ota;
    public String icon;
    public ArrayList<ProductConfigGuideStep> productConfigGuideSteps;
}
