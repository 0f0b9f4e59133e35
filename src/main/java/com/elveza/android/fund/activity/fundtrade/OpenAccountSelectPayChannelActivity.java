/*
 * Shows the payment channels carried by a serialized bank-info extra as a list, lets the user pick
 * an available one, and forwards to the bank card linking screen. onCreate reads the extras first
 * and builds the views second, because the title area and the adapter both read what the extras
 * fill in. The inner adapter and the click handler share the channel list field. A click stores
 * the chosen channel on the bank info, pushes a go-back record and passes the same extras on.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.bean.fundtrade.PayChannelInfos;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;

import java.util.ArrayList;

public class OpenAccountSelectPayChannelActivity extends BaseActivity implements
		GoBackable,AdapterView.OnItemClickListener {

	/**
	 * Read by both the adapter and the click handler; stays the empty default unless the bank info
	 * extra supplies a list, giving zero rows.
	 */
	private ArrayList<PayChannelInfos> PsyChannelsInfosList = new ArrayList<PayChannelInfos>();

	private ChannelAdapter adapter;
	private OpenAccountBankInfo openAccountBankInfo;
	private GTitleBar mTitleBar;
	private ListView channel_list;
	private TextView bankSelect;
	private LayoutInflater mLayoutInflater;
	
	private String contextID;
	private String userName;
    private String accoutPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_account_select_paychannel);
		// Must be set before the list shows, since getView inflates every row with it.
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs before initView, which reads the bank name and the channel list filled in here.
		getIntentData();
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard);
		TitleFactory.setTitlebar(this, mTitleBar, 10,
				"请选择验卡方式");
		bankSelect = (TextView) findViewById(R.id.bank_select);
		bankSelect.setText(openAccountBankInfo.getBankName());
		channel_list = (ListView) findViewById(R.id.channel_list);
		adapter = new ChannelAdapter(this);
		channel_list.setAdapter(adapter);
		channel_list.setOnItemClickListener(this);
	}

	@Override
	protected void getIntentData() {
		if (getIntent() != null) {
			Intent intent = getIntent();
			openAccountBankInfo = (OpenAccountBankInfo) intent.getSerializableExtra("OpenAccountBankInfo");
            // The contact extras and the channel list are read only when the bank info extra is
            // present.
            if(openAccountBankInfo!=null){
                contextID = intent.getStringExtra("contextID");
                userName = intent.getStringExtra("real_name");
    			accoutPhoneNum = intent.getStringExtra("phone_number");
                
    			PsyChannelsInfosList = openAccountBankInfo.getPayChannelsInfosList();
            }
		}
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void setGoBack() {
		// Records this class name under "back2" on the app-wide go-back stack; goNextStep pushes
		// it just before leaving this screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id equals the row position because getItemId returns the position, so it indexes the
		// list directly; taps on unavailable channels do nothing.
		if(PsyChannelsInfosList.get((int)id).isAvalable()){
			openAccountBankInfo.setSelectedPayChannel(PsyChannelsInfosList.get((int)id));
			goNextStep();
		}
	}
	
	private void goNextStep() {
		setGoBack();
		Intent intent = new Intent();
		intent.setClass(this, OpenAccountRelevanceBankCardActivity.class);
		intent.putExtra("OpenAccountBankInfo", openAccountBankInfo);
		// The next screen gets the bank info with its selected channel set, the context id, name
		// and phone number received here, and a fromBank flag of true.
		intent.putExtra("fromBank", true).putExtra("contextID", contextID)
				.putExtra("real_name", userName)
				.putExtra("phone_number", accoutPhoneNum);
        startActivity(intent);
	}
	
	
	/**
	 * Non-static, so it reads the activity's channel list and inflater directly.
	 */
	class ChannelAdapter extends BaseAdapter{

		private Context context;
		
		public ChannelAdapter(Context context) {
			this.context  = context;
		}
		
		public int getCount() {
			return PsyChannelsInfosList.size();
		}

		public Object getItem(int position) {
			return PsyChannelsInfosList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.item_list_fund_openaccountbankcard,null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				// A recycled row normally carries its Holder as a tag; if the tag is missing a
				// Holder is built and attached so later reuse finds it.
				holder = (Holder)convertView.getTag();
				if(holder == null){
					holder = new Holder(convertView);
					convertView.setTag(holder);
				}
			}
			setItemText(position,holder);
			PayChannelInfos info = PsyChannelsInfosList.get(position);
			if(info.isAvalable()){
				setItemBankgroundColor(position,convertView,R.drawable.bg_bankcardmanage,R.drawable.fixed_home_item_up_bg_selector,R.drawable.fixed_home_item_middle_bg_selector,R.drawable.fixed_home_item_down_bg_selector);
			}else{
				setItemBankgroundColor(position,convertView,R.drawable.bg_bankcardmanage_pressed,R.drawable.fixed_home_item_up_bg_pressed,R.drawable.fixed_home_item_middle_bg_pressed,R.drawable.fixed_home_item_down_bg_pressed);
			}
			return convertView;
		}
		
		/**
		 * 设定当前结果的背景
		 */
		private void setItemBankgroundColor(int position ,View convertView,int bg_bankcardmanage , int fixed_home_item_up_bg,int fixed_home_item_middle_bg,int fixed_home_item_down_bg) {
			/*
			 *  1、只有一条结果，使用单条背景
			    2、有两条结果，第一条使用上部背景，第二条使用下部背景
				3、有两条以上，首条使用上部背景，末条使用下部背景，其余使用中间背景
			 */
			if(getCount() == 1){//只有一条结果，使用单条背景
				convertView.setBackgroundResource(bg_bankcardmanage);
			}else if(getCount() == 2){
				if(position == 0){
					convertView.setBackgroundResource(fixed_home_item_up_bg); 
				}else if(position == 1){
					convertView.setBackgroundResource(fixed_home_item_down_bg);
				}
			}else{
				// With four rows, row 0 gets the top background, rows 1 and 2 the middle one and
				// row 3 the bottom one.
				if(position == 0){
					convertView.setBackgroundResource(fixed_home_item_up_bg); 
				}else if(position == getCount() - 1){
					convertView.setBackgroundResource(fixed_home_item_down_bg);
				}else{
					convertView.setBackgroundResource(fixed_home_item_middle_bg);
				}
			}
		}

		private void setItemText(int channelPosition, Holder holder) {
			PayChannelInfos tmpInfo = PsyChannelsInfosList.get(channelPosition);
			// The label is the one-based position in Chinese numerals after the prefix, e.g.
			// position 0 gives "方式一", then four spaces and the channel name.
			holder.tv_bankname.setText("方式"+IntegerToCharacter(channelPosition+1)+"    "+tmpInfo.getPayChannelName());
		
			// Unavailable channel: lighter grey text and the down message wrapped in a red font
			// tag; the extra line is hidden only when both the description and the down message
			// are blank.
			if(!tmpInfo.isAvalable()){
				holder.tv_bankname.setTextColor(context.getResources().getColor(R.color.grey_999999));
				if(tmpInfo.getDescription().trim().equals("")
						&& (tmpInfo.getDownMessage() == null || tmpInfo.getDownMessage().trim().equals(""))){
					holder.tv_extrainfo.setVisibility(View.GONE);
				}else{
					holder.tv_extrainfo.setVisibility(View.VISIBLE);
				}
				holder.tv_extrainfo.setText(Html.fromHtml("<font color='#dc0000'>"+tmpInfo.getDownMessage()+"</font>"));
			}else{
				// Available channel: darker grey text and the description rendered as HTML, hidden
				// when the description is blank.
				holder.tv_bankname.setTextColor(context.getResources().getColor(R.color.grey_333333));
				if(tmpInfo.getDescription().trim().equals("")){
					holder.tv_extrainfo.setVisibility(View.GONE);
				}else{
					holder.tv_extrainfo.setVisibility(View.VISIBLE);
				}
				holder.tv_extrainfo.setText(Html.fromHtml(tmpInfo.getDescription()));
			}
		}

		/**
		 * Caches the two row TextViews so recycled rows skip the view lookups.
		 */
		private class Holder {
			TextView tv_bankname;
			TextView tv_extrainfo;
			public Holder(View convertView) {
				this.tv_bankname = (TextView) convertView.findViewById(R.id.tv_item_bankcardname);
				this.tv_extrainfo = (TextView) convertView.findViewById(R.id.tv_item_bankcardextrainfo);
			}
			
		}
		
		/**
		 * Takes decimal digits from the lowest one up with % 10 and / 10, appending one numeral
		 * per digit; 7 gives "七", and 0 gives no characters because the loop never runs.
		 */
		private String IntegerToCharacter(int c) {
			String returnCount = "";
			while (c != 0) {
				int tmp = c % 10;
				c = c / 10;
				switch (tmp) {
				case 0:
					returnCount = returnCount + "零";
					break;
				case 1:
					returnCount = returnCount + "一";
					break;
				case 2:
					returnCount = returnCount + "二";
					break;
				case 3:
					returnCount = returnCount + "三";
					break;
				case 4:
					returnCount = returnCount + "四";
					break;
				case 5:
					returnCount = returnCount + "五";
					break;
				case 6:
					returnCount = returnCount + "六";
					break;
				case 7:
					returnCount = returnCount + "七";
					break;
				case 8:
					returnCount = returnCount + "八";
					break;
				case 9:
					returnCount = returnCount + "九";
					break;
				}

			}
			return returnCount;
		}
	}



}
