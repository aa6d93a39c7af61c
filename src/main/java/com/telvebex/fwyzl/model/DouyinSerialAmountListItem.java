package com.telvebex.fwyzl.model;

/**
 * 团购价格信息
 */
public class DouyinSerialAmountListItem {

    /** 第几次 */
    public int serial_numb;

    /** 价格 */
    public DouyinAmount amount;
}
