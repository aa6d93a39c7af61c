/*
 * Carries one set of APN settings as a Parcelable. It holds an int id, 23 string fields and an int
 * readOnly flag. writeToParcel and the Parcel constructor must use exactly the same field order
 * and types, because a Parcel stores values by position with no names. If one side drops or
 * reorders a field, every value after it shifts and the read goes wrong. CREATOR is what Android
 * uses to rebuild instances on the receiving side.
 */
package com.welvovan.cloudpos.aidl.system;

import android.os.Parcel;
import android.os.Parcelable;

public class ApnData implements Parcelable {

	private int id;
	private String name;
	private String apn;
	private String proxy;
	private String port;
	private String mmsProxy;
	private String mmsPort;
	private String server;
	private String user;
	private String password;
	private String mmsc;
	private String mcc;
	private String mnc;
	private String numeric;
	private String authType;
	private String type;
	private String protocol;
	private String roamingProtocol; 
	private String current;
	private String CarrierEnabled;
	private String bearer; 
	private String mvnoType;
	private String mvnoMatchData;
	private String pppNumber;
	/**
	 * Kept as an int rather than a string, and written last in the parcel, so it must stay last on
	 * the read side too.
	 */
	private int    readOnly;
	
	/**
	 * Leaves every string null and both ints 0, so callers fill in only the settings they need
	 * through the setters. Null strings still pass through the parcel as null.
	 */
	public ApnData() { 
	} 
 
	public String getApn() {
		return apn;
	}

	public String getAuthType() {
		return authType;
	}

	public String getBearer() {
		return bearer;
	}

	public String getCarrierEnabled() {
		return CarrierEnabled;
	}

	public String getCurrent() {
		return current;
	}

	public int getId() {
		return id;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public String getMmsc() {
		return mmsc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getMvnoMatchData() {
		return mvnoMatchData;
	}

	public String getMvnoType() {
		return mvnoType;
	}

	public String getName() {
		return name;
	}

	public String getNumeric() {
		return numeric;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public String getPppNumber() {
		return pppNumber;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getProxy() {
		return proxy;
	}

	public int getReadOnly() {
		return readOnly;
	}

	public String getRoamingProtocol() {
		return roamingProtocol;
	}

	public String getServer() {
		return server;
	}

	public String getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setBearer(String bearer) {
		this.bearer = bearer;
	}

	/**
	 * The field name starts with a capital letter, so the assignment needs no this. The parameter
	 * differs from the field only in case.
	 */
	public void setCarrierEnabled(String carrierEnabled) {
		CarrierEnabled = carrierEnabled;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}

	public void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setMvnoMatchData(String mvnoMatchData) {
		this.mvnoMatchData = mvnoMatchData;
	}

	public void setMvnoType(String mvnoType) {
		this.mvnoType = mvnoType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setPppNumber(String pppNumber) {
		this.pppNumber = pppNumber;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setReadOnly(int readOnly) {
		this.readOnly = readOnly;
	}

	public void setRoamingProtocol(String roamingProtocol) {
		this.roamingProtocol = roamingProtocol;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Returns 0 because none of the fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(apn);
		dest.writeString(proxy);
		dest.writeString(port);
		dest.writeString(mmsProxy);
		dest.writeString(mmsPort);
		dest.writeString(server);
		dest.writeString(user);
		dest.writeString(password);
		dest.writeString(mmsc);
		dest.writeString(mcc); 
		dest.writeString(mnc);
		dest.writeString(numeric); 
		dest.writeString(authType);
		dest.writeString(type); 
		dest.writeString(protocol); 
		dest.writeString(roamingProtocol); 
		dest.writeString(current); 
		dest.writeString(CarrierEnabled);
		dest.writeString(bearer); 
		dest.writeString(mvnoType); 
		dest.writeString(mvnoMatchData); 
		dest.writeString(pppNumber); 
		// readOnly is the final value in the stream. Appending new fields after it keeps the
		// existing positions unchanged on both sides.
		dest.writeInt(readOnly);
	}
	
	public ApnData(Parcel source) {
		// Must mirror writeToParcel step by step. For example, skipping the name read would put
		// the apn value into name, and each later field would take its neighbour's value.
		id = source.readInt(); 
		name = source.readString(); 
		apn = source.readString(); 
		proxy = source.readString(); 
		port = source.readString(); 
		mmsProxy= source.readString(); 
		mmsPort = source.readString(); 
		server = source.readString(); 
		user = source.readString(); 
		password = source.readString(); 
		mmsc = source.readString(); 
		mcc = source.readString(); 
		mnc = source.readString(); 
		numeric = source.readString(); 
		authType = source.readString(); 
		type = source.readString(); 
		protocol = source.readString(); 
		roamingProtocol = source.readString(); 
		current = source.readString(); 
		CarrierEnabled = source.readString(); 
		bearer = source.readString(); 
		mvnoType = source.readString(); 
		mvnoMatchData = source.readString(); 
		pppNumber = source.readString(); 
		// Reads the trailing int. If a string read before it were missing, this would instead read
		// string data from the parcel.
		readOnly = source.readInt();
	}

	/**
	 * Android finds this static field by name to unparcel ApnData, so it must stay public, static
	 * and final.
	 */
	public static final Parcelable.Creator<ApnData> CREATOR = new Parcelable.Creator<ApnData>() {

		@Override
		public ApnData createFromParcel(Parcel source) {
			return new ApnData(source);
		}

		@Override
		public ApnData[] newArray(int size) {
			// Returns an array of nulls of the requested length. The framework fills it when it
			// unparcels typed arrays.
			return new ApnData[size];
		}
	};
}
