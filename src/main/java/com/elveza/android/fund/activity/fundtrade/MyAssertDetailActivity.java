/*
 * Shows one fund's holdings split by bank card. The AssetsData list passed in the "list" extra
 * fills a ListView, and the first entry's fund name becomes the title. Each row shows the bank and
 * card number, held and available shares, reference value and floating profit or loss coloured by
 * its sign, plus a "卖出" button. Tapping an enabled button passes that row's AssetsData to
 * FundRedemptionNextActivity and pushes this screen onto FundApp.GoBack. Rows whose method is
 * "false" get a disabled button.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.network.http.ResponseInterface;

import java.util.ArrayList;
import java.util.List;

public class MyAssertDetailActivity extends RequestBaseActivity implements
		View.OnClickListener {

	private GTitleBar mTitleBar;

	private ListView listView;

	private MyAdapter adapter;
	private String fundName = "";
	private ArrayList<AssetsData> bankList = new ArrayList<AssetsData>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myassert_list_detail_layout);
		// Must run before initView, because initTitleBar reads the fundName set here.
		getIntentDataShow();
		initView();
		
	}

	private void getIntentDataShow() {
		bankList = (ArrayList<AssetsData>) getIntent().getSerializableExtra(
				"list");
		// The title comes from the first entry, so get(0) throws on an empty list, and a missing
		// extra leaves bankList null.
		fundName = bankList.get(0).getFundName();

	}

	@Override
	protected void initView() {
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		TextView txtNameCode = (TextView) findViewById(R.id.txt_name_code);
		// The header column is set to the measured width of an eight-character sample string plus
		// 5 px, at the same text size that getView uses for each row's bank column.
		txtNameCode.setWidth((int) paint.measureText("长虹长虹长虹长虹") + 5);
		initTitleBar();
		initListView();
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund_withdrawals);
		TitleFactory.setTitlebar(this, mTitleBar,
				66, fundName);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview_fund_myAssert_detail);

		// The adapter holds the same list instance as bankList.
		adapter = new MyAdapter(bankList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			FundApp.GoBack.goBack(this);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// getView sets the tag to the row's AssetsData, so the click knows which holding to sell.
		// Buttons disabled in getView never reach here.
		AssetsData foo = (AssetsData) v.getTag();
		Intent intent = new Intent(this, FundRedemptionNextActivity.class);
		intent.putExtra("bankName", foo.getBankName());
		intent.putExtra("assetsData", foo);
		startActivity(intent);
		// Pushed after startActivity so GoBack can route back to this class.
		setGoBack();
	}

	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	protected void onResume() {
		CheckCurrentTask.onResume(this);
		super.onResume();
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private List<AssetsData> list = new ArrayList<AssetsData>();

		public MyAdapter(List<AssetsData> list) {
			mInflater = LayoutInflater.from(MyAssertDetailActivity.this);
			// The caller's list replaces the empty list from the field initializer.
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Child views are looked up, and the listener and column width set, only when a row is
			// inflated; reused rows read their holder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.myassert_detail_list_item, parent, false);
				viewHolder.bankmg = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_bank_msg);
				viewHolder.holdvalue = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_hold_num);
				viewHolder.availvalue = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_availavle_num);
				viewHolder.referenceworth = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_reference_worth);
				viewHolder.income = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_income);
				viewHolder.txtHandle = (TextView) convertView
						.findViewById(R.id.myassert_detail_list_item_handle);
				viewHolder.txtHandle.setOnClickListener(MyAssertDetailActivity.this);
				Paint paint = new Paint();
				paint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.rankinglistrow_text_size_middle));
				viewHolder.bankmg.setWidth((int) paint.measureText("长虹长虹长虹长虹") + 5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			// Reset on every bind because rows are recycled: even positions get the light colour,
			// odd positions the dark one.
			convertView
					.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
							: R.color.fundredemp_dark);

			AssetsData item = list.get(position);
			@SuppressWarnings("unused")
			String name = item.getBankName();
			viewHolder.bankmg.setText(item.getBankName() + "|"
					+ item.getBankCardNo());
			viewHolder.holdvalue.setText(item.getHoldingShare());
			viewHolder.availvalue.setText(item.getAvailableShare());
			viewHolder.referenceworth.setText(item.getRefMarketVal());
			// A profit/loss string that does not parse leaves income at 0, so it is coloured black
			// while the raw string is still shown.
			double income = 0;
			try {
				income = Double.parseDouble(item.getFloatProfitLoss());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Negative is green, positive red, zero black; for example "-12.50" shows green and
			// "3.2" shows red.
			viewHolder.income
					.setTextColor(income < 0 ? getResources().getColor(
							R.color.green_dark)
							: income > 0 ? getResources().getColor(
									R.color.myassert_color_red) : Color.BLACK);
			viewHolder.income.setText(item.getFloatProfitLoss());
			viewHolder.txtHandle.setText("卖出");
			// The tag is refreshed on each bind so a recycled button points at the item of its
			// current row.
			viewHolder.txtHandle.setTag(item);
			viewHolder.txtHandle.setTextColor(getResources().getColor(
					android.R.color.white));
			// Only the exact string "false" disables selling; any other value, including null,
			// leaves the button enabled.
			if ("false".equals(item.getMethod())) {
				viewHolder.txtHandle.setClickable(false);
				viewHolder.txtHandle.setEnabled(false);
				viewHolder.txtHandle.setFocusable(false);
				viewHolder.txtHandle
						.setBackgroundResource(R.drawable.button_unable_fundpurchase_list);
			} else {
				// 复用的行可能之前被禁用，需要恢复
				viewHolder.txtHandle.setClickable(true);
				viewHolder.txtHandle.setEnabled(true);
				viewHolder.txtHandle
						.setBackgroundResource(R.drawable.button_fundpurchase_list);
			}
			return convertView;
		}


	}

	private class ViewHolder {
		TextView bankmg;
		TextView availvalue;
		TextView holdvalue;
		TextView income;
		TextView txtHandle;
		TextView referenceworth;
	}
}
