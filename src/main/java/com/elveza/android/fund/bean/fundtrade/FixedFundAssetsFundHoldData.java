/*
 * Represents one holding lot of a fixed fund, with dates and share counts kept as strings. The
 * classname field drives the lot's state: it selects the colour of the redemption date and decides
 * whether redemption is allowed or the lot is greyed out. ExpiredField is reshaped into a two-line
 * date range, and each lot can point back to its parent FixedFundAssetsFundData.
 */
package com.elveza.android.fund.bean.fundtrade;

import android.content.Context;

import com.elveza.android.fund.R;

import java.io.Serializable;

public class FixedFundAssetsFundHoldData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String FundName;//基金名称
	private String shareRegisterDate;//份额确认日期
	private String totalVolOfDistributorInTA;//份额确认份额
	private String AvailVol;//可用份额
	private String	DrawAccountDate;//下个可取日
	private String TotalVol;//所有份额
	/**
	 * Back-reference to the owning position. It is serialized together with this lot because both
	 * classes are Serializable.
	 */
	private FixedFundAssetsFundData fixedFundAssetsData;
	private String ExpiredField;
	private String StateColor;
	private String NextExpireDate;
	private String periods;
	private String fundCode;
	private String allowRedemptDate;
	private String classname;
	public static String CLASSNAME = "FixedFundAssetsFundHoldData";
	/**
	 * These are the classname values the methods below compare against. They are non-final
	 * statics, so reassigning one changes the checks for every instance.
	 */
	public static String ORANGE = "orange";
	public static String BLACK = "";
	public static String RED = "red";
	public static String GRAY = "gray";
	public String getFundName() {
		return FundName;
	}
	public void setFundName(String fundName) {
		FundName = fundName;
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
	public String getExpiredField() {
		return ExpiredField;
	}
	public void setExpiredField(String expiredField) {
		ExpiredField = expiredField;
	}
	public String getStateColor() {
		return StateColor;
	}
	public void setStateColor(String stateColor) {
		StateColor = stateColor;
	}
	public String getNextExpireDate() {
		return NextExpireDate;
	}
	public void setNextExpireDate(String nextExpireDate) {
		NextExpireDate = nextExpireDate;
	}
	public String getDrawAccountDate() {
		return DrawAccountDate;
	}
	public void setDrawAccountDate(String drawAccountDate) {
		DrawAccountDate = drawAccountDate;
	}
	public String getShareRegisterDate() {
		return shareRegisterDate;
	}
	public void setShareRegisterDate(String shareRegisterDate) {
		this.shareRegisterDate = shareRegisterDate;
	}
	public String getTotalVolOfDistributorInTA() {
		return totalVolOfDistributorInTA;
	}
	public void setTotalVolOfDistributorInTA(String totalVolOfDistributorInTA) {
		this.totalVolOfDistributorInTA = totalVolOfDistributorInTA;
	}
	public String getPeriods() {
		return periods;
	}
	public void setPeriods(String periods) {
		this.periods = periods;
	}
	public String getAllowRedemptDate() {
		return allowRedemptDate;
	}
	public String getAllowRedemptDateFormat(){
		String date;
		// Reads ExpiredField, not allowRedemptDate, and splits it at the first "~", so "A~B" gives
		// "A至\nB". Text without "~" is returned as is, and a null ExpiredField throws.
		if(ExpiredField.contains("~")){
			date = ExpiredField.substring(0, ExpiredField.indexOf("~"))+"至\n"+ExpiredField.substring(ExpiredField.indexOf("~")+1, ExpiredField.length());
		}else{
			date = ExpiredField;
		}
		return date;
	}
	public int getAllowRedemptDateColor(Context ctx){
		// "orange" maps to the yellow colour resource and "red" to red. Every other value,
		// including "gray" and "", maps to black, and a null classname throws
		// NullPointerException.
		return classname.equals(ORANGE)
				?ctx.getResources().getColor(R.color.myassert_color_yellow)
				:(classname.equals(RED)
						?ctx.getResources().getColor(R.color.myassert_color_red)
						:ctx.getResources().getColor(R.color.black));
	}
	public boolean allowRedempt(){
		// Only a classname of exactly "red" allows redemption; the comparison is case-sensitive.
		return classname.equals(RED);
	}
	public boolean canNotOperate(){
		// Compares against the literal "gray", so reassigning GRAY does not affect this check.
		return classname.equals("gray");
	}
	public void setAllowRedemptDate(String allowRedemptDate) {
		this.allowRedemptDate = allowRedemptDate;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public String getFundCode() {
		return fundCode;
	}
	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	public FixedFundAssetsFundData getFixedFundAssetsData() {
		return fixedFundAssetsData;
	}
	public void setFixedFundAssetsData(FixedFundAssetsFundData fixedFundAssetsData) {
		this.fixedFundAssetsData = fixedFundAssetsData;
	}
	public String getShareRegisterDateFormat(){
		// Keeps the text before the first space, e.g. "X Y" gives "X"; a null shareRegisterDate
		// throws.
		return shareRegisterDate.contains(" ")?shareRegisterDate.substring(0, shareRegisterDate.indexOf(" ")):shareRegisterDate;
	}
	
}
