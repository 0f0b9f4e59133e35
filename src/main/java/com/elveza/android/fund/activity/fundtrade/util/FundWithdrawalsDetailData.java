package com.elveza.android.fund.activity.fundtrade.util;

import java.io.Serializable;

/**
 * 类说明	提现明细信息数据类
 * 
 */
public class FundWithdrawalsDetailData implements Serializable{

	/**业务类型*/
	private String businType;
	/**基金代码*/
	private String fundCode;
	/**基金名称*/
	private String fundName;
	/**银行名称*/
	private String bankName;
	/**银行卡后四位*/
	private String bankCardNo;
	/**分红方式*/
	private String dividendMethod;
	/**费用类型，前收、后收等*/
	private String chargeType;
	/**提现金额*/
	private String appAmount;
	/**分份额*/
	private String appVol;
	/**关联的转换业务对象基金代码*/
	private String objFundCode;
	/**关联的转换业务对象基金名称*/
	private String objFundName;
	/**关联的转换业务对象费用类型，前收、后收等*/
	private String objChargeType;
	/**提现状态*/
	private String appState;
	/**提现日期*/
	private String appTime;
	/**预计到账日期*/
	private String appWordDay;
	
	/**
	 * 获取业务类型
	 * @return 业务类型
	 */
	public String getBusinType() {
		return businType;
	}
	/**
	 * 设置业务类型
	 * @param businType 业务类型
	 */
	public void setBusinType(String businType) {
		this.businType = businType;
	}
	/**
	 * 获取基金代码
	 * @return 基金代码
	 */
	public String getFundCode() {
		return fundCode;
	}
	/**
	 * 设置基金代码
	 * @param fundCode 基金代码
	 */
	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	/**
	 * 获取基金名称
	 * @return 基金名称
	 */
	public String getFundName() {
		return fundName;
	}
	/**
	 * 设置基金名称
	 * @param fundName 基金名称
	 */
	public void setFundName(String fundName) {
		this.fundName = fundName;
	}
	
	/**
	 * 获取银行名称
	 * @return 银行名称
	 */
	public String getBankName() {
		return bankName;
	}
	/**
	 * 设置银行名称
	 * @param bankName 银行名称
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	/**
	 * 获取银行卡账号后四位
	 * @return 银行卡账号后四位
	 */
	public String getBankCardNo() {
		return bankCardNo;
	}
	/**
	 * 设置银行卡账号后四位
	 * @param bankCardNo 银行卡账号后四位
	 */
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	/**
	 * 获取分红方式
	 * @return 分红方式
	 */	
	public String getDividendMethod() {
		return dividendMethod;
	}
	/**
	 * 设置分红方式
	 * @param dividendMethod 分红方式
	 */
	public void setDividendMethod(String dividendMethod) {
		this.dividendMethod = dividendMethod;
	}
	/**
	 * 获取费用类型
	 * @return 费用类型
	 */
	public String getChargeType() {
		return chargeType;
	}
	/**
	 * 设置费用类型
	 * @param chargeType 费用类型
	 */	
	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}
	/**
	 * 获取提现金额
	 * @return 提现金额
	 */
	public String getAppAmount() {
		return appAmount;
	}
	/**
	 * 设置提现金额
	 * @param appAmount 提现金额
	 */
	public void setAppAmount(String appAmount) {
		this.appAmount = appAmount;
	}
	/**
	 * 获取分份额
	 * @return 分份额
	 */
	public String getAppVol() {
		return appVol;
	}
	/**
	 * 设置分份额
	 * @param appVol 分份额
	 */
	public void setAppVol(String appVol) {
		this.appVol = appVol;
	}
	/**
	 * 获取关联的转换业务对象基金代码
	 * @return 关联的转换业务对象基金代码
	 */
	public String getObjFundCode() {
		return objFundCode;
	}	
	/**
	 * 设置关联的转换业务对象基金代码
	 * @param objFundCode 关联的转换业务对象基金代码
	 */
	public void setObjFundCode(String objFundCode) {
		this.objFundCode = objFundCode;
	}
	/**
	 * 获取关联的转换业务对象基金名称
	 * @return 关联的转换业务对象基金名称
	 */
	public String getObjFundName() {
		return objFundName;
	}
	/**
	 * 设置关联的转换业务对象基金名称
	 * @param objFundName 关联的转换业务对象基金名称
	 */
	public void setObjFundName(String objFundName) {
		this.objFundName = objFundName;
	}
	/**
	 * 获取关联的转换业务对象费用类型，前收、后收等
	 * @return 关联的转换业务对象费用类型，前收、后收等
	 */
	public String getObjChargeType() {
		return objChargeType;
	}
	/**
	 * 设置关联的转换业务对象费用类型，前收、后收等
	 * @param objChargeType 关联的转换业务对象费用类型，前收、后收等
	 */
	public void setObjChargeType(String objChargeType) {
		this.objChargeType = objChargeType;
	}
	/**
	 * 获取提现状态
	 * @return 提现状态
	 */
	public String getAppState() {
		return appState;
	}
	/**
	 * 设置提现状态
	 * @param appState 提现状态
	 */
	public void setAppState(String appState) {
		this.appState = appState;
	}
	/**
	 * 获取提现日期
	 * @return 提现日期
	 */
	public String getAppTime() {
		return appTime;
	}
	/**
	 * 设置提现日期
	 * @param appTime 提现日期
	 */
	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}
	/**
	 * 获取预计到账日期
	 * @return 预计到账日期
	 */
	public String getAppWordDay() {
		return appWordDay;
	}
	/**
	 * 设置预计到账日期
	 * @param appWordDay 预计到账日期
	 */
	public void setAppWordDay(String appWordDay) {
		this.appWordDay = appWordDay;
	}
	
	/**
	 * 获取关联转入银行
	 * @return 银行
	 */
	public String getReletiveBank() {
		// Declared below its accessors and not included in toString().
		return ReletiveBank;
	}
	
	/**
	 * 设置关联转入银行
	 * @param reletiveBank 关联转入银行
	 */
	public void setReletiveBank(String reletiveBank) {
		ReletiveBank = reletiveBank;
	}
	
	/**关联转入银行*/
	private String  ReletiveBank;
	
	/**
	 * 获取字符串信息
	 */
	@Override
	public String toString() {
		// Lists every field except ReletiveBank.
		return "FundWithdrawalsDetailData [businType=" + businType
				+ ", fundCode=" + fundCode + ", fundName=" + fundName
				+ ", bankName=" + bankName + ", bankCardNo=" + bankCardNo
				+ ", dividendMethod=" + dividendMethod + ", chargeType="
				+ chargeType + ", appAmount=" + appAmount + ", appVol="
				+ appVol + ", objFundCode=" + objFundCode + ", objFundName="
				+ objFundName + ", objChargeType=" + objChargeType
				+ ", appState=" + appState + ", appTime=" + appTime
				+ ", appWordDay=" + appWordDay + "]";
	}
}
