/*
 * Lets the user pick a recharge fund. On creation it posts one request for the recharge fund list
 * and splits the returned funds into a 100-yuan-minimum A group and a 5-million-minimum B group,
 * then shows one group at a time in a list. The two navigation buttons and the network response
 * each send a flag message, and obtainMsg turns that flag into a new adapter over the matching
 * group. btn_Style holds the group now on screen and is read by both the handler path and the
 * row-click listener. Tapping a row's select button returns that fund to the caller with result
 * code 187, while tapping the row itself opens the fund's detail screen.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundHqb;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择充值基金
 */
public class FundRedemptionHqbSelectActivity extends HttpListenerActivity implements HandlerInterface {

	/**
	 * Index 0 maps to HQB_100Y_FLAG and index 1 to HQB_500W_FLAG in mNavClickListener, so the
	 * label order must match that switch.
	 */
	private static String[] TOPMENUTEXT = new String[] { "100元起(A类)", "500万起(B类)" };

	private static String ALERTHINT = "友情提示：本列表显示的状态为基金T+2日状态，基金品种页显示的为T日状态。";

	private GTitleBar mTitleBar;
	private NavigateBarNoAnim navbar;
	private ListView mListView;
	private MyAdapter mMyAdapter;

	/**
	 * Filled only in httpCompleted and never cleared. A fund goes here only when its MinBusinLimit
	 * is exactly 100, and limits of 5,000,000 or more go to hqbList_500W, so a limit such as 1000
	 * lands in neither list and is never shown.
	 */
	private List<FundHqb> hqbList_100Y = new ArrayList<FundHqb>();
	private List<FundHqb> hqbList_500W = new ArrayList<FundHqb>();

	private RelativeLayout txtTip;
	/**
	 * Serve both as the value of btn_Style and as the Message.what that obtainMsg switches on.
	 * lItemClickListener compares btn_Style with the literal 888, so changing this value means
	 * changing that check too.
	 */
	private final int HQB_100Y_FLAG = 888;
	private final int HQB_500W_FLAG = 999;
	/**
	 * Set before the request so the first response shows the A group, and read again by
	 * lItemClickListener to pick which list a tapped position indexes.
	 */
	private int btn_Style;

	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Pixel adjustment added to measured text widths: 5 on screens at least 640 wide and -5
	 * otherwise. It is set in initView before any row is built.
	 */
	private int rightMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before sendHqbRequest runs, because httpCompleted posts to mHandler once the
		// list arrives.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		setContentView(R.layout.hqb_select_web_layout);
		initView();

		btn_Style = HQB_100Y_FLAG;
		sendHqbRequest();
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_hqb_fund_select);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "选择充值基金");
	}

	private void initNavButtons() {
		navbar = (NavigateBarNoAnim) this.findViewById(R.id.hqb_query_layout_navbar);
		navbar.setButtonCount(TOPMENUTEXT.length);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// Hides the progress started by sendHqbRequest before the response is examined, so it also
		// closes when the response is null or of another type.
		closeProgress();

		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			// 11189 matches the msg_id set in sendHqbRequest; responses with any other id are
			// ignored.
			switch (response.msg_id) {
			case 11189:
				System.out.println("活期宝默认充值基金->>>>>>>>>>>" + response.content);
				try {
					JSONObject jsonObject = new JSONObject(response.content);
					JSONObject jsonObject2 = jsonObject.optJSONObject("Data");
					JSONArray jsonArray = jsonObject2.optJSONArray("HqbRechargeFundList");
					JSONObject beanJson;

					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						beanJson = jsonArray.getJSONObject(i);
						FundHqb fundHqb = new FundHqb();
						fundHqb.setCode(beanJson.optString("Code"));
						fundHqb.setFundCode(beanJson.optString("FundCode"));
						fundHqb.setFundName(beanJson.optString("FundName"));
						fundHqb.setSelected(beanJson.optBoolean("Selected"));
						fundHqb.setFundNav(beanJson.optInt("FundNav"));
						fundHqb.setNavDate(beanJson.optString("NavDate"));
						fundHqb.setUnitAccrual(beanJson.optDouble("UnitAccrual"));
						fundHqb.setAnnual7D(beanJson.optDouble("Annual7D"));
						fundHqb.setFundState(beanJson.optInt("FundState"));
						fundHqb.setFundStateName(beanJson.optString("FundStateName"));
						fundHqb.setCanIn(beanJson.optBoolean("CanIn"));
						fundHqb.setCanOut(beanJson.optBoolean("CanOut"));
						fundHqb.setMaxBusinLimit(beanJson.optDouble("MaxBusinLimit"));

						// A limit of 100 goes to the A list, and 5000000 or 8000000 go to the B
						// list. optDouble yields NaN when the key is absent, which matches neither
						// branch.
						double MinBusinLimit = beanJson.optDouble("MinBusinLimit");
						fundHqb.setMinBusinLimit(MinBusinLimit);
						if (MinBusinLimit == 100) {// A类100元起
							hqbList_100Y.add(fundHqb);
						} else if (MinBusinLimit >= 5000000) {// B类500万起
							hqbList_500W.add(fundHqb);
						}
					}
					// Sent after the loop, so the adapter built in obtainMsg copies the fully
					// filled list for whichever group btn_Style names.
					mHandler.sendEmptyMessage(btn_Style);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	protected void initView() {
		initTitleBar();
		initNavButtons();

		if (FundApp.WIDTH >= 640)
			rightMargin = 5;
		else
			rightMargin = -5;

		// Sizes the header name/code column to the measured width of eight CJK characters on
		// screens 720 or wider and seven otherwise, using the same text-size dimension as the
		// rows, plus rightMargin.
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
		TextView txtNameCode = (TextView) findViewById(R.id.txt_name_code);
		if (FundApp.WIDTH >= 720) {
			txtNameCode.setWidth((int) paint.measureText("长虹长虹长虹长虹") + rightMargin);
		} else {
			txtNameCode.setWidth((int) paint.measureText("长虹长虹长虹长") + rightMargin);
		}

		mListView = (ListView) findViewById(R.id.listview_hqb_fund_choose);

		TextView tvHint = (TextView) this.findViewById(R.id.tv_hint);
		tvHint.setText(Html.fromHtml(ALERTHINT));
		// Row taps open the detail screen; the per-row select button is handled separately in
		// getView.
		mListView.setOnItemClickListener(lItemClickListener);
	}

	/**
	 * Pushes this class name under key back2 onto FundApp.GoBack. lItemClickListener calls it just
	 * before starting the detail activity.
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int index) {
			// Indexes other than 0 and 1 leave btn_Style unchanged, so the current group is simply
			// rebuilt.
			switch (index) {
			case 0:
				btn_Style = HQB_100Y_FLAG;
				break;
			case 1:
				btn_Style = HQB_500W_FLAG;
				break;
			}

			mHandler.sendEmptyMessage(btn_Style);
		}
	};

	@Override
	public void obtainMsg(Message msg) {
		// Each message builds a fresh adapter. Only the A group passes hasWisdom as true, which
		// highlights its first row.
		switch (msg.what) {
		case HQB_100Y_FLAG:
			mMyAdapter = new MyAdapter(hqbList_100Y, true);
			mListView.setAdapter(mMyAdapter);
			break;
		case HQB_500W_FLAG:
			mMyAdapter = new MyAdapter(hqbList_500W, false);
			mListView.setAdapter(mMyAdapter);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<FundHqb> list;
		private boolean hasWisdom;

		public MyAdapter(List<FundHqb> theList, boolean hasWisdom) {
			mInflater = LayoutInflater.from(FundRedemptionHqbSelectActivity.this);
			// Copies the source list, so the adapter shows a snapshot of the group as it was when
			// obtainMsg ran.
			list = new ArrayList<FundHqb>(theList);
			this.hasWisdom = hasWisdom;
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
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflation, view lookup and width setup run only for new rows. Recycled rows reuse
			// the holder stored as their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// Only a width of exactly 640 uses the separate row layout; every other width,
				// including 720, uses the default one.
				if (FundApp.WIDTH == 640) {
					convertView = mInflater.inflate(R.layout.item_list_hqb_select_choose_640, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.item_list_hqb_select_choose, parent, false);
				}
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_fixedfund_name);
				holder.txtCode = (TextView) convertView.findViewById(R.id.txt_fixedfund_code);
				holder.txtWfProfit = (TextView) convertView.findViewById(R.id.txt_fixedfund_wfprofit);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txt_fixedfund_date);
				holder.txtSevenDaysProfitRate = (TextView) convertView.findViewById(R.id.txt_fixedfund_sevendaysprofitrate);
				holder.txtHandle = (TextView) convertView.findViewById(R.id.txt_fixedfund_handle);
				holder.txtNote = (TextView) convertView.findViewById(R.id.txt_fixedfund_note);
				holder.txtNoteRight = (TextView) convertView.findViewById(R.id.txt_fixedfund_note_right);

				Paint paint = new Paint();
				paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
				// Both the name and code columns are fixed to the width of eight CJK characters
				// plus rightMargin, whatever the screen width.
				holder.txtName.setWidth((int) paint.measureText("长虹长虹长虹长虹") + rightMargin);
				holder.txtCode.setWidth((int) paint.measureText("长虹长虹长虹长虹") + rightMargin);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Background and code text are set on every bind, because a recycled row may still
			// carry the highlight of a former first row.
			if (position == 0 && hasWisdom) {
				convertView.setBackgroundResource(R.color.hqb_select_wisdom_bg);
			} else {
				convertView.setBackgroundResource(R.color.fundredemp_light);
			}

			final FundHqb info = list.get(position);
			String[] content = Formattion.getTitleContent(info.getFundName(), info.getFundCode());
			holder.txtName.setText(content[0]);
			if (position == 0 && hasWisdom) {
				holder.txtCode.setText(wisdomHint(content[1], "(智能优选)"));
			} else {
				holder.txtCode.setText(content[1]);
			}

			// Four-decimal formatting decides the size. 2.3456 stays "2.3456" (6 chars, sp_16),
			// while 12.5 becomes "12.5000" (7 chars, sp_15). Unit 0 is pixels, matching
			// getDimensionPixelSize.
			String mAnnual7DValue = vauleFormatText(info.getAnnual7D());
			if (mAnnual7DValue.length() > 6) {
				holder.txtSevenDaysProfitRate.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.sp_15));
			} else {
				holder.txtSevenDaysProfitRate.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.sp_16));
			}
			holder.txtSevenDaysProfitRate.setText(mAnnual7DValue + "%");

			String mUnitAccrual = vauleFormatText(info.getUnitAccrual());
			if (mUnitAccrual.length() > 6) {
				holder.txtWfProfit.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.sp_15));
			} else {
				holder.txtWfProfit.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.sp_16));
			}
			holder.txtWfProfit.setText(mUnitAccrual);

			final boolean isCanin = info.isCanIn();
			if (isCanin)
				holder.txtNoteRight.setText("开放");
			else
				holder.txtNoteRight.setText("暂停");

			// Shows the last five characters of NavDate, so NavDate must have at least five
			// characters or substring throws.
			holder.txtDate.setText(info.getNavDate().substring(info.getNavDate().length() - 5, info.getNavDate().length()));

			final String fundState = String.valueOf(info.getFundState());

			holder.txtHandle.setText("选择");

			holder.txtHandle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// State 5 shows the 停止交易 dialog. Otherwise the fund is returned only when
					// CanIn is true: the FundHqb goes under key FundHqb with result code 187, and
					// the screen closes.
					if (fundState.equals("5")) {// 状态为5时提示停止交易
						Toaster.showDialog(FundRedemptionHqbSelectActivity.this, "停止交易");
					} else {
						if (isCanin) {
							Intent intent = new Intent();
							intent.putExtra("FundHqb", info);
							FundRedemptionHqbSelectActivity.this.setResult(187, intent);
							FundRedemptionHqbSelectActivity.this.finish();
						}
					}
				}
			});

			// The button is disabled when CanIn is false, so those rows do not deliver the click
			// set above.
			if (isCanin) {
				holder.txtHandle.setEnabled(true);
				holder.txtHandle.setBackgroundResource(R.drawable.bg_button_orange_round_corner);
				holder.txtHandle.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.txtHandle.setEnabled(false);
				holder.txtHandle.setBackgroundResource(R.drawable.fund_list_buy_disable);
				holder.txtHandle.setTextColor(getResources().getColor(R.color.fund_list_buy_disable));
			}

			return convertView;
		}

	}

	/**
	 * Orders by Annual7D from high to low, so 3.1 comes before 2.5; equal values return 0.
	 */
	private class ComparatorItem implements Comparator<FundHqb> {

		@Override
		public int compare(FundHqb lhs, FundHqb rhs) {
			if (lhs.getAnnual7D() > rhs.getAnnual7D()) {
				return -1;
			} else if (lhs.getAnnual7D() < rhs.getAnnual7D()) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * Caches one row's views and is stored as that row view's tag.
	 */
	private class ViewHolder {
		TextView txtName;
		TextView txtCode;
		TextView txtWfProfit;
		TextView txtDate;
		TextView txtSevenDaysProfitRate;

		TextView txtNote;
		TextView txtNoteRight;
		TextView txtHandle;
	}

	/**
	 * Shows progress, then posts to the HqbRechargeFundList URL with no retries and a 50-second
	 * timeout. CustomerNo and Uid both carry the current user's UID, MethodType is T2Recharge, and
	 * the parameters pass through PostPamams.getParamsNew before sending.
	 */
	protected void sendHqbRequest() {
		startProgress();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_HqbRechargeFundList, null));
		request.setRetryTimes(0);
		request.setTimeout(50 * 1000L);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("Uid", FundApp.mUser.getUID());
		params.put("MethodType", "T2Recharge");

		request.msg_id = 11189;// 自定义的msg_id，用于在httpCompleted中区分响应

		request.postParams = PostPamams.getParamsNew(this, params);

		sendRequest(request);
	}

	/**
	 * The pattern #0.0000 keeps at least one integer digit and exactly four decimals, so 0.5
	 * becomes "0.5000".
	 */
	private String vauleFormatText(double value) {
		return new DecimalFormat("#0.0000").format(value);
	}

	/**
	 * Appends wisdomTxt to frontTxt and styles only the appended part, at 10 dip in the
	 * hqb_select_wisdom_text color. For a six-character front text, both spans cover characters 6
	 * to 12.
	 */
	private SpannableString wisdomHint(String frontTxt, String wisdomTxt) {
		String wholeContent = frontTxt + wisdomTxt;
		SpannableString msp = new SpannableString(wholeContent);

		msp.setSpan(new AbsoluteSizeSpan(10, true), frontTxt.length(), wholeContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.hqb_select_wisdom_text));
		msp.setSpan(span, frontTxt.length(), wholeContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return msp;
	}

	AdapterView.OnItemClickListener lItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			Fund fund = new Fund();
			Intent intent = new Intent(FundRedemptionHqbSelectActivity.this, FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			final String fundCode;
			final String fundName;

			// 888 equals HQB_100Y_FLAG. arg2 is the row position, which indexes the same list the
			// current adapter copied.
			if (btn_Style == 888) {
				fundCode = hqbList_100Y.get(arg2).getFundCode();
				fundName = hqbList_100Y.get(arg2).getFundName();
			} else {
				fundCode = hqbList_500W.get(arg2).getFundCode();
				fundName = hqbList_500W.get(arg2).getFundName();
			}
			// The fund type is looked up by code in the database opened through StockQueryHelper
			// and passed on with the Fund.
			final String fundType = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(FundRedemptionHqbSelectActivity.this),
					fundCode);

			fund.setmFundCode(fundCode);
			fund.setmFundName(fundName);
			fund.setmFundType(fundType);
			bundle.putSerializable("fund", fund);
			intent.putExtras(bundle);
			setGoBack();
			startActivity(intent);
		}
	};

}
