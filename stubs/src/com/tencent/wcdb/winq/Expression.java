// Stand-in for WCDB 2.x com.tencent.wcdb.winq.Expression: SQL text with its bound values kept apart.
package com.tencent.wcdb.winq;

public class Expression {
    private final String sql;
    private final Object[] args;

    public Expression(String sql, Object... args) {
        this.sql = sql;
        this.args = args;
    }

    public Expression and(Expression other) {
        return join(" AND ", other);
    }

    public Expression or(Expression other) {
        return join(" OR ", other);
    }

    private Expression join(String op, Expression other) {
        Object[] all = new Object[args.length + other.args.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(other.args, 0, all, args.length, other.args.length);
        return new Expression("(" + sql + ")" + op + "(" + other.sql + ")", all);
    }

    public String getDescription() {
        return sql;
    }

    public Object[] getArgs() {
        return args;
    }
}
