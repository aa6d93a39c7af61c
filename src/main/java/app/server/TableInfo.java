/*
 * Describes one dining table as reported by the server and turns a table-list reply into a list of
 * them sorted by orderNo. parseTableInfo visits each Row element under ReturnList/Data, copies its
 * attributes into the public fields, formats the total amount to two decimals and then sorts. The
 * other methods derive display text and states from those fields, such as how long a table has
 * been open and whether it is open, free, waiting to be cleared or paying in steps.
 */
package app.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

import telvebex.model.system.ActionWith;

import app.util2.DateUtils;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;
import app.util2.XmlHelper;

public class TableInfo
{
    public String roomNo;
    public String deskNo;
    public String deskName;
    public String deskCatNo;
    public String tranFlowNo;
    public String useIndex;
    public String custNumber;
    public String custMan;
    public String custWoMan;
    public String custChild;
    public String prePrintTime;
    public String printTime;
    public String disableFlag;
    public String salesId;
    public String salesName;
    public String openDeskTime;
    public String foodCount;
    public String okFoodCount;
    public String totalAmt;
    public String prePayAmt;
    public String linkFlowNo;
    public String deskRemark;
    public String custType;
    public String linkSvsAmt;
    /**
     * Parsed as an integer with 0 as the fallback; parseTableInfo sorts on it.
     */
    public int orderNo;
    public String stepPayFlowNo;
    public String stepPayAmt;

    public TableInfo()
    {

    }

    /**
     * Ascending comparison by orderNo, so lower numbers come first in the parsed list.
     */
    private static int compareByOrderNo(TableInfo a, TableInfo b)
    {
        if(a.orderNo < b.orderNo)
            return -1;
        if(a.orderNo == b.orderNo)
            return 0;
        if(a.orderNo > b.orderNo)
            return 1;
        return 1;
    }

    public static List<TableInfo> parseTableInfo(String xmlStr)
    {
        List<TableInfo> list = new ArrayList();
        XmlHelper xmlHelper = new XmlHelper();
        xmlHelper.init(xmlStr);
        // The XPath starts at ReturnList, so the input should be the ReturnList fragment, like the
        // one ServerResult.getReturnList returns, not the whole reply. The callback gets a Row
        // node as o and appends a new table to the captured list.
        xmlHelper.parseNodeListByXPath("/ReturnList/Data/Row", new ActionWith()
        {
            @Override
            public void doAction(Object o)
            {
                Node node = (Node)o;
                TableInfo tableInfo = new TableInfo();
                // Attribute names must match their exact mixed case, such as roomno and
                // OKfoodCount, because XML attribute names are case sensitive.
                tableInfo.roomNo = xmlHelper.getNodeAttrVal(node, "roomno");
                tableInfo.deskNo = xmlHelper.getNodeAttrVal(node, "deskNo");
                tableInfo.deskName = xmlHelper.getNodeAttrVal(node, "deskName");
                tableInfo.deskCatNo = xmlHelper.getNodeAttrVal(node, "deskCatno");
                tableInfo.tranFlowNo = xmlHelper.getNodeAttrVal(node, "tranFlowno");
                tableInfo.useIndex = xmlHelper.getNodeAttrVal(node, "useIndex");
                tableInfo.custNumber = xmlHelper.getNodeAttrVal(node, "CustNumber");
                tableInfo.custMan = xmlHelper.getNodeAttrVal(node, "CustMan");
                tableInfo.custWoMan = xmlHelper.getNodeAttrVal(node, "CustWoMan");
                tableInfo.custChild = xmlHelper.getNodeAttrVal(node, "CustChild");
                tableInfo.prePrintTime = xmlHelper.getNodeAttrVal(node, "PrePrintTime");
                tableInfo.printTime = xmlHelper.getNodeAttrVal(node, "PrintTime");
                tableInfo.disableFlag = xmlHelper.getNodeAttrVal(node, "disableFlag");
                tableInfo.salesId = xmlHelper.getNodeAttrVal(node, "salesID");
                tableInfo.salesName = xmlHelper.getNodeAttrVal(node, "salesName");
                tableInfo.openDeskTime = xmlHelper.getNodeAttrVal(node, "OpenDeskTime");
                tableInfo.foodCount = xmlHelper.getNodeAttrVal(node, "foodCount");
                tableInfo.okFoodCount = xmlHelper.getNodeAttrVal(node, "OKfoodCount");
                //金额直接格式化处理
                String rawTotalAmt = xmlHelper.getNodeAttrVal(node, "TotalAmt");
                // Only TotalAmt is formatted to two decimals. PrePayAmt and the other amounts keep
                // the server's raw text.
                tableInfo.totalAmt = NumberUtils.formatNum(rawTotalAmt, 2, false);
                tableInfo.prePayAmt = xmlHelper.getNodeAttrVal(node, "PrePayAmt");
                tableInfo.linkFlowNo = xmlHelper.getNodeAttrVal(node, "LinkFlowNo");
                tableInfo.deskRemark = xmlHelper.getNodeAttrVal(node, "DeskRemark");
                tableInfo.custType = xmlHelper.getNodeAttrVal(node, "CustType");
                tableInfo.linkSvsAmt = xmlHelper.getNodeAttrVal(node, "LinkSvsAmt");
                tableInfo.orderNo = StringUtils.parseToInt(xmlHelper.getNodeAttrVal(node, "orderNo"), 0);
                tableInfo.stepPayFlowNo = xmlHelper.getNodeAttrVal(node, "stepPayFlowNo");
                tableInfo.stepPayAmt = xmlHelper.getNodeAttrVal(node, "stepPayAmt");
                list.add(tableInfo);
            }
        });
        //排序
        Collections.sort(list, (a, b) -> TableInfo.compareByOrderNo(a, b));
        return list;
    }

    public TableInfo cloneTable()
    {
        // The copy is made by a JSON round trip into the runtime class, which gives a separate
        // instance with the same field values, so changing one does not change the other.
        JsonParser jsonParser = JsonParser.defaultInstance();
        String json = jsonParser.toJson(this);
        return jsonParser.fromJson(json, getClass());
    }

    public String getNoAndName()
    {
        // Puts the name first, then the number; for example, A1 - 101.
        return deskName + " - " + deskNo;
    }

    /*
    ** 距离开台时间描述
     */
    public String getOpenDeskTimeDesc(String dayName, String hourName, String minuteName,
                                      String secondName)
    {
        // The divisions below treat the difference as milliseconds. The fallback value 0 leads
        // straight to the empty string.
        long timeSpan = DateUtils.calculateDifference(openDeskTime, "yyyy-MM-dd HH:mm:ss", 0L);
        long day = 0, hour = 0, minute = 0;
        if(timeSpan == 0)
            return StringUtils.emptyString();
        boolean isMinus = false;
        if(timeSpan < 0)
        {
            isMinus = true;
            timeSpan = Math.abs(timeSpan);
        }
        // For example, 90061000 ms gives day 1 and leaves 3661000, then hour 1 and leaves 61000,
        // then minute 1. Leftover seconds are dropped, and a zero unit is skipped, so 2 days and 5
        // minutes shows no hour part.
        day = timeSpan / 1000 / 60 / 60 / 24;
        if(day > 0)
            timeSpan = timeSpan - day * 24 * 60 * 60 * 1000;
        hour = timeSpan / 1000 / 60 / 60;
        if(hour > 0)
            timeSpan = timeSpan - hour * 60 * 60 * 1000;
        minute = timeSpan / 1000 / 60;
        StringBuilder sb = new StringBuilder();
        if(day > 0)
        {
            sb.append(day);
            sb.append(dayName);
        }
        if(hour > 0)
        {
            sb.append(hour);
            sb.append(hourName);
        }
        if(minute > 0)
        {
            sb.append(minute);
            sb.append(minuteName);
        }
        if(isMinus)
        {
            // A span under one minute builds nothing, so no minus sign is added and the result is
            // the empty string.
            if(sb.length() > 0)
            {
                return String.format(Locale.getDefault(), "-%s", sb);
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /*
    ** 是否待清
     */
    public boolean isDaiQing()
    {
        // Only the exact text C marks a table as waiting to be cleared.
        return "C".equals(tranFlowNo);
    }

    /*
    ** 是否开台
     */
    public boolean isOpen()
    {
        return "1".equals(useIndex);
    }

    /*
    ** 是否空闲
     */
    public boolean isReady()
    {
        // A useIndex other than 1 or 0 makes both isOpen and isReady false.
        return "0".equals(useIndex);
    }

    /*
    ** 分步结算
     */
    public boolean isStepPay()
    {
        return !StringUtils.isNullOrTrimEmpty(stepPayFlowNo);
    }
}
