/*
 * Builds one row of a single-choice list of fixed-fund payout targets: a bank card, or, when the
 * HQB flag is set, an alternate account with its own icon and label. Every item that is
 * constructed joins one static list shared by all instances. A click checks the clicked item,
 * unchecks every other item in that list, and reports the clicked item's list index and bank name
 * to its listener. Because the list outlives any one screen, callers remove old rows with destroy
 * or destroyAll so that indexes and unchecking cover only current rows.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.fundtrade.FixedFundBankInfo;
import com.elveza.android.fund.util.BankList;

import java.util.ArrayList;

public class FixedRadioItem extends LinearLayout implements View.OnClickListener
{
	private RelativeLayout mLayout;

	private RadioButton mRadioButton;

	private ImageView mImageView;

	private TextView mTextView_name;

	private TextView mTextView_code;

	private FixedFundBankInfo mBankInfo;

	/**
	 * Holds every live item in creation order. The index sent to the listener is a position in
	 * this list, so stale items that are never removed shift it.
	 */
	private static ArrayList<FixedRadioItem> mRadioItems = new ArrayList<FixedRadioItem>();

	private RadioItemListener lsn;

	/**
	 * Both attribute constructors ignore their attributes and only inflate the layout through the
	 * plain constructor.
	 */
	public FixedRadioItem( Context context, AttributeSet attrs, int defStyle )
	{
		this(context);

	}

	public FixedRadioItem( Context context, AttributeSet attrs )
	{
		this(context);
	}
	
	public FixedRadioItem( Context context )
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fixed_radio_button_item, this);

		mRadioButton = (RadioButton)findViewById(R.id.radiobutton);
		mImageView = (ImageView)findViewById(R.id.imageview);
		mTextView_code = (TextView)findViewById(R.id.textview_code);
		mTextView_name = (TextView)findViewById(R.id.textview_name);
		mLayout = (RelativeLayout)findViewById(R.id.linearlayout);
		setOnClickListener(this);
		// Every constructor chains here, so every item is registered, whichever constructor is
		// used.
		mRadioItems.add(this);
	}

	public FixedRadioItem( Context context, FixedFundBankInfo bankInfo, boolean HQB, boolean checked )
	{
		this(context);
		mBankInfo = bankInfo;
		String bankCardNo = bankInfo.getBankCardNo();

		// This can only turn the button on; passing false leaves the button in its inflated
		// default state.
		if (checked){
			mRadioButton.setChecked(checked);
		}
		if (!HQB)
		{
			mImageView.setVisibility(View.VISIBLE);
			setImageResource(BankList.getBankLogoiconID(bankInfo.getBankCode()));
			mTextView_name.setText("回银行卡");
			// Shows the bank name and the last four characters of the card number, e.g.
			// "6222001234567890" gives "name|7890". The card number must be at least four
			// characters long or substring throws.
			mTextView_code.setText(bankInfo.getBankName()+"|"+bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length()));
		}
		else
		{
			mImageView.setVisibility(View.VISIBLE);
			setImageResource(R.drawable.huoqibao_icon);
			mTextView_name.setText("回活期宝");
			// In this branch the code field shows the bank code itself, coloured red.
			mTextView_code.setText(bankInfo.getBankCode());
			mTextView_code.setTextColor(getResources().getColor(R.color.red_fund));
		}
	}

	public FixedFundBankInfo getBankInfo()
	{
		return mBankInfo;
	}

	public void setImageResource( int resid )
	{
		mImageView.setImageResource(resid);
	}

	public void setChecked( boolean checked )
	{

		mRadioButton.setChecked(checked);
		

	}

	public boolean isChecked()
	{
		return mRadioButton.isChecked();
	}
	public void destroy(){
		mRadioItems.remove(this);
	}
	public static void destroyAll(){
		mRadioItems.clear();
	}

	@Override
	public void onClick( View v )
	{
		setChecked(true);
		// Default View equality is identity, so exactly this instance is kept checked and every
		// other registered item is unchecked, even items from other groups that were never
		// destroyed.
		for (int i = 0; i < mRadioItems.size(); i++)
		{
			FixedRadioItem item = mRadioItems.get(i);
			if (!item.equals(this))
			{
				item.setChecked(false);
			}
			else
			{
				// The index is the position in the shared list, e.g. the third registered item
				// reports 2.
				lsn.setRadioItem(i,item.getBankInfo().getBankName());
			}
		}

	}

	public void setRadionItemListener(RadioItemListener lsn){
		this.lsn = lsn;
	}
	
	public static interface RadioItemListener{
		void setRadioItem(int index, String name);
	}
}
