/*
 * Data holder for a product group; productInfos starts as an empty list.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

// 表示机器品系，每个品系可以包含很多个IOTProductInfo
public class ProductConfigGroup {
    public String groupId;
    public String groupName;

    public ArrayList<IOTProductInfo> productInfos = new ArrayList<>();
}
