/*
 * Plain public-field record for one grid cell, with no logic of its own.
 */
package com.telvebex.fwyzl.model;

import android.text.SpannableStringBuilder;

public class AdapterGridItemData {
    public int Type;
    public String Title;
    public int OrgPosition;
    public boolean Checked;
    public String Payload;
    public SpannableStringBuilder TitleSpan;
}
