package com.telvebex.fwyzl.event;

import android.app.Activity;

/**
 * Posted by CaptureActivity: a and b are the crop size, c the decoded text (empty when cancelled
 * or failed), d the caller's bizCode, e its extInfo, f the capture screen for the receiver to
 * finish, g whether the user cancelled.
 */
public class CaptureEvent {
    public int a;
    public int b;
    public String c;
    public int d;
    public String e;
    public Activity f;
    public boolean g;
}
