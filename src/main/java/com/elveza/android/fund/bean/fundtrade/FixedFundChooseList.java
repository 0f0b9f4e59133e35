/*
 * Keeps five lists of FixedFundChooseData keyed by the day strings "-1", "7", "14", "30" and "60",
 * where "-1" selects dataAll. Reads with any other key fall back to dataAll, while writes with any
 * other key are ignored.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.util.ArrayList;

public class FixedFundChooseList {
	private ArrayList<FixedFundChooseData> dataAll = new ArrayList<FixedFundChooseData>();
	private ArrayList<FixedFundChooseData> data7 = new ArrayList<FixedFundChooseData>();
	private ArrayList<FixedFundChooseData> data14 = new ArrayList<FixedFundChooseData>();
	private ArrayList<FixedFundChooseData> data30 = new ArrayList<FixedFundChooseData>();
	private ArrayList<FixedFundChooseData> data60 = new ArrayList<FixedFundChooseData>();
	public ArrayList<FixedFundChooseData> getFixedFundList(String day){
		// A null day throws NullPointerException, because equals is called on it.
		return day.equals("-1")?dataAll
				:(day.equals("7")?data7
						:(day.equals("14")?data14
								:(day.equals("30")?data30
										:(day.equals("60")?data60:dataAll))));
	}
	public void setFixedFundList(ArrayList<FixedFundChooseData> data,String day){
		if(day.equals("-1")){
			// Stores the caller's list itself, so a later clear() also empties the list the caller
			// passed in.
			dataAll = data;
		}else if(day.equals("7")){
			data7 = data;
		}else if(day.equals("14")){
			data14 = data;
		}else if(day.equals("30")){
			data30 = data;
		}else if(day.equals("60")){
			data60 = data;
		}
	}
	public void clear(){
		dataAll.clear();
		data7.clear();
		data14.clear();
		data30.clear();
		data60.clear();
	}
	public int size(){
		// Counts only dataAll, not the per-day lists.
		return dataAll.size();
	}
}
