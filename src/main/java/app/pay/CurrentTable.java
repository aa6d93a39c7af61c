/*
 * Holds a private copy of the selected table and returns its name, number or combined label, or an
 * empty string while no table is set.
 */
package app.pay;

import app.server.TableInfo;
import app.util2.StringUtils;

public class CurrentTable {
    private TableInfo tableInfo;

    public TableInfo getCurrTableInfo() {
        return tableInfo;
    }

    public String getCurrTableName() {
        if (tableInfo != null) { return tableInfo.deskName; }
        return StringUtils.emptyString();
    }

    public String getCurrTableNo() {
        if (tableInfo != null) { return tableInfo.deskNo; }
        return StringUtils.emptyString();
    }

    public String getCurrTableNoAndName() {
        if (tableInfo != null) { return tableInfo.getNoAndName(); }
        return StringUtils.emptyString();
    }

    public void setCurrTableInfo(TableInfo table) {
        // Stores a clone, so later edits to the caller's object do not change the current table.
        // Passing null clears the table.
        this.tableInfo = (table != null)? table.cloneTable(): table;
    }
}
