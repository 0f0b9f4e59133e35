/*
 * Holds one fund position record for a home screen and builds it from a JSON object. The
 * constructor copies eight keys: fund code and name, available and total volume, the expiry text
 * pair, the state colour and the draw-account date. The other fields are filled only through their
 * setters. All values are kept as raw strings, so any number or date parsing is left to the
 * caller. Instances can be passed through Java serialization.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.util.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class FixedHomeBean implements Serializable{
	/**
	 * Pinning the serial version at 1 stops Java from deriving one from the class shape. Data
	 * serialized before a field is added can then still be read, as long as this value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 主页的数据bean
	 */
	private String ApplySheetserialNo;
	/**
	 * The apply-sheet, amount and bank fields in this group are not read by the JSON constructor.
	 * They stay null until their setters are called.
	 */
	private String ApplyAmount;
	private String BankAccountNo;
	private String BankName;
	private String BankCode;
	private String BankCardNo;
	//基金代码
	private String FundCode;
	private String FundName;
	/**
	 * 交易状态名称
	 */
	private String AppOrderState;
	/**
	 * 应用状态说明
	 */
	private String AppOrderResult;
	/**
	 * 申请类型
	 */
	private String BusinType;
	/**
	 * 份额
	 */
	private String ShareId;
	/**
	 * TransactionDate is filled only by its setter. AvailVol and TotalVol are copied from the
	 * JSON, as text.
	 */
	private String TransactionDate;
	private String AvailVol;
	private String TotalVol;
	/**
	 * 到期时间描述前
	 */
	private String ExpireField;
	/**
	 * 到期时间状态颜色
	 */
	private String StateColor;
	/**
	 * 到期时间描述后
	 */
	private String NextExpiredDate;
	/**
	 * CreateTime, like MinSh and MinHold below, is never touched by the constructor. Its getter
	 * returns null unless a caller sets it.
	 */
	private String CreateTime;
	private String DrawAccountDate;
	
	/**
	 * 最小申购金额
	 */
	private String MinSh;
	/**
	 * 最小持仓份额
	 */
	private String MinHold;
	/**
	 * Each key is read with optString, so a missing key yields an empty string rather than an
	 * exception. Building the bean therefore never fails on incomplete JSON. For example, an
	 * object with only FundCode set gives an empty FundName, AvailVol and so on.
	 */
	public FixedHomeBean(JSONObject obj) {
		// obj must be non-null. Calling toString on it here would throw a NullPointerException
		// before any field is set.
		Logger.d(obj.toString());
		setFundCode(obj.optString("FundCode"));
		setFundName(obj.optString("FundName"));
		setAvailVol(obj.optString("AvailVol"));
		setTotalVol(obj.optString("TotalVol"));
		// ExpireField and NextExpiredDate are stored separately, as the text before and after the
		// expiry time. StateColor comes with them, so a view can rebuild the full expiry line.
		setExpireField(obj.optString("ExpireField"));
		setStateColor(obj.optString("StateColor"));
		setNextExpiredDate(obj.optString("NextExpiredDate"));
		setDrawAccountDate(obj.optString("DrawAccountDate"));
	}
	public String getApplySheetserialNo() {
		return ApplySheetserialNo;
	}
	public void setApplySheetserialNo(String applySheetserialNo) {
		ApplySheetserialNo = applySheetserialNo;
	}
	public String getApplyAmount() {
		return ApplyAmount;
	}
	public void setApplyAmount(String applyAmount) {
		ApplyAmount = applyAmount;
	}
	public String getBankAccountNo() {
		return BankAccountNo;
	}
	public void setBankAccountNo(String bankAccountNo) {
		BankAccountNo = bankAccountNo;
	}
	public String getBankName() {
		return BankName;
	}
	public void setBankName(String bankName) {
		BankName = bankName;
	}
	public String getBankCode() {
		return BankCode;
	}
	public void setBankCode(String bankCode) {
		BankCode = bankCode;
	}
	public String getBankCardNo() {
		return BankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		BankCardNo = bankCardNo;
	}
	public String getFundCode() {
		return FundCode;
	}
	public void setFundCode(String fundCode) {
		FundCode = fundCode;
	}
	public String getFundName() {
		return FundName;
	}
	public void setFundName(String fundName) {
		FundName = fundName;
	}
	public String getAppOrderState() {
		return AppOrderState;
	}
	/**
	 * 交易状态显示配置
	 * @param appOrderState
	 */
	public void setAppOrderState(String appOrderState) {
		AppOrderState = appOrderState;
	}
	public String getAppOrderResult() {
		return AppOrderResult;
	}
	public void setAppOrderResult(String appOrderResult) {
		AppOrderResult = appOrderResult;
	}
	public String getBusinType() {
		return BusinType;
	}
	public void setBusinType(String businType) {
		BusinType = businType;
	}
	public String getShareId() {
		return ShareId;
	}
	public void setShareId(String shareId) {
		ShareId = shareId;
	}
	
	public String getTransactionDate() {
		return TransactionDate;
	}
	public void setTransactionDate(String transactionDate) {
		TransactionDate = transactionDate;
	}
	public String getAvailVol() {
		return AvailVol;
	}
	public void setAvailVol(String availVol) {
		AvailVol = availVol;
	}
	public String getTotalVol() {
		return TotalVol;
	}
	public void setTotalVol(String totalVol) {
		TotalVol = totalVol;
	}
	public String getExpireField() {
		return ExpireField;
	}
	public void setExpireField(String expireField) {
		ExpireField = expireField;
	}
	public String getStateColor() {
		return StateColor;
	}
	public void setStateColor(String stateColor) {
		StateColor = stateColor;
	}
	public String getNextExpiredDate() {
		return NextExpiredDate;
	}
	public void setNextExpiredDate(String nextExpiredDate) {
		NextExpiredDate = nextExpiredDate;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getDrawAccountDate() {
		return DrawAccountDate;
	}
	public void setDrawAccountDate(String drawAccountDate) {
		DrawAccountDate = drawAccountDate;
	}
	public String getMinSh() {
		return MinSh;
	}
	public void setMinSh(String minSh) {
		MinSh = minSh;
	}
	public String getMinHold() {
		return MinHold;
	}
	public void setMinHold(String minHold) {
		MinHold = minHold;
	}
}
