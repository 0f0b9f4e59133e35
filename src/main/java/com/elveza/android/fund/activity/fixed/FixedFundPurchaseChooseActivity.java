/*
 * Shows a list of fixed-term fund products that the user can filter by term, re-sort by yield,
 * open in detail or start buying. On each resume, if the user is logged in, send posts a signed
 * request. httpCompleted refills fixedFundChooseList and posts to mRefreshHandler, which rebuilds
 * the adapter for the selected tab on the UI thread. The nav bar tabs pick a term filter through
 * TOPMENUINT. The sort header advances the shared static FixedFundChooseData.index and makes the
 * adapter re-sort with ProfitComparator. Before leaving for another screen, the class name is
 * pushed on FundApp.GoBack so back navigation returns here.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.ProfitComparator;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseList;
import com.elveza.android.fund.network.resp.fundtrade.RespFixedFundChoose;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

// 定期宝购买选品类
public class FixedFundPurchaseChooseActivity extends RequestBaseActivity
		implements GoBackable, RightSecondButtonClickable,
		android.view.View.OnClickListener {

	public static final String FIXED_GESTURE_TAG = "fixed_gesture_tag";
	public static final String FIXED_SALE_TAG = "fixed_sale_tag";
	/**
	 * TOPMENUTEXT and TOPMENUINT are parallel: the selected tab index picks its label from the
	 * first and the filter value passed to getFixedFundList from the second, e.g. tab 2 shows
	 * "14天" and filters with "14".
	 */
	private static String[] TOPMENUTEXT = { "全部产品", "7天", "14天", "1个月", "2个月" };
	private static String[] TOPMENUINT = { "-1", "7", "14", "30", "60" };
	/**
	 * Indexed by FixedFundChooseData.index, so that index must stay within 0..3 whenever the
	 * header text is set.
	 */
	private static String[] SORTMENUTXT = { "7日年化↓", "14日年化↓", "28日年化↓", "35日年化↓" };

	private NavigateBarNoAnim navbar;
	private ListView listView;
	private TextView tvsevendaysprofit;
	private MyAdapter adapter;
	private RelativeLayout txtTip;
	private LinearLayout llsevendaysprofit;
	/**
	 * Shared by the network callback and the UI; it is cleared and refilled on every response, and
	 * each adapter copies the filtered part of it.
	 */
	FixedFundChooseList fixedFundChooseList = new FixedFundChooseList();
	/**
	 * Starts at 0, the same value initNavBar passes to onNavigateClicked, so that first call is
	 * skipped by the change guard.
	 */
	private byte mTopMenuSelect = 0;

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs on the main looper and the adapter swap happens on the UI
	 * thread.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter = new MyAdapter(
					fixedFundChooseList
							.getFixedFundList(TOPMENUINT[mTopMenuSelect]));
			listView.setAdapter(adapter);
			// The click listener is set again on each refresh; it reads the adapter field at click
			// time, so positions index the current adapter's sorted copy.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Fund fund = new Fund();
					Intent intent = new Intent(
							FixedFundPurchaseChooseActivity.this,
							FundDetailActivityGroup.class);
					Bundle bundle = new Bundle();
					String code = ((FixedFundChooseData) adapter
							.getItem(position)).getFundCode();
					String name = ((FixedFundChooseData) adapter
							.getItem(position)).getFundName();
					// The fund type is not in the response, so it is looked up by code in the
					// local stock database.
					String type = StockQueryHelper.queryStockTypeByCode(
							StockQueryHelper
									.openDatabase(FixedFundPurchaseChooseActivity.this),
							code);
					fund.setmFundCode(code);
					fund.setmFundName(name);
					fund.setmFundType(type);
					bundle.putSerializable("fund", fund);
					intent.putExtras(bundle);
					// Pushed before the detail screen starts, so going back from it returns to
					// this class.
					setGoBack();
					startActivity(intent);
				}
			});
			closeProgress();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen by an exact width of 640, while initView uses the thresholds >= 640
		// and >= 720.
		if (FundApp.WIDTH == 640) {
			setContentView(R.layout.activity_fixedfund_purchase_choose_640);
		} else {
			setContentView(R.layout.activity_fixedfund_purchase_choose);
		}
		initView();
		// Resets the shared static sort index so a newly created screen starts on the first sort
		// key.
		FixedFundChooseData.index = 0;

	}

	@Override
	protected void onResume() {
		super.onResume();
		mHttpHandler = new HttpHandler(this, 1000);
		CheckCurrentTask.onResume(this);
		// When the user is not logged in, no request is sent and the list stays as it is.
		if (LoginActivity.bHasLogined) {
			send();
		}
	}

	private GTitleBar mTitleBar;
	private int rightMargin;

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fixedfund_choose);
		TitleFactory.setTitlebar(this, mTitleBar, 88, "存款（买基金）");
	}

	@Override
	protected void httpCompleted(ResponseInterface response) {
		// Clearing first makes repeated responses, from a resume or the refresh button, replace
		// the data instead of appending to it.
		fixedFundChooseList.clear();
		RespFixedFundChoose.getFixedFundChooseData(this, response,
				fixedFundChooseList);

		mRefreshHandler.sendEmptyMessage(0);
	}

	@Override
	protected void initView() {
		if (FundApp.WIDTH >= 640) {
			// This margin is added to every measured column width, widening columns by 5 px at 640
			// px or more and narrowing them by 5 px below that.
			rightMargin = 5;
		} else {
			rightMargin = -5;
		}
		Paint paint = new Paint();
		paint.setTextSize(
				getResources().getDimensionPixelSize(
						R.dimen.rankinglistrow_text_size_middle));
		TextView txt = (TextView) findViewById(R.id.txt_name_code);
		// The name header is sized to a sample string plus rightMargin, e.g. eight characters
		// measuring 160 px at width 720 give 165 px, and seven characters are used on narrower
		// screens.
		if (FundApp.WIDTH >= 720) {
			txt.setWidth((int) paint.measureText("长虹长虹长虹长虹")
					+ rightMargin);
		} else {
			txt.setWidth((int) paint.measureText("长虹长虹长虹长") + rightMargin);
		}
		initTitleBar();
		initListView();
		txtTip = (RelativeLayout) findViewById(R.id.txt_tip);
		llsevendaysprofit = (LinearLayout) findViewById(R.id.llsevendaysprofit);
		tvsevendaysprofit = (TextView) findViewById(R.id.tvsevendaysprofit);
		llsevendaysprofit.setOnClickListener(this);
		// Runs last because the nav click path uses tvsevendaysprofit and listView, which must
		// already be assigned.
		initNavBar();
	}

	/**
	 * 初始化导航条
	 */
	private void initNavBar() {
		navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
		navbar.setButtonCount(TOPMENUTEXT.length, false);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
		mNavClickListener.onNavigateClicked(0);
		navbar.setButtonTextSize(15);
	}

	/**
	 * 导航条点击事件
	 */
	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int selectIndex) {
			// Clicking the tab that is already selected does nothing. Switching tabs resets the
			// sort to the first key and its header text, then rebuilds the list.
			if (mTopMenuSelect != (byte) selectIndex) {
				FixedFundChooseData.index = 0;
				tvsevendaysprofit
						.setText(SORTMENUTXT[FixedFundChooseData.index]);
				mTopMenuSelect = (byte) selectIndex;
				onTopMenuClicked((byte) selectIndex);
			}
		}
	};

	/**
	 * Builds the list from the field mTopMenuSelect, which the caller has already updated, rather
	 * than from its argument.
	 */
	private void onTopMenuClicked(byte mTopMenuIndex) {
		adapter = new MyAdapter(
				fixedFundChooseList.getFixedFundList(TOPMENUINT[mTopMenuSelect]));
		listView.setAdapter(adapter);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview_fixedfund_choose);
		// The first adapter wraps an empty list until the first response arrives.
		adapter = new MyAdapter(
				fixedFundChooseList.getFixedFundList(TOPMENUINT[mTopMenuSelect]));
		listView.setAdapter(adapter);

	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void send() {
		String p0 = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String date = TimeManager.getTimeForFund();
		// The signature is the MD5 of "key|date|uid", e.g. key "k", date d and uid "u" hash
		// "k|d|u". p2 carries the MD5 of uid alone.
		String p1 = key + "|" + date + "|" + uid;
		p1 = MD5.toMD5(p1);
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "dqbreclist");
		params.put("p0", p0);
		params.put("p1", p1);
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 15000;
		// Kept so that acceptResponse passes only the response to this latest request and ignores
		// the responses to earlier ones.
		mLastReuqest = request;
		mHttpHandler.sendRequest(request);
		super.send();
	}

	private void showTip() {
		listView.setVisibility(View.GONE);
		txtTip.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the FundApp.GoBack stack instead of the default finish, and
			// the event is consumed.
			FundApp.GoBack.goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The "back2" entry records which screen to return to.
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onRightSecondButtonClick() {
		// The second title-bar button re-sends the request as a manual refresh.
		send();
	}

	private RequestInterface mLastReuqest;

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return request.equals(mLastReuqest);
	}

	@Override
	public void onClick(View v) {
		if (v == llsevendaysprofit) {
			// Advances the shared sort index, shows its label, and then re-sorts through the
			// adapter's overridden notifyDataSetChanged.
			FixedFundChooseData.indexPlus();
			tvsevendaysprofit.setText(SORTMENUTXT[FixedFundChooseData.index]);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds its own sorted copy of one tab's items, so a new adapter is made whenever the filter
	 * or the data changes.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<FixedFundChooseData> list;
		private ProfitComparator comparator;

		public MyAdapter(List<FixedFundChooseData> list) {
			mInflater = LayoutInflater
					.from(FixedFundPurchaseChooseActivity.this);
			// Copying lets sorting reorder this list without reordering the list that
			// fixedFundChooseList returned.
			this.list = new ArrayList<FixedFundChooseData>(list);
			comparator = new ProfitComparator();
			Collections.sort(this.list, comparator);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Re-sorts before notifying, so a change of sort key takes effect on the next redraw.
		 */
		public void notifyDataSetChanged() {
			Collections.sort(list, comparator);
			super.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewhodler = null;
			// Inflates a row and caches its views in the tag only when no recycled view is given.
			if (convertView == null) {
				viewhodler = new ViewHolder();
				if (FundApp.WIDTH == 640) {
					convertView = mInflater.inflate(
							R.layout.item_list_fixedfund_purchase_choose_640,
							parent, false);
				} else {
					convertView = mInflater.inflate(
							R.layout.item_list_fixedfund_purchase_choose,
							parent, false);
				}
				viewhodler.txtName = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_name);
				viewhodler.txtCode = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_code);
				viewhodler.txtWfProfit = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_wfprofit);
				viewhodler.txtDate = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_date);
				viewhodler.txtSevenDaysProfitRate = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_sevendaysprofitrate);
				viewhodler.txtHandle = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_handle);
				viewhodler.txtNote = (TextView) convertView
						.findViewById(R.id.txt_fixedfund_note);

				Paint paint = new Paint();
				paint.setTextSize(getResources()
						.getDimensionPixelSize(
								R.dimen.rankinglistrow_text_size_middle));
				// Row name and code cells always use the eight-character width, whereas the header
				// uses seven characters on screens narrower than 720.
				viewhodler.txtName.setWidth((int) paint.measureText("长虹长虹长虹长虹")
						+ rightMargin);
				viewhodler.txtCode.setWidth((int) paint.measureText("长虹长虹长虹长虹")
						+ rightMargin);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (ViewHolder) convertView.getTag();
			}

			// Even positions get the light background and odd positions the dark one, giving
			// striped rows.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(R.color.fundredemp_light);
			} else {
				convertView.setBackgroundResource(R.color.fundredemp_dark);
			}

			final FixedFundChooseData info = list.get(position);
			// Element 0 is shown as the name and element 1 as the code.
			final String contents[] = Formattion.getTitleContent(
					info.getFundName(), info.getFundCode());
			viewhodler.txtName.setText(contents[0]);
			viewhodler.txtCode.setText(contents[1]);
			viewhodler.txtWfProfit.setText(info.getUnitAcc());
			viewhodler.txtSevenDaysProfitRate.setText(info.getAnnualXD());
			viewhodler.txtNote.setText(info.getMinSgInvested());
			viewhodler.txtDate.setText(info.getNavdate());

			final int mPosition = position;
			// A new listener is attached on each bind so it captures this row's item. State "5"
			// shows a stop-trading dialog, and any other state opens the purchase screen with the
			// item.
			viewhodler.txtHandle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (info.getFundState().equals("5")) {
						Toaster.showDialog(
								FixedFundPurchaseChooseActivity.this, "停止交易");
					} else {
						Intent intent = new Intent(
								FixedFundPurchaseChooseActivity.this,
								FixedFundPurchaseNextActivity.class);
						intent.putExtra("FixedFundChooseData",
								(Serializable) list.get(mPosition));
						startActivity(intent);
						setGoBack();
					}
				}
			});

			// Only states "0", "2" and "8" enable the buy button with the apply style. Every other
			// state disables it and greys the text.
			if (info.getFundState().equals("0") || info.getFundState().equals("2")
					|| info.getFundState().equals("8")) {
				viewhodler.txtHandle.setEnabled(true);
				viewhodler.txtHandle
						.setBackgroundResource(R.drawable.rowbtn_apply);
				viewhodler.txtHandle.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				viewhodler.txtHandle.setEnabled(false);
				viewhodler.txtHandle
						.setBackgroundResource(R.drawable.curve_reg_bg);
				viewhodler.txtHandle.setTextColor(getResources().getColor(
						R.color.fund_list_buy_disable));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView txtName;
		TextView txtCode;
		TextView txtDate;
		TextView txtWfProfit;
		TextView txtHandle;
		TextView txtSevenDaysProfitRate;
		TextView txtNote;
	}

}
