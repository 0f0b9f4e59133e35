/*
 * Holds one fund position's fields as strings and turns some of them into display text. Numeric
 * getters parse the stored string with Double.valueOf and render it with two decimals, so a null
 * or non-numeric value makes them throw, except getFloatProfit, which first turns null or empty
 * into "0". The position also carries two lists of FixedFundAssetsFundHoldData lots.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FixedFundAssetsFundData implements Serializable{
	public static final String CLASSNAME = "FixedFundAssetsFundData";
	private static final long serialVersionUID = 1L;
	private String FloatProfit;//浮动收益
	private String fundTypeName;//fundCode 的类型
	private String sumProfit;//持仓总收益
	private String fundName;//基金名称
	private String fundCode;//基金代码
	private String availableVol;//可用份额
	private String totalVol;//总份额
	private String shareId;//基金公司市场业务代码
	private String unitAcc;//基金单位净值
	private String navdate;//单位日期
	private String annual7D;//7日年候
	private String minSh;//起购金额
	private String minHold;//最小持有份额
	/**
	 * Starts as an empty list, while fixedFundAssetsFundHoldDataList below starts as null until
	 * its setter is called, so callers must check it for null before iterating.
	 */
	private ArrayList<FixedFundAssetsFundHoldData> holdFundList = new ArrayList<FixedFundAssetsFundHoldData>();
	private ArrayList<FixedFundAssetsFundHoldData> fixedFundAssetsFundHoldDataList;
	public boolean isAdded = false;
	
	
	
	
	public ArrayList<FixedFundAssetsFundHoldData> getFixedFundAssetsFundHoldDataList() {
		return fixedFundAssetsFundHoldDataList;
	}
	public void setFixedFundAssetsFundHoldDataList(
			ArrayList<FixedFundAssetsFundHoldData> fixedFundAssetsFundHoldDataList) {
		this.fixedFundAssetsFundHoldDataList = fixedFundAssetsFundHoldDataList;
	}
	public String getFundTypeName() {
		return fundTypeName;
	}
	public void setFundTypeName(String fundTypeName) {
		this.fundTypeName = fundTypeName;
	}
	public String getSumProfit() {
		// Parses then rounds to two decimals, e.g. "12.3456" gives "12.35"; a null value throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		return formatText(Double.valueOf(sumProfit));
	}
	public void setSumProfit(String sumProfit) {
		this.sumProfit = sumProfit;
	}
	public String getFundName() {
		return fundName;
	}
	public void setFundName(String fundName) {
		this.fundName = fundName;
	}
	public String getFundCode() {
		return fundCode;
	}
	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	public String getAvailableVol() {
		return availableVol;
	}
	public String getAvailableVolFormat(){
		// A zero value gives "0.00"; any other value is returned unformatted inside a red HTML
		// font tag with "(到期)" appended, e.g. "100" gives "<font color='#dc0000'>100(到期)</font>".
		return Double.valueOf(availableVol)==0?formatText(Double.valueOf(availableVol)):("<font color='#dc0000'>"+availableVol+"(到期)</font>");
	}
	public void setAvailableVol(String availableVol) {
		this.availableVol = availableVol;
	}
	public String getTotalVol() {
		return formatText(Double.valueOf(totalVol));
	}
	public void setTotalVol(String totalVol) {
		this.totalVol = totalVol;
	}
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getUnitAcc() {
		return unitAcc;
	}
	public void setUnitAcc(String unitAcc) {
		this.unitAcc = unitAcc;
	}
	public String getNavdate() {
		return navdate;
	}
	public void setNavdate(String navdate) {
		this.navdate = navdate;
	}
	public String getAnnual7D() {
		return annual7D;
	}
	public void setAnnual7D(String annual7d) {
		annual7D = annual7d;
	}
	public String getMinSh() {
		return minSh;
	}
	public double getMinShDouble() {
		// No fallback here: a null or non-numeric minSh throws.
		return Double.valueOf(minSh);
	}
	public void setMinSh(String minSh) {
		this.minSh = minSh;
	}
	public String getMinHold() {
		return minHold;
	}
	public double getMinHoldDouble() {
		return Double.valueOf(minHold);
	}
	public void setMinHold(String minHold) {
		this.minHold = minHold;
	}
	public ArrayList<FixedFundAssetsFundHoldData> getHoldFundList() {
		return holdFundList;
	}
	public void setHoldFundList(
			ArrayList<FixedFundAssetsFundHoldData> holdFundList) {
		this.holdFundList = holdFundList;
	}
	public String getNavdateFormat(){
		// Drops everything up to and including the first dash, so "A-B-C" gives "B-C"; text
		// without a dash comes back unchanged, and a null navdate throws.
		return navdate.contains("-")?navdate.substring(navdate.indexOf("-")+1, navdate.length()):navdate;
	}
	/**
	 * "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5 gives "0.50",
	 * using DecimalFormat's default half-even rounding.
	 */
	private String formatText(double value){
		DecimalFormat df0 = new DecimalFormat("#0.00");
		return df0.format(value);
	}
	public String getFloatProfit() {
		// Null or empty is written back into the field as "0", so this getter changes state and
		// later calls return "0.00".
		if(FloatProfit==null||FloatProfit.equals("")){
			FloatProfit = "0";
		}
		return formatText(Double.valueOf(FloatProfit));
	}
	public void setFloatProfit(String floatProfit) {
		FloatProfit = floatProfit;
	}
	
}
