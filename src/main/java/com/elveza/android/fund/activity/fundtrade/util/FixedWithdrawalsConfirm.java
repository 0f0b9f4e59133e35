/*
 * Holds the detail of one fixed-deposit transaction, filled by setConfirmData from a JSON object.
 * The JSON "appVol" value goes into either appMount or appVol, depending on whether the parsed
 * businType equals the businFlag label. That makes exactly one of the two getters non-null after a
 * successful parse. bankName, bankCode and dividendMethod are never read from the JSON and are
 * only set through their setters.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedWithdrawalsConfirm implements Serializable {
				//申请单编号
	private String serialNo,
				//交易时间
				appTime,
				//交易类型
				businType,
				//交易状态名称
				businState,
				//转出各行总份额
				appVol,
				//提取日期
				Workday,
				//基金代码
				fundCode,
				//转入基金代码
				targetFundCode,
				//提现类型
				chargeType,
				//转入基金名称
				targetFuncName,
				//分红方式
				dividendMethod,
				//转出基金名称
				fundName,
				//到账银行
				bankName,
				//交易卡号
				bankCardNo,
				//银行代码
				bankCode,
				//提现金额
				appMount;
	
	/**
	 * This is the business-type label compared against the parsed businType. Only an exact string
	 * match selects the amount branch.
	 */
	private final String businFlag = "定期宝取款";

	/**
	 * 定期宝详情数据解析
	 * */
	public void setConfirmData(JSONObject jsonObject) {
		// businType must be set before the appVol branch below, because the comparison reads the
		// field just written. Moving setBusinType after it would compare against the previous
		// value, or against null on a fresh bean.
		try {
			setSerialNo(jsonObject.getString("serialNo"));
			setAppTime(jsonObject.getString("appTime"));
			setBusinType(jsonObject.getString("businType"));
			setBusinState(jsonObject.getString("businState"));
			setWorkday(jsonObject.getString("workday"));
			// businFlag.equals is called on the constant, so a null businType simply takes the
			// else branch instead of throwing.
			if(businFlag.equals(businType)){
				// For example, if businType equals businFlag and appVol is "1000.00", then
				// getAppMount returns "1000.00" while getAppVol stays null. For any other type it
				// is the other way round.
				setAppMount(jsonObject.getString("appVol"));
			}else{
				setAppVol(jsonObject.getString("appVol"));
			}
			// A missing key among these required ones throws. The keys after it are then skipped,
			// so bankCardNo is the most likely to be left null.
			setFundCode(jsonObject.getString("fundCode"));
			setTargetFundCode(jsonObject.getString("targetFundCode"));
			setChargeType(jsonObject.getString("chargeType"));
			setFundName(jsonObject.getString("fundName"));
			setTargetFuncName(jsonObject.getString("targetFuncName"));
			setBankCardNo(jsonObject.getString("bankCardNo"));
		} catch (JSONException e) {
			// The exception is printed and swallowed. The bean may be partly filled without the
			// caller knowing.
			e.printStackTrace();
		}
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAppTime() {
		return appTime;
	}

	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}

	public String getBusinType() {
		return businType;
	}

	public void setBusinType(String businType) {
		this.businType = businType;
	}

	public String getBusinState() {
		return businState;
	}

	public void setBusinState(String businState) {
		this.businState = businState;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	/**
	 * bankCode has no matching key in setConfirmData. It stays null unless setBankCode is called.
	 */
	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getWorkday() {
		return Workday;
	}

	public void setWorkday(String workday) {
		Workday = workday;
	}

	public String getAppVol() {
		return appVol;
	}

	public void setAppVol(String appVol) {
		this.appVol = appVol;
	}

	public String getFundCode() {
		return fundCode;
	}

	public String getAppMount() {
		return appMount;
	}

	public void setAppMount(String appMount) {
		this.appMount = appMount;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public String getTargetFundCode() {
		return targetFundCode;
	}

	public void setTargetFundCode(String objFundCode) {
		targetFundCode = objFundCode;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	public String getTargetFuncName() {
		return targetFuncName;
	}

	public void setTargetFuncName(String targetFuncName) {
		this.targetFuncName = targetFuncName;
	}

	/**
	 * dividendMethod is filled only through its setter. The JSON parse does not read it.
	 */
	public String getDividendMethod() {
		return dividendMethod;
	}

	public void setDividendMethod(String dividendMethod) {
		this.dividendMethod = dividendMethod;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	/**
	 * bankName is likewise never taken from the JSON. A caller wanting the receiving bank must set
	 * it separately.
	 */
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
