/*
 * Binds rows of a two-part fund table, where the left part shows name, code and a star that
 * toggles the fund in the app-wide self-selected list, and the right part shows value columns and
 * a buy button. A star tap updates the list held by FundApp and starts a WriteToText thread that
 * rewrites the whole list to a file chosen by FundApp.mPassFlag. When that flag is set, the tap is
 * also sent through the hosting activity, with 1 for add and 2 for remove. The buy button builds a
 * Fund from the row and opens FundPurchaseActivity. Views are reused through convertView, so every
 * per-row property is set on each bind.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundNetWorthActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

/**
 * The Context given to the constructor must be a FundNetWorthActivity, because both click handlers
 * cast it to that type.
 */
public class FundNetWorthAdapter extends TableView.TableAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	

	public FundNetWorthAdapter(Context iContext,  List topRowList, List normalList) {
		super(topRowList, normalList);// 表格属性
		this.mContext = iContext;
		mInflater = LayoutInflater.from(iContext);
	}

	
	@Override
	public View getLeftView(List list, final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every later step must overwrite anything the previous
		// row left behind.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_list_leftpart_type_self, parent,false);
		}
		
		int res;
		// Even positions get the first drawable and odd ones the second, so rows 0, 2, 4 share one
		// shade and rows 1, 3, 5 the other.
		if(position%2==0){
			res=R.drawable.row_first_left;
		}else {
			res=R.drawable.row_second_left;
		}
		
		convertView.setBackgroundResource(res);
		// The list must hold FundNetWorth items, or this cast throws.
		final FundNetWorth info=(FundNetWorth) getItem(list, position);
		TextView nameView=(TextView)convertView.findViewById(R.id.tv_fund_name);
		TextView codeView=(TextView)convertView.findViewById(R.id.tv_fund_code);
		
		final ImageView Add=(ImageView)convertView.findViewById(R.id.btn_add);
		
		final String code= info.getmFundCode();
		final String name= info.getmFundName();
		final String type= info.getmType();

		// Index 0 of the returned array fills the name view and index 1 fills the code view.
		String[] content=Formattion.getTitleContent(name, code);
		nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
		nameView.setText(content[0]);
		
		codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
		codeView.setText(content[1]);
		

		Functions.textIndent(mContext,nameView,codeView,name);
		
		// Both branches set an image, so a recycled row never keeps the previous fund's star.
		if(info.isAdded){
			Add.setImageResource(R.drawable.star);
		}else {
			Add.setImageResource(R.drawable.gray_star);
		}
		
		// A new listener is attached on each bind, so it always acts on this row's info, code and
		// name rather than on the row the view showed before.
		Add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On add, isAdded becomes true without checking the outcome of addFund, and the
				// server is notified with 1.
				if(!info.isAdded){
					Add.setImageResource(R.drawable.star);
					addFund(code, name, type);
					if(FundApp.mPassFlag){
						((FundNetWorthActivity)mContext).sendFundToServer(code, 1);
					}
					info.isAdded=true;
				} else{
					// On remove, the star and isAdded change only if removal succeeded, but the
					// server notification with 2 is sent either way.
					if(removeFund(code)){
						Add.setImageResource(R.drawable.gray_star);
						info.isAdded=false;
					}
					if(FundApp.mPassFlag){
						((FundNetWorthActivity)mContext).sendFundToServer(code, 2);
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Returns the result of removing the code from FundApp's list, and rewrites the file only when
	 * something was removed.
	 */
	protected boolean removeFund(String code) {
		boolean flag = FundApp.getFundAppInstance().removeSelfStockListByCode(code);
		if (flag) {
			// 将结果写入文件
			String fileName = (FundApp.mPassFlag?"syncstock.txt":"blog.txt");
			new WriteToText(fileName).start();
			return true;
		}
		return false;
	}

	/**
	 * Builds a two-element entry of code and a type prefix joined to the name, then saves it and
	 * rewrites the file. For example, code 511880 is forced to the open type, so its entry gets
	 * FUND_TYPE_OPEN before the name. Any type not matched below also falls back to the open
	 * prefix. type must be non-null for equals to be called on it.
	 */
	protected void addFund(String code, String name, String type){
		if (code.equals("511880"))//该代码按开放式类型处理
			type = FundApp.FUND_TYPENAME_OPEN;
		String[] temp = new String[2];
		temp[0] = code;
		if(type.equals(FundApp.FUND_TYPENAME_CURRENCY)){
			temp[1]=FundApp.FUND_TYPE_CURRENCY+name;
		}else if(type.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)){
			temp[1]=FundApp.FUND_TYPE_FINANCIALSERVICE+name;
		}else if(type.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)){
			temp[1]=FundApp.FUND_TYPE_CLOSEENDFUND+name;
		}else{
			temp[1]=FundApp.FUND_TYPE_OPEN+name;
		}
		// 将代码保存到自选列表
		FundApp.getFundAppInstance().addToSelfStockList(temp);
		// 将增加结果写入文件
		String fileName = FundApp.mPassFlag?"syncstock.txt":"blog.txt";
		new WriteToText(fileName).start();
	}
	
	@Override
	public View getRightView(List list, final int position, View convertView, ViewGroup parent) {
		int res;
		if(position%2==0){
			res=R.drawable.row_first_right;
		}else{
			res=R.drawable.row_second_right;
		}
	
		// The right part uses its own layout and recycling, separate from the left part's views.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_list_rightpart_type_openfund, parent,false);
		}
		
		convertView.setBackgroundResource(res);
		
		final FundNetWorth info=(FundNetWorth) getItem(list, position);
		
		// to_date shows an empty string when the row has no date.
		String today ="";
		if(info.getToday()!=null){
			today = info.getToday();
			info.getYesDay();
		}
		// Rows whose type equals the literal "货币型" show the getWfProfit value and seven-day
		// figure. All other rows show unit net value and getmLimitUp. getmType must not be null.
		if (info.getmType().equals("货币型")) {
			TextView colView=(TextView)convertView.findViewById(R.id.col1);
			colView.setText(info.getWfProfit());
			colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			
			colView = (TextView) convertView.findViewById(R.id.to_date);
			colView.setText(today);
			
	        colView = (TextView) convertView.findViewById(R.id.col2);
	        // A value of "-" is shown unchanged. Any other value is cut to 2 decimals first and
	        // then passed to getPercentFormat.
	        colView.setText("-".equals(info.getSevenDays())?"-":FundApp.getPercentFormat(Formattion.FormatDecData(info.getSevenDays(), 2)));
			// getColor turns the value into a colour resource id used for the text.
			colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getSevenDays())));
	        
		} else {
			TextView colView=(TextView)convertView.findViewById(R.id.col1);
			colView.setText(info.getmUnitNetValue());
			colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			
			colView = (TextView) convertView.findViewById(R.id.to_date);
			colView.setText(today);

	        colView = (TextView) convertView.findViewById(R.id.col2);
	        colView.setText(FundApp.getPercentFormat(info.getmLimitUp()));
			colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getmLimitUp())));
		}
		TextView colView = (TextView) convertView.findViewById(R.id.col4);
		// White is set first on every bind, because a disabled row below overrides it and a
		// recycled view would otherwise keep the disabled colour.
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
		
		colView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FundNetWorthActivity)mContext).setGoBack();
				// The Fund handed to the purchase screen carries code, name, type and the current
				// isAdded flag, read at click time.
				Fund fund=new Fund();
				fund.setmFundCode(info.getmFundCode());
				fund.setmFundName(info.getmFundName());
				fund.setmFundType(info.getmType());
				fund.setmIsAdd(info.isAdded);
				TradeLauncher.startActivity((FundNetWorthActivity)mContext, FundPurchaseActivity.class, fund);
			}
		});
		return convertView;
	}
	
	
	
	/**
	 * Writes the self-selected list to mFileName off the UI thread, with any exception from the
	 * save caught inside run.
	 */
	class WriteToText extends Thread {
        private String mFileName;
    	public WriteToText(String fileName){
    		mFileName=fileName;
    	}
    	
        public void run() {
    		try {
    			sleep(0);
    		} catch (InterruptedException e1) {
    			e1.printStackTrace();
    		}
    		try {
    			// The content is built when the thread runs, so it reflects the list at that
    			// moment, not when start was called.
    			TextFileOperation.save(mFileName, getNeedWriteContent());
    		} catch (Exception e) {
    			;
    		}
        }
    }
    
    /**
     * 获得需要写入数据的内容
     */
    private String getNeedWriteContent(){
		// Each entry becomes "code,prefixedName;" and entries are joined with no separator. For
		// example, two entries give "A,x;B,y;", and an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
		}
		return sb.toString();
    }
}
