/*
 * Holds the payment-specific fields of a server reply, filled by PayResponse.parseJsonResponse.
 * Most fields are plain strings passed through unchanged; the success flag is kept as text, and
 * the QR code can be read either raw or URL-decoded.
 */
package app.pay2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayResult {
    /**
     * 我方交易单号 ClientTradeNo
     */
    private String clientTradeNo;
    private boolean closed;
    private String faceAuthInfo;
    private String fundChange;
    /**
     * Stored as text so that both the boolean setter, which writes "y" or "n", and the raw string
     * setter can fill it; read the verdict through isPaySuccess().
     */
    private String isPaySuccess;
    private boolean payProcessing;
    private String message;
    private String outTradeNo;
    private String picUrl;
    private String qrCode;
    private String smallPicUrl;
    private String totalFee;
    private String receiptAmount;
    private String tradeNo;
    private String mpWxpayData;

    public String getClientTradeNo() {
        return this.clientTradeNo;
    }


    /**
     * URL-decodes the QR code as UTF-8, so "a%3Db+c" becomes "a=b c". qrCode must be non-null and
     * hold well-formed percent escapes, because URLDecoder throws otherwise; the catch only covers
     * an unknown charset name, in which case the raw value is returned.
     */
    public String getDecodeQrCode() {
        String decodeStr;
        try {
            decodeStr = URLDecoder.decode(this.qrCode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            decodeStr = this.qrCode;
        }
        return decodeStr;
    }

    public String getFaceAuthInfo() {
        return this.faceAuthInfo;
    }

    public String getFundChange() {
        return this.fundChange;
    }

    /**
     * Returns the stored text as is, e.g. "y", "n" or whatever the string setter put there.
     */
    public String getIsPaySuccess() {
        return this.isPaySuccess;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMpWxpayData() {
        return this.mpWxpayData;
    }

    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public String getQrCode() {
        return this.qrCode;
    }

    public String getReceiptAmount() {
        return this.receiptAmount;
    }

    public String getSmallPicUrl() {
        return this.smallPicUrl;
    }

    public String getTotalFee() {
        return this.totalFee;
    }

    /**
     * 交易单号
     */
    public String getTradeNo() {
        return this.tradeNo;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public boolean isPayProcessing() {
        return this.payProcessing;
    }

    public boolean isPaySuccess() {
        // Accepts only "y" or "Y"; "n", "true", "1" and null all yield false.
        return "y".equals(this.isPaySuccess) || "Y".equals(this.isPaySuccess);
    }

    public void setClientTradeNo(final String value) {
        this.clientTradeNo = value;
    }

    public void setClosed(final boolean value) {
        this.closed = value;
    }

    public void setFaceAuthInfo(final String value) {
        this.faceAuthInfo = value;
    }

    public void setFundChange(final String value) {
        this.fundChange = value;
    }

    public void setIsPaySuccess(final boolean value) {
        // Maps true to "y" and false to "n", matching what isPaySuccess accepts.
        this.isPaySuccess = value ? "y" : "n";
    }

    public void setIsPaySuccess(final String value) {
        // Stores the text unchanged; any value other than "y" or "Y" later reads as unsuccessful.
        this.isPaySuccess = value;
    }

    public void setMessage(final String value) {
        this.message = value;
    }

    public void setMpWxpayData(final String value) {
        this.mpWxpayData = value;
    }

    public void setOutTradeNo(final String value) {
        this.outTradeNo = value;
    }

    public void setPayProcessing(final boolean value) {
        this.payProcessing = value;
    }

    public void setPicUrl(final String value) {
        this.picUrl = value;
    }

    public void setQrCode(final String value) {
        this.qrCode = value;
    }

    public void setReceiptAmount(final String value) {
        this.receiptAmount = value;
    }

    public void setSmallPicUrl(final String value) {
        this.smallPicUrl = value;
    }

    public void setTotalFee(final String value) {
        this.totalFee = value;
    }

    public void setTradeNo(final String value) {
        this.tradeNo = value;
    }
}
