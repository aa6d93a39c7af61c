/*
 * Wraps one adapter row as a view-type code plus an untyped Data object; each getter casts Data to
 * the type its code implies and returns null for any other code, so ViewType and Data must be set
 * together.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;

import java.util.ArrayList;

public class AdapterItemData {
    public static final int ViewTypeTitle = 0;
    public static final int ViewTypeGridArray = 1;
    public static final int ViewTypeSuit = 2;
    public static final int ViewTypeSuitGroupTitle = 3;
    public static final int ViewTypeSuitGroupCheck = 4;
    public static final int ViewTypeSuitGroupAddRemove = 5;
    public static final int ViewTypeTaste = 6;


    public int OrgPosition;
    public int ViewType;
    public Object Data;

    public ArrayList<TasteInfo> getTasteArrayVal(){
        if (ViewType == ViewTypeTaste){
            // Unchecked cast: a Data that is not an ArrayList throws ClassCastException here,
            // while wrong element types fail only when the elements are read.
            return (ArrayList<TasteInfo>) Data;
        }
        return null;
    }

    public String getViewTypeTitleVal(){
        if (ViewType == ViewTypeTitle){
            // Title rows need non-null Data, or toString throws NullPointerException.
            return Data.toString();
        }
        return null;
    }
    public ArrayList<AdapterGridItemData> getViewTypeGridArrayVal(){
        if (ViewType == ViewTypeGridArray){
            return (ArrayList<AdapterGridItemData>) Data;
        }
        return  null;
    }
    public FoodInfo getViewTypeSuitVal(){
        // Four view-type codes share FoodInfo as their payload.
        if (ViewType == ViewTypeSuit
                || ViewType == ViewTypeSuitGroupTitle
                || ViewType == ViewTypeSuitGroupCheck
                || ViewType == ViewTypeSuitGroupAddRemove
        ){
            return (FoodInfo) Data;
        }
        return  null;
    }
}
