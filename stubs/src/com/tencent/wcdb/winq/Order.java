// Stand-in for WCDB 2.x com.tencent.wcdb.winq.Order.
package com.tencent.wcdb.winq;

public enum Order {
    Asc, Desc
}
