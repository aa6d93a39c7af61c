/*
 * Holds the user's account, name, password, token, a cashier record and a boolean flag as mutable
 * fields with no checks. getDisplayName is the only value derived from them, and it prefers the
 * name while still showing the account.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.PosCashier;

import java.util.Locale;

import app.util2.StringUtils;

public class UserInfo {

    private String account;
    private PosCashier cashier;
    private boolean deviceTypeCheat;
    private String mcToken;
    private String name;
    private String password;

    public String getAccount() {
        return this.account;
    }

    public PosCashier getCashier() {
        return this.cashier;
    }

    /**
     * Falls back to the bare account when the name is null or blank; otherwise it formats
     * "name(account)", e.g. name "Ann" and account "1001" give "Ann(1001)". Locale.CHINA fixes the
     * formatting locale, though only %s conversions are used.
     */
    public String getDisplayName() {
        if (StringUtils.isNullOrTrimEmpty(this.name))
            return this.account;
        else
            return String.format(Locale.CHINA, "%s(%s)", this.name, this.account);
    }

    public String getMcToken() {
        return this.mcToken;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isDeviceTypeCheat() {
        return this.deviceTypeCheat;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCashier(PosCashier cashier) {
        this.cashier = cashier;
    }

    public void setDeviceTypeCheat(boolean deviceTypeCheat) {
        this.deviceTypeCheat = deviceTypeCheat;
    }

    public void setMcToken(String mcToken) {
        this.mcToken = mcToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
