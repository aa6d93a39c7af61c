/*
 * Base for the data-access classes: each instance keeps the given context and builds its own
 * FWYDBHelper from it.
 */
package com.telvebex.fwyzl.dal;

import android.content.Context;

public class DalBase {

    protected Context context;
    protected FWYDBHelper dbHelper;

    public DalBase(Context context) {
        this.context = context;

        dbHelper = new FWYDBHelper(this.context, null, null, 0);
    }
}
