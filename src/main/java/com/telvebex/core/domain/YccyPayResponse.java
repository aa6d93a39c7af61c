/*
 * Wraps a payment reply whose Pospay root carries ResultCode, ResultMsg and ResultVal elements.
 * parseResponse fills the three fields from them, and isSuccess reads the stored result code.
 */
package com.telvebex.core.domain;

import app.util2.XmlHelper;

public class YccyPayResponse {

    private String requestCode;
    private String resultMsg;
    private String resultVal;

    public static YccyPayResponse parseResponse(String xml) {

    	YccyPayResponse req = new YccyPayResponse();

        XmlHelper xmlHelper = new XmlHelper();

        xmlHelper.init(xml);

        // The requestCode field stores the ResultCode element, not a request value.
        String requestCode = xmlHelper.getElementTextByXPath("/Pospay/ResultCode");
        String resultMsg = xmlHelper.getElementTextByXPath("/Pospay/ResultMsg");
        String resultVal = xmlHelper.getElementTextByXPath("/Pospay/ResultVal");

        req.setRequestCode(requestCode);
        req.setResultMsg(resultMsg);
        req.setResultVal(resultVal);

        return req;
    }

	public String getRequestCode() {

        return requestCode;
    }

    public String getResultMsg() {

        return resultMsg;
    }

    public String getResultVal() {

		return resultVal;
	}

    public boolean isSuccess() {

        // Only the exact code "1" counts as success, so "01" or " 1" do not.
        return requestCode.equals("1");
    }

    public void setRequestCode(String requestCode) {

        this.requestCode = requestCode;
    }

    public void setResultMsg(String resultMsg) {

        this.resultMsg = resultMsg;
    }

    public void setResultVal(String resultVal) {

		this.resultVal = resultVal;
	}
}
