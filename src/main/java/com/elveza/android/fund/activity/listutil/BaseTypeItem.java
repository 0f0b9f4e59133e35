/*
 * Builds the left-hand name and code cell of each fund-list row and the request for one page of
 * funds, and leaves the right-hand columns to subclasses. Subclasses supply the header, sort-arrow
 * and column ids, the width of the right part, and a parser that fills a FundNetWorthList from the
 * server's reply. The list mode sits in the static activityType, which every instance shares, and
 * it picks which left layout getLeftView builds, so it is set through setActivityType before rows
 * are bound. getSpecialRequest reads the instance's type field and the codes in myFund, so those
 * are set before a page is requested.
 */
package com.elveza.android.fund.activity.listutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundNetWorthActivity;
import com.elveza.android.fund.adapter.FundAdapter;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.listbean.FundNetWorthList;
import com.elveza.android.fund.network.req.ReqOPENJZData;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;

import java.util.List;
import java.util.Vector;

//所有列表类型的基类
public abstract class BaseTypeItem implements FundAdapter.GetViewCallBack {
	/**
	 * List modes. In this class only TYPE_SELFFUND and TYPE_NETWORTH change the left view, and the
	 * subclasses test TYPE_SELFFUND alone.
	 */
	public static enum FundListType {
		TYPE_SELFFUND, TYPE_NETWORTH, TYPE_ESTIMATE, TYPE_RANKING,TYPE_STAR,TYPE_FUNDTHROW
	}

	/**
	 * Static, so one mode holds for every list at once; it stays TYPE_NETWORTH until
	 * setActivityType is called.
	 */
	protected static  FundListType activityType = FundListType.TYPE_NETWORTH;
	
	/**
	 * Divisor the subclasses use for the right-part width when FundApp.WIDTH is at least 720. It
	 * is public and non-final, so changing it changes the width in every list.
	 */
	public static double WIDTH_RIGHT_LIST = 2.7;
	
	public static void setActivityType(FundListType aType){
		activityType = aType;
	}
	public static FundListType getFundListType(){
		return activityType;
	}
	
	/**
	 * 基金的请求体
	 * 
	 * @param mSortText 基金的排序字段
	 * @param mSortType 基金的排序方式
	 * @param requestpos 基金列表请求的起始位置
	 * @param requestcnt 基金在本次列表请求中获得的个数
	 */
	public SpecialRequest getSpecialRequest(String mSortText, int mSortType,
			int requestpos, int requestcnt) {
		// A mSortType of 0 maps to "desc" and any other value to "asc". For example, sort type 1
		// with requestpos 0 and requestcnt 20 asks for the first 20 funds in ascending order,
		// filtered by this item's type and by the codes joined from myFund.
		return ReqOPENJZData.createReqOPENJZDataPost("jjjz", type,
				getFundCode(), "", "", "", mSortText, mSortType == 0 ? "desc"
						: "asc", requestpos, requestcnt);
	}

	protected String typeName;
	protected String[] sortField;// 此列表显示时的sortField
	/**
	 * Subclasses multiply its length into getRightActualWidth, so it must be non-null before the
	 * width is asked for.
	 */
	protected String[] sortText;// 此列表显示时的排序条件
	/**
	 * Only element 0 of each entry is read here, as the fund code in getFundCode.
	 */
	protected Vector<String[]> myFund;
	protected String type = "";// 请求列表时对应的type

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String[] getSortField() {
		return sortField;
	}

	public void setSortField(String[] sortField) {
		this.sortField = sortField;
	}

	public String[] getSortText() {
		return sortText;
	}

	public void setSortText(String[] sortText) {
		this.sortText = sortText;
	}

	public Vector<String[]> getMyFund() {
		return myFund;
	}

	public void setMyFund(Vector<String[]> myFund) {
		this.myFund = myFund;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 将自选基金的代码用逗号拼接
	 */
	protected String getFundCode() {
		// A null or empty list returns "" early, which also keeps the trim below from calling
		// substring(0, -1).
		if (myFund == null || myFund.size() == 0)
			return "";
		String result = "";
		for (int i = 0; i < myFund.size(); i++)
			result += myFund.get(i)[0] + ",";
		// Drops the trailing comma. For example, entries starting "000001" and "110022" build
		// "000001,110022," and return "000001,110022".
		return result.substring(0, result.length() - 1);
	}

	public abstract void getFund(ResponseInterface httpResponse,
			FundNetWorthList fList) throws Exception;

	public abstract int[] getHeaderLayoutIDs();

	public abstract int[] getHeadViewIDs();

	public abstract int[] getSortArrowIDs();

	public abstract int getRightHeader();

	public abstract int getRightActualWidth(int screenWidth);

	public View getLeftView(List list, int position, View convertView,
			ViewGroup parent, Context mContext, LayoutInflater mInflater,
			FundAdapter fundAdapter) {
		// In any other mode the convertView passed in is returned unchanged, which may be null.
		if (activityType == FundListType.TYPE_SELFFUND) {
			convertView = getLeftSelfFundSelectView(list, position,
					convertView, parent, mContext, mInflater, fundAdapter);
		} else if (activityType == FundListType.TYPE_NETWORTH) {
			convertView = getLeftNetWorthView(list, position, convertView,
					parent, mContext, mInflater, fundAdapter);
		}
		return convertView;
	}

	private View getLeftSelfFundSelectView(final List list,
			final int position, View convertView, ViewGroup parent,
			Context mContext, LayoutInflater mInflater, FundAdapter fundAdapter) {

		// Inflates only when the list has no view to recycle; every field below is rebound on each
		// call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_leftpart_type_other,
					parent, false);

		}
		// Even positions get row_first_left and odd ones row_second_left, which stripes the rows.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.row_first_left
				: R.drawable.row_second_left);
		final FundNetWorth info = (FundNetWorth) fundAdapter.getItem(list,
				position);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_fund_name);
		TextView codeView = (TextView) convertView
				.findViewById(R.id.tv_fund_code);
		/* 输入对应的基金的名称和基金的代码 */
		final String code = info.getmFundCode();
		final String name = info.getmFundName();

		// Only the first two entries of the result are used, as the name text and the code text.
		String[] content = Formattion.getTitleContent(name, code);
		nameView.setText(content[0]);
		codeView.setText(content[1]);
		return convertView;
	}

	private View getLeftNetWorthView(final List list, final int position,
			View convertView, ViewGroup parent, final Context mContext,
			LayoutInflater mInflater, final FundAdapter fundAdapter) {

		int res = R.drawable.row_first_left;
		if (position % 2 == 0) {
			res = R.drawable.row_first_left;
		} else {
			res = R.drawable.row_second_left;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_leftpart_type_self,
					parent, false);
		}
		convertView.setBackgroundResource(res);
		final FundNetWorth info = (FundNetWorth) fundAdapter.getItem(list,
				position);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_fund_name);
		TextView codeView = (TextView) convertView
				.findViewById(R.id.tv_fund_code);
		final ImageView Add = (ImageView) convertView.findViewById(R.id.btn_add);
		/* 输入对应的基金的名称和基金的代码 */
		final String code = info.getmFundCode();
		final String name = info.getmFundName();
		final String type = info.getmType();

		String[] content = Formattion.getTitleContent(name, code);
		nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
		nameView.setText(content[0]);
		codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
		codeView.setText(content[1]);
		Functions.textIndent(mContext, nameView, codeView, name);
		/* 如果对应的基金已在自选基金内，则显示已添加图标 */
		if (info.isAdded == true) {
			Add.setImageResource(R.drawable.star);
		} else {
			Add.setImageResource(R.drawable.gray_star);
		}

		// A new listener is attached on each bind, so a click acts on this row's info, code and
		// type and not on the row's earlier fund.
		Add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.isAdded == false) {
					Add.setImageResource(R.drawable.star);
					fundAdapter.addFund(code, name, type);
					// The server is told only when FundApp.mPassFlag is true, with 1 on add and 2
					// on remove. This path needs mContext to be a FundNetWorthActivity, or the
					// cast throws ClassCastException.
					if (FundApp.mPassFlag == true) {
						((FundNetWorthActivity) mContext).sendFundToServer(
								code, 1);
					}
					info.isAdded = true;
				} else {
					// The icon and flag revert only when removeFund returns true, but the server
					// call with 2 below runs whatever removeFund returned.
					if (fundAdapter.removeFund(code)) {
						Add.setImageResource(R.drawable.gray_star);
						info.isAdded = false;
					}
					if (FundApp.mPassFlag == true) {
						((FundNetWorthActivity) mContext).sendFundToServer(
								code, 2);
					}
				}
			}
		});

		return convertView;
	}

}
