/*
 * In-memory settings record for the login account, device, printing, payment and picture-download
 * options, and DataPersistenceHelper copies every field to and from SnappyDB. The int fields are
 * codes read by the boolean helpers below, and 0 is what restoreConfig falls back to when a read
 * fails, so a failed read leaves downFoodPic(), useLocalPrinter() and isUnknowDevice() all true
 * while isKuaiCanMode() is false.
 */
package com.telvebex.fwyzl.config;

public class FWYConfig {
	
	//蓝牙打印机补打的订单内容
	private String orderPackPrint;
	//是否下载菜品高清图像(用于控制:菜品列表，已点菜品列表，桌台菜品列表)
	private int downFoodPic;
	//收银系统,分为扫吧和餐厅本身自有两种
	private int tableManagerMode;
	//支付模式
	private int payType;
	//网络打印机的名字
	private String netPrinterName;
	//打印模式,分为蓝牙和网络两种
	private int printMode;
	//设备类型,分为手机,拉卡拉,商米
	private int deviceType;
	//登录的员工信息
	private String account;
	private String password;
	private boolean rememberAccAndPwd;
	private String dogNo;
	private String dogPwd;
	
	private String avatarUri;
	
	public String getOrderPackPrint() {
		return orderPackPrint;
	}

	public void setOrderPackPrint(String rawdata) {
		this.orderPackPrint = rawdata;
	}
	
	public int getDownFoodPic() {
		return downFoodPic;
	}

	public void setDownFoodPic(int downFoodPic) {
		this.downFoodPic = downFoodPic;
	}

	/**
	 * Inverted sense: a stored 0 means pictures are downloaded, and any other value, e.g. 1, turns
	 * downloading off.
	 */
	public boolean downFoodPic() {
		return downFoodPic == 0;
	}

	public int getTableManagerMode() {
		return tableManagerMode;
	}

	public void setTableManagerMode(int tableManagerMode) {
		this.tableManagerMode = tableManagerMode;
	}

	/**
	 * Any non-zero mode counts, so codes 1 and 2 both return true and only 0 returns false.
	 */
	public boolean isKuaiCanMode() {
		return tableManagerMode != 0;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getNetPrinterName() {
		return netPrinterName;
	}

	public void setNetPrinterName(String netPrinterName) {
		this.netPrinterName = netPrinterName;
	}

	public int getPrintMode() {
		return printMode;
	}

	public void setPrintMode(int printMode) {
		this.printMode = printMode;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRememberAccAndPwd() {
		return rememberAccAndPwd;
	}

	public void setRememberAccAndPwd(boolean rememberAccAndPwd) {
		this.rememberAccAndPwd = rememberAccAndPwd;
	}

	public String getDogNo() {
		return dogNo;
	}

	public void setDogNo(String dogNo) {
		this.dogNo = dogNo;
	}

	public String getDogPwd() {
		return dogPwd;
	}

	public void setDogPwd(String dogPwd) {
		this.dogPwd = dogPwd;
	}

	/**
	 * Print codes other than 0 and 1, e.g. 2, make both this and useNetPrinter() return false.
	 */
	public boolean useLocalPrinter() {
		return this.printMode == 0;
	}
	
	public boolean useNetPrinter() {
		return this.printMode == 1;
	}
	
	/**
	 * True for deviceType 2 with payType 0 or 1; e.g. deviceType 2 with payType 3, or deviceType 1
	 * with payType 0, gives false.
	 */
	public boolean useLakalaPayType() {
		return (this.deviceType == 2 && this.payType == 0)
				|| (this.deviceType == 2 && this.payType == 1);
	}
	
	public boolean isLakalaDevice() {
		return this.deviceType == 2;
	}
	
	/**
	 * Device codes 0 to 3 each match exactly one of the four device checks here; any other code
	 * matches none of them.
	 */
	public boolean isMobile() {
		return this.deviceType == 1;
	}
	
	public boolean isShangMiDevice() {
		return this.deviceType == 3;
	}
	
	public boolean isUnknowDevice() {
		return this.deviceType == 0;
	}

	public String getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}
}
