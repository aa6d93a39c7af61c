/*
 * Public-field record of one order-pack flow entry: a type code, content strings, command name,
 * creation time text, flow number and numeric id, with no behavior.
 */
package com.telvebex.fwyzl.model;

public class SendOrderPackFlow {
    public int biz_type;
    public String clientContent;
    public String cmdName;
    public String content;
    public String create_time;
    public String dogNo;
    public String flowNo;
    public int gid;
}
