package com.elnolor.lib_iot_client;

/**
 * 产品信息实体类
 */
public class IOTProductInfo {
    // --产品id
    public String pid;
    // --产品分类号，取值于物联网平台产品管理-产品信息，需要第三方在填写时填写在此处
    public String classid;
    // -- 设备名
    public String deviceName;
    // --图标
    public String icon;
    // --物料号
    public String materialNo;
    // --二维码
    public String qrCode;
    // --ForSale 新品预发布，OnSale在售，OffShelf停售，Update升级
    public String status;
    // 自定义，是否可以绑定,可绑定用mid,不可绑定用classid
    public String appLogicId;
    // --是否有模块(例如：小e宝箱)，这些模块结构在APP层面有一定特殊处理
    public boolean isHas;
}
