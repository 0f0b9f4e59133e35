/*
 * Supplies the two halves of each fund-rating table row for TableView. The left half shows fund
 * name, code and a star toggle; the right half shows rating columns chosen by the hosting
 * activity's current fund type, plus a buy button. Toggling the star adds or removes the fund in
 * FundApp's application-wide self list, then saves the whole list to a text file on a new thread,
 * and reports the change through the activity when FundApp.mPassFlag is set. The buy button hands
 * the fund code to TradeLauncher to open the purchase screen. The Context passed in must be a
 * FundStarsActivity, since getRightView and the click handlers cast it.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundStarsActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundStars;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

public class FundStarsAdapter extends TableView.TableAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Both lists go to TableAdapter. The inflater is built once from the same context that is
	 * later cast to FundStarsActivity.
	 */
	public FundStarsAdapter(Context iContext, List topRowList,
			List normalList) {
		super(topRowList, normalList);

		mInflater = LayoutInflater.from(iContext);
		mContext = iContext;
	}

    @Override
    public View getLeftView(List list, int position, View convertView, ViewGroup parent) {
        LeftViewHold leftViewHold;
        // A fresh row is inflated and its three child views are cached in a LeftViewHold on the
        // tag. A recycled row reuses the cached views instead of searching for them again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_leftpart_type_self, parent, false);
            leftViewHold = new LeftViewHold();

            leftViewHold.nameView = (TextView) convertView.findViewById(R.id.tv_fund_name);
            leftViewHold.codeView = (TextView) convertView.findViewById(R.id.tv_fund_code);
            leftViewHold.Add = (ImageView) convertView.findViewById(R.id.btn_add);

            convertView.setTag(leftViewHold);
        } else {
            leftViewHold = (LeftViewHold) convertView.getTag();
        }

        // Row backgrounds alternate by position parity: position 4 gets row_first_left and
        // position 5 gets row_second_left. The background is set on every call because a recycled
        // view keeps its old one.
        int res = 0;
        if (position % 2 == 0) {
            res = R.drawable.row_first_left;
        } else {
            res = R.drawable.row_second_left;
        }
        convertView.setBackgroundResource(res);

        final FundStars info = (FundStars) getItem(list, position);

        TextView nameView = leftViewHold.nameView;
        TextView codeView = leftViewHold.codeView;
        final ImageView Add = leftViewHold.Add;

        final String code = info.getFundCode();
        final String name = info.getFundName();
        final String type = info.getType();

        // getTitleContent returns the name text in slot 0 and the code text in slot 1.
        String[] content = Formattion.getTitleContent(name, code);

        nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        nameView.setText(content[0]);
        codeView.setText(content[1]);

        Functions.textIndent(mContext, nameView, codeView, name);

        // The icon is reset from isAdded on every bind, so a recycled row does not show the
        // previous fund's star.
        if (info.isAdded) {
            Add.setImageResource(R.drawable.star);
        } else {
            Add.setImageResource(R.drawable.gray_star);
        }

        // Each bind installs a new listener that captures this row's info, code, name and type. It
        // replaces the listener left by any earlier fund on a recycled view.
        Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding always flips the icon and isAdded. The server gets op 1 only when
                // mPassFlag is set.
                if (!info.isAdded) {
                    Add.setImageResource(R.drawable.star);
                    addFund(code, name, type);
                    if (FundApp.mPassFlag) {
                        ((FundStarsActivity) mContext).sendFundToServer(code, 1);
                    }
                    info.isAdded = true;
                } else {
                    // The icon and isAdded change only if FundApp reports that the code was
                    // removed. The op 2 server call depends only on mPassFlag.
                    boolean isRemoved = removeFund(code);
                    if (isRemoved) {
                        Add.setImageResource(R.drawable.gray_star);
                        info.isAdded = false;
                    }
                    if (FundApp.mPassFlag) {
                        ((FundStarsActivity) mContext).sendFundToServer(code, 2);
                    }
                }
            }
        });

        return convertView;
    }

	@Override
	public View getRightView(List list, int position, View convertView,
			ViewGroup parent) {
        // The current fund type picks both the layout and which holder fields exist; it is read on
        // every call.
        RightViewHold rightViewHold;
        String fundtype = ((FundStarsActivity) mContext).getmFundStartsList()
                .getCurrentFundType();

        // Views are built when none is recycled or when the recycled one was built for another
        // fund type, so the holder always has the columns that the branch below writes to.
        if (convertView == null || !TextUtils.equals(fundtype,
                ((RightViewHold) convertView.getTag()).fundType)) {
            // Type "10" shows two rating columns with the button at col3, and "5" shows one
            // column. "20" shows three with the button at col4, and any other value shows four
            // with the button at col6. The text-setting branch below must follow the same mapping,
            // or it writes to a null column.
            if ("10".equals(fundtype)) {
                convertView = mInflater.inflate(
                        R.layout.item_list_rightpart_type_star_2, parent, false);
                rightViewHold = new RightViewHold();
                rightViewHold.colView1 = (TextView) convertView.findViewById(R.id.col1);
                rightViewHold.colView2 = (TextView) convertView.findViewById(R.id.col2);
                rightViewHold.colView6 = (Button) convertView.findViewById(R.id.col3);
            } else if ("5".equals(fundtype)) {
                convertView = mInflater.inflate(
                        R.layout.item_list_rightpart_type_star_1, parent, false);
                rightViewHold = new RightViewHold();

                rightViewHold.colView1 = (TextView) convertView.findViewById(R.id.col1);
                rightViewHold.colView6 = (Button) convertView.findViewById(R.id.col3);

            } else if ("20".equals(fundtype)) {
                convertView = mInflater.inflate(
                        R.layout.item_list_rightpart_type_star_3, parent, false);
                rightViewHold = new RightViewHold();

                rightViewHold.colView1 = (TextView) convertView.findViewById(R.id.col1);
                rightViewHold.colView2 = (TextView) convertView.findViewById(R.id.col2);
                rightViewHold.colView3 = (TextView) convertView.findViewById(R.id.col3);
                rightViewHold.colView6 = (Button) convertView.findViewById(R.id.col4);
            } else {
                convertView = mInflater.inflate(
                        R.layout.item_list_rightpart_type_star, parent, false);
                rightViewHold = new RightViewHold();

                rightViewHold.colView1 = (TextView) convertView.findViewById(R.id.col1);
                rightViewHold.colView2 = (TextView) convertView.findViewById(R.id.col2);
                rightViewHold.colView3 = (TextView) convertView.findViewById(R.id.col3);
                rightViewHold.colView4 = (TextView) convertView.findViewById(R.id.col4);
                rightViewHold.colView6 = (Button) convertView.findViewById(R.id.col6);
            }
            rightViewHold.fundType = fundtype;
            convertView.setTag(rightViewHold);
        } else {
            rightViewHold = (RightViewHold) convertView.getTag();
        }


		// Same parity rule as the left half, using the right-hand drawables.
		int res = 0;
		if (position % 2 == 0) {
			res = R.drawable.row_first_right;
		} else {
			res = R.drawable.row_second_right;
		}
		convertView.setBackgroundResource(res);

		final FundStars info = (FundStars) getItem(list, position);

        if ("10".equals(fundtype)) {
            rightViewHold.colView1.setText(info.getHTStars());

            rightViewHold.colView2.setText(info.getJAStars());
        } else if ("5".equals(fundtype)) {
            rightViewHold.colView1.setText(info.getJAStars());
        } else if ("20".equals(fundtype)) {
            rightViewHold.colView1.setText(info.getHTStars());

            rightViewHold.colView2.setText(info.getZSStars());

            rightViewHold.colView3.setText(info.getJAStars());
        } else {
            rightViewHold.colView1.setText(info.getHTStars());

            rightViewHold.colView2.setText(info.getZSStars());

            rightViewHold.colView3.setText(info.getSZStars());

            rightViewHold.colView4.setText(info.getJAStars());
        }

        // The text color is set to white first and overridden only for disabled buttons, so a
        // recycled button does not keep the disabled color once the fund can be bought.
        rightViewHold.colView6.setTextColor(Color.WHITE);

        // isBuy maps the item's buy status to whether the button is enabled. A disabled button
        // gets the disabled text color and background.
        boolean isApplyable = Functions.isBuy(info.getmBuyStatus());
        rightViewHold.colView6.setText("购 买");
        rightViewHold.colView6.setEnabled(isApplyable);
        if (isApplyable) {
            rightViewHold.colView6.setBackgroundResource(R.drawable.rowbtn_apply);
        } else {
            rightViewHold.colView6.setTextColor(mContext.getResources().getColor(
                    R.color.fund_list_buy_disable));
            rightViewHold.colView6.setBackgroundResource(R.drawable.curve_reg_bg);
        }
        rightViewHold.colView6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FundStarsActivity) mContext).setGoBack();
                // Only the fund code is placed in the Fund handed to the purchase screen.
                // setGoBack is called on the activity before launching.
                Fund fund = new Fund();
                fund.setmFundCode(info.getFundCode());

                TradeLauncher.startActivity((FundStarsActivity) mContext,
                        FundPurchaseActivity.class, fund);
            }
        });
        return convertView;
    }

	/**
	 * Returns what FundApp's removal reported. The list is saved only when something was removed,
	 * to syncstock.txt under mPassFlag and to blog.txt otherwise.
	 */
	protected boolean removeFund(String code) {
		boolean isRemoved = false;
		isRemoved = FundApp.getFundAppInstance().removeSelfStockListByCode(code);

		String mFileName = "blog.txt";
		if (isRemoved) {
			if (FundApp.mPassFlag) {
				mFileName = "syncstock.txt";
			}
			new Thread(new WriteToText(mFileName)).start();
			return true;
		}
		return false;
	}

	/**
	 * Builds the stored entry as {code, prefix + name}, where the prefix is the FUND_TYPE_
	 * constant for the matching type name. An unmatched type falls through to the open-fund
	 * prefix, and code 511880 is first given the open type name. The list is then saved
	 * unconditionally, with the file chosen by mPassFlag.
	 */
	protected void addFund(String code, String name, String type){

        if(code.equals("511880")){
            type=FundApp.FUND_TYPENAME_OPEN;
        }
        String[] temp = new String[2];
		temp[0] = code;
		if (type.equals(FundApp.FUND_TYPENAME_CURRENCY)) {
            temp[1] = (FundApp.FUND_TYPE_CURRENCY) + name;
        } else if (type.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
            temp[1] = (FundApp.FUND_TYPE_FINANCIALSERVICE) + name;
        } else if (type.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
            temp[1] = (FundApp.FUND_TYPE_CLOSEENDFUND) + name;
        } else {
            temp[1] = (FundApp.FUND_TYPE_OPEN) + name;
        }

		FundApp.getFundAppInstance().addToSelfStockList(temp);
		String mFileName = "blog.txt";
		if (FundApp.mPassFlag) {
			mFileName = "syncstock.txt";
		}
		new Thread(new WriteToText(mFileName)).start();
	}


	/**
	 * Runnable body for the background save. It writes the list as serialized at run time to the
	 * chosen file; exceptions from the save are caught with no further handling.
	 */
	class WriteToText extends Thread {
		private String mFileName;

		public WriteToText(String fileName) {
			mFileName = fileName;
		}

		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				try {
					throw e1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} finally {
				try {
					TextFileOperation.save(mFileName, getNeedWriteContent());
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Serializes every entry of FundApp's self list as code, comma, stored name and semicolon.
	 * Entries {a,b} and {c,d} give "a,b;c,d;", and an empty list gives "".
	 */
	private String getNeedWriteContent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
		}
		return sb.toString();
	}

    /**
     * Views cached on a left-half row so that rebinding skips findViewById.
     */
    private class LeftViewHold {
        TextView codeView;
        TextView nameView;
        ImageView Add;
    }

    /**
     * Views cached on a right-half row. Which column fields are filled depends on fundType.
     */
    private class RightViewHold {
        TextView colView1;
        TextView colView2;
        TextView colView3;
        TextView colView4;
        TextView colView5;
        Button colView6;
        Button colView7;
        /**
         * Fund type the row was inflated for. It is compared with the current type to decide
         * whether a recycled view can be reused.
         */
        String fundType;
    }
}
