/*
 * Plain mutable bean for one USER_INFO row. UserInfoDao.readEntity builds it from a cursor row and
 * bindValues reads it back. The setters let the in-place readEntity overload refill an existing
 * instance.
 */
package com.elnolor.ecosphere.dbdao;

/**
 * A stored user row: the account and its nickname.
 */
public class UserInfo {
    private String Account;
    private String NickName;

    public UserInfo() {
    }

    public UserInfo(String Account, String NickName) {
        this.Account = Account;
        this.NickName = NickName;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }
}
