/*
 * Supplies a fixed twelve-cell home grid from three parallel static arrays: labels, icons and
 * target activity classes. The arrays are filled once, when the class loads, and their order
 * depends on AppTypeManager.appType. HQB puts CashTreasureActivity first, DQB puts
 * FixedHomeActivity first, and any other type starts with FundSelfSelectedActivity. Positions 1
 * and 4 to 11 hold the same classes in all three orders. getView draws only the label and the
 * icon. gridclasses is public and is not read here; a tapped position maps to the same index in
 * it.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.EastMoneyPassActivity;
import com.elveza.android.fund.activity.FundEstimateActivity;
import com.elveza.android.fund.activity.FundNetWorthActivity;
import com.elveza.android.fund.activity.FundRankingActivity;
import com.elveza.android.fund.activity.FundSelfSelectedActivity;
import com.elveza.android.fund.activity.FundStarsActivity;
import com.elveza.android.fund.activity.MoreListActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.guba.activity.GubaMainActivity;
import com.elveza.android.fund.info.activity.InfoNewMainActivity;
import com.elveza.android.fund.util.AppType;
import com.elveza.android.fund.util.AppTypeManager;

public class GridAdapter extends BaseAdapter {

	/** inflate里面的 */
	private Context mContext;
	/**
	 * These three arrays are parallel: index i of each describes the same cell, so they must keep
	 * the same length and order. getCount uses only mGridText's length, so a shorter icon array
	 * would throw in getView.
	 */
	private static String[] mGridText;
	private static int[] gridresources;
	public static Class<?>[] gridclasses;
	static {
		// 网格顺序随应用类型而定
		if (AppTypeManager.appType == AppType.HQB) {
			// The static block runs once per class load, so a later change of appType does not
			// reorder an already loaded grid.
			mGridText = new String[] { "活期宝", "基金交易", "定期宝", "自选基金", "基金净值", "基金估值", "基金排行",
					"基金评级", "新闻资讯", "基金吧", "东方财富", "更多" };
			gridresources = new int[] { R.drawable.gridiconxjb_unpressed,
					R.drawable.gridpicjjjy_unpressed,
					R.drawable.gridpic12_unpressed,
					R.drawable.gridpic11_unpressed,
					R.drawable.gridpic13_unpressed,
					R.drawable.gridpic14_unpressed,
					R.drawable.gridpic21_unpressed,
					R.drawable.gridpic22_unpressed,
					R.drawable.gridpic23_unpressed,
					R.drawable.gridpic31_unpressed,
					R.drawable.gridpic24_unpressed,
					R.drawable.gridpic32_unpressed,
			};
			// gridclasses[i] is the activity for mGridText[i]; for example, index 1 is
			// LoginActivity in every branch, and index 2 here is FixedHomeActivity.
			gridclasses = new Class<?>[] { CashTreasureActivity.class,
					LoginActivity.class,
					FixedHomeActivity.class,
					FundSelfSelectedActivity.class,
					FundNetWorthActivity.class,
					FundEstimateActivity.class,
					FundRankingActivity.class,
					FundStarsActivity.class,
					InfoNewMainActivity.class,
					GubaMainActivity.class,
					EastMoneyPassActivity.class,
					MoreListActivity.class,
			};
		} else if (AppTypeManager.appType == AppType.DQB) {
			mGridText = new String[] { "定期宝", "基金交易", "活期宝", "自选基金", "基金净值", "基金估值", "基金排行",
					"基金评级", "新闻资讯", "基金吧", "东方财富", "更多" };
			gridresources = new int[] { R.drawable.gridpic12_unpressed,
					R.drawable.gridpicjjjy_unpressed,
					R.drawable.gridiconxjb_unpressed,
					R.drawable.gridpic11_unpressed,
					R.drawable.gridpic13_unpressed,
					R.drawable.gridpic14_unpressed,
					R.drawable.gridpic21_unpressed,
					R.drawable.gridpic22_unpressed,
					R.drawable.gridpic23_unpressed,
					R.drawable.gridpic31_unpressed,
					R.drawable.gridpic24_unpressed,
					R.drawable.gridpic32_unpressed,
			};
			gridclasses = new Class<?>[] { FixedHomeActivity.class,
					LoginActivity.class,
					CashTreasureActivity.class,
					FundSelfSelectedActivity.class,
					FundNetWorthActivity.class,
					FundEstimateActivity.class,
					FundRankingActivity.class,
					FundStarsActivity.class,
					InfoNewMainActivity.class,
					GubaMainActivity.class,
					EastMoneyPassActivity.class,
					MoreListActivity.class,
			};

		} else {
			// Reached for any appType other than HQB and DQB; == compares the values directly, so
			// a null appType also lands here. Label 10 differs from the other two branches.
			mGridText = new String[] { "自选基金", "基金交易", "活期宝", "定期宝", "基金净值", "基金估值", "基金排行",
					"基金评级", "新闻资讯", "基金吧", "东方财富通", "更多" };
			gridresources = new int[] { R.drawable.gridpic11_unpressed,
					R.drawable.gridpicjjjy_unpressed,
					R.drawable.gridiconxjb_unpressed,
					R.drawable.gridpic12_unpressed,
					R.drawable.gridpic13_unpressed,
					R.drawable.gridpic14_unpressed,
					R.drawable.gridpic21_unpressed,
					R.drawable.gridpic22_unpressed,
					R.drawable.gridpic23_unpressed,
					R.drawable.gridpic31_unpressed,
					R.drawable.gridpic24_unpressed,
					R.drawable.gridpic32_unpressed,
			};
			gridclasses = new Class<?>[] { FundSelfSelectedActivity.class,
					LoginActivity.class,
					CashTreasureActivity.class,
					FixedHomeActivity.class,
					FundNetWorthActivity.class,
					FundEstimateActivity.class,
					FundRankingActivity.class,
					FundStarsActivity.class,
					InfoNewMainActivity.class,
					GubaMainActivity.class,
					EastMoneyPassActivity.class,
					MoreListActivity.class,
			};

		}
	}

	/**
	 * Only the context is kept per instance; the grid data is static, so every instance shows the
	 * same cells.
	 */
	public GridAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mGridText.length;
	}

	@Override
	public Object getItem(int position) {
		return mGridText[position];
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so callers must tell cells apart by position, not by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a missing one is inflated from item_grid.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(this.mContext)
					.inflate(R.layout.item_grid, null);
		}
		ImageView mImage = (ImageView) convertView
				.findViewById(R.id.imageViewGrid);
		TextView mText = (TextView) convertView.findViewById(R.id.textViewGrid);

		// The text colour is set on every bind, so a recycled cell always ends up with the
		// home-grid colour.
		mText.setTextColor(mContext.getResources().getColor(
				R.color.texthomegrid));

		// position indexes both the icon array and the label array, which is why they must stay
		// aligned.
		mImage.setImageResource(gridresources[position]);

		mText.setText(mGridText[position]);

		return convertView;
	}

}
