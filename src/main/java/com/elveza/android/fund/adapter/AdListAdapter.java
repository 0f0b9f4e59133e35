/*
 * Binds a list of AdListBean entries to rows of the adlist_item layout. Each row is either an
 * image-only banner or a text card with a title, an HTML body and an optional action button.
 * getView reuses row views through a Holder tag, so it sets the visibility and listener of each
 * widget again for every row. For "hqb" and "dqb" rows, a click compares the bean's target with
 * fixed constants and then picks a gesture-confirm, login or product screen. That choice uses
 * FundApp.mUser, a per-user preference value, FundHomeActivity.FIRST_TIME and
 * LoginActivity.bHasLogined; any other target opens HomeAdActivity. Before a launch, setGoBack
 * pushes the current activity's class name onto FundApp.GoBack.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.ImageLoad.ImageLoader;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.GesturePatternComfirmActivity;
import com.elveza.android.fund.activity.HomeAdActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseChooseActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.AdListBean;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter extends BaseAdapter {

	private LayoutInflater			mInflater;
	private Context					mContext;
	/**
	 * The constructor replaces this initial list with its argument, so the adapter reads the
	 * caller's list directly; a null argument makes the first getCount throw NullPointerException.
	 */
	private List<AdListBean>		list		= new ArrayList<AdListBean>();
	private ImageLoader				mImageLoader;
	/**
	 * Read only by the click handlers, under the key formed from the user's UID followed by
	 * "lock_pwd"; a non-empty value sends the first click to the gesture screen.
	 */
	private SharedPreferences		pf;

	/**
	 * Button targets are matched against these four constants ignoring case; a match routes to a
	 * native screen instead of HomeAdActivity.
	 */
	protected static final String	DQB_URL		= "http://promo.example/app2/dingqibao_recharge";
	protected static final String	HQB_URL		= "http://promo.example/app2/huoqubao_recharge";
	protected static final String	HQB_HOME_URL	= "http://promo.example/app2/huoqubao";
	protected static final String	DQB_HOME_URL	= "http://promo.example/app2/dingqibao";

	public AdListAdapter(Context context, List<AdListBean> list) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);

		// The cast means the adapter can only be built with a BaseActivity as its Context; any
		// other Context throws ClassCastException here.
		pf = ((BaseActivity) context).getPreference();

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
		// The id is the row position, so it follows the position and not the bean stored there.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Final so that the click listeners created below capture this row's bean; each bind
		// attaches new listeners to the possibly recycled button.
		final AdListBean mAdListBean = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adlist_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the state set for its previous bean, which is why both
			// branches below set the visibility of every widget explicitly.
			holder = (Holder) convertView.getTag();
		}
		String type = mAdListBean.getType();
		// "other" rows show only the picture, loaded through ImageLoader from the bean's pic
		// value, with all text widgets and the button hidden; a null type throws here because
		// equals is called on it.
		if (type.equals("other")) {
			holder.gotoBtn.setVisibility(View.GONE);
			holder.textViewText.setVisibility(View.GONE);
			holder.textViewType.setVisibility(View.GONE);
			holder.typeLayout.setVisibility(View.GONE);
			holder.adImageView.setVisibility(View.VISIBLE);
			// 设置图片ImageLoader
			mImageLoader.DisplayImage(mAdListBean.getPic(), holder.adImageView, false);

		} else {
			String mBtnName = mAdListBean.getBtnName();
			// A null or empty button name hides the button, but its text and listener are still
			// set below; for example, btnName "" leaves gotoBtn GONE.
			if (mBtnName == null || mBtnName.equals("")) {
				holder.gotoBtn.setVisibility(View.GONE);
			} else {
				holder.gotoBtn.setVisibility(View.VISIBLE);
			}
			holder.textViewText.setVisibility(View.VISIBLE);
			holder.textViewType.setVisibility(View.VISIBLE);
			holder.typeLayout.setVisibility(View.VISIBLE);
			holder.adImageView.setVisibility(View.GONE);
			// The listener is cleared here; only hqb and dqb set a new one below.
			holder.gotoBtn.setOnClickListener(null);
			holder.gotoBtn.setText(mBtnName);
			holder.textViewType.setText(mAdListBean.getTitle());
			// The bean's context field is parsed as HTML, so any markup in it shows as styled text
			// instead of raw tags.
			holder.textViewText.setText(Html.fromHtml(mAdListBean.getContext()));
			if (type.equals("hqb")) {
				holder.typeImageView.setBackgroundResource(R.drawable.hqb_ad_icon);
				holder.gotoBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						// Recharge target: a non-null mUser with a non-empty UID, a non-empty lock
						// value and FIRST_TIME still true opens the gesture screen with
						// "to"="crash_key_charge". Every other combination lets bHasLogined choose
						// between CashTreasureActivity with recharge=true and LoginActivity with
						// crashtreasure and key_charge.
						if (mAdListBean.getBtnGotoUrl().equalsIgnoreCase(HQB_URL)) {
							if (FundApp.mUser != null && !FundApp.mUser.getUID().equals("")) {
								if (!pf.getString(FundApp.mUser.getUID() + "lock_pwd", "").equals("")) {
									if (FundHomeActivity.FIRST_TIME) {
										// The flag is cleared before the intent is built, so while
										// it stays false, later clicks here take the bHasLogined
										// branch instead of the gesture screen.
										FundHomeActivity.FIRST_TIME = false;
										intent = new Intent(mContext, GesturePatternComfirmActivity.class).putExtra(
												"to", "crash_key_charge").putExtra("isFirst", "true");
									} else {
										if (LoginActivity.bHasLogined) {
											intent = new Intent(mContext, CashTreasureActivity.class).putExtra(
													"recharge", true);
										} else {
											intent = new Intent(mContext, LoginActivity.class).putExtra(
													"crashtreasure",
													true).putExtra("key_charge", true);
										}
									}
								} else {
									if (LoginActivity.bHasLogined) {
										intent = new Intent(mContext, CashTreasureActivity.class).putExtra("recharge",
												true);
									} else {
										intent = new Intent(mContext, LoginActivity.class).putExtra(
												"crashtreasure",
												true).putExtra("key_charge", true);
									}
								}
							} else {
								if (LoginActivity.bHasLogined) {
									intent = new Intent(mContext, CashTreasureActivity.class).putExtra("recharge",
											true);
								} else {
									intent = new Intent(mContext, LoginActivity.class).putExtra(
											"crashtreasure", true).putExtra(
											"key_charge",
											true);
								}
							}
						} else if (mAdListBean.getBtnGotoUrl().equalsIgnoreCase(HQB_HOME_URL)) {
							// Same decision tree for the home target, but CashTreasureActivity
							// opens without the recharge extra, LoginActivity gets only
							// crashtreasure, and the gesture screen gets "to"="crashtreasure".
							if (FundApp.mUser != null && !FundApp.mUser.getUID().equals("")) {
								if (!pf.getString(FundApp.mUser.getUID() + "lock_pwd", "").equals("")) {
									if (FundHomeActivity.FIRST_TIME) {
										FundHomeActivity.FIRST_TIME = false;
										intent = new Intent(mContext, GesturePatternComfirmActivity.class).putExtra(
												"to", "crashtreasure").putExtra("isFirst", "true");
									} else {
										if (LoginActivity.bHasLogined) {
											intent = new Intent(mContext, CashTreasureActivity.class);
										} else {
											intent = new Intent(mContext, LoginActivity.class).putExtra(
													"crashtreasure", true);
										}
									}
								} else {
									if (LoginActivity.bHasLogined) {
										intent = new Intent(mContext, CashTreasureActivity.class);
									} else {
										intent = new Intent(mContext, LoginActivity.class).putExtra("crashtreasure",
												true);
									}
								}
							} else {
								if (LoginActivity.bHasLogined) {
									intent = new Intent(mContext, CashTreasureActivity.class);
								} else {
									intent = new Intent(mContext, LoginActivity.class).putExtra("crashtreasure", true);
								}
							}
						} else {
							// Any other target is wrapped in an AdBean and opened in
							// HomeAdActivity with commonNet=true; here startActivity runs before
							// setGoBack, and the early return skips the shared launch at the end.
							AdBean mAdBean = new AdBean();
							intent = new Intent(mContext, HomeAdActivity.class);
							mAdBean.setNetUrl(mAdListBean.getBtnGotoUrl());
							intent.putExtra("adBean", mAdBean);
							intent.putExtra("commonNet", true);
							mContext.startActivity(intent);
							setGoBack();
							return;
						}
						// For the native screens, the back entry is pushed before the activity
						// starts.
						setGoBack();
						mContext.startActivity(intent);
					}
				});
			} else if (type.equals("dqb")) {
				holder.typeImageView.setBackgroundResource(R.drawable.dqb_ad_icon);
				holder.gotoBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						// Mirrors the hqb handler: the purchase target leads to
						// FixedFundPurchaseChooseActivity, to LoginActivity with fixed_sale_tag,
						// or to the gesture screen with "to"="fixed_gesture_tag".
						if (mAdListBean.getBtnGotoUrl().equalsIgnoreCase(DQB_URL)) {
							if (FundApp.mUser != null && !FundApp.mUser.getUID().equals("")) {
								if (!pf.getString(FundApp.mUser.getUID() + "lock_pwd", "").equals("")) {
									if (FundHomeActivity.FIRST_TIME) {
										FundHomeActivity.FIRST_TIME = false;
										intent = new Intent(mContext, GesturePatternComfirmActivity.class).putExtra(
												"to", "fixed_gesture_tag").putExtra("isFirst", "true");
									} else {
										if (LoginActivity.bHasLogined) {
											intent = new Intent(mContext, FixedFundPurchaseChooseActivity.class);
										} else {
											intent = new Intent(mContext, LoginActivity.class).putExtra(
													"fixed_sale_tag",
													true);
										}
									}
								} else {
									if (LoginActivity.bHasLogined) {
										intent = new Intent(mContext, FixedFundPurchaseChooseActivity.class);
									} else {
										intent = new Intent(mContext, LoginActivity.class).putExtra(
												"fixed_sale_tag",
												true);
									}
								}
							} else {
								if (LoginActivity.bHasLogined) {
									intent = new Intent(mContext, FixedFundPurchaseChooseActivity.class);
								} else {
									intent = new Intent(mContext, LoginActivity.class).putExtra(
											"fixed_sale_tag",
											true);
								}
							}
						} else if (mAdListBean.getBtnGotoUrl().equalsIgnoreCase(DQB_HOME_URL)) {
							// The home target leads to FixedHomeActivity, to LoginActivity with
							// GO_FIXED_HOME, or to the gesture screen with "to"="GO_FIXED_HOME",
							// chosen by the same checks.
							if (FundApp.mUser != null && !FundApp.mUser.getUID().equals("")) {
								if (!pf.getString(FundApp.mUser.getUID() + "lock_pwd", "").equals("")) {
									if (FundHomeActivity.FIRST_TIME) {
										FundHomeActivity.FIRST_TIME = false;
										intent = new Intent(mContext, GesturePatternComfirmActivity.class).putExtra(
												"to", "GO_FIXED_HOME").putExtra("isFirst", "true");
									} else {
										if (LoginActivity.bHasLogined) {
											intent = new Intent(mContext, FixedHomeActivity.class);
										} else {
											intent = new Intent(mContext, LoginActivity.class).putExtra(
													"GO_FIXED_HOME",
													true);
										}
									}
								} else {
									if (LoginActivity.bHasLogined) {
										intent = new Intent(mContext, FixedHomeActivity.class);
									} else {
										intent = new Intent(mContext, LoginActivity.class).putExtra(
												"GO_FIXED_HOME",
												true);
									}
								}
							} else {
								if (LoginActivity.bHasLogined) {
									intent = new Intent(mContext, FixedHomeActivity.class);
								} else {
									intent = new Intent(mContext, LoginActivity.class).putExtra("GO_FIXED_HOME",
											true);
								}
							}
						} else {
							// Same fallback as the hqb handler: an unmatched target opens
							// HomeAdActivity with the address in an AdBean.
							AdBean mAdBean = new AdBean();
							intent = new Intent(mContext, HomeAdActivity.class);
							mAdBean.setNetUrl(mAdListBean.getBtnGotoUrl());
							intent.putExtra("adBean", mAdBean);
							intent.putExtra("commonNet", true);
							mContext.startActivity(intent);
							setGoBack();

							return;
						}

						setGoBack();
						mContext.startActivity(intent);
					}
				});
			} else if (type.equals("zsb")) {
				// "zsb" rows only get the dqb icon; their button keeps the null listener from the
				// reset above, so clicking it starts nothing.
				holder.typeImageView.setBackgroundResource(R.drawable.dqb_ad_icon);
			}
		}

		return convertView;
	}

	/**
	 * Sizes a ListView tall enough to show every row at once by summing measured row heights and
	 * the dividers between rows. For example, three rows of 100px with 2px dividers give 300 + 2 *
	 * 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView makes getView inflate a new row for each item, so measuring works
			// on fresh views.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED MeasureSpec for both dimensions, so each row
			// reports its natural height without a width constraint.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// getLayoutParams must return non-null, so the ListView needs layout params before this is
		// called.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Stores the current activity's class name under "back2" in a Bundle pushed onto
	 * FundApp.GoBack; each click that launches a screen adds exactly one entry.
	 */
	public void setGoBack() {
		Bundle mBundle = new Bundle();
		mBundle.putString("back2", mContext.getClass().getName());
		FundApp.GoBack.push(mBundle);
	}

	/**
	 * Holds the row's child views found once at inflation, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	private class Holder {

		TextView textViewType;
		TextView textViewText;
		Button gotoBtn;
		ImageView adImageView, typeImageView;
		LinearLayout typeLayout;

		public Holder(View convertView) {
			textViewType = (TextView) convertView.findViewById(R.id.ad_type_text);
			textViewText = (TextView) convertView.findViewById(R.id.ad_text);
			gotoBtn = (Button) convertView.findViewById(R.id.ad_goto_btn);
			adImageView = (ImageView) convertView.findViewById(R.id.adListImage);
			typeLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
			typeImageView = (ImageView) convertView.findViewById(R.id.type_icon);
		}
	}

}
