/*
 * Holds the checkout amounts that a server reply carries as attributes of its ReturnValue element,
 * and answers simple questions about them. The constructor builds an attribute-name-to-XPath
 * table, and getAttrValues hands that table out. A caller passes it to ServerResult.parseResult so
 * those attributes are extracted, then calls parse with that result to copy each one into a field.
 * hasDiscount, hasSmallAmt, isStepPay and needPay read those fields, so they give meaningful
 * answers only after parse.
 */
package app.server;

import java.util.Hashtable;

import app.util2.StringUtils;

/*
** 结帐金额
 */
public class PayAmounts
{
    // <Row subamt="1423.10" discamt="0.00" svsamt="78.90" salesamt="125.00" ShouldAmt="1627" SmallAmt="0" ClientCheckPay="0" IsCheckPrint="-1" PosFlowNo="14846" HavePaidAmt="0" MbDiscAmt="0.00" ServiceAmt="0.00" StepPayFlowNo="13531" PrePayAmt="" />
    private Hashtable attrPaths;
    //小计金额
    private String subAmt;
    //折扣金额
    private String discAmt;
    //应付金额
    private String shouldAmt;
    //抹零金额
    private String smallAmt;
    //客户结帐时支付方式
    private String clientCheckPay;
    //POS流水号
    private String posFlowNo;
    //已付金额
    private String havePaidAmt;
    //会员折扣金额
    private String mbDiscAmt;
    //服务费
    private String serviceAmt;
    //分步结帐流水号
    private String stepPayFlowNo;
    //预付金额
    private String prePayAmt;

    public PayAmounts()
    {
        // Each key is an attribute name read from the one element at this path. The keys must
        // match the names parse looks up, with the same case; otherwise parse gets null for them.
        attrPaths = new Hashtable();
        String path = "/ServerResult/ReturnValue";
        attrPaths.put("subamt", path);
        attrPaths.put("discamt", path);
        attrPaths.put("ShouldAmt", path);
        attrPaths.put("SmallAmt", path);
        attrPaths.put("ClientCheckPay", path);
        attrPaths.put("PosFlowNo", path);
        attrPaths.put("HavePaidAmt", path);
        attrPaths.put("MbDiscAmt", path);
        attrPaths.put("ServiceAmt", path);
        attrPaths.put("StepPayFlowNo", path);
        attrPaths.put("PrePayAmt", path);
    }

    public Hashtable<String, String> getAttrValues()
    {
        return attrPaths;
    }

    public String getClientCheckPay()
    {
        return clientCheckPay;
    }

    public String getDiscAmt()
    {
        return discAmt;
    }

    public String getHavePaidAmt()
    {
        return havePaidAmt;
    }

    public String getMbDiscAmt()
    {
        return mbDiscAmt;
    }

    public String getPosFlowNo()
    {
        return posFlowNo;
    }

    public String getPrePayAmt()
    {
        return prePayAmt;
    }

    public String getServiceAmt()
    {
        return serviceAmt;
    }

    public String getShouldAmt()
    {
        return shouldAmt;
    }

    public String getSmallAmt()
    {
        return smallAmt;
    }

    public String getStepPayFlowNo()
    {
        return stepPayFlowNo;
    }

    public String getSubAmt()
    {
        return subAmt;
    }

    /*
    ** 是否有折扣金额
     */
    public boolean hasDiscount()
    {
        // Only the exact text 0.00 counts as no discount, and null or blank also gives false. Any
        // other text, such as 12.50, gives true.
        return !"0.00".equals(discAmt) && !StringUtils.isNullOrTrimEmpty(discAmt);
    }

    /*
    ** 是否有抹零金额
     */
    public boolean hasSmallAmt()
    {
        // Same rule as hasDiscount: only the exact text 0.00, null or blank means there is no
        // rounding-off amount.
        return !"0.00".equals(smallAmt)  && !StringUtils.isNullOrTrimEmpty(smallAmt);
    }

    /*
    ** 是否分步结账
     */
    public boolean isStepPay()
    {
        return !StringUtils.isNullOrTrimEmpty(stepPayFlowNo);
    }

    /*
    **是否要进行支付
     */
    public boolean needPay()
    {
        // The literal 0.00 is rejected before parsing. Other text is parsed with -1.0 as the
        // fallback, and any result below 0.0001, such as 0 or a negative amount, also means
        // nothing is due. For example, 1627 parses to 1627.0 and the method returns true.
        if("0.00".equals(shouldAmt))
            return false;
        double amt = StringUtils.parseToDouble(shouldAmt, -1.0);
        if(amt < 0.0001)
            return false;
        return true;
    }

    /**
     * The result should have been parsed with the table from getAttrValues. A name missing from
     * that table comes back null, and a result with no attribute table gives the empty string for
     * every field.
     */
    public void parse(ServerResult serverResult)
    {
        subAmt = serverResult.getAttrValue("subamt");
        discAmt = serverResult.getAttrValue("discamt");
        shouldAmt = serverResult.getAttrValue("ShouldAmt");
        smallAmt = serverResult.getAttrValue("SmallAmt");
        clientCheckPay = serverResult.getAttrValue("ClientCheckPay");
        posFlowNo = serverResult.getAttrValue("PosFlowNo");
        havePaidAmt = serverResult.getAttrValue("HavePaidAmt");
        mbDiscAmt = serverResult.getAttrValue("MbDiscAmt");
        serviceAmt = serverResult.getAttrValue("ServiceAmt");
        stepPayFlowNo = serverResult.getAttrValue("StepPayFlowNo");
        prePayAmt = serverResult.getAttrValue("PrePayAmt");
    }
}
