package com.telvebex.fwyzl.model;

import java.util.List;

/**
 * 季卡次卡类附加信息
 */
public class DouyinTimeCardInfo {

    /** 总的使用次数 */
    public int times_count;

    /** 已经使用的次数 */
    public int times_used;

    /** 价格 */
    public List<DouyinSerialAmountListItem> serial_amount_list;
}
