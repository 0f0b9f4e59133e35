/*
 * Supplies the two halves of each row in a fund return table for TableView. The left half shows
 * name, code and a star toggle; the right half shows unit value and date, four return figures and
 * a buy button. The star toggle adds or removes the fund in FundApp's application-wide self list,
 * saves that list to a text file on a new thread, and reports the change through
 * FundRankingActivity when FundApp.mPassFlag is set. The buy button opens the purchase screen via
 * TradeLauncher with the fund's code, name, type and added flag. The Context must be a
 * FundRankingActivity because the click handlers cast it.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundRankingActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundThrow;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

public class FundThrowAdapter extends TableView.TableAdapter {

    private final static String TAG = "FundThrowAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The context is kept for resource lookups and for the FundRankingActivity casts in the click
     * handlers.
     */
    public FundThrowAdapter(Context iContext, List topRowList,
                            List normalList) {
        super(topRowList, normalList);
        mContext = iContext;
        mInflater = LayoutInflater.from(iContext);
    }

    @Override
    public View getLeftView(List list, int position, View convertView, ViewGroup parent) {

        // No view holder is used here. Recycled rows are reused as they are, and their child views
        // are looked up again on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_leftpart_type_self, parent, false);
        }

        // Row backgrounds alternate by parity: even positions use row_first_left and odd positions
        // use row_second_left. This is reapplied on each bind for recycled views.
        int res = 0;
        if (position % 2 == 0) {
            res = R.drawable.row_first_left;
        } else {
            res = R.drawable.row_second_left;
        }
        convertView.setBackgroundResource(res);

        final FundThrow info = (FundThrow) getItem(list, position);

        TextView nameView = (TextView) convertView.findViewById(R.id.tv_fund_name);
        TextView codeView = (TextView) convertView.findViewById(R.id.tv_fund_code);
        final ImageView Add = (ImageView) convertView.findViewById(R.id.btn_add);

        final String code = info.getFundCode();
        final String name = info.getFundName();
        final String type = info.getType();

        // Slot 0 holds the name text and slot 1 holds the code text.
        String[] content = Formattion.getTitleContent(name, code);


        nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        nameView.setText(content[0]);
        codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        codeView.setText(content[1]);
        Functions.textIndent(mContext, nameView, codeView, name);

        // The star is reset from isAdded on every bind so that a recycled row shows this fund's
        // state.
        if (info.isAdded) {
            Add.setImageResource(R.drawable.star);
        } else {
            Add.setImageResource(R.drawable.gray_star);
        }

        // Adding always flips the icon and isAdded, and sends op 1 under mPassFlag. Removal
        // changes the icon and flag only if FundApp reports success, while op 2 is sent whenever
        // mPassFlag is set.
        Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!info.isAdded) {
                    Add.setImageResource(R.drawable.star);
                    addFund(code, name, type);
                    if (FundApp.mPassFlag) {
                        ((FundRankingActivity) mContext).sendFundToServer(code, 1);
                    }
                    info.isAdded = true;
                } else {
                    boolean isRemoved = removeFund(code);
                    if (isRemoved) {
                        Add.setImageResource(R.drawable.gray_star);
                        info.isAdded = false;
                    }
                    if (FundApp.mPassFlag) {
                        ((FundRankingActivity) mContext).sendFundToServer(code, 2);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public View getRightView(List list, int position, View convertView,
                             ViewGroup parent) {

        // Every row uses one layout, so any recycled right-half view can be rebound directly.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_rightpart_type_fundthrow, parent,
                    false);
        }

        int res = 0;
        if (position % 2 == 0) {
            res = R.drawable.row_first_right;
        } else {
            res = R.drawable.row_second_right;
        }
        convertView.setBackgroundResource(res);

        final FundThrow info = (FundThrow) getItem(list, position);

        // The unit value in black and its date in the sort color lead the right half.
        TextView colView = (TextView) convertView.findViewById(R.id.col1);
        colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
        colView.setText(info.getPerWorth());

        colView = (TextView) convertView.findViewById(R.id.date);
        colView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        colView.setText(info.getWorthDateFormat());

        // Each return column is formatted as a percentage by FundApp and colored by info.getColor
        // applied to the raw value.
        colView = (TextView) convertView.findViewById(R.id.col2);
        colView.setText(FundApp.getPercentFormat(info.getOneYearThrow()));
        colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getOneYearThrow())));
        // On screens narrower than 720 with at least three characters before the decimal point,
        // the text shrinks to size 13. "123.45%" has its dot at index 3 and shrinks; "12.34%" has
        // it at index 2 and does not.
        if(FundApp.WIDTH<720&&colView.getText().toString().indexOf(".")>2){
            colView.setTextSize(13);
        }
        // A raw value of "-", after trimming, replaces the formatted text with a padded dash and
        // centers it, while figures are right-aligned. Gravity is set in both branches so that a
        // recycled view is realigned.
        if (info.getOneYearThrow().trim().equals("-")) {
            colView.setText("   -");
            colView.setGravity(Gravity.CENTER);
        } else {
            colView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        // Two-year return, handled with the same format, color, shrink and dash steps as col2.
        colView = (TextView) convertView.findViewById(R.id.col3);
        colView.setText(FundApp.getPercentFormat(info.getTwoYearThrow()));
        colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getTwoYearThrow())));
        if(FundApp.WIDTH<720&&colView.getText().toString().indexOf(".")>2){
            colView.setTextSize(13);
        }
        if (info.getTwoYearThrow().trim().equals("-")) {
            colView.setText("   -");
            colView.setGravity(Gravity.CENTER);

        } else {
            colView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // Three-year return, with the same steps.
        colView = (TextView) convertView.findViewById(R.id.col4);
        colView.setText(FundApp.getPercentFormat(info.getThreeYearThrow()));
        colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getThreeYearThrow())));
        if(FundApp.WIDTH<720&&colView.getText().toString().indexOf(".")>2){
            colView.setTextSize(13);
        }
        if (info.getThreeYearThrow().trim().equals("-")) {
            colView.setText("   -");
            colView.setGravity(Gravity.CENTER);
        } else {
            colView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }


        // Five-year return, with the same steps.
        colView = (TextView) convertView.findViewById(R.id.col5);
        colView.setText(FundApp.getPercentFormat(info.getFiveYearThrow()));
        colView.setTextColor(mContext.getResources().getColor(info.getColor(info.getFiveYearThrow())));
        if(FundApp.WIDTH<720&&colView.getText().toString().indexOf(".")>2){
            colView.setTextSize(13);
        }
        if (info.getFiveYearThrow().trim().equals("-")) {
            colView.setText("   -");
            colView.setGravity(Gravity.CENTER);
        } else {
            colView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // The button starts white and takes the disabled color and background only when isBuy
        // rejects the buy status. This keeps recycled buttons consistent.
        TextView colView6 = (TextView) convertView.findViewById(R.id.col6);
        colView6.setTextColor(Color.WHITE);
        final boolean isApplyable = Functions.isBuy(info.getBuyStatus());
        colView6.setText("购 买");
        colView6.setEnabled(isApplyable);
        if (isApplyable) {
            colView6.setBackgroundResource(R.drawable.rowbtn_apply);
        } else {
            colView6.setTextColor(mContext.getResources().getColor(
                    R.color.fund_list_buy_disable));
            colView6.setBackgroundResource(R.drawable.curve_reg_bg);
        }

        colView6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FundRankingActivity) mContext).setGoBack();
                // Unlike the rating table, the Fund here carries name, type and the added flag
                // along with the code.
                Fund fund = new Fund();
                fund.setmFundCode(info.getFundCode());
                fund.setmFundName(info.getFundName());
                fund.setmFundType(info.getType());
                fund.setmIsAdd(info.isAdded);

                TradeLauncher.startActivity((FundRankingActivity) mContext,
                        FundPurchaseActivity.class, fund);
            }
        });

        return convertView;
    }

    /**
     * Returns FundApp's removal result. The list is saved only on success, to syncstock.txt when
     * mPassFlag is set and to blog.txt otherwise.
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
     * Stores {code, prefix + name}, where the prefix is the FUND_TYPE_ constant matching the type
     * name and unmatched types get the open prefix. Code 511880 is first given the open type name.
     * The list is then saved to the file that mPassFlag selects.
     */
    protected void addFund(String code, String name, String type) {

        if (code.equals("511880")) {
            type = FundApp.FUND_TYPENAME_OPEN;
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
     * Runs on the new thread and saves the list as serialized at that moment. Exceptions from the
     * save are caught and not reported.
     */
    class WriteToText extends Thread {
        private String mFileName;

        public WriteToText(String fileName) {
            mFileName = fileName;
        }

        @Override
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
     * Joins each self-list entry as "code,name;". Two entries {a,b} and {c,d} give "a,b;c,d;", and
     * an empty list gives "".
     */
    private String getNeedWriteContent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
            sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
            sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
        }
        return sb.toString();
    }
}
