/*
 * Holds the relative endpoint paths that ApiService's Retrofit annotations resolve against the
 * base URL, grouped by area in nested classes. Each member is a compile-time constant, which Java
 * requires of any annotation value.
 */
package com.elnolor.ecosphere.network.api;

/**
 * Api接口名
 */
final class ApiName {

    /**
     * 账号相关
     */
    final static class User {
        //用户账号登陆
        final static String LOGIN = "user/login";
        //退出
        final static String LOGOUT = "user/logout";
        //获取用户信息
        final static String GET_USER_INFO = "user/getUserInfo";
        //重置密码-未登录状态
        final static String RESET_PASSWORD = "user/resetPassword";
        //修改密码-登录状态
        final static String MODIFY_PASSWORD = "user/modifyPassword";
        //注册
        final static String REGISTER = "user/register";
        //校验登录
        final static String CHECK_LOGIN = "user/checkLogin";
        //直接注册
        final static String DIRECT_REGISTER = "user/directRegister";
        //获取验证码
        final static String GET_AUTH_CODE = "user/getAuthCode";
        /**
         * 首页广告位接口
         */
        final static String CAMPAIGN_HOMEPAGEALERT = "campaign/homePageAlert";

    }


    /**
     * 配置相关
     */
    final static class Config {
        /**
         * 获取配置信息
         */
        final static String GET_SYSTEM_CONFIG = "config/getSystemConfig";
    }

    /**
     * The group does not follow the path prefix: ACCEPT_AGREEMENT and CHECK_AGREEMENT resolve
     * under user/, and User.CAMPAIGN_HOMEPAGEALERT resolves under campaign/.
     */
    final static class Common{
        //检查版本
        final static String CHECK_VERSION = "common/checkVersion";
        //获取隐私政策url
        final static String GET_PRIVACY_US_URL = "common/getPrivacyPolicyUrl";
        //获取联系我们信息
        final static String GET_CONTACT_US_URL = "common/contactUs";
        //获取用户协议Url
        final static String GET_USER_AGREEMENT_URL = "common/getUserAgreementUrl";
        //获取注册协议url
        final static String GET_REGISTER_AGREEMENT_URL = "common/getRegisterAgreementUrl";
        //获取帮忙中心url
        final static String GET_HELP_CENTER_URL = "common/getHelpCenterUrl";
        //同意协议
        final static String ACCEPT_AGREEMENT = "user/acceptAgreement";
        //查看协议是否同意
        final static String CHECK_AGREEMENT = "user/checkAgreement";

    }

}
