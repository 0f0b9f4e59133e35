/*
 * Holds one user's account data as a Serializable bean: login names, password, certificate number,
 * phone numbers, tokens, the separate East account fields and permission data. Other code fills
 * and reads these through get/set pairs. The del*Info methods reset groups of fields to "". The
 * permission status is static, so all User objects share one value.
 */
package com.elveza.android.fund.bean.user;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * mPermissionStatus is static and so is not part of the serialized form.
	 */
	private static final long serialVersionUID = 1345645639L;

	/**
	 * Every string field except mEastUserName starts as "", so these getters return empty strings
	 * rather than null until they are set.
	 */
	private String mUID = "";
	private String mID = "";
	private String mKey = "";
	private String mUsrName = "";
	private String mNickName = "";
	private String mUsrPswd = "";
	private String mTips = "";
	private String certificateNo = "";
	private String mLoginName="";
	// 交易应用登入时，所需
	private String mCookie = "";
	// 零佣权限
	public static byte mPermissionStatus = Permission.FREE_AUTHORITY;
	// 零佣权限等级ID
	private int mLID = 0;
	// 零佣权限开始时间
	private int mPermissionStartDate = 0;
	// 零佣权限结束时间
	private int mPermissionEndDate = 0;
	// 个人信息
	private String mPI = "";
	// 标志位（判断是否已经登陆）
	private boolean mIsLogon = false;
	// 交易账户 电话号码
	private String mPhoneNum = "";
	// 交易账户 东方用户名
	private String mEastUserName;
	// 交易账户 东方用户昵称
	private String mEasNickName = "";
	// 交易账户 东方密码
	private String mEasUsrPswd = "";
	// 约定编号
	private String mContextID = "";
	// 预留手机号
	private String mobilePhone = "";
	private String cToken = "YOUR_CTOKEN";// 操作渠道
	private String uToken = "0";// 操作人名称
	private String crashTime = "";//保存上次奔溃的时间
	
	public String getCrashTime() {
		return crashTime;
	}

	public void setCrashTime(String crashTime) {
		this.crashTime = crashTime;
	}

	
	public boolean isLogin() {
		return mIsLogon;
	}

	public void setIsLogon(boolean m) {
		mIsLogon = m;
	}

	public User() {

	}

	public String getUserName() {
		return mUsrName;
	}

	public void setUserName(String m) {
		mUsrName = m;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String m) {
		mNickName = m;
	}

	public String getUserPswd() {
		return mUsrPswd;
	}

	public void setUserPswd(String m) {
		mUsrPswd = m;
	}

	/**
	 * Reads the static field, so every User instance returns the same value; it starts as
	 * Permission.FREE_AUTHORITY.
	 */
	public byte getPermissionStatus() {
		return mPermissionStatus;
	}

	/**
	 * A byte argument lands here, and the change is seen through every User object.
	 */
	public void setPermissionStatus(byte m) {
		mPermissionStatus = m;
	}

	public int getLID() {
		return mLID;
	}

	/**
	 * Overloads are chosen by argument type: an int argument comes here and stores mLID, which
	 * getLID returns.
	 */
	public void setPermissionStatus(int m) {
		mLID = m;
	}

	public int getPermissionStartDate() {
		return mPermissionStartDate;
	}

	public void setPermissionStartDate(int m) {
		mPermissionStartDate = m;
	}

	public int getPermissionEndDate() {
		return mPermissionEndDate;
	}

	public void setPermissionEndDate(int m) {
		mPermissionEndDate = m;
	}

	public String getPI() {
		return mPI;
	}

	public void setPI(String m) {
		mPI = m;
	}

	public String getUID() {
		return mUID;
	}

	public void setUID(String m) {
		mUID = m;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String m) {
		mKey = m;
	}

	public String getID() {
		return mID;
	}

	public void setID(String m) {
		mID = m;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String m) {
		mPhoneNum = m;
	}

	/**
	 * True for any value other than "", so a phone number set to null also counts as present.
	 */
	public boolean HasPhoneNum() {
		return !"".equals(mPhoneNum);
	}

	/**
	 * mEastUserName starts as null, unlike the other strings, until it is set or delEastInfo
	 * clears it.
	 */
	public String getmEastUserName() {
		return mEastUserName;
	}

	public void setmEastUserName(String m) {
		mEastUserName = m;
	}

	public String getmEasNickName() {
		return mEasNickName;
	}

	public void setmEasNickName(String m) {
		mEasNickName = m;
	}

	public String getmEasUsrPswd() {
		return mEasUsrPswd;
	}

	public void setmEasUsrPswd(String m) {
		mEasUsrPswd = m;
	}

	@Override
	public String toString() {
		// The password and cookie print as *** so their values never appear in this string.
		return "User [mUsrName=" + mUsrName + ", mUsrPswd=***"
				+ ", mCookie=***" + ", mLID=" + mLID
				+ ", mPermissionStartDate=" + mPermissionStartDate
				+ ", mPermissionEndDate=" + mPermissionEndDate + ", mPI=" + mPI
				+ "]";
	}

	public String getmTips() {
		return mTips;
	}

	public void setmTips(String m) {
		mTips = m;
	}

	public String getmContextID() {
		return mContextID;
	}

	public void setmContextID(String m) {
		mContextID = m;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String m) {
		mobilePhone = m;
	}

	/**
	 * The login flag, phone number, cookie, permission data and tokens keep their values.
	 */
	public void delFundInfo() {
		setKey("");
		setmTips("");
		setUserName("");
		setUserPswd("");
		setUID("");
		setNickName("");
		setCertificateNo("");
		setMobilePhone("");
	}

	/**
	 * mUsrPswd is cleared here as well as in delFundInfo, so either call alone removes it.
	 */
	public void delEastInfo() {
		setUserPswd("");
		setPI("");
		setmEastUserName("");
		setmEasUsrPswd("");
	}

	public void delAllInfo() {
		delFundInfo();
		delEastInfo();
	}

	public String getcToken() {
		return cToken;
	}

	public void setcToken(String cToken) {
		this.cToken = cToken;
	}

	public String getuToken() {
		return uToken;
	}

	public void setuToken(String uToken) {
		this.uToken = uToken;
	}

	public String getmLoginName() {
		return mLoginName;
	}

	public void setmLoginName(String mLoginName) {
		this.mLoginName = mLoginName;
	}

	
}
