package com.telvebex.fwyzl.model;

/**
 * 基本信息
 */
public class DouyinBaseInfo {
    /** 业务错误码 */
    public int biz_code;
    /** 业务错误描述 */
    public String biz_msg;
    /** 服务错误码 */
    public int gateway_code;
    /** 服务错误码描述 */
    public String gateway_msg;
    /** 请求id */
    public  String logid;
}
