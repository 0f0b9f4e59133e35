/*
 * Binds rows of the same two-part fund table for the self-selected list. The left part shows only
 * name and code and has no star toggle. The right part shows value columns whose change figure is
 * drawn as white text on a background chosen by FundNetWorth.getColor, plus a buy button. The buy
 * button opens FundPurchaseActivity through the hosting FundSelfSelectedActivity, so the Context
 * given to the constructor must be that activity.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundSelfSelectedActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

public class FundSelfSelectedAdapter extends TableView.TableAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	

	public FundSelfSelectedAdapter(Context iContext,  List topRowList, List normalList) {
		super(topRowList, normalList);// 表格属性
		this.mContext = iContext;
		mInflater = LayoutInflater.from(iContext);
	}

	
	@Override
	public View getLeftView(List list, final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// This left layout is a different resource from the net-worth list's and is bound
			// without an add button.
			convertView=mInflater.inflate(R.layout.item_list_leftpart_type_other, parent,false);
		}
		// Even positions get the first drawable and odd ones the second, as on the right part.
		convertView.setBackgroundResource(position%2==0?R.drawable.row_first_left:R.drawable.row_second_left);

		// The list must hold FundNetWorth items, or this cast throws.
		final FundNetWorth info=(FundNetWorth) getItem(list, position);
		TextView nameView=(TextView)convertView.findViewById(R.id.tv_fund_name);
		TextView codeView=(TextView)convertView.findViewById(R.id.tv_fund_code);
		
		final String code= info.getmFundCode();
		final String name= info.getmFundName();
		
		// Index 0 of the returned array fills the name view and index 1 fills the code view.
		String[] content=Formattion.getTitleContent(name, code);
		nameView.setText(content[0]);
		codeView.setText(content[1]);
		return convertView;
	}

	@Override
	public View getRightView(List list, final int position, View convertView, ViewGroup parent) {
	
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_list_rightpart_type_openfund, parent,false);
		}
		
		int res;
		if(position%2==0){
			res=R.drawable.row_first_right;
		}else{
			res=R.drawable.row_second_right;
		}
		convertView.setBackgroundResource(res);
		final FundNetWorth info=(FundNetWorth) getItem(list, position);
		
		// Rows whose type equals the literal "货币型" show the getWfProfit value and the seven-day
		// figure. Other rows show unit net value and getmLimitUp. getmType must not be null.
		if(info.getmType().equals("货币型")){
			TextView colView=(TextView)convertView.findViewById(R.id.col1);
			colView.setText(info.getWfProfit());
			colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			TextView colView1=(TextView)convertView.findViewById(R.id.col2);
			// The seven-day value goes straight to getPercentFormat here, with no "-" check and no
			// 2-decimal step.
			colView1.setText(FundApp.getPercentFormat(info.getSevenDays()));
			colView1.setTextColor(mContext.getResources().getColor(android.R.color.white));
			// The id from getColor is applied as the background of col2, while its text is always
			// white.
			colView1.setBackgroundResource(info.getColor(info.getSevenDays()));
			TextView colView3=(TextView)convertView.findViewById(R.id.to_date);
			// to_date shows an empty string when the row has no date.
			colView3.setText(info.getToday()!=null ? info.getToday():"");
		} else{
			TextView colView=(TextView)convertView.findViewById(R.id.col1);
			colView.setText(info.getmUnitNetValue());
			colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			TextView colView1=(TextView)convertView.findViewById(R.id.col2);
			colView1.setText(FundApp.getPercentFormat(info.getmLimitUp()));
			colView1.setTextColor(mContext.getResources().getColor(android.R.color.white));
			colView1.setBackgroundResource(info.getColor(info.getmLimitUp()));
			TextView colView3=(TextView)convertView.findViewById(R.id.to_date);
			colView3.setText(info.getToday()!=null ? info.getToday():"");
		}
	
		TextView colView = (TextView) convertView.findViewById(R.id.col4);
		// Text colour is reset to white on every bind, because the disabled branch changes it and
		// recycled views would keep that colour.
		colView.setTextColor(Color.WHITE);
		
		// Functions.isBuy on the buy status decides whether the button is enabled and which
		// background and text colour it gets.
		boolean isApplyable=Functions.isBuy(info.getmBuyStatus());
		colView.setText("购 买");
		colView.setEnabled(isApplyable);
		
		if(isApplyable){
			colView.setBackgroundResource(R.drawable.rowbtn_apply);
		}else{
			colView.setTextColor(mContext.getResources().getColor(R.color.fund_list_buy_disable));
			colView.setBackgroundResource(R.drawable.curve_reg_bg);
		}
		
		// The listener is replaced on each bind, so a click always uses this row's info.
		colView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FundSelfSelectedActivity)mContext).setGoBack();
				// The Fund copies code, name, type and the isAdded flag as they stand at click
				// time.
				Fund fund=new Fund();
				fund.setmFundCode(info.getmFundCode());
				fund.setmFundName(info.getmFundName());
				fund.setmFundType(info.getmType());
				fund.setmIsAdd(info.isAdded);
				TradeLauncher.startActivity((FundSelfSelectedActivity)mContext, FundPurchaseActivity.class, fund);
			}
		});
		return convertView;
	}
}
