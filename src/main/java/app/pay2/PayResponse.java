/*
 * Turns a payment server's JSON reply into a PayResponse that holds a result code, a message and a
 * nested PayResult. parseJsonResponse is the entry point: it reads the top-level ResultCode and
 * ResultMsg, then copies each ResultVal field into the PayResult through JsonUtil, and isSuccess
 * later judges the stored code.
 */
package app.pay2;

import org.json.JSONObject;

import app.util2.JsonUtil;

public class PayResponse {

    /**
     * 交易状态 ResultCode
     * 1：交易成功
     */
    private String requestCode;
    /**
     * 返回消息 ResultMsg
     */
    private String resultMsg;
    /**
     * Not filled by parseJsonResponse; only setDomain sets it.
     */
    private String domain;
    /**
     * 支付相关值 JSONObject ResultVal
     */
    private PayResult resultVal;

    /**
     * 解析服务器返回的原始JSON字符串并组装成对象
     *
     * @param jsonStr 服务器返回的JSON字符串
     * @return PayResponse 对象
     */
    public static PayResponse parseJsonResponse(String jsonStr) {

        PayResponse payResponse = new PayResponse();
        PayResult payResult = new PayResult();
        // The empty PayResult is attached before parsing, so getResultVal returns an object even
        // when ResultVal is absent or parsing throws.
        payResponse.setResultVal(payResult);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            payResponse.setRequestCode(JsonUtil.getString(jsonObj, "ResultCode"));
            payResponse.setResultMsg(JsonUtil.getString(jsonObj, "ResultMsg"));
            JSONObject jsonObjPayVal = jsonObj.optJSONObject("ResultVal");
            // A reply without a ResultVal object keeps only the code and message; the PayResult
            // string fields stay null and its boolean flags stay false.
            if (jsonObjPayVal == null) {
                return payResponse;
            }
            payResult.setClientTradeNo(JsonUtil.getString(jsonObjPayVal, "ClientTradeNo"));
            payResult.setOutTradeNo(JsonUtil.getString(jsonObjPayVal, "OutTradeNo"));
            payResult.setTradeNo(JsonUtil.getString(jsonObjPayVal, "TradeNo"));
            payResult.setMessage(JsonUtil.getString(jsonObjPayVal, "Message"));
            payResult.setPicUrl(JsonUtil.getString(jsonObjPayVal, "PicUrl"));
            payResult.setQrCode(JsonUtil.getString(jsonObjPayVal, "QrCode"));
            payResult.setSmallPicUrl(JsonUtil.getString(jsonObjPayVal, "SmallPicUrl"));
            payResult.setFundChange(JsonUtil.getString(jsonObjPayVal, "FundChange"));
            payResult.setTotalFee(JsonUtil.getString(jsonObjPayVal, "TotalFee"));
            payResult.setReceiptAmount(JsonUtil.getString(jsonObjPayVal, "ReceiptAmount"));
            // Uses the boolean overload of setIsPaySuccess, which stores "y" or "n" so that
            // PayResult.isPaySuccess can read it back.
            payResult.setIsPaySuccess(JsonUtil.getBoolean(jsonObjPayVal, "IsPaySuccess", false));
            payResult.setPayProcessing(JsonUtil.getBoolean(jsonObjPayVal, "IsPayProcessing", false));
            payResult.setClosed(JsonUtil.getBoolean(jsonObjPayVal, "IsClosed", false));
            payResult.setFaceAuthInfo(JsonUtil.getString(jsonObjPayVal, "FaceAuthInfo"));
            payResult.setMpWxpayData(JsonUtil.getString(jsonObjPayVal, "MpWxpayData"));
        } catch (Exception ex) {
            // Any failure, such as text that is not JSON, appends the exception message in
            // parentheses to whatever message was read; if the failure came before ResultMsg was
            // read, the prefix is the text "null".
            payResponse.setResultMsg(payResponse.getResultMsg() + "(" + ex.getMessage() + ")");
        }
        return payResponse;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getRequestCode() {
        return this.requestCode;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public PayResult getResultVal() {
        return this.resultVal;
    }

    /**
     * 交易是否成功提交
     */
    public boolean isSuccess() {
        // Only the exact code "1" counts; "01", " 1" or null all give false.
        return "1".equals(this.requestCode);
    }

    public void setDomain(final String value) {
        this.domain = value;
    }

    public void setRequestCode(final String value) {
        this.requestCode = value;
    }

    public void setResultMsg(final String value) {
        this.resultMsg = value;
    }

    public void setResultVal(final PayResult value) {
        this.resultVal = value;
    }
}
