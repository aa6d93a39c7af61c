/*
 * Holds server status details: DogNo, server and database versions, and app serial id. Two static
 * methods post status commands through CommandHttpHelper and leave the reply to the given handler.
 * parseStoreInfo turns a reply, given as GB2312 bytes or as text, into a StoreInfo.
 */
package com.telvebex.core.domain;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.SKZLCommandMaker;
import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.utils.XmlUtil;

import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class StoreInfo {

	private String dogNo;
	private String serverVer;
	private String dbVer;
	private String appSerialId;

	public String getDogNo() {
		return dogNo;
	}
	public void setDogNo(String dogNo) {
		this.dogNo = dogNo;
	}

	public String getServerVer() {
		return serverVer;
	}
	public void setServerVer(String serverVer) {
		this.serverVer = serverVer;
	}

	public String getDbVer() {
		return dbVer;
	}
	public void setDbVer(String dbVer) {
		this.dbVer = dbVer;
	}


	/**
	 * Posts the plain status command built from the account and password; unlike the method below,
	 * it carries no payment fields.
	 */
	public static void checkServerStatus(String account, String password, Context context, AsyncHttpResponseHandler responseHandler) {
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getCheckServerStatusCommand(context, account, password).toCommandString(), responseHandler);
	}

	/**
	 * 利用服务器状态信息接口，附带校验支付信息
	 */
	public static void checkServerStatusWithPayInfoCommand(String account, String password,
														   String payNo, String amount, String tableNo, String uniqueFlowNo,
														   Context context, AsyncHttpResponseHandler responseHandler) {
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getCheckPayInfoCommand(context, account, password, payNo, amount, tableNo, uniqueFlowNo).toCommandString(), responseHandler);
	}

	public String getAppSerialId() {
		return appSerialId;
	}
	public void setAppSerialId(String appSerialId) {
		this.appSerialId = appSerialId;
	}

	/**
	 * Decodes the body as GB2312 before XML parsing. If the runtime does not support that charset,
	 * it returns an empty StoreInfo whose fields are all null.
	 */
	public static StoreInfo parseStoreInfo(byte[] responseBody) {
		String result=null;
		try {
			result = new String(responseBody, "GB2312");
			return parseStoreInfo(result);
		} catch (UnsupportedEncodingException e) {
		}
		return new StoreInfo();
	}

	/**
	 * Reads the ServerDogNo, ServerVer and AppSerialId attributes from ParaList and the text of
	 * ReturnValue as the database version. Exceptions are swallowed, so fields set before a
	 * failure remain: a reply without ReturnValue still yields the ParaList values, with dbVer
	 * null.
	 */
	public static StoreInfo parseStoreInfo(String result) {
		StoreInfo storeInfo=new StoreInfo();
		try {
			Document doc = DocumentHelper.parseText(result);
			Element po = doc.getRootElement();
			Element ele = po.element("ParaList");
			storeInfo.setDogNo(XmlUtil.getElementAttributeText(ele, "ServerDogNo"));
			storeInfo.setServerVer(XmlUtil.getElementAttributeText(ele, "ServerVer"));
			storeInfo.setAppSerialId(XmlUtil.getElementAttributeText(ele, "AppSerialId"));

			ele = po.element("ReturnValue");
			storeInfo.setDbVer(ele.getText());
		} catch (Exception e) {
		}
		return storeInfo;
	}
}
