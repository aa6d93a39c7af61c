/*
 * Holds one payment option for display and routing: an icon resource, a name, a channel type, a
 * payway enum and text extras, all set through setters and read back by getters. Three predicates
 * classify the option by comparing the stored enums against fixed sets of constants.
 * getNameWithPayWay builds a label from the name and the optional third-party way. No field is
 * checked, so in a new instance the enums are null and every predicate returns false.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.enums.PayChannelType;
import com.telvebex.core.enums.Payway;

import app.util2.StringUtils;

public class PaywayItem {

    private int iconResourceId;
    private String name;
    private PayChannelType payChannelType;
    private String payNo;
    private Payway payway;
    private String remark;
    private String thirdPayWay;

    public int getIconResourceId() {
        return this.iconResourceId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Appends the third-party way directly after the name with no separator, e.g. name "Scan" and
     * thirdPayWay "(A)" give "Scan(A)". A null, empty or whitespace-only thirdPayWay returns the
     * name alone, which may itself be null.
     */
    public String getNameWithPayWay() {
        if (StringUtils.isNullOrTrimEmpty(this.thirdPayWay))
            return this.name;
        else
            return String.format("%s%s", this.name, this.thirdPayWay);
    }

    public PayChannelType getPayChannelType() {
        return this.payChannelType;
    }

    public String getPayNo() {
        return this.payNo;
    }

    public Payway getPayway() {
        return this.payway;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getThirdPayWay() {
        return this.thirdPayWay;
    }

    /**
     * True only for the ten barcode payways listed; a null payway matches none and yields false. A
     * new barcode constant is recognised only once it is added to this chain.
     */
    public boolean isBarcodePayway() {
        return this.payway == Payway.AliBarcode ||
                this.payway == Payway.DlbBarcode ||
                this.payway == Payway.LCSBBarcode ||
                this.payway == Payway.LeshuaBarcode ||
                this.payway == Payway.SxfBarcode ||
                this.payway == Payway.WxBarcode ||
                this.payway == Payway.CSRCBankBarcode ||
                this.payway == Payway.LakalaBarcode ||
                this.payway == Payway.YseBarcode ||
                this.payway == Payway.YufengBarcode;
    }

    /**
     * Same pattern as the barcode check, over seventeen QR-code payways. The two sets share no
     * constant, so an item is never both barcode and QR code.
     */
    public boolean isQrcodePayway() {
        return this.payway == Payway.AliQrcode ||
                this.payway == Payway.WxQrcode ||
                this.payway == Payway.LeshuaAliQrcode ||
                this.payway == Payway.LeshuaWxQrcode ||
                this.payway == Payway.LCSBAliQrcode ||
                this.payway == Payway.LCSBWxQrcode ||
                this.payway == Payway.SxfAliQrcode ||
                this.payway == Payway.SxfWxQrcode ||
                this.payway == Payway.DlbQrcode ||
                this.payway == Payway.PdQrcode ||
                this.payway == Payway.CSRCBankQrcode ||
                this.payway == Payway.LakalaAliQrcode ||
                this.payway == Payway.LakalaWxQrcode ||
                this.payway == Payway.YseWxQrcode ||
                this.payway == Payway.YseAliQrcode ||
                this.payway == Payway.YufengWxQrcode ||
                this.payway == Payway.YufengAliQrcode;
    }

    /**
     * Tests the channel type, not the payway: ThirdMix, ThirdWx and OfficialWx return true, and
     * any other type or null returns false, whatever isQrcodePayway says.
     */
    public boolean isWxQrcodePayChannelType() {
        return this.payChannelType == PayChannelType.ThirdMix ||
                this.payChannelType == PayChannelType.ThirdWx ||
                this.payChannelType == PayChannelType.OfficialWx;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayChannelType(PayChannelType payChannelType) {
        this.payChannelType = payChannelType;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setPayway(Payway payway) {
        this.payway = payway;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setThirdPayWay(String thirdPayWay) {
        this.thirdPayWay = thirdPayWay;
    }

}
