package com.telvebex.fwyzl.model;

/**
 * 挂单信息
 * */
public class GuaDan {

    /** 挂单流水号 */
    public int gid;

    /** 挂单信息 */
    public String content;

    /** 挂单时间 */
    public String createTime;
}
