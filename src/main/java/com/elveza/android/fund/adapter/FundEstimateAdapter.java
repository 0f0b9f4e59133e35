/*
 * Draws each row of a two-part table of fund estimates. The left part shows the fund name, the
 * code and a star that toggles the fund in the application-wide saved list. The right part shows
 * the estimated value, its date, the estimated change rate and a purchase button. Toggling the
 * star goes through addFund or removeFund, which change FundApp's list and then start a background
 * thread that saves the whole list, serialised by getNeedWriteContent. The context must be a
 * FundEstimateActivity, because the click handlers cast it to that type.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundEstimateActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundEstimate;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

public class FundEstimateAdapter extends TableView.TableAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public FundEstimateAdapter(Context iContext, List topRowList, List normalList) {
        super(topRowList, normalList);
        mContext = iContext;
        mInflater = LayoutInflater.from(iContext);
    }

    @Override
    public View getLeftView(List list, int position, View convertView, ViewGroup parent) {
        // Views are recycled, so a new one is inflated only when none is passed in, and every
        // field below is set on every call so that a reused row does not keep the previous row's
        // state.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_list_leftpart_type_self, parent, false);
        // Rows alternate backgrounds: even positions (0, 2, …) get the first drawable and odd
        // positions get the second.
        int res = (position % 2 == 0) ? R.drawable.row_first_left : R.drawable.row_second_left;
        convertView.setBackgroundResource(res);

        final FundEstimate info = (FundEstimate) getItem(list, position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_fund_name);
        TextView codeView = (TextView) convertView.findViewById(R.id.tv_fund_code);
        ImageView Add = (ImageView) convertView.findViewById(R.id.btn_add);

        final String code = info.getFundCode();
        final String name = info.getFundName();
        final String type = info.getType();

        // Index 0 of the result fills the name view and index 1 fills the code view.
        String[] content = Formattion.getTitleContent(name, code);

        nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        nameView.setText(content[0]);
        codeView.setText(content[1]);

        Functions.textIndent(mContext, nameView, codeView, name);

        // The star is read from the bean's isAdded flag, and the click handler below flips that
        // flag, so a recycled view shows the right state for whichever bean it is bound to.
        if (info.isAdded) {
            Add.setImageResource(R.drawable.star);
        } else {
            Add.setImageResource(R.drawable.gray_star);
        }

        Add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // addFund returns nothing, so the star and flag are set to added without a result
                // check; the server is sent type 1 for an add and 2 for a remove.
                if (!info.isAdded) {
                    Add.setImageResource(R.drawable.star);

                    addFund(code, name, type);
                    if (FundApp.mPassFlag) {
                        ((FundEstimateActivity) mContext).sendFundToServer(code, 1);
                    }

                    info.isAdded = true;
                } else {
                    // The star is cleared only if the saved list reports that the code was
                    // removed, but the server call with type 2 happens either way while mPassFlag
                    // is set.
                    if (removeFund(code)) {
                        Add.setImageResource(R.drawable.gray_star);
                        info.isAdded = false;
                    }

                    if (FundApp.mPassFlag) {
                        ((FundEstimateActivity) mContext).sendFundToServer(code, 2);
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public View getRightView(List list, int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(
                    R.layout.item_list_rightpart_type_fundestimate, parent,
                    false);

        int res = (position % 2 == 0) ? R.drawable.row_first_right : R.drawable.row_second_right;
        convertView.setBackgroundResource(res);

        final FundEstimate info = (FundEstimate) getItem(list, position);
        TextView colView = (TextView) convertView.findViewById(R.id.col1);
        // The value is cut to at most 8 characters, e.g. "1.23456789" becomes "1.234567".
        String s = info.getEstimateValue();
        if (s.length() > 8) {
            s = s.substring(0, 8);
        }
        // On screens with FundApp.WIDTH below 720, values with more integer digits get a smaller
        // font: "12.345" (dot at index 2) gets 14, and "123.45" (dot at index 3) gets 13.
        if (FundApp.WIDTH < 720 && s.indexOf(".") > 1) {
            colView.setTextSize(14f);
            if (s.indexOf(".") > 2) {
                colView.setTextSize(13f);
            }
        }
        colView.setText(s);

        TextView colView1 = (TextView) convertView.findViewById(R.id.date);
        colView1.setTextColor(mContext.getResources().getColor(R.color.textsort));
        colView1.setText(info.getShowDateFormat());

        TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
        colView2.setText(FundApp.getPercentFormat(info.getEstimateAddRate()));
        // The colour follows the sign of the rate: red for positive, green for negative, black for
        // zero; a rate that fails to parse stays 0 and so shows black.
        double value = 0;
        try {
            value = Double.parseDouble(info.getEstimateAddRate());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (value > 0) {
            colView2.setTextColor(mContext.getResources().getColor(R.color.datecolor_red));
        } else if (value < 0) {
            colView2.setTextColor(mContext.getResources().getColor(R.color.datecolor_green));
        } else {
            colView2.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        Button colView11 = (Button) convertView.findViewById(R.id.col3);
        colView11.setTextColor(Color.WHITE);
        // Functions.isBuy turns the buy status into the enabled state; a disabled button gets a
        // muted text colour and a different background.
        boolean isApplyable = Functions.isBuy(info.getBuyStatus());

        colView11.setText("购 买");
        colView11.setEnabled(isApplyable);
        if (isApplyable) {
            colView11.setBackgroundResource(R.drawable.rowbtn_apply);
        } else {
            colView11.setTextColor(mContext.getResources().getColor(R.color.fund_list_buy_disable));
            colView11.setBackgroundResource(R.drawable.curve_reg_bg);
        }

        colView11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FundEstimateActivity) mContext).setGoBack();
                // The purchase screen receives a Fund that carries only the code, and setGoBack is
                // called on the activity before it is launched.
                Fund fund = new Fund();
                fund.setmFundCode(info.getFundCode());
                TradeLauncher.startActivity((FundEstimateActivity) mContext, FundPurchaseActivity.class, fund);
            }
        });

        return convertView;
    }

    /**
     * Returns whether the code was actually removed from the saved list; the file is rewritten
     * only in that case.
     */
    protected boolean removeFund(String code) {
        boolean isRemovedSuccess = false;

        isRemovedSuccess = FundApp.getFundAppInstance().removeSelfStockListByCode(code);

        if (isRemovedSuccess) {
            String fileName;
            // While mPassFlag is set the list goes to syncstock.txt, otherwise to blog.txt;
            // addFund chooses the file the same way.
            if (FundApp.mPassFlag) {
                fileName = "syncstock.txt";
            } else {
                fileName = "blog.txt";
            }
            new Thread(new WriteToText(fileName)).start();
        }

        return isRemovedSuccess;
    }

    /**
     * Appends the entry {code, type prefix + name} to the saved list and then rewrites the file. A
     * type that matches none of the named types gets the open-fund prefix, and one hard-coded code
     * is forced to the open type before matching.
     */
    protected void addFund(String code, String name, String type) {
        if (code.equals("511880")) {
            type = FundApp.FUND_TYPENAME_OPEN;
        }
        String[] temp = new String[2];
        temp[0] = code;

        if (type.equals(FundApp.FUND_TYPENAME_CURRENCY)) {
            temp[1] = FundApp.FUND_TYPE_CURRENCY + name;
        } else if (type.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
            temp[1] = FundApp.FUND_TYPE_FINANCIALSERVICE + name;
        } else if (type.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
            temp[1] = FundApp.FUND_TYPE_CLOSEENDFUND + name;
        } else {
            temp[1] = FundApp.FUND_TYPE_OPEN + name;
        }

        FundApp.getFundAppInstance().addToSelfStockList(temp);

        String fileName;
        if (FundApp.mPassFlag) {
            fileName = "syncstock.txt";
        } else {
            fileName = "blog.txt";
        }

        new Thread(new WriteToText(fileName)).start();
    }

    /**
     * Saves the whole list as it stands when the thread runs, not just the latest change; any
     * exception from the save is ignored.
     */
    class WriteToText extends Thread {
        private String mFileName;

        public WriteToText(String fileName) {
            this.mFileName = fileName;
        }

        @Override
        public void run() {
            try {
                sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                TextFileOperation.save(mFileName, getNeedWriteContent());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each entry becomes "code,label;", so two entries give "001,A;002,B;" and an empty list gives
     * an empty string.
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
