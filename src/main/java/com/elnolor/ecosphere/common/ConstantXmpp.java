/*
 * XML command templates for device control messages; each %s is filled by String.format in the
 * order the placeholders appear.
 */
package com.elnolor.ecosphere.common;

public class ConstantXmpp {

    public static final String BIND = "<sf td=\"bind\" dt=\"Android\" token=\"\" app=\"STQ\"/>";
    /**
     * Takes one argument, the command id.
     */
    public static final String SET_ACCESS_CONTROL = "<ctl id=\"%s\" td=\"SetAccessControl\" enable=\"1\"/>";
    public static final String ADD_USER = "<ctl id=\"%s\" td=\"AddUser\" jid=\"%s\"/>";
    /**
     * The arguments are the id, then the jid of the user being granted the three access rights.
     */
    public static final String SET_AC = "<ctl id=\"%s\" td=\"SetAC\" jid=\"%s\"><acs><ac name=\"userman\" allow=\"1\"/><ac name=\"setting\" allow=\"1\"/><ac name=\"clean\" allow=\"1\"/></acs></ctl>"; // 添加用户ac指令
    /**
     * Identical to SET_AC except that it grants no "clean" right.
     */
    public static final String SET_AC_ANBOT = "<ctl id=\"%s\" td=\"SetAC\" jid=\"%s\"><acs><ac name=\"userman\" allow=\"1\"/><ac name=\"setting\" allow=\"1\"/></acs></ctl>";// 添加用户ac指令
    public static final String GETSER = "<ctl td=\"GetLb\" id=\"%s\"/>";
    /**
     * Unlike GETSER, this template takes only the server value and carries no id.
     */
    public static final String SETSER = "<ctl td=\"SetLb\" svr=\"%s\"/>";

}
