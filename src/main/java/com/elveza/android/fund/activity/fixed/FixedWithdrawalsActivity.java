/*
 * Shows the user's revocable fixed-term deposit orders and lets them start a withdrawal from one.
 * On each resume or title-bar refresh it posts a request with message id 9865; httpCompleted
 * parses the RevokeList into beans and passes them to mRefreshHandler, which swaps the contents of
 * the one list that MyAdapter shares. Tapping a row's handle either opens
 * FixedWithdrawalsConfirmActivity directly or, for a fixed deposit whose related bank is not 活期宝,
 * first requests the next working day (id 15001). That reply drives btnHandler to show a
 * confirmation dialog, and its confirm button opens the same screen. Before leaving, setGoBack
 * pushes this class name onto FundApp.GoBack so the back key can return here.
 */
package com.elveza.android.fund.activity.fixed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsBean;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RightSecondButtonClickable so that the title bar's second right button calls
 * onRightSecondButtonClick to reload the list.
 */
public class FixedWithdrawalsActivity extends HttpListenerActivity implements
		RightSecondButtonClickable {

	private ListView listView;
	private AlertDialog alertDialog;
	private MyAdapter adapter;

	/**
	 * The same list instance is handed to MyAdapter in initListView, so the refresh handler
	 * changes it in place with clear and addAll; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<FixedWithdrawalsBean> mWithdrawalslist;
	private GTitleBar mTitleBar;

	/**
	 * 界面无数据时的相关提示组件
	 */
	private LinearLayout mupLearLayout;
	private RelativeLayout txtTip;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_withdrawals);
		initView();
	}

	/**
	 * 发送界面刷新消息
	 * 
	 * @param refreshType
	 * @param obj
	 */
	private void sendRefreshMessage(int refreshType, Object obj) {
		// UI changes go through mRefreshHandler, which is created during field initialisation and
		// so handles them on the activity's main looper.
		Message msg = new Message();
		msg.what = refreshType;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);

	}

	/**
	 * 获取定期宝可撤单列表
	 */
	protected void sendNewWithdrawalsRequest() {

		startProgress();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.URL_WITHDRAWALS, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Uid", FundApp.mUser.getUID());
		// The msg_id is what httpCompleted switches on to route this reply to the list-parsing
		// branch.
		request.msg_id = 9865;
		request.postParams = PostPamams.getParams(params);
		this.sendRequest(request);

	}

	/**
	 * 获取下一个工作日
	 */
	private void sendGetNavDateRequest() {
		String uid = FundApp.mUser.getUID();
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		// Replies carrying msg_id 15001 are routed to parseNavDate.
		request.msg_id = 15001;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "nextworkday");
		params.put("p0", FundApp.mUser.getID());
		// p1 is the MD5 of the user key, the current fund time and the uid joined by "|", and p2
		// is the MD5 of the uid alone.
		params.put(
				"p1",
				MD5.toMD5(FundApp.mUser.getKey() + "|"
						+ TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		this.sendRequest(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// Reloading on every resume refreshes the list after returning from the confirm screen, so
		// a revoked order no longer appears.
		sendNewWithdrawalsRequest();
		startProgress();
	}

	@Override
	public void httpCompleted(ResponseInterface requestInfo) throws Exception {
		if (requestInfo != null) {
			// The progress indicator is closed for any non-null response before the msg_id switch.
			// JSON errors in the 9865 branch propagate out of this method, while parseNavDate
			// catches its own.
			closeProgress();
			if (requestInfo instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) requestInfo;
				switch (response.msg_id) {
				case 9865:// 获取定期宝可撤单列表

					Log.d("定期宝撤单New>>>>>>>>", response.content);
					JSONObject obj = new JSONObject(response.content);
					// When Success is false the server's Message is shown in a dialog and the
					// current rows stay as they were.
					if (obj.getBoolean("Success")) {
						JSONObject mJSONObject = obj.getJSONObject("Data");
						JSONArray mJsonArray = mJSONObject
								.getJSONArray("RevokeList");
						// 如果返回的数组有数据
						if (mJsonArray.length() > 0) {
							List<FixedWithdrawalsBean> data = new ArrayList<FixedWithdrawalsBean>();
							// Each array element fills one bean through setListData; the finished
							// list goes to the handler as msg.obj and is copied into the shared
							// list there.
							for (int i = 0, n = mJsonArray.length(); i < n; i++) {
								FixedWithdrawalsBean mBean = new FixedWithdrawalsBean();
								mBean.setListData(mJsonArray.getJSONObject(i));
								data.add(mBean);
							}
							sendRefreshMessage(666, data);
						} else {
							// An empty RevokeList shows the no-data tip, hides the header and
							// clears the old rows from mWithdrawalslist.
							sendRefreshMessage(888, null);
						}
					} else {
						Toaster.showDialog(FixedWithdrawalsActivity.this,
								obj.getString("Message"));
					}

					break;
				case 15001:
					closeProgress();
					String next_content = response.content;
					parseNavDate(next_content);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * 解析下一个工作日
	 * 
	 * @param next_content
	 */
	private void parseNavDate(String next_content) {
		try {
			JSONObject jo = new JSONObject(next_content);
			
			// When CheckTimeOver.check returns true the reply is dropped and no dialog is shown.
			if (CheckTimeOver.check(this, jo)) {
				return;
			}
			
			// "succeed" is compared as the string "true"; any other value shows nothing. With
			// nextTwoWorkday D, the message says the amount reaches the account after (T+2) D and
			// asks for confirmation.
			if (jo.getString("succeed").equals("true")) {
				Log.d(">>>>>>next_content>>", next_content);
				JSONObject result = jo.getJSONObject("result");
				String nextNavDate = result.getString("nextTwoWorkday");

				Message msg = new Message();
				final Bundle bundle = new Bundle();
				bundle.putString("alertmsg",
						"该笔交易金额将在(T+2)" + nextNavDate + "后划入您的账户，确认是否撤单？");
				// The row saved at click time travels in the bundle, so the dialog's confirm
				// button opens the confirm screen for that row.
				bundle.putSerializable("item", pastFixedWithdrawalsBean);
				msg.setData(bundle);
				btnHandler.sendMessage(msg);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the row tapped for the next-working-day request; each tap overwrites it.
	 */
	private FixedWithdrawalsBean pastFixedWithdrawalsBean;
	private final Handler btnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			requestSuccess = false;
			final Bundle bundle = msg.getData();
			String message = bundle.getString("alertmsg");
			// A new dialog is built only when none exists or the current one is hidden. A message
			// that arrives while a dialog is visible leaves that dialog, with its old text and
			// item, in place.
			if (alertDialog == null || !alertDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FixedWithdrawalsActivity.this);

				builder.setTitle("温馨提示")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirm cancels the dialog, opens the confirm screen
										// with the saved item and records this screen for back
										// navigation. The negative button's listener is empty, so
										// it only dismisses the dialog.
										dialog.cancel();
										Intent intent = new Intent(
												FixedWithdrawalsActivity.this,
												FixedWithdrawalsConfirmActivity.class);
										intent.putExtra("fixedwithdrawals",
												(FixedWithdrawalsBean) bundle
														.getSerializable("item"));
										startActivity(intent);
										setGoBack();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

				alertDialog = builder.create();
				alertDialog.show();
			}
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
			super.handleMessage(msg);
		}

	};


	/*
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		mupLearLayout = (LinearLayout) findViewById(R.id.data_up_layout);
		txtTip = (RelativeLayout) findViewById(R.id.txt_tip);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.textSize_small));
		TextView txtNameCode = (TextView) findViewById(R.id.fixed_withdrawals_msg_code);
		// The name and code column width comes from the measured width of a fixed nine-character
		// sample at textSize_small; getView applies the same width to each row so the header and
		// rows line up.
		txtNameCode.setWidth((int) paint.measureText("长虹长虹长虹长虹虹"));
		initTitleBar();
		initListView();
	}

	/**
	 * 初始化顶部TitleBar
	 */
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.fixed_withdrawals_titlebar);
		TitleFactory.setTitlebar(this, mTitleBar, 88, "定期宝撤单");
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.fixed_listview_fund_withdrawals);
		mWithdrawalslist = new ArrayList<FixedWithdrawalsBean>();
		adapter = new MyAdapter(mWithdrawalslist);
		listView.setAdapter(adapter);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * save current info to stack
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The class name is stored under "back2" on the shared GoBack stack that onKeyDown uses.
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onRightSecondButtonClick() {
		// Message 899 clears the rows and shows the data layout before the reload, so stale rows
		// vanish while the request runs.
		sendRefreshMessage(899, null);
		startProgress();
		sendNewWithdrawalsRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and handed to GoBack; returning true stops the default
			// handling from running.
			FundApp.GoBack.goBack(FixedWithdrawalsActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private Handler mRefreshHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The case values match the constants below: 888 is REFRESH_NODATA, 666 is
			// REFRESH__LIST and 899 is REFRESH_STATUS.
			switch (msg.what) {
			case 888:
				txtTip.setVisibility(View.VISIBLE);
				mupLearLayout.setVisibility(View.GONE);
				mWithdrawalslist.clear();
				adapter.notifyDataSetChanged();
				break;
			case 666:
				txtTip.setVisibility(View.GONE);
				mupLearLayout.setVisibility(View.VISIBLE);
				// The unchecked cast is for the ArrayList built in httpCompleted.
				List<FixedWithdrawalsBean> data = (List<FixedWithdrawalsBean>) msg.obj;
				mWithdrawalslist.clear();
				mWithdrawalslist.addAll(data);
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_STATUS:
				// Like 888 this empties the list, but it keeps the header shown and the no-data
				// tip hidden.
				txtTip.setVisibility(View.GONE);
				mupLearLayout.setVisibility(View.VISIBLE);
				mWithdrawalslist.clear();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

	private final int REFRESH_NODATA = 888;
	private final int REFRESH_STATUS = 899;

	private final int REFRESH__LIST = 666;

	/**
	 * Reads straight from the shared list, and getItemId is just the position.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater
				.from(FixedWithdrawalsActivity.this);

		List<FixedWithdrawalsBean> list;

		public MyAdapter(List<FixedWithdrawalsBean> list) {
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
			// A newly inflated row gets a ViewHolder tag and its column width once, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.fixed_withdrawals_list_item, parent, false);
				holder.fundMsg = (TextView) convertView
						.findViewById(R.id.fixed_withdrawals_list_item_code_msg);
				holder.appAmount = (TextView) convertView
						.findViewById(R.id.fixed_withdrawals_list_item_amount);
				holder.txtHandle = (TextView) convertView
						.findViewById(R.id.fixed_withdrawals_list_item_handle);
				holder.businessStyle = (TextView) convertView
						.findViewById(R.id.fixed_withdrawals_business_type);
				Paint paint = new Paint();
				paint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.textSize_small));
				holder.fundMsg
						.setWidth((int) paint.measureText("长虹长虹长虹长虹虹"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Rows alternate colours by position: 0 and 2 are light, 1 and 3 are dark.
			convertView
					.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
							: R.color.fundredemp_dark);
			final FixedWithdrawalsBean info = list.get(position);
			// Names under nine characters show as name, newline, code. Longer names put the first
			// eight characters on line one and the rest, a space and the code on line two; a
			// ten-character name gives 8 characters, then "9th10th code".
			if (info.getFundName().length() < 9) {
				holder.fundMsg.setText(info.getFundName() + "\n"
						+ info.getFundCode());
			} else {
				holder.fundMsg.setText(info.getFundName().substring(0, 8)
						+ "\n" + info.getFundName().substring(8) + " "
						+ info.getFundCode());
			}

			// 显示金额
			holder.appAmount.setText(info.getAppAmount());

			// Only screen widths of exactly 640 or 800 change the type text size. Unit 0 is
			// TypedValue.COMPLEX_UNIT_PX, so the pixel dimension is applied unscaled.
			if (FundApp.WIDTH == 640) {
				holder.businessStyle
						.setTextSize(
								0,
								getResources()
										.getDimensionPixelSize(
												R.dimen.textSize_normal_smallest));
			}
			if (FundApp.WIDTH == 800) {
				holder.businessStyle.setTextSize(0, getResources()
						.getDimensionPixelSize(R.dimen.textSize_small));
			}
			// 显示交易类型
			holder.businessStyle.setText(info.getBusinType());
			// State "22" labels the handle 取消撤单 in smaller text; every other state shows 撤单.
			if (info.getAppStateType().equals("22")) {
				holder.txtHandle
						.setTextSize(
								0,
								getResources()
										.getDimensionPixelSize(
												R.dimen.textSize_normal_smallest));
				holder.txtHandle.setText("取消撤单");
			} else {
				holder.txtHandle.setText("撤单");
			}

			// The listener is rebuilt on every bind so it captures this position's bean even when
			// the view is recycled.
			holder.txtHandle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// 判断是否有活期宝
					if (info.getBusinType().equals("定期宝存款")) {
						if (!info.getReletiveBank().contains("活期宝")) {
							startProgress();
							sendGetNavDateRequest();
							// Remembers this row so parseNavDate can attach it to the dialog.
							pastFixedWithdrawalsBean = info;
						} else {
							Intent intent = new Intent(
									FixedWithdrawalsActivity.this,
									FixedWithdrawalsConfirmActivity.class);
							intent.putExtra("fixedwithdrawals", info);
							startActivity(intent);
							setGoBack();
						}
					} else {
						Intent intent = new Intent(
								FixedWithdrawalsActivity.this,
								FixedWithdrawalsConfirmActivity.class);
						intent.putExtra("fixedwithdrawals", info);
						startActivity(intent);
						setGoBack();
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the four text views of one inflated row.
	 */
	private class ViewHolder {
		TextView fundMsg;
		TextView appAmount;
		TextView txtHandle;
		TextView businessStyle;

	}
}
