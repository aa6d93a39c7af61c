package com.telvebex.fwyzl.ui.share;

/**
 * One row of the drawer list shown by HomeNavAdapter. type 0: normal item, 1: sub header, 2: separator.
 */
public class HomeNavMenuItem {
    public int type;
    public int icon;
    public String name;

    public HomeNavMenuItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
