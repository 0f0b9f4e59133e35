/*
 * Lists the logged-in user's bound bank cards and lets the user open a card's details or start
 * adding a new card. Each time the screen resumes, a signed request fetches the cards, and the
 * reply refills mBankList. The refresh then goes through mHandler to the adapter. A static card
 * number kept in BankCardHelper marks a newly added card with a "new" label until onStop clears
 * it. A fixed HTML footer under the list shows the supervising bank.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardManagementActivity extends RequestBaseActivity implements View.OnClickListener, GoBackable, AdapterView.OnItemClickListener {
	/**
	 * HTML shown in the list footer, rendered through Html.fromHtml into two differently coloured
	 * spans.
	 */
	private static String HINT = "<font color='#666666'>基金销售账户监督银行：</font><font color='#333333'>中国民生银行</font>";
	private GTitleBar mTitleBar;
	private ListView lv_mbankcards;
	/**
	 * Shared by the adapter and onItemClick, so list positions index straight into it; there are
	 * no header views.
	 */
	private ArrayList<BankInfo> mBankList = new ArrayList<BankInfo>();
	private View footView;
	private MyBankCardAdapter mBKAdapter;
	/**
	 * Tells the adapter to redraw from mBankList on the looper of the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mBKAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_management);
		initView();
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// Logged-out users get no request, so the list stays as it was.
		if (LoginActivity.bHasLogined) {
			sendBankInfoRequest();
			startProgress();
		}
	}

	private void sendBankInfoRequest() {
		String uid = FundApp.mUser.getUID();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 10009;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "banksWithOpenTime");
		params.put("p0", FundApp.mUser.getID());
		// p1 is an MD5 of key, server-synced time and uid joined by "|", for example MD5("k|t|u")
		// for key "k", time "t" and uid "u"; p2 is MD5 of uid alone.
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		mHttpHandler.sendRequest(request);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any request still running and drops the handler when the screen leaves the
		// foreground.
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the newly-added card number, so the "new" label is no longer set on later redraws
		// once the screen is left.
		BankCardHelper.ADDCARDBACARdNUMBER = null;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// Only replies with id 10009, the one set in sendBankInfoRequest, are handled; a null
		// reply counts as a failure.
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 10009:
					closeProgress();
					onGetBankResponse(response);
					break;
				}
			}
		} else {
			failProgress("");
		}
	}

	private void onGetBankResponse(SpecialResponse response) {
		try {
			JSONObject obj = new JSONObject(response.content);
			Logger.d(response.content);
			// When CheckTimeOver.check returns true the method returns here and does not parse the
			// reply.
			if(CheckTimeOver.check(this, obj)){
				return;
			}
			// On success the list is fully replaced rather than appended to; on failure the
			// server's desc text is shown and the old list stays.
			if (obj.getBoolean("succeed")) {
				mBankList.clear();
				JSONArray datas = obj.getJSONArray("banks");
				for (int i = 0; i < datas.length(); i++) {
					BankInfo bankInfo = new BankInfo(datas.getJSONObject(i));
					mBankList.add(bankInfo);
				}
				mHandler.sendEmptyMessage(0);
			} else {
				Toaster.showDialog(this, obj.getString("desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also runs after a JSON error, which is only printed, so the progress is closed whether
		// or not parsing worked.
		closeProgress();
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "我的银行卡");
		// The add-card button pushes this screen onto the back stack before opening the bank list
		// in add-card mode.
		mTitleBar.setCustomRightButton(0, "添加卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGoBack();
				Intent intent = new Intent(BankCardManagementActivity.this, BankCardListActivity.class);
				intent.putExtra(BankCardHelper.OPTYPE, BankCardHelper.OPTYPE_ADDCARD);
				startActivity(intent);
			}
		});
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		lv_mbankcards = (ListView) findViewById(R.id.lv_mbankcards);
		lv_mbankcards.setOnItemClickListener(this);
		footView = getLayoutInflater().inflate(R.layout.footview_mybankcard, null);
		TextView tvHint = (TextView) footView.findViewById(R.id.tv_hint_mbankcard);
		tvHint.setText(Html.fromHtml(HINT));
		// The footer is added before setAdapter, the order ListView requires for footers on older
		// Android versions.
		lv_mbankcards.addFooterView(footView);
		mBKAdapter = new MyBankCardAdapter();
		lv_mbankcards.setAdapter(mBKAdapter);
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position mBankList.size(), so without this check get(position) would
		// go past the end of the list.
		if (view != footView) {
			setGoBack();
			Intent intent = new Intent(BankCardManagementActivity.this, BankCardManagementDetailActivity.class);
			intent.putExtra(BankInfo.CLASSNAME, mBankList.get(position));
			startActivity(intent);
		}
	}

	class MyBankCardAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyBankCardAdapter() {
		}

		@Override
		public int getCount() {
			return mBankList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers must use position, not id, to find a card.
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row and its holder only for new views; a recycled view reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_list_fund_mbankcard, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BankInfo bankinfo = mBankList.get(position);
			// The bank code picks the logo resource, and the card number is shown only by its last
			// four digits.
			holder.iv_bankicon.setImageResource(BankList.getBankLogoiconID(bankinfo.getBankCode()));
			holder.tv_item_bankcardname.setText(bankinfo.getBankName());
			holder.tv_item_bankcardno.setText(Html.fromHtml("<font color='#999999'>尾号</font><font color='#333333'>" + bankinfo.getBankCardNoLast4Digitals() + "</font>"));
			// The invalid label is hidden only when the status is exactly the string "true"; any
			// other value shows it.
			holder.tv_item_bankcardinvalidate.setVisibility(bankinfo.getBankStatus().equals("true") ? View.GONE : View.VISIBLE);
			// When no newly-added number is set, the "new" label keeps whatever visibility it had.
			if (BankCardHelper.ADDCARDBACARdNUMBER != null) {
				if (bankinfo.getBankCardNo().equals(BankCardHelper.ADDCARDBACARdNUMBER)) {
					holder.tv_item_bankcardnew.setVisibility(View.VISIBLE);
				} else {
					holder.tv_item_bankcardnew.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		private class Holder {
			ImageView iv_bankicon;
			TextView tv_item_bankcardname;
			TextView tv_item_bankcardinvalidate;
			TextView tv_item_bankcardno;
			TextView tv_item_bankcardnew;

			public Holder(View convertView) {
				iv_bankicon = (ImageView) convertView.findViewById(R.id.iv_bankicon);
				tv_item_bankcardname = (TextView) convertView.findViewById(R.id.tv_item_bankcardname);
				tv_item_bankcardinvalidate = (TextView) convertView.findViewById(R.id.tv_item_bankcardinvalidate);
				tv_item_bankcardno = (TextView) convertView.findViewById(R.id.tv_item_bankcardno);
				tv_item_bankcardnew = (TextView) convertView.findViewById(R.id.tv_item_bankcardnew);
			}
		}
	}
}
