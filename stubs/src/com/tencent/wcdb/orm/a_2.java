// Stand-in for the renamed WCDB Field that the binding.TableBinding models use.
package com.tencent.wcdb.orm;

public class a_2 extends Field {
    public a_2(String name, binding.TableBinding binding, int fieldId, boolean isAutoIncrement, boolean isPrimaryKey) {
        super(name, binding, fieldId, isAutoIncrement, isPrimaryKey);
    }
}
