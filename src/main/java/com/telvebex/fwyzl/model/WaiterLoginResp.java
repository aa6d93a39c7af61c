/*
 * Public-field login response carrying a token string and a numeric token time.
 */
package com.telvebex.fwyzl.model;

public class WaiterLoginResp {
    public String Token;
    public long TokenTime;
}
