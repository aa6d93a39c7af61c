// Stand-in for WCDB 2.x com.tencent.wcdb.winq.Column (the operators the program calls).
package com.tencent.wcdb.winq;

public class Column {
    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Expression eq(long value) {
        return new Expression(name + " = ?", value);
    }

    public Expression eq(String value) {
        return new Expression(name + " = ?", value);
    }

    public Expression lt(long value) {
        return new Expression(name + " < ?", value);
    }

    public OrderingTerm order(Order order) {
        return new OrderingTerm(name + (order == Order.Desc ? " DESC" : " ASC"));
    }
}
