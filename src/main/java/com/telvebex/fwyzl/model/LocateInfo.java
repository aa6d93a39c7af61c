package com.telvebex.fwyzl.model;

/**
 * 位置信息
 */
public class LocateInfo {

    /** 标识 */
    public int Gid;

    /** 状态 */
    public int Status ;

    /** 编号 */
    public String No;

    /** 名称 */
    public String Name;

    /** 类型 */
    public int Type ;
}
