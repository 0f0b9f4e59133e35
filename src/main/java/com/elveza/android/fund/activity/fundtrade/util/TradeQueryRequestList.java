/*
 * Accumulates TradeQueryRequestData rows for paged loading on top of PageBean, reporting 20 as its
 * request count. reset empties the row list only, while resetAll also returns PageBean's item
 * start and request positions to 1.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

public class TradeQueryRequestList extends PageBean{
	
	private List<TradeQueryRequestData> mList = new ArrayList<TradeQueryRequestData>();
	

	public void reset(){
		mList.clear();
	}
	
	@Override
	public int getRequestCount() {
		return 20;
	};
	
	public TradeQueryRequestList(){
		
	}
	
	public List<TradeQueryRequestData> getList() {
		return mList;
	}
	
	public void AddItem(TradeQueryRequestData mTradeQueryRequestData){
		mList.add(mTradeQueryRequestData);
	}
	
	public void resetAll(){
		mList.clear();
		setItemStartPosition(1);
		setRequestPosition(1);
	}

}
