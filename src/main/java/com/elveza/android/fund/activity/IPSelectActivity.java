/*
 * Shows the server address sets held by ServerIPManager as a list and lets the user switch the
 * active set. onCreate loads the stored selection index into currentIndex, then builds the list
 * through MyAdapter, which reads the manager's entries and the static isSelected flags each time
 * it binds. Tapping an entry's title row marks it selected, calls LoginActivity.quit, rewrites the
 * stored base address and refreshes the list and the current-address label. SpeedAsyncTask pings a
 * host off the UI thread and, when fast enough, points UrlParser.FUND_L_URL at the typed address.
 */
package com.elveza.android.fund.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.speedtest.NetworkSpeedMeasurement;

public class IPSelectActivity extends HttpListenerActivity implements
		OnClickListener, GoBackable {
	private GTitleBar mTitleBar;
	private EditText inputIpEdit;
	private ListView listView;
	private MyAdapter mAdapter;
	private TextView tvIPActivity;

	/**
	 * Set to true when a tap switches to an entry other than currentIndex; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isChangedIp;
	/**
	 * Index of the active entry, compared on each tap so tapping the current entry changes
	 * nothing.
	 */
	private int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip_select);
		// Read before initUI so the adapter and its tap handlers compare against the stored
		// selection from the start.
		currentIndex = ServerIPManager.getInstance(this).getSelectedIPIndex();
		initUI();
	}

	@Override
	protected void initView() {
	}

	private void initUI() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar,
				10, "IP切换");

		listView = (ListView) findViewById(R.id.lviplist);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);

		tvIPActivity = (TextView) findViewById(R.id.tvIPActivity);
		// Shows FUND_L_URL as it is at creation; the tap handler sets this text again after every
		// switch.
		tvIPActivity.setText("请选择对应版本服务器地址，当前地址：\n" + UrlParser.FUND_L_URL);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the activity is finishing, every key is consumed and does nothing.
		if (isFinishing()) {
			return true;
		}
		// Back is routed through FundApp.GoBack and reported as handled; any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// Pushes this class name under the key "back2" onto the go-back stack.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void httpCompleted(ResponseInterface response) {

	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		// Accepts every response, and httpCompleted ignores them all.
		return true;
	}

	/**
	 * Count and items come from getIps() on each call, so after notifyDataSetChanged the list
	 * reflects the manager's current array.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ServerIPManager.getInstance(IPSelectActivity.this).getIps().length;
		}

		@Override
		public Object getItem(int position) {
			return ServerIPManager.getInstance(IPSelectActivity.this).getIps()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Holder pattern: views are looked up once per inflated row and reused through the
			// tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(IPSelectActivity.this)
						.inflate(R.layout.item_selectip, null);
				holder = new ViewHolder();

				holder.ivTick = (ImageView) convertView
						.findViewById(R.id.ivtick);
				holder.ivArrow = (ImageView) convertView
						.findViewById(R.id.ivArrow);

				holder.llt = (LinearLayout) convertView
						.findViewById(R.id.lltitle);
				holder.llc = (LinearLayout) convertView
						.findViewById(R.id.llcontent);
				holder.llArrow = (LinearLayout) convertView
						.findViewById(R.id.llArrow);
				// The arrow listener is attached only when a row is inflated, so the expanded
				// state lives in the holder and goes with the row view when it is recycled, not
				// with the list position.
				final ViewHolder arrowHolder = holder;
				// Toggles the detail section of this entry
				holder.llArrow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips between a hidden detail section with the down arrow and a visible
						// one with the up arrow.
						if (arrowHolder.isShowing) {
							arrowHolder.isShowing = false;
							arrowHolder.llc.setVisibility(View.GONE);
							arrowHolder.ivArrow
									.setImageResource(R.drawable.drawable_right_down);
						} else {
							arrowHolder.isShowing = true;
							arrowHolder.llc.setVisibility(View.VISIBLE);
							arrowHolder.ivArrow
									.setImageResource(R.drawable.drawable_right_up);
						}
					}
				});

				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvOld = (TextView) convertView.findViewById(R.id.tvold);

				holder.tvbuss = (TextView) convertView
						.findViewById(R.id.tvbuss);
				holder.tvTrade = (TextView) convertView
						.findViewById(R.id.tvtrade);
				holder.tvUser = (TextView) convertView.findViewById(R.id.tvuser);
				holder.tvHqb = (TextView) convertView.findViewById(R.id.tvhqb);
				holder.tvGgdz = (TextView) convertView
						.findViewById(R.id.tvggdz);
				holder.tvFundex = (TextView) convertView
						.findViewById(R.id.tvfundex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Selects the tapped server entry and switches the address to it
			holder.llt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the tapped position as selected and clears the others, for example
					// with three entries and position 1: index 0 false, 1 true, 2 false. If the
					// tapped entry is already currentIndex, the handler returns at once without
					// switching or refreshing.
					for (int i = 0; i < ServerIPManager.isSelected.length; i++) {
						if (i == position) {
							ServerIPManager.isSelected[i] = true;
							if(currentIndex == i){
								return;
							}
							currentIndex = i;
							isChangedIp = true;
							LoginActivity.quit(IPSelectActivity.this, true);
							// The title shown is taken from the tapped entry at this position.
							Toaster.showDialog(
									IPSelectActivity.this,
									"切换为："
											+ ServerIPManager
													.getInstance(IPSelectActivity.this)
													.getIps()[position].title);
							
							// The stored base address is cleared before the new entry's address is
							// written by index.
							ServerIPManager.getInstance(IPSelectActivity.this)
							.clearBaseAddress(getPreference());
					
							ServerIPManager.getInstance(IPSelectActivity.this)
									.setAddressByIndex(getPreference(),
											position);
							// When the manager reports a backup address, the current address is
							// also saved under code 3.
							if(ServerIPManager.getInstance(IPSelectActivity.this).isBackUpAddress()){
								ServerIPManager.getInstance(IPSelectActivity.this).saveCurrentAddress(getPreference(),
										3);
							}
						} else {
							ServerIPManager.isSelected[i] = false;
						}
						// Rebinds all rows so the star moves, and the label reads FUND_L_URL
						// again.
						mAdapter.notifyDataSetChanged();
						tvIPActivity
								.setText("请选择对应版本服务器地址，当前地址：\n" + UrlParser.FUND_L_URL);
					}
				}
			});

			ServerIPManager.getInstance(IPSelectActivity.this).getIps();
			// Each entry supplies at least seven serverName and serverIP values; indices 0 to 6
			// fill the seven detail lines in order.
			ServerIPManager.IPSelect[] ips = ServerIPManager.getInstance(
					IPSelectActivity.this).getIps();
			holder.tvTitle.setText(ips[position].title);

			holder.tvOld.setText(ips[position].serverName[0] + " "
					+ ips[position].serverIP[0]);
			holder.tvbuss.setText(ips[position].serverName[1] + " "
					+ ips[position].serverIP[1]);
			holder.tvTrade.setText(ips[position].serverName[2] + " "
					+ ips[position].serverIP[2]);
			holder.tvUser.setText(ips[position].serverName[3] + " "
					+ ips[position].serverIP[3]);
			holder.tvHqb.setText(ips[position].serverName[4] + " "
					+ ips[position].serverIP[4]);
			holder.tvGgdz.setText(ips[position].serverName[5] + " "
					+ ips[position].serverIP[5]);
			holder.tvFundex.setText(ips[position].serverName[6] + " "
					+ ips[position].serverIP[6]);

			// A resource id of 0 clears the star on rows that are not selected.
			if (ServerIPManager.isSelected[position]) {
				holder.ivTick.setImageResource(R.drawable.star);
			} else {
				holder.ivTick.setImageResource(0);
			}

			// The row count is taken from isSelected.length. With four entries, row 0 gets the top
			// background, row 3 the bottom one and rows 1 and 2 the middle one. With a single
			// entry, row 0 takes the top background.
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.fixed_home_item_up_bg);
			} else if (position == ServerIPManager.isSelected.length - 1) {
				convertView
						.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
			} else {
				convertView
						.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout llt;
			LinearLayout llc;
			LinearLayout llArrow;
			ImageView ivArrow;
			/**
			 * True while the detail section llc is shown; starts false, so new rows keep the
			 * collapsed state from the layout.
			 */
			boolean isShowing;

			TextView tvTitle;
			ImageView ivTick;

			TextView tvOld;
			TextView tvbuss;
			TextView tvTrade;
			TextView tvUser;
			TextView tvHqb;
			TextView tvGgdz;
			TextView tvFundex;
		}
	}

	/**
	 * Measures ping lag in milliseconds to params[0] on a background thread and acts on the result
	 * on the UI thread.
	 */
	class SpeedAsyncTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			long lag = NetworkSpeedMeasurement.getLagByPing(params[0]);
			return lag;
		}

		@Override
		protected void onPostExecute(Long result) {
			// The progress indicator is closed whatever the result.
			closeProgress();
			if (result < 5000) {
				Toaster.showDialog(IPSelectActivity.this, "测速结果->" + result
						+ "ms");

				UrlParser.FUND_L_URL = "http://"
						+ inputIpEdit.getText().toString().trim();
				UrlParser.resetURL();
			} else {
				Toaster.showDialog(IPSelectActivity.this, "测速结果->" + result
						+ "ms(超时)");
			}
			super.onPostExecute(result);
		}
	}
}
