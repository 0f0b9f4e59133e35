/*
 * Draws each row of a two-part fund gains ranking table. The left part shows the name, the code
 * and a star that toggles the fund in FundApp's saved list. The right part shows the net worth,
 * its date, six gain columns and a purchase button. Which periods fill columns 5–7 depends on
 * whether the vertical_line view inside the activity's rlGainsRanking is GONE, and that is checked
 * each time a row is bound. addFund and removeFund change the saved list and then save all of it
 * on a background thread to syncstock.txt or blog.txt, depending on FundApp.mPassFlag.
 */
package com.elveza.android.fund.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundRankingActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundGainsRanking;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.List;

public class FundGainsRankingAdapter extends TableView.TableAdapter {

    /**
     * Typed as FundRankingActivity so that sendFundToServer, setGoBack and rlGainsRanking can be
     * reached without a cast.
     */
    private FundRankingActivity mContext;
    private LayoutInflater mInflater;

    public FundGainsRankingAdapter(FundRankingActivity iContext, List topRowList, List normalList) {
        super(topRowList, normalList);
        mContext = iContext;
        mInflater = LayoutInflater.from(iContext);
    }

    @Override
    public View getLeftView(List list, int position, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled one is passed in; everything below is reset on
        // each call so the old row's content does not carry over.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_list_leftpart_type_self, parent, false);
        // Even positions get the first background drawable and odd positions get the second.
        int res = (position % 2 == 0) ? R.drawable.row_first_left : R.drawable.row_second_left;
        convertView.setBackgroundResource(res);

        final FundGainsRanking info = (FundGainsRanking) getItem(list, position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_fund_name);
        TextView codeView = (TextView) convertView.findViewById(R.id.tv_fund_code);
        ImageView Add = (ImageView) convertView.findViewById(R.id.btn_add);

        final String code = info.getFundCode();
        final String name = info.getFundName();
        final String type = info.getType();

        String[] content = Formattion.getTitleContent(name, code);

        nameView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        codeView.setTextColor(mContext.getResources().getColor(R.color.textsort));
        nameView.setText(content[0]);
        codeView.setText(content[1]);

        Functions.textIndent(mContext, nameView, codeView, name);

        // The star state comes from the bean's isAdded flag, which the click handler below keeps
        // in step with the saved list.
        if (info.isAdded) {
            Add.setImageResource(R.drawable.star);
        } else {
            Add.setImageResource(R.drawable.gray_star);
        }

        Add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On add, the star and flag change at once because addFund gives no result; the
                // server is sent type 1 for an add and 2 for a remove.
                if (!info.isAdded) {
                    Add.setImageResource(R.drawable.star);

                    addFund(code, name, type);
                    if (FundApp.mPassFlag) {
                        mContext.sendFundToServer(code, 1);
                    }

                    info.isAdded = true;
                } else {
                    // On remove, the star clears only when the list reports a removal, while the
                    // server call with type 2 is made whenever mPassFlag is set.
                    if (removeFund(code)) {
                        Add.setImageResource(R.drawable.gray_star);
                        info.isAdded = false;
                    }

                    if (FundApp.mPassFlag) {
                        mContext.sendFundToServer(code, 2);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Sets text, gravity and colour, not just colour. A null or blank value, or "0.00" after
     * trimming, shows a centred "   -" in black. Any other value shows FundApp's percent format
     * right-aligned: red above zero, green below zero, and black at zero or when parsing fails.
     * For example, "0.0" does not equal "0.00", so it is shown formatted and in black.
     */
    private void setTextColor(TextView colView, String gains) {
        if (gains == null || gains.trim().equals("") || gains.trim().equals("0.00")) {
            colView.setText("   -");
            colView.setGravity(Gravity.CENTER);
            colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            colView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            colView.setText(FundApp.getPercentFormat(gains));
            double value = 0;
            try {
                value = Double.parseDouble(gains);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (value > 0) {
                colView.setTextColor(mContext.getResources().getColor(R.color.datecolor_red));
            } else if (value < 0) {
                colView.setTextColor(mContext.getResources().getColor(R.color.datecolor_green));
            } else {
                colView.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
        }
    }

    @Override
    public View getRightView(List list, int position, View convertView, ViewGroup parent) {
        // Looked up on every call, so a change to the line's visibility shows up as each row is
        // bound again.
        View verticalLine = mContext.rlGainsRanking.findViewById(R.id.vertical_line);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_list_rightpart_type_gainsranking,
                    parent, false);

        int res = (position % 2 == 0) ? R.drawable.row_first_right : R.drawable.row_second_right;
        convertView.setBackgroundResource(res);

        final FundGainsRanking info = (FundGainsRanking) getItem(list, position);

        TextView colView = (TextView) convertView.findViewById(R.id.col1);
        colView.setText(info.getNetWorth());
        // On screens with FundApp.WIDTH below 720, a net worth with three or more integer digits,
        // such as "123.45" (dot at index 3), drops to size 15.
        if (FundApp.WIDTH < 720 && info.getNetWorth().indexOf(".") > 2) {
            colView.setTextSize(15f);
        }

        TextView colView1 = (TextView) convertView.findViewById(R.id.date);
        colView1.setTextColor(mContext.getResources().getColor(R.color.textsort));
        colView1.setText(info.getNetWorthDateFormat());

        TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
        setTextColor(colView2, info.getWeekGains());

        TextView colView3 = (TextView) convertView.findViewById(R.id.col3);
        setTextColor(colView3, info.getMonthGains());

        TextView colView4 = (TextView) convertView.findViewById(R.id.col4);
        setTextColor(colView4, info.get3MonthGains());

        TextView colView5 = (TextView) convertView.findViewById(R.id.col5);
        // When the line is GONE, columns 5–7 show this year, 1 year and 2 years; otherwise they
        // show 1, 2 and 3 years.
        if (View.GONE == verticalLine.getVisibility()) {
            setTextColor(colView5, info.getThisYearGains());
        } else {
            setTextColor(colView5, info.get1YearGains());
        }

        // The same variable is reused for col6 and then col7.
        colView5 = (TextView) convertView.findViewById(R.id.col6);
        if (View.GONE == verticalLine.getVisibility()) {
            setTextColor(colView5, info.get1YearGains());
        } else {
            setTextColor(colView5, info.get2YearGains());
        }

        colView5 = (TextView) convertView.findViewById(R.id.col7);
        if (View.GONE == verticalLine.getVisibility()) {
            setTextColor(colView5, info.get2YearGains());
        } else {
            setTextColor(colView5, info.get3YearGains());
        }

        Button colView11 = (Button) convertView.findViewById(R.id.col8);
        colView11.setTextColor(Color.WHITE);
        // Functions.isBuy turns the buy status into the enabled state; a disabled button also gets
        // muted text and a different background.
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
                // setGoBack is called on the activity before launching the purchase screen with a
                // Fund that carries only the code.
                mContext.setGoBack();
                Fund fund = new Fund();
                fund.setmFundCode(info.getFundCode());
                TradeLauncher.startActivity(mContext, FundPurchaseActivity.class, fund);
            }
        });

        return convertView;
    }

    /**
     * Returns whether the code left the saved list; the file is rewritten only in that case.
     */
    protected boolean removeFund(String code) {
        boolean isRemovedSuccess = false;

        isRemovedSuccess = FundApp.getFundAppInstance().removeSelfStockListByCode(code);

        if (isRemovedSuccess) {
            String fileName;
            // While mPassFlag is set the list is saved to syncstock.txt, otherwise to blog.txt;
            // addFund follows the same rule.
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
     * Stores {code, type prefix + name} and then rewrites the file. A type that matches none of
     * the named types falls back to the open-fund prefix, and one hard-coded code is forced to
     * that type first.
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
     * Saves the full list as it stands when the thread runs; any exception from the save is
     * ignored.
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
     * Each entry is written as "code,label;", e.g. "001,A;002,B;", and an empty list gives an
     * empty string.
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
     * The text must contain "\n". The part before the first newline is made bold at fontSize01
     * dip, and the part after it is set to fontSize02 dip. For "ab\n12", characters 0–2 get the
     * first style and 3–5 the second. Without a newline the index is -1 and setSpan rejects the
     * range.
     */
    public SpannableStringBuilder setTextSize(String text, int fontSize01, int fontSize02) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        int index01 = text.indexOf("\n");
        CharacterStyle str_style = new StyleSpan(Typeface.BOLD);
        CharacterStyle str_Size01 = new AbsoluteSizeSpan(fontSize01, true);
        CharacterStyle str_Size02 = new AbsoluteSizeSpan(fontSize02, true);
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start takes that span's style, and
        // text inserted at its end does not.
        spannable.setSpan(str_Size01, 0, index01, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(str_style, 0, index01, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(str_Size02, index01 + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;

    }
}
