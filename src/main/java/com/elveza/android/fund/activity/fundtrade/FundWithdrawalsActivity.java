/*
 * Shows the logged-in user's cancellable fund orders in a list and starts the cancel flow for each
 * row. On every resume, send() posts a signed "cdlist" request with msg_id 10030. httpCompleted
 * then replaces mFundWithdrawalsList with the parsed rows and pings mRefreshHandler, which
 * rebuilds the list and switches between the list and an empty tip. A row's button either opens
 * FundWithdrawalsConfirmActivity at once or first asks the server for a working day (msg_id
 * 15001), whose reply parseNavDate turns into a btnHandler message that shows a confirm dialog.
 * setGoBack records this screen on FundApp.GoBack before leaving, and the back key returns through
 * FundApp.GoBack.goBack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FundWithdrawalsData;
import com.elveza.android.fund.network.resp.fundtrade.RespFundWithdrawals;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FundWithdrawalsActivity extends RequestBaseActivity implements
		GoBackable {
	private RelativeLayout txtTip;
	private LinearLayout titleLinear;
	// 等待确认撤单的记录
	private FundWithdrawalsData pastFixedWithdrawalsBean;
	/**
	 * The adapter keeps this same list object, so clearing and refilling it in httpCompleted
	 * changes what the rows show.
	 */
	private ArrayList<FundWithdrawalsData> mFundWithdrawalsList = new ArrayList<FundWithdrawalsData>();
	private ListView listView;
	private MyAdapter adapter;
	private GTitleBar mTitleBar;
	/**
	 * Rendered through Html.fromHtml in the footer, so the font tag colours the 活期宝 part red.
	 */
	private static String hint = "友情提示：银行卡买基金撤单资金T+2日回银行卡，<font color='#dc0000'>活期宝买基金</font>撤单资金可实时回活期宝。";
	/**
	 * Inflated in initListView and returned by getView in place of a row for the extra last
	 * position.
	 */
	private View footView;
	/**
	 * Created by btnHandler on its first message and reused after that, with only its message text
	 * replaced.
	 */
	private AlertDialog alertDialog;

	/**
	 * Rows map one-to-one to list entries, and position list.size() is the footer hint.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater
				.from(FundWithdrawalsActivity.this);

		private List<FundWithdrawalsData> list;

		public MyAdapter(List<FundWithdrawalsData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// 最后一项为底部提示
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void inflate() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row measures a fixed nine-character sample string and adds 5 px to set the
			// name and code widths, the same measure initView uses for the header column, so rows
			// line up with it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_list_fund_withdrawals, parent, false);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_name);
				holder.txtCode = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_code);
				holder.txtType = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_business_type);
				holder.txtMoney = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_money);
				holder.txtShare = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_share);
				holder.txtHandle = (TextView) convertView
						.findViewById(R.id.txt_fund_withdrawals_handle);
				Paint paint = new Paint();
				paint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.rankinglistrow_text_size_middle));
				holder.txtName.setWidth((int) paint.measureText("长虹长虹长虹长虹虹") + 5);
				holder.txtCode.setWidth((int) paint.measureText("长虹长虹长虹长虹虹") + 5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view with no ViewHolder tag, such as footView, which this class never
				// tags, is dropped and a fresh row is inflated in its place.
				if (holder == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.item_list_fund_withdrawals, parent, false);
					holder.txtName = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_name);
					holder.txtCode = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_code);
					holder.txtType = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_business_type);
					holder.txtMoney = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_money);
					holder.txtShare = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_share);
					holder.txtHandle = (TextView) convertView
							.findViewById(R.id.txt_fund_withdrawals_handle);
					Paint paint = new Paint();
					paint.setTextSize(getResources().getDimensionPixelSize(
							R.dimen.rankinglistrow_text_size_middle));
					holder.txtName
							.setWidth((int) paint.measureText("长虹长虹长虹长虹虹") + 5);
					holder.txtCode
							.setWidth((int) paint.measureText("长虹长虹长虹长虹虹") + 5);
					convertView.setTag(holder);
				}
			}

			// Even positions get the light colour and odd ones the dark, so position 0 is light
			// and 1 is dark. This is set before the footer swap, so footView keeps its own
			// background.
			convertView
					.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
							: R.color.fundredemp_dark);

			// The outer list is the same object the adapter holds, so this matches the extra
			// position that getCount adds.
			if (position == mFundWithdrawalsList.size()) {
				convertView = footView;
			} else {
				final FundWithdrawalsData info = list.get(position);
				// Formattion.getTitleContent returns the name text at index 0 and the code text at
				// index 1.
				String[] content = Formattion.getTitleContent(
						info.getFundName(), info.getFundCode());
				holder.txtName.setText(content[0]);
				holder.txtCode.setText(content[1]);
				setScreenTextSize(holder.txtType);
				holder.txtType.setText(info.getBusinType());
				holder.txtMoney.setText(info.getAppAmount());
				holder.txtShare.setText(info.getAppVol());
				String appStateStyle = info.getAppStateType();
				setScreenBtnSize(holder.txtHandle);
				// The text is reset on every bind, because a recycled row may still read "取消撤单".
				holder.txtHandle.setText("撤单");
				if (appStateStyle.equals("22")) {//撤单状态
					holder.txtHandle.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(
									R.dimen.textSize_normal_smallest));
					holder.txtHandle.setText("取消撤单");
				}
				holder.txtHandle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A buy order not paid from 活期宝 returns its money on T+2, as the footer
						// hint says, so the working day is fetched first. Every other order goes
						// straight to the confirm screen.
						if (info.getBusinType().equals("买入申请")
								&& !info.getBankName().contains("活期宝")) {
							startProgress();
							// Kept so the confirm button in btnHandler knows which order was
							// tapped. A later tap overwrites it.
							pastFixedWithdrawalsBean = info;
							sendGetNavDateRequest();
						} else {
							Intent intent = new Intent(
									FundWithdrawalsActivity.this,
									FundWithdrawalsConfirmActivity.class);
							intent.putExtra("fundWithdrawalsData", info);
							startActivity(intent);
							// Pushes this screen so FundApp.GoBack can return here from the
							// confirm screen.
							setGoBack();
						}

					}
				});
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtCode;
		TextView txtType;
		TextView txtMoney;
		TextView txtShare;
		TextView txtHandle;
	}

	/**
	 * Runs after each successful list parse. It builds a new adapter and footer, closes the
	 * progress indicator, and shows the empty tip when no orders came back.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initListView();
			closeProgress();
			if (mFundWithdrawalsList.size() <= 0) {
				showTip();
			} else {
				titleLinear.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_withdrawals);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// The order list is reloaded on every resume, but only for a logged-in user; the request
		// goes through the handler RequestBaseActivity.onResume made.
		if(LoginActivity.bHasLogined){
			FundWithdrawalsActivity.this.send();
		}
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund_withdrawals);
		TitleFactory.setTitlebar(this, mTitleBar,
				10, "基金撤单");
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// A null response is ignored and leaves the progress indicator open.
		if (resp != null) {
			closeProgress();
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				// Matches the msg_id that send sets.
				case 10030:
					ArrayList<FundWithdrawalsData> l = RespFundWithdrawals
							.getFundWithdrawalsData(
									FundWithdrawalsActivity.this, resp);
					// The list is cleared only after a successful parse, so a failed parse keeps
					// the rows already shown.
					if (l != null) {
						mFundWithdrawalsList.clear();
						mFundWithdrawalsList.addAll(l);
						mRefreshHandler.sendEmptyMessage(0);
					}
					break;
				// Matches the msg_id that sendGetNavDateRequest sets.
				case 15001:
					parseNavDate(response.content);
					break;
				}
			}

		}
	}

	/**
	 * 解析是否是节假日得到下一个工作日
	 * 
	 * @param content
	 */
	private void parseNavDate(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			// The reply is read only when CheckTimeOver.check returns false and succeed is the
			// string "true". For a nextTwoWorkday value D, the dialog reads
			// "该笔交易金额将在(T+2)D后划入您的账户，确认是否撤单？".
			if(!CheckTimeOver.check(this, obj))
			{
				String succeed = obj.getString("succeed");
				if (succeed.equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					String nextNavDate = result.getString("nextTwoWorkday");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("alertmsg", "该笔交易金额将在(T+2)" + nextNavDate
							+ "后划入您的账户，确认是否撤单？");
					bundle.putSerializable("item", pastFixedWithdrawalsBean);
					msg.setData(bundle);
					btnHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 弹出对话框信息
	private final Handler btnHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The dialog is built once and reused; its message is set to the current order's text.
			requestSuccess = false;
			final Bundle bundle = msg.getData();
			String message = bundle.getString("alertmsg");
			// The first message builds and shows the dialog. Later messages only get the
			// setMessage below, and the isShowing check keeps a visible dialog from being shown
			// twice.
			if (alertDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FundWithdrawalsActivity.this);
				builder.setTitle("温馨提示")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
										Intent intent = new Intent(
												FundWithdrawalsActivity.this,
												FundWithdrawalsConfirmActivity.class);
										FundWithdrawalsData itemWithdrawalsData = (FundWithdrawalsData) bundle
												.getSerializable("item");
										// The confirm screen gets pastFixedWithdrawalsBean, the
										// order last tapped, and not the bundle item read just
										// above.
										intent.putExtra("fundWithdrawalsData",
												pastFixedWithdrawalsBean);
										startActivity(intent);
										setGoBack();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog, so no order is opened.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				alertDialog = builder.create();
				alertDialog.show();
			}
			alertDialog.setMessage(message);
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void initView() {
		// Uses the same text-size measure as getView, so the header name/code column is exactly as
		// wide as the row cells.
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		TextView txtNameCode = (TextView) findViewById(R.id.txt_name_code);
		txtNameCode.setWidth((int) paint.measureText("长虹长虹长虹长虹虹") + 5);
		initTitleBar();
		txtTip = (RelativeLayout) findViewById(R.id.txt_tip);
		titleLinear = (LinearLayout) findViewById(R.id.txt_title_layout);
		setScreenTextSize(txtNameCode);
		TextView styleText = (TextView) findViewById(R.id.txt_name_style);
		// The style and operation headers are resized only when those views exist in the layout.
		if (styleText != null) {
			setScreenTextSize(styleText);
		}
		TextView txt_operation = (TextView) findViewById(R.id.txt_operation);
		if (txt_operation != null) {
			setScreenTextSize(txt_operation);
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview_fund_withdrawals);
		// Called on every refresh, so each reload gets a new adapter and footer bound to the same
		// list.
		adapter = new MyAdapter(mFundWithdrawalsList);
		listView.setAdapter(adapter);
		footView = LayoutInflater.from(this).inflate(
				R.layout.footview_fundwithdraws, null);
		TextView tvHint = (TextView) footView
				.findViewById(R.id.tv_fundwithdrawshint);
		tvHint.setText(Html.fromHtml(hint));
		// The footer takes no clicks or focus, so tapping the hint does nothing.
		footView.setClickable(false);
		footView.setFocusable(false);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void send() {
		// p1 signs the request: for key "k", time "t" and uid "u" it is MD5("k|t|u"). p2 is MD5 of
		// the uid alone, and the time comes from TimeManager.getTimeForFund.
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();

		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "cdlist");
		params.put("p0", ID);// 交易账号
		params.put("p1", p1);
		params.put("p2", MD5.toMD5(uid));// UID的MD5
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10030;

		mHttpHandler.sendRequest(request);
		super.send();
	}

	/**
	 * Signs the same way as send, but with type "nextworkday" and msg_id 15001. It does not start
	 * progress itself, because the row click already did, and it does not call super.send.
	 */
	private void sendGetNavDateRequest() {
		String uid = FundApp.mUser.getUID();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		request.msg_id = 15001;
		Hashtable<String, String> params = new Hashtable<String, String>();
		String time = TimeManager.getTimeForFund();
		params.put("type", "nextworkday");
		params.put("p0", FundApp.mUser.getID());// 交易账号
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + time + "|"
				+ uid));
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		mHttpHandler.sendRequest(request);
	}

	/**
	 * Hides the header row and the list, and shows only the empty-state tip.
	 */
	private void showTip() {
		titleLinear.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		txtTip.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		// The back key is consumed and routed through FundApp.GoBack.goBack. Other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// Stored under "back2" with this class's full name.
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);

	}

	/**
	 * 设置textview的大小
	 * 
	 * @param mTextView
	 */
	private void setScreenTextSize(TextView mTextView) {
		// The text shrinks only when FundApp.WIDTH is exactly 640. Other widths keep the layout's
		// size.
		if (FundApp.WIDTH == 640) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.textSize_smaller));
		}
	}
	/**
	 * 设置撤单按钮的尺寸大小
	 * @param mTextView
	 */
	private void setScreenBtnSize(TextView mTextView) {
		if (FundApp.WIDTH == 640) {
			// At width 640 the button is fixed at 54 by 36 dp, converted to pixels with dip2px.
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(54), dip2px(36)));
		}
	}

	private int dip2px(int dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 54 dp at
		// density 2.75 is 148.5, plus 0.5 gives 149.
		return (int) ((double) dpValue * scale + 0.5);
	}
}
