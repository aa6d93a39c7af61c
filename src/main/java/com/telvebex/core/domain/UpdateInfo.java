/*
 * Holds the details of an available app update, read from an XML document with an update root, and
 * decides whether the running app should install it. The two static parseUpdateInfo overloads
 * decode raw bytes as GB2312 and copy each child element into a field by XPath. The resulting
 * object is then queried through needUpdate or hasUpdateApk. Both compare the installed version
 * code from AndroidUtils with the numeric build value, and where an identity is set they match it
 * against a device or caller identifier.
 */
package com.telvebex.core.domain;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import app.util2.AndroidUtils;
import app.util2.StringUtils;
import app.util2.XmlHelper;

public class UpdateInfo {

    /** 版本 */
    private String        version;

    /** 版本号 */
    private String        build;

    /** 名称 */
    private String        name;

    /** SaaS名称 */
    private String        saasName;

    /** 消息 */
    private String        msg;

    /** 标识 */
    private String        identity;

    /** 地址 */
    private String        url;

    /** Saas地址 */
    private String        saasUrl;

    /** 解析GB2312编码的字节数据 */
    public static UpdateInfo parseUpdateInfo(byte [] resource) {

    	try {
    		String xml = new String(resource,"GB2312");

            return parseUpdateInfo(xml);

    	}catch (UnsupportedEncodingException e) {
    		// If the platform cannot decode GB2312, an empty instance is returned instead of
    		// throwing. Its null build makes buildVal return -1, and every check then compares
    		// against -1.
    		return new UpdateInfo();
    	}
    }

    /** Build值 */
    public int buildVal() {

        // Null, empty or blank build text gives -1 without parsing. Otherwise -1 is also the
        // fallback handed to parseToInt, so build "12" gives 12.
        if (StringUtils.isNullOrTrimEmpty(build))
            return -1;

        return StringUtils.parseToInt(build, -1);
    }

    public String getBuild() {

        return build;
    }

    public String getIdentity() {

        return identity;
    }

    /** 是否包含下载APK */
    public boolean hasUpdateApk(Context context) {

        // With no identity, the update applies to any device whose installed version code is below
        // the build: code 5 with build "7" gives true. With an identity, it must also equal this
        // device's unique number from AndroidUtils.
        if (StringUtils.isNullOrTrimEmpty(identity)) {

            final int versionCode = AndroidUtils.getVersionCode(context);
            return versionCode < buildVal();

        } else {

            final int versionCode = AndroidUtils.getVersionCode(context);

            return versionCode < buildVal() && AndroidUtils.getUniqueNo(context).equals(identity);
        }
    }

    public String getMsg() {

        return msg;
    }

    public String getName() {

        return name;
    }

    public String getSaasName() {
		return saasName;
	}

	public String getSaasUrl() {
		return saasUrl;
	}

	public String getUrl() {

        return url;
    }

    public String getVersion() {

        return version;
    }

    public boolean needUpdate(Context ctx) {

        // Passing null as the identifier skips the identity match, so the version comparison alone
        // decides.
        return needUpdate(ctx, null);
    }

    /**
     * 设置版本
     * 
     * @param build
     *            版本号
     */
    public void setBuild(String build) {

        this.build = build;
    }

    /** 设置识别号 */
    public void setIdentity(String identity) {

        this.identity = identity;
    }

    /** 设置消息 */
    public void setMsg(String msg) {

        this.msg = msg;
    }

    /** 设置名称 */
    public void setName(String name) {

        this.name = name;
    }

    /** 设置SaaS名称 */
    public void setSaasName(String saasName) {

		this.saasName = saasName;
	}

    /** 设置SaaS地址 */
    public void setSaasUrl(String saasUrl) {

		this.saasUrl = saasUrl;
	}

    /** 设置地址 */
    public void setUrl(String url) {

        this.url = url;
    }

    /** 设置版本 */
    public void setVersion(String version) {

        this.version = version;
    }

    /**
     * 是否需要更新
     * 
     * @param ctx
     *            上下文
     * @param id
     *            标识号
     */
    public boolean needUpdate(Context ctx, String id) {

        int code = AndroidUtils.getVersionCode(ctx);

        if (code < buildVal()) {

            // Once the build is newer, a blank caller id or a blank stored identity each allows
            // the update. Only when both are present must they be equal, so identity "A1" with id
            // "B2" gives false.
            if (StringUtils.isNullOrTrimEmpty(id))
                return true;

            if (StringUtils.isNullOrTrimEmpty(this.getIdentity()))
                return true;

            return this.getIdentity().equals(id);
        }

        return false;
    }

    /**
     * 解析xml
     * 
     * @param xml
     *            xml字符串
     */
    public static UpdateInfo parseUpdateInfo(String xml) {

        UpdateInfo info = new UpdateInfo();

        XmlHelper xmlHelper = new XmlHelper();

        // The helper is given the same charset name that the byte overload used to decode the
        // text.
        xmlHelper.init(xml, "gb2312");

        info.setVersion(xmlHelper.getElementTextByXPath("/update/version"));

        info.setBuild(xmlHelper.getElementTextByXPath("/update/build"));

        info.setName(xmlHelper.getElementTextByXPath("/update/name"));

        info.setSaasName(xmlHelper.getElementTextByXPath("/update/saasname"));

        info.setMsg(xmlHelper.getElementTextByXPath("/update/msg"));

        info.setIdentity(xmlHelper.getElementTextByXPath("/update/identity"));

        info.setUrl(xmlHelper.getElementTextByXPath("/update/url"));

        info.setSaasUrl(xmlHelper.getElementTextByXPath("/update/saasurl"));

        return info;
    }

}
