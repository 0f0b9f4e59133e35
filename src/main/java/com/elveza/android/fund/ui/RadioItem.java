/*
 * A selectable row with a radio button, a bank logo, a bank name and a card-number text. A static
 * list that every constructor adds to makes all live items act as one radio group: clicking an
 * item checks it and unchecks every other registered item. Items stay registered until destroy or
 * destroyAll is called, so screens must call these when discarding items. The constructors that
 * take attributes ignore them.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.util.BankList;

import java.util.ArrayList;

public class RadioItem extends LinearLayout implements View.OnClickListener {
    /**
     * Shared by every instance in the process and holds strong references to the views until
     * destroy or destroyAll removes them.
     */
    private static ArrayList<RadioItem> mRadioItems = new ArrayList<RadioItem>();
    private TextView mTextView_bank,mTextView_code;
    private ImageView mImageView;
    private RadioButton mRadioButton;
    private BankInfo mBankInfo;
    private RelativeLayout mLayout;
    public RadioItem(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public RadioItem(Context context, AttributeSet attrs) {
        this(context);
    }
    
    public RadioItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.radio_button_item, this);
        mRadioButton = (RadioButton) findViewById(R.id.radiobutton);
        mImageView = (ImageView) findViewById(R.id.imageview);
		mTextView_code = (TextView) findViewById(R.id.textview_code);
		mTextView_bank = (TextView) findViewById(R.id.textview_bank);
		mLayout=(RelativeLayout)findViewById(R.id.linearlayout);
        setOnClickListener(this);
        // Registration happens in this constructor, and every other constructor delegates here, so
        // each item joins the shared group.
        mRadioItems.add(this);
    }
    
    public RadioItem(Context context, CharSequence text, int bankID) {
        this(context);
        setBankName(text);
        setImageResource(bankID);
    }

    /**
     * When HQB is false, the row shows the logo, the short bank name and the card's last four
     * digits in its own text. When it is true, the logo is hidden and the name line becomes HTML
     * with the last four digits and the available balance in red. The card number must be at least
     * four characters long, or substring throws.
     */
    public RadioItem(Context context, BankInfo bankInfo, boolean HQB) {
		this(context);
		mBankInfo=bankInfo;
		String bankCardNo=bankInfo.getBankCardNo();
	       if(!HQB){
	    	   	mImageView.setVisibility(View.VISIBLE);
	    	   	setImageResource(BankList.getBankLogoiconID(bankInfo.getBankCode()));
	        	setBankName(bankInfo.getShortBankName());
				mTextView_code.setText("尾号 ("+bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length())+")");
		    }else{
		    mImageView.setVisibility(View.GONE);
		    		setBankName(Html.fromHtml(bankInfo.getShortBankName()+
							" | "+
							bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length())+"［可用余额:"+
							"<font color='#DC0000'>"+bankInfo.getBankAvaVol()+"</font>"+"元］"));
		    		// Only the HQB layout clears the row background to transparent.
		    		mLayout.setBackgroundColor(Color.TRANSPARENT);
		    }
	}

	public BankInfo getBankInfo(){
    	return mBankInfo;
    }
    
    public void setBankName(CharSequence text) {
    	mTextView_bank.setText(text);
    }
    
    public void setImageResource(int resId){
    	mImageView.setImageResource(resId);
    }

    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    public boolean isChecked() {
        return mRadioButton.isChecked();
    }
    
    /**
     * Removing an item from the group means later clicks on other items no longer uncheck it.
     */
    public void destroy() {
        mRadioItems.remove(this);
    }
    
    public static void destroyAll() {
       mRadioItems.clear();
    }
    
    /**
     * The click can land anywhere on the row. It checks this item first, then unchecks every other
     * item in the shared list, including items from other screens that are still registered.
     */
    @Override
    public void onClick(View v) {
        setChecked(true);
        for (RadioItem key : mRadioItems) {
            if (!key.equals(this)) {
                key.setChecked(false);
            }
        }
    }
}
