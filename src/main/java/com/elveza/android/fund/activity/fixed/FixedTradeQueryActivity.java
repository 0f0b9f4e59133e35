/*
 * Shows a paged list of dqbquery trade records for one of three query types, picked from a
 * three-button navigation bar. sendRequest posts a signed query for one page. httpCompleted parses
 * the JSON reply, updates hasNext and pageNo, and posts the new rows to mRefreshHandler, which
 * appends them to fixedQueryBeanslist and refreshes MyAdapter. Switching tabs or tapping the title
 * bar's second right button clears the list and requests page 1 again, while the footer button
 * asks for the next page. Tapping a row opens FixedDetailTradeQueryActivity with that record and
 * the current query type.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedQueryBean;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for the title bar's second right button and for list scrolling; the scroll
 * callbacks are empty.
 */
public class FixedTradeQueryActivity extends RequestBaseActivity implements
		RightSecondButtonClickable, OnScrollListener {
	private ListView listView;
	private GTitleBar mTitleBar;
	private NavigateBarNoAnim navbar;
	private int totalNum = 0;
	/**
	 * Values sent as qtype, one for each navigation button.
	 */
	public static final int CUNKUAN_STYLE = 1;
	public static final int QUKUAN_STYLE = 2;
	public static final int ORDER_QUKUAN_STYLE = 3;
	/**
	 * Kept so that load-more, refresh and the detail screen reuse the tab chosen last.
	 */
	private int styleFlag = CUNKUAN_STYLE;
	private final int PAGE_SIZE = 20;// 分页加载的条数
	/**
	 * Page to request next, starting at 1. httpCompleted advances it after each successful reply,
	 * and tab switches and refresh set it back to 1.
	 */
	private int pageNo = 1;
	/**
	 * The constants from here on are the what codes for messages handled by mRefreshHandler.
	 */
	private final int REFRESH_NODATA = 888;// 无数据请求
	private final int REFRESH_KUAN_LIST = 699;// 刷新存款列表
	private final int REFRESH_STATUS_BEAN = 899;// 刷新状态
	private final int LOAD_MORE_BEAN = 999;// 刷新加载更多
	private final int LOAD_NOMORE_DAtA = 100;// 没更多数据
	private int MaxDateNum;

	/* 是否还有下一页 */
	private boolean hasNext = false;
	MyAdapter aMyAdapter;
	List<FixedQueryBean> fixedQueryBeanslist = new ArrayList<FixedQueryBean>();
	private View moreView;
	private Button moreListBtn;
	private ProgressBar moreListPg;
	private int lastVisibleIndex;
	/**
	 * Header text views that setScreenTextSize resizes at the end of initView.
	 */
	private int[] guideIDs = { R.id.fixed_trade_query_guide_one,
			R.id.fixed_trade_query_guide_two,
			R.id.fixed_trade_query_guide_three,
			R.id.fixed_trade_query_guide_four };
	private RelativeLayout txtTip;
	private LinearLayout mupLearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_trade_query_layout);
		initView();
		// The first page for the default tab is requested as soon as the views exist.
		sendRequest(String.valueOf(styleFlag), pageNo);
		startProgress();// Http请求
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	protected void initView() {
		txtTip = (RelativeLayout) findViewById(R.id.txt_tip);
		mupLearLayout = (LinearLayout) findViewById(R.id.data_up_layout);
		Paint paint = new Paint();
		// The Paint only measures sample text. On screens wider than 640 px the first header
		// column is as wide as a nine-character sample plus 5 px; otherwise it is an
		// eight-character sample plus 6 px. At exactly 640 px the middle text size is paired with
		// the eight-character sample.
		if (FundApp.WIDTH < 640) {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.textSize_small));
		} else {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.rankinglistrow_text_size_middle));
		}
		if (FundApp.WIDTH > 640) {
			((TextView) findViewById(R.id.fixed_trade_query_guide_one))
					.setWidth((int) paint.measureText("长虹长虹长虹长虹长") + 5);
			if (FundApp.WIDTH == 800) {
				((TextView) findViewById(R.id.fixed_trade_query_guide_two))
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimensionPixelSize(
										R.dimen.textSize_small));
			}
		} else {
			((TextView) findViewById(R.id.fixed_trade_query_guide_one))
					.setWidth((int) paint.measureText("长虹长虹长虹长虹") + 6);
		}

		initTitleBar();
		initListView();
		initNavButtons();

		// Applies the setScreenTextSize rule to all four header columns after the width rules
		// above.
		int len = guideIDs.length;
		for (int i = 0; i < len; i++) {
			setScreenTextSize((TextView) findViewById(guideIDs[i]));
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.fixed_listview_trade_query);
		moreView = getLayoutInflater().inflate(R.layout.listview_more_data,
				null);
		moreListBtn = (Button) moreView
				.findViewById(R.id.listview_more_data_bt_load);
		moreListPg = (ProgressBar) moreView
				.findViewById(R.id.listview_more_data_pg);
		// The footer is added before setAdapter, which older Android versions require. It stays
		// hidden until a reply shows that more pages exist.
		listView.addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		listView.setOnScrollListener(this);
		// Swaps the button for the progress bar while the next page loads; mRefreshHandler swaps
		// them back when the rows arrive.
		moreListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreListPg.setVisibility(View.VISIBLE);
				moreListBtn.setVisibility(View.GONE);
				loadMoreData();
			}
		});
		// The adapter holds the same list object that mRefreshHandler appends to and clears, so
		// notifyDataSetChanged is enough to redraw.
		aMyAdapter = new MyAdapter(fixedQueryBeanslist);
		listView.setAdapter(aMyAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void initNavButtons() {
		navbar = (NavigateBarNoAnim) findViewById(R.id.fixed_trade_query_layout_navbar);
		navbar.setButtonCount(3);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
	}

	/**
	 * Labels for the three navigation buttons, in the same order as the style values chosen in
	 * mNavClickListener.
	 */
	private static String TOPMENUTEXT[] = { "存款", "取款", "预约取款" };

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.fixed_trade_query_layout_titleBar);
		TitleFactory.setTitlebar(this, mTitleBar,
				88,
				"交易查询");
	}

	/**
	 * pageNo already points past the last page loaded, so this fetches the next page for the
	 * current tab.
	 */
	private void loadMoreData() {
		sendRequest(String.valueOf(styleFlag), pageNo);
	}

	/**
	 * Builds and posts a query for one page. qtype is one of the style constants as text, and
	 * ftime and BankCardNo are fixed. p1 is the MD5 of key|time|uid. p2 is the MD5 of
	 * uid|qtype|ftime|BankCardNo|page|psize, so the first page of the default tab hashes
	 * uid|1|4|0|1|20. The same fields also go out as plain parameters.
	 */
	public void sendRequest(String qtype, int pageNo) {
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String page = String.valueOf(pageNo);
		String psize = String.valueOf(PAGE_SIZE);

		String ftime = "4";
		String BankCardNo = "0";

		/* p1 */
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		/* p2 */
		String p2 = MD5
				.toMD5(uid + "|" + qtype + "|" + ftime + "|" + BankCardNo
						+ "|" + page + "|" + psize);

		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "dqbquery");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);

		params.put("ftime", ftime);
		params.put("qtype", qtype);
		params.put("BankCardNo", BankCardNo);
		params.put("page", page);
		params.put("psize", psize);
		request.postParams = PostPamams.getParams(params);
		// msg_id tags the request so that httpCompleted can pick the matching case of its switch.
		request.msg_id = 10109;
		// The handler is created on the first request and replaced on each tab switch.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		// Stored before sending so that acceptResponse can match the reply to this request.
		lastRequset = request;
		mHttpHandler.sendRequest(request);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp == null) {
			return;
		}
		closeProgress();
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			switch (response.msg_id) {
			case 10109:// 定期宝查询
				Log.d("定期宝交易查询>>>>>>>>", response.content);
				JSONObject obj = new JSONObject(response.content);
				// The body is read only when CheckTimeOver.check returns false. A reply with
				// succeed set to false shows its desc text in a dialog instead.
				if (!CheckTimeOver.check(this, obj)) {
					if (obj.getBoolean("succeed")) {
						JSONObject myQuery = obj.getJSONObject("result");
						JSONArray jsonArray = myQuery.getJSONArray("datas");
						totalNum = myQuery.getInt("totle");
						Log.d("totalNum>>>>>>>>>>>", totalNum + "");
						// At this point pageNo is still the page just received. With 45 records in
						// total, page 1 gives 20 < 45, page 2 gives 40 < 45 and page 3 gives 60 >=
						// 45, so hasNext turns false after the third page.
						if (pageNo * PAGE_SIZE < totalNum) {
							hasNext = true;
						} else {
							hasNext = false;
						}
						// Advanced only after a successful reply, so a failed load leaves the same
						// page to be requested again.
						pageNo++;
						List<FixedQueryBean> list = new ArrayList<FixedQueryBean>();
						// The parsed rows go to mRefreshHandler, which makes every change to the
						// shown list and the footer.
						if (jsonArray.length() > 0) {
							int len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								FixedQueryBean fixedQueryBean = new FixedQueryBean();
								fixedQueryBean.setQueryData(jsonArray
										.getJSONObject(i));
								list.add(fixedQueryBean);
							}

							sendRefreshMessage(REFRESH_KUAN_LIST, list);
						} else {
							// An empty datas array hides the data area and shows the tip layout
							// instead.
							sendRefreshMessage(REFRESH_NODATA, null);
						}
					} else {
						Toaster.showDialog(this, obj.getString("desc"));
					}
				}
			default:
				break;
			}
		}
	}

	/**
	 * Posts the type and payload to mRefreshHandler, so the view changes run from its message
	 * queue.
	 */
	private void sendRefreshMessage(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}

	/**
	 * Renders the rows of fixedQueryBeanslist, using the list object the activity passes in.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<FixedQueryBean> list;

		public MyAdapter(List<FixedQueryBean> list) {
			this.mInflater = LayoutInflater.from(FixedTradeQueryActivity.this);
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
			ViewHolder holder;
			// Views are inflated and sized once for each new row view; later calls reuse the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fixed_trade_query_list_item, parent, false);
				holder.fundMsg = (TextView) convertView
						.findViewById(R.id.fixed_trade_query_list_item_code_msg);
				holder.amount = (TextView) convertView
						.findViewById(R.id.fixed_trade_query_list_item_amout);
				holder.raleBank = (TextView) convertView
						.findViewById(R.id.fixed_trade_query_list_item_bank_info);

				Paint paint = new Paint();
				if (FundApp.WIDTH < 640) {
					paint.setTextSize(getResources().getDimensionPixelSize(
							R.dimen.textSize_small));
				} else {
					paint.setTextSize(getResources().getDimensionPixelSize(
							R.dimen.rankinglistrow_text_size_middle));
				}
				// Uses the same width rule as the first header column in initView so that rows
				// line up with it. At exactly 640 px the text is also reduced to the small size.
				if (FundApp.WIDTH > 640) {
					holder.fundMsg.setWidth((int) paint
							.measureText("长虹长虹长虹长虹长")
							+ 5);
				} else {
					holder.fundMsg.setWidth((int) paint
							.measureText("长虹长虹长虹长虹")
							+ 6);
					if (FundApp.WIDTH == 640) {
						holder.fundMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimensionPixelSize(
										R.dimen.textSize_small));
					}
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置背景色
			int backgroundColor = (position % 2 == 0 ? R.color.fundredemp_light
					: R.color.fundredemp_dark);
			convertView.setBackgroundResource(backgroundColor);

			FixedQueryBean info = list.get(position);

			// A name of up to 8 characters goes above the code. A longer name is cut after 8
			// characters, so a 12-character name shows 8 characters, then the last 4, a space and
			// the code on the second line.
			if (info.getFundName().length() < 9) {
				holder.fundMsg.setText(info.getFundName() + "\n"
						+ info.getFundCode());
			} else {
				holder.fundMsg.setText(info.getFundName().substring(0, 8)
						+ "\n" + info.getFundName().substring(8) + " "
						+ info.getFundCode());
			}
			holder.amount.setText(
					productFormatText(Double.parseDouble(info.getAmount())));
			// Splits the state text at its first '(' so that the bracketed part goes on a second
			// line: A(B) becomes A and then (B). For text without '(', indexOf returns -1 and
			// substring throws, so the catch shows the text unchanged.
			String applyState = info.getFixedBagState();
			try {
				holder.raleBank.setText(applyState.substring(0,
						applyState.indexOf("("))
						+ "\n"
						+ applyState.substring(applyState.indexOf("(")));
			} catch (Exception e) {
				holder.raleBank.setText(applyState);
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			TextView fundMsg, businType, amount, raleBank, FixedBagState,
					workDay;
		}
	};

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, which for an Activity is the main thread.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_NODATA:// 无数据
				mupLearLayout.setVisibility(View.GONE);
				txtTip.setVisibility(View.VISIBLE);
				break;
			case REFRESH_KUAN_LIST:// 列表显示
				List<FixedQueryBean> tempList = (List<FixedQueryBean>) msg
						.obj;
				// Without a next page the footer is removed. Otherwise it is shown, with its
				// button restored after a load-more click.
				if (!hasNext) {
					listView.removeFooterView(moreView);
				} else {
					moreView.setVisibility(View.VISIBLE);
					moreListPg.setVisibility(View.GONE);
					moreListBtn.setVisibility(View.VISIBLE);
				}
				// Rows are appended, so pages build up until a reset clears the list.
				fixedQueryBeanslist.addAll(tempList);
				aMyAdapter.notifyDataSetChanged();
				break;
			case LOAD_MORE_BEAN:// 更多加载
				moreListPg.setVisibility(View.GONE);
				moreListBtn.setVisibility(View.VISIBLE);
			case LOAD_NOMORE_DAtA:// 没有更多数据 加载完毕
				listView.removeFooterView(moreView);
				break;
			case REFRESH_STATUS_BEAN:// 刷新状态
				// Reset before a new query. It clears the rows, then removes and re-adds the
				// footer so that it is present exactly once even after an earlier reply removed
				// it. The footer stays hidden until the next reply sets hasNext.
				fixedQueryBeanslist.clear();
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				moreView.setVisibility(View.GONE);
				aMyAdapter.notifyDataSetChanged();
				mupLearLayout.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row sits at index fixedQueryBeanslist.size(), so taps on it are ignored.
			if (position < fixedQueryBeanslist.size()) {
				// Pushes this class name under back2 onto FundApp.GoBack before opening the detail
				// screen.
				setGoBack();
				Intent inent = new Intent(FixedTradeQueryActivity.this,
						FixedDetailTradeQueryActivity.class);
				inent.putExtra("FixedQueryBean",
						fixedQueryBeanslist.get(position));
				inent.putExtra("styleFlag", styleFlag);
				startActivity(inent);
			}
		}
	};
	RequestInterface lastRequset;

	/**
	 * Larger amounts get fewer decimals: 12345.678 gives 12345.68, 1234567.89 gives 1234567.9 and
	 * 25000000 gives 25000000. The bands test the unrounded value, so 999999.999 keeps two
	 * decimals and prints 1000000.00.
	 */
	private String productFormatText(double value) {
		DecimalFormat df0;
		if (value < 1000000) {
			df0 = new DecimalFormat("#0.00");
		} else if (1000000 <= value && value < 10000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		return df0.format(value);
	}

	private void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * Replaces any existing HttpHandler with a new one and queues the reset message. It then sets
	 * hasNext and pageNo back before requesting page 1. Indexes 0 to 2 select the three style
	 * values; any other index resets the list without sending a query.
	 */
	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {
		@Override
		public void onNavigateClicked(int index) {
			if (mHttpHandler != null) {
				mHttpHandler.stop();
				mHttpHandler = new HttpHandler(FixedTradeQueryActivity.this,
						1000);
			}
			startProgress();
			sendRefreshMessage(REFRESH_STATUS_BEAN, null);
			hasNext = false;
			pageNo = 1;
			switch (index) {
			case 0:
				styleFlag = CUNKUAN_STYLE;
				sendRequest(String.valueOf(CUNKUAN_STYLE), pageNo);
				break;
			case 1:
				styleFlag = QUKUAN_STYLE;
				sendRequest(String.valueOf(QUKUAN_STYLE), pageNo);
				break;
			case 2:
				styleFlag = ORDER_QUKUAN_STYLE;
				sendRequest(String.valueOf(ORDER_QUKUAN_STYLE), pageNo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * Reloads the current tab from page 1 with the same reset as a tab switch, but keeps the
	 * existing HttpHandler.
	 */
	@Override
	public void onRightSecondButtonClick() {
		startProgress();// http请求
		hasNext = false;
		sendRefreshMessage(REFRESH_STATUS_BEAN, null);
		pageNo = 1;
		sendRequest(String.valueOf(styleFlag), pageNo);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Returns true only for the request stored in lastRequset, so a reply to an earlier request is
	 * not accepted once a newer one has been sent.
	 */
	@Override
	public boolean acceptResponse(RequestInterface request) {
		return request.equals(lastRequset);
	}

	/**
	 * Only screens 500 to 700 px wide, both ends included, get the smallest normal text size;
	 * other widths keep the layout's size.
	 */
	private void setScreenTextSize(TextView mTextView) {
		int width = FundApp.WIDTH;
		if (width <= 700 && width >= 500) {// 小尺寸
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.textSize_normal_smallest));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by FundApp.GoBack and consumed; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
