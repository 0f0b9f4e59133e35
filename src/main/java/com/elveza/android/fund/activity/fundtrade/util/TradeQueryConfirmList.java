/*
 * Accumulates TradeQueryConfirmData rows for paged loading on top of PageBean and reports 20 as
 * its request count. reset empties only the rows, while resetAll also sets PageBean's item start
 * and request positions back to 1.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

public class TradeQueryConfirmList extends PageBean{
	
	private List<TradeQueryConfirmData> mList = new ArrayList<TradeQueryConfirmData>();
	

	public void reset(){
		mList.clear();
	}
	
	@Override
	public int getRequestCount() {
		return 20;
	};
	
	public TradeQueryConfirmList(){
		
	}
	
	public List<TradeQueryConfirmData> getList() {
		return mList;
	}
	
	public void AddItem(TradeQueryConfirmData mTradeQueryConfirmData){
		mList.add(mTradeQueryConfirmData);
	}
	
	public void resetAll(){
		mList.clear();
		setItemStartPosition(1);
		setRequestPosition(1);
	}

}
