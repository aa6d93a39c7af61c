/*
 * Base for JSON response results. parseResult decodes the body, reads the top-level code and msg,
 * and then calls the parseJsonVal hook, which subclasses override to read their own payload. The
 * result counts as successful only when code equals 1. Decoding and parsing failures are stored as
 * code 2 with a fixed message instead of being thrown.
 */
package com.telvebex.core.domain;

import com.telvebex.core.utils.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRslt {
	private final static int CodeError = 2;// 出错
	private final static int CodeSuccess = 1;// 成功

	private final static String generalError = "操作出错";

	private int code;
	private String msg;

	public boolean isSuccess() {
		return CodeSuccess == code;
	}

	public String getReturnMsg() {
		return msg;
	}

	public BaseRslt parseResult(byte[] responseBody) {
		return parseResult(responseBody, "utf-8");
	}

	/**
	 * Only an unsupported encoding name is handled here, and it gets the generic error message.
	 * Decoded text is passed to parseResult(String). This method returns this object on both
	 * paths.
	 */
	public BaseRslt parseResult(byte[] responseBody, String encodingName) {
		BaseRslt rslt = this;
		try {
			String responseString = new String(responseBody, encodingName);
			rslt = parseResult(responseString);
		} catch (UnsupportedEncodingException e) {
			code = CodeError;
			msg = generalError;
		}
		return rslt;
	}

	public BaseRslt parseResult(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// CodeError is passed as the default value, so a code that falls back to the default
			// is not read as success.
			code = getInt(jsonObject, "code", CodeError);
			msg = getString(jsonObject, "msg");
			// Runs after code and msg are stored. If the subclass hook throws, the catch below
			// overwrites both, so a response with code 1 but an unreadable payload still reports
			// failure with the parse-failed message.
			parseJsonVal(jsonObject);
		} catch (Exception e) {
			code = CodeError;
			msg = "解析失败";
		}
		return this;
	}

	/**
	 * Hook for subclasses. The base version reads nothing, so a plain BaseRslt carries only code
	 * and msg.
	 */
	public void parseJsonVal(JSONObject jsonObject) throws JSONException {

	}

	public String getString(JSONObject jsonObject, String valName) {
		return JsonUtil.getString(jsonObject, valName);
	}

	public boolean getBoolean(JSONObject jsonObject, String valName, boolean defaultVal) {
		return JsonUtil.getBoolean(jsonObject, valName, defaultVal);
	}

	public double getDouble(JSONObject jsonObject, String valName, double defaultVal) {
		return JsonUtil.getDouble(jsonObject, valName, defaultVal);
	}

	public int getInt(JSONObject jsonObject, String valName, int defaultVal) {
		return JsonUtil.getInt(jsonObject, valName, defaultVal);
	}

	public JSONArray getJSONArray(JSONObject jsonObject, String valName) {
		return JsonUtil.getJSONArray(jsonObject, valName);
	}

	public JSONObject getJSONObject(JSONObject jsonObject, String valName) {
		return JsonUtil.getJSONObject(jsonObject, valName);
	}
}
