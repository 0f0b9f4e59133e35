/*
 * Holds one candidate fund in the fixed-fund selection list, with rate and limit fields kept as
 * strings. The annual-rate setters also copy their value into the annuals array: slot 0 for 7
 * days, 1 for 14, 2 for 28 and 3 for 35. The static index, shared by all instances, picks which
 * slot getAnnualXD, getAnnualXDDouble and getAnnualXDDoubleSort read. Parse failures become an em
 * dash for text or 0 for numbers.
 */
package com.elveza.android.fund.bean.fundtrade;

import com.elveza.android.fund.util.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 基金数据类
 *
 */
public class FixedFundChooseData implements Serializable{
	public static final String CLASSNAME = "FixedFundChooseData";
	private static final long serialVersionUID = 1L;
	/**
	 * 基金状态ID
	 */
	private String fundState;
	/**
	 * 基金状态名
	 */
	private String fundStateName;
	/**
	 * 基金代码
	 */
	private String fundCode="";
	/**
	 * 基金简称
	 */
	private String fundName="";
	/**
	 * 万份收益
	 */
	private String unitAcc;
	/**
	 * 日期
	 */
	private String navdate;
	/**
	 * 7日年化收益率(%)
	 */
	private String annual7D;
	/**
	 * Its setter also copies the value into annuals[1].
	 */
	private String annual14D;
	/**
	 * 周期日期名
	 */
	private String periodType;
	/**
	 * 周期数字
	 */
	private String serialNo;
	/**
	 * 单笔申购上限
	 */
	private String max = "0";
	/**
	 * 申购规模和额度
	 */
	private String minSgInvested = "0";
	/**
	 * Its setter copies the value into annuals[2], and annual35D's setter copies into annuals[3].
	 */
	private String annual28D;
	private String annual35D;
	
	/**
	 * The slots are filled only through the setters. Assigning the plain fields any other way
	 * leaves the array stale.
	 */
	private String[] annuals = new String[4];
	/**
	 * Static, so moving it changes which rate every instance reports at once. Static fields are
	 * also not serialized with an instance.
	 */
	public static int index = 0;
	/**
	 * Cycles 0→1→2→3→0; from 3 it reaches 4 and is reset to 0.
	 */
	public static void indexPlus(){
		index++;
		if(index>3) index = 0;
	}
	
	public String getAnnual14D() {
		return annual14D;
	}
	public void setAnnual14D(String annual14d) {
		annuals[1] = annual14d;
		annual14D = annual14d;
	}
	public String getAnnual28D() {
		return annual28D;
	}
	public void setAnnual28D(String annual28d) {
		annuals[2] = annual28d;
		annual28D = annual28d;
	}
	public String getAnnual35D() {
		return annual35D;
	}
	public void setAnnual35D(String annual35d) {
		annuals[3] = annual35d;
		annual35D = annual35d;
	}
	/**
	 * 获取基金状态ID
	 * @return 基金状态ID
	 */
	public String getFundState() {
		return fundState;
	}
	/**
	 * 设置基金状态ID
	 * @param fundState 基金状态ID
	 */
	public void setFundState(String fundState) {
		this.fundState = fundState;
	}
	public static String getClassname() {  
		return CLASSNAME;  
	}
	public String getMax() {
		return max;
	}
	/**
	 * 设置单笔申购上限
	 * @param max 单笔申购上限
	 */
	public void setMax(String max) {
		this.max = max;
	}
	/**
	 * 获取总申购额度
	 * @return
	 */
	public String getMinSgInvested() {
		// A value ending in "0000" has those four zeros replaced by 万, otherwise 元 is appended.
		// For example, "50000" gives "5万", "1500" gives "1500元" and the default "0" gives "0元".
		return minSgInvested.endsWith("0000")?minSgInvested.substring(0, minSgInvested.length()-4)+"万":minSgInvested+"元";
	}
	/**
	 * 获取浮点型单笔申购上限
	 * @return
	 */
	public double getDoubleMax() {
		// parseDouble throws on null or non-numeric text; the default "0" gives 0.0.
		double tmp = Double.parseDouble(max);
		return tmp;
	}
	/**
	 * 获取浮点型申购总额度
	 * @return
	 */
	public double getDoubleMinSgInvested() {
		double tmp = Double.parseDouble(minSgInvested);
		return tmp;
	}
	/**
	 * 设置总申购额度
	 * @param minSgInvested
	 */
	public void setMinSgInvested(String minSgInvested) {
		this.minSgInvested = minSgInvested;
	}
	public String getFundStateName() {
		return fundStateName;
	}
	public void setFundStateName(String fundStateName) {
		this.fundStateName = fundStateName;
	}
	public String getFundCode() {
		return fundCode;
	}
	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	public String getFundName() {
		return fundName;
	}
	public void setFundName(String fundName) {
		this.fundName = fundName;
	}
	public String getUnitAcc() {
		String s;
		try {
			// Four decimals; a null or non-numeric value throws, and here either exception is
			// caught and shown as an em dash.
			s = formatText(Double.valueOf(unitAcc));
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
			s = "\u2014";
		}
		return s;
	}
	public void setUnitAcc(String unitAcc) {
		this.unitAcc = unitAcc;
	}
	public String getNavdate() {
		return TextUtils.processDate(navdate);
	}
	public void setNavdate(String navdate) {
		this.navdate = navdate;
	}
	public String getAnnual7D() {
		return annual7D;
	}
	public void setAnnual7D(String annual7d) {
		annuals[0] = annual7d;
		annual7D = annual7d;
	}
	public String getPeriodType() {
		return periodType;
	}
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}
	public String getAnnualXD(){
		String s;
		try {
			// Only the 7-day slot (index 0) gets four decimals; the others get two, e.g. 3.456 at
			// index 1 gives "3.46%". A null slot throws NullPointerException, which is also caught.
			s = formatText(Double.valueOf(annuals[index]), index)+"%";
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
			s = "\u2014";
		}
		return s;
	}
	/**
	 * Only index 0, the 7-day slot, gets four decimals; every other slot gets two.
	 */
	private String formatText(double value, int index){
		String fStr = "#0.00";
		if(index == 0){
			fStr = "#0.0000";
		}
		DecimalFormat df0 = new DecimalFormat(fStr);
		return df0.format(value);
	}
	private String formatText(double value){
		DecimalFormat df0 = new DecimalFormat("#0.0000");
		return df0.format(value);
	}
	public double getAnnualXDDouble(){
		double doubleValue;
		try {
			// A missing or non-numeric slot gives 0 instead of throwing.
			doubleValue = Double.valueOf(annuals[index]);
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
			doubleValue = 0;
		}
		return doubleValue;
	}
	public double getAnnualXDDoubleSort(){
		double doubleValue;
		// Names not ending in B or b get 1000 added, so they score above B-suffixed names whenever
		// rates are under 1000. For example, a rate of 3.5 scores 1003.5 for "X" but 3.5 for "XB".
		// A missing rate scores 1000 or 0, and the default empty fundName counts as not ending in
		// B.
		double base = 0;
		try {
			doubleValue = Double.valueOf(annuals[index]);
			//处理B基金排名
			if(!fundName.endsWith("B")&&!fundName.endsWith("b")){
				base = 1000;
			}
			doubleValue = doubleValue + base;
		} catch (NumberFormatException | NullPointerException e) {
			//无数据，处理B基金排名
			if(!fundName.endsWith("B")&&!fundName.endsWith("b")){
				base = 1000;
			}
			doubleValue = base;
		}
		return doubleValue;
	}
}
