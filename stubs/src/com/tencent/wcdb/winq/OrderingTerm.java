// Stand-in for WCDB 2.x com.tencent.wcdb.winq.OrderingTerm.
package com.tencent.wcdb.winq;

public class OrderingTerm {
    private final String sql;

    public OrderingTerm(String sql) {
        this.sql = sql;
    }

    public String getDescription() {
        return sql;
    }
}
