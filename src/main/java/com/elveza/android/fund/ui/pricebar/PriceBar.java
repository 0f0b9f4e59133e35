/*
 * Custom LinearLayout that inflates ui_pricebar and fills a fund price row: three hint/data text
 * pairs, a buy and a redeem button, an up/down state image, and rows of fee-rate and state tips.
 * Data arrives through setHandler as a Message whose Bundle holds "dataarray", "chargearray",
 * flags and strings. The handler sets the buttons and tips, then passes the same array to one of
 * the two setCurrentPrice overloads, chosen by "iscurrency". Both overloads read arr at indices 0,
 * 2 and 4 for the three data fields, and the sign of arr[2] picks red, green rgb(23,157,1) or a
 * neutral color. init, called by both constructors, fills every view array, so it must run before
 * the handler or any setter.
 */
package com.elveza.android.fund.ui.pricebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceBar extends LinearLayout
{
	private Context mContext;
	private TextView mHintText[] = new TextView[3];
	private TextView mDataText[] = new TextView[3];
	private Button mButton[] = new Button[2];
	private ImageView imageViewState;
	private TextView[] chargeRateTips = new TextView[3];
	private TextView[] stateTips = new TextView[2];

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this view, and handleMessage touches the views on that thread.
	 */
	public Handler setHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// arr must have at least four elements when non-empty: arr[3] holds the redeem status
			// and the last element is passed to Functions.isBuy.
			Bundle bundle = msg.getData();
			boolean isApplyable = false;// 默认不可买入
			String[] arr = bundle.getStringArray("dataarray");
			String[] chargearr = bundle.getStringArray("chargearray");

			if (arr != null && arr.length > 0)
			{
				isApplyable = Functions.isBuy(arr[arr.length - 1]);
				// The buy button is reset to enabled with white text first, so a disabled state
				// left by an earlier message does not stick when the new data allows buying.
				mButton[0].setEnabled(true);
				mButton[0].setText("购 买");
				mButton[0].setTextColor(Color.WHITE);
				mButton[0].setVisibility(View.VISIBLE);
				if (!isApplyable)
				{
					mButton[0].setEnabled(false);
					mButton[0].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.fund_list_buy_disable));
					mButton[0].setBackgroundResource(com.elveza.android.fund.R.drawable.fund_buy_disable);

				}
				else
				{
					mButton[0].setBackgroundResource(com.elveza.android.fund.R.drawable.fund_buy);
				}
				// 赎回状态
				boolean isBuyoffable = "开放赎回".equals(arr[3]);

				mButton[1].setEnabled(true);
				mButton[1].setText(isBuyoffable ? "可赎回" : arr[3]);// 不是开放赎回时，直接显示该状态
				// The redeem button is hidden on every data message, even though its text and
				// enabled state are still updated.
				mButton[1].setVisibility(View.GONE);
				if (!isBuyoffable)
				{
					mButton[1].setEnabled(false);
				}

				// 有费率信息时显示费率和状态提示，否则隐藏
				if (chargearr != null && chargearr.length > 0 && chargearr[5] != null)
				{
					// setFlags replaces all paint flags and so clears anti-aliasing, which the
					// next line turns back on; the strike-through marks the rate shown in the
					// middle tip.
					chargeRateTips[1].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					chargeRateTips[1].getPaint().setAntiAlias(true);
					for (int i = 0; i < chargeRateTips.length; i++)
					{
						chargeRateTips[i].setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < stateTips.length; i++)
					{
						stateTips[i].setVisibility(View.VISIBLE);
					}
					// The trailing space keeps the two state tips from running together.
					String string1= chargearr[3]+" ";
					stateTips[0].setText(string1);
					stateTips[1].setText(chargearr[4]);
					// Three cases fill the tips. A blank last element of arr shows only
					// chargearr[5]. A non-zero rate in chargearr[1] shows chargearr[0] struck
					// through, followed by chargearr[1]. A rate of "0.00%" or blank shows
					// chargearr[2]. If chargearr[1] is the text "null", no branch matches and the
					// tips keep their earlier text.
					if (arr[arr.length - 1].trim().equals(""))
					{
						chargeRateTips[0].setText(chargearr[5]);

					}
					else if (!chargearr[1].trim().equals("null") && !chargearr[1].trim().equals("") && !chargearr[1].trim().equals("0.00%"))
					{
						chargeRateTips[0].setText("费率：");
						chargeRateTips[1].setText(chargearr[0]);
						chargeRateTips[2].setText(chargearr[1]);
						// With no struck-through rate in chargearr[0], the remaining rate is drawn
						// in black.
						if (chargearr[0].equals(""))
						{
							chargeRateTips[2].setTextColor(Color.BLACK);
						}

					}
					else if (chargearr[1].trim().equals("0.00%") || chargearr[1].trim().equals(""))
					{
						chargeRateTips[0].setText("费率：");
						chargeRateTips[2].setText(chargearr[2].trim());
					}

				}
				else
				{
					// Tips are hidden here; a later message with fees makes them visible again.
					for (int i = 0; i < chargeRateTips.length; i++)
					{
						chargeRateTips[i].setVisibility(View.GONE);
					}
					for (int i = 0; i < stateTips.length; i++)
					{
						stateTips[i].setVisibility(View.GONE);
					}
				}

			}
			else
			{
				// With no data, the buy button is shown but disabled and the tips get "--"; their
				// visibility is left as it was.
				mButton[0].setEnabled(true);
				mButton[0].setText("购 买");
				mButton[0].setTextColor(Color.WHITE);
				mButton[0].setVisibility(View.VISIBLE);
				mButton[0].setEnabled(false);
				mButton[0].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.fund_list_buy_disable));
				mButton[0].setBackgroundResource(com.elveza.android.fund.R.drawable.fund_buy_disable);
				stateTips[0].setText("--");
				stateTips[1].setText("--");
				chargeRateTips[0].setText("--");

			}
			// Currency funds use the two-argument overload with isnetworth false. arr may be null
			// here, and both overloads handle that.
			boolean iscurrency = bundle.getBoolean("iscurrency");
			if (iscurrency)
				setCurrentPrice(arr, false);
			else
				setCurrentPrice(arr, bundle.getBoolean("isnetworth"), bundle.getString("zrdwjz"), bundle.getString("dwjz"),bundle.getString("gsz"));

		}
	};

	public PriceBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PriceBar(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		Resources resource = getResources();
		setMeasuredDimension(LayoutParams.FILL_PARENT, (int) resource.getDimension(com.elveza.android.fund.R.dimen.pricebar_height));
		setGravity(Gravity.CENTER);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		// Inflating with this as root attaches the layout's children to this view, which the
		// findViewById calls below depend on.
		li.inflate(com.elveza.android.fund.R.layout.ui_pricebar, this);

		// Each id's position in these arrays sets the index of the matching view, so reordering an
		// array moves which field a data index lands in.
		int HintIds[] = { com.elveza.android.fund.R.id.tv_hint1, com.elveza.android.fund.R.id.tv_hint3, com.elveza.android.fund.R.id.tv_hint5 };
		int DataIds[] = { com.elveza.android.fund.R.id.tv_data1, com.elveza.android.fund.R.id.tv_data3, com.elveza.android.fund.R.id.tv_data5 };
		int BtnIds[] = { com.elveza.android.fund.R.id.ui_pricebar_btn_buy, com.elveza.android.fund.R.id.ui_pricebar_btn_redeem };
		int statetips[] = { com.elveza.android.fund.R.id.state_tips_1, com.elveza.android.fund.R.id.state_tips_2 };
		int ratetips[] = { com.elveza.android.fund.R.id.charge_rate_tips_1, com.elveza.android.fund.R.id.charge_rate_tips_2, com.elveza.android.fund.R.id.charge_rate_tips_3 };

		// 获取所有控件
		for (int i = 0, len = HintIds.length; i < len; i++)
		{
			mHintText[i] = (TextView) findViewById(HintIds[i]);
		}

		for (int i = 0, len = DataIds.length; i < len; i++)
		{
			mDataText[i] = (TextView) findViewById(DataIds[i]);
		}

		for (int i = 0, len = BtnIds.length; i < len; i++)
		{
			mButton[i] = (Button) findViewById(BtnIds[i]);
		}
		imageViewState = (ImageView) findViewById(com.elveza.android.fund.R.id.ui_pricebar_upstate);

		for (int i = 0, len = chargeRateTips.length; i < len; i++)
		{
			chargeRateTips[i] = (TextView) findViewById(ratetips[i]);
		}

		for (int i = 0, len = stateTips.length; i < len; i++)
		{
			stateTips[i] = (TextView) findViewById(statetips[i]);
		}
	}

	/**
	 * iText needs at least three elements; element i goes to hint i.
	 */
	public void setHintText(String iText[])
	{// 设置Hint的方法

		for (int i = 0, len = mHintText.length; i < len; i++)
		{
			mHintText[i].setText(iText[i]);
		}
	}

	/**
	 * Fills data field i from arr[i*2]. Any exception from parsing, substring or BigDecimal is
	 * caught and printed, and the fields not yet reached keep their previous text.
	 */
	public void setCurrentPrice(String[] arr, boolean isnetworth, String zrdwjz, String dwjz,String gsz)
	{// 标准状态
		if (arr == null)
		{
			mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
			mDataText[1].setText("---");
		}
		else
		{
			try
			{
				// The state image changes only for a non-zero value; zero keeps whatever image was
				// there before.
				if (arr[2] != null && !arr[2].equals(""))
				{
					if (Float.parseFloat(arr[2]) > 0)
					{
						imageViewState.setBackgroundResource(com.elveza.android.fund.R.drawable.fund_rate_up_state);
					}
					else if (Float.parseFloat(arr[2]) < (float) 0.0)
					{
						imageViewState.setBackgroundResource(com.elveza.android.fund.R.drawable.fund_rate_down_state);
					}
				}
				else
				{
					mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
					mDataText[1].setText("---");
				}

				for (int i = 0, len = mDataText.length; i < len; i++)
				{
					if (i == 1)
					{
						if (arr[i * 2] != null && !arr[i * 2].equals(""))
						{
							if (isnetworth)
							{// 净值的状态
								// Only the exact text "0.00" counts as zero here. Another zero
								// form such as "0.0" parses to zero, matches neither branch below,
								// and leaves the text unchanged.
								if (arr[2].equals("0.00"))
								{
									mDataText[i].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
									mDataText[i].setText("0.00%");
								}
								else if (Float.parseFloat(arr[2]) > 0)
								{
									// Shows arr[0] minus zrdwjz at four decimals, then arr[2] at
									// two decimals in grey brackets. For example, arr[0]="1.2345",
									// zrdwjz="1.2000" and arr[2]="2.871" give "0.0345(2.87%)". A
									// null zrdwjz makes BigDecimal throw, which the outer catch
									// handles.
									mDataText[i].setText(Html.fromHtml("<font color=red>" + subResult(String.valueOf(new BigDecimal(arr[0]).subtract(new BigDecimal(zrdwjz)))) + "</font><font color=#747474>(</font>"
											+ "<font color=red>" + subResultRate(arr[i * 2]) + "%</font><font color=#747474>)</font>"));
								}
								else if (Float.parseFloat(arr[2]) < 0)
								{
									mDataText[i].setText(Html.fromHtml("<font color=#179d01>" + subResult(String.valueOf(new BigDecimal(arr[0]).subtract(new BigDecimal(zrdwjz)))) + "</font><font color=#747474>(</font>"
											+ "<font color=#179d01>" + subResultRate(arr[i * 2]) + "%</font><font color=#747474>)</font>"));
								}
							}
							else
							{// 非净值状态
								if (arr[2].equals("0.00"))
								{
									mDataText[i].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
									mDataText[i].setText("0.00%");
								}
								else if (Float.parseFloat(arr[2]) > 0)
								{
									mDataText[i].setText(Html.fromHtml("<font color=red>" + arr[i * 2] + "%</font>"));
								}
								else if (Float.parseFloat(arr[2]) < 0)
								{
									mDataText[i].setText(Html.fromHtml("<font color=#179d01>" + arr[i * 2] + "%</font>"));
								}
							}
						}
						else
						{
							mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
							mDataText[1].setText("---");
						}
					}
					else if (i == 0)
					{
						if (arr[i * 2] != null && !arr[i * 2].equals(""))
						{
							if (!isnetworth)
							{
								if (arr[2] == null || arr[2].equals(""))
								{
									// arr[0] must contain "(": the part before it takes the sign
									// color and the rest is grey. With no "(", indexOf returns -1,
									// substring throws, and the outer catch ends the update.
									mDataText[i].setText(Html.fromHtml("<font color=black>" + arr[i * 2].substring(0, arr[i * 2].indexOf("(")) + "</font><font color=#747474>"
											+ arr[i * 2].substring(arr[i * 2].indexOf("(")) + "</font>"));
								}
								else if (arr[2].equals("0.00"))
								{
									mDataText[i].setText(Html.fromHtml("<font color=black>" + arr[i * 2].substring(0, arr[i * 2].indexOf("(")) + "</font><font color=#747474>"
											+ arr[i * 2].substring(arr[i * 2].indexOf("(")) + "</font>"));
								}
								else if (Float.parseFloat(arr[2]) > 0)
								{
									mDataText[i].setText(Html.fromHtml("<font color=red>" + arr[i * 2].substring(0, arr[i * 2].indexOf("(")) + "</font><font color=#747474>"
											+ arr[i * 2].substring(arr[i * 2].indexOf("(")) + "</font>"));
								}
								else if (Float.parseFloat(arr[2]) < 0)
								{
									mDataText[i].setText(Html.fromHtml("<font color=#179d01>" + arr[i * 2].substring(0, arr[i * 2].indexOf("(")) + "</font><font color=#747474>"
											+ arr[i * 2].substring(arr[i * 2].indexOf("(")) + "</font>"));
								}
							}
							else
							{
								if (arr[2] == null || arr[2].equals(""))
								{
									// In net-worth mode the whole of arr[0] is shown, and only its
									// text color follows the sign of arr[2].
									mDataText[0].setTextColor(Color.BLACK);
								}
								else if (Float.parseFloat(arr[2]) > 0)
								{
									mDataText[0].setTextColor(Color.RED);
								}
								else if (Float.parseFloat(arr[2]) < 0)
								{
									mDataText[0].setTextColor(Color.rgb(23, 157, 1));
								}
								else
								{
									mDataText[0].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
								}
								mDataText[i].setText(arr[i * 2]);
							}
						}
						else
						{
							// An empty arr[0] is shown as "0.00" rather than a dash.
							mDataText[i].setText("0.00");
						}
					}
					else
					{
						if (isnetworth)
						{
							mDataText[i].setText(Html.fromHtml("<font color=black>" + arr[i * 2] + "</font>"));
						}
						else
						{
							mDataText[i].setTextColor(Color.BLACK);
							mDataText[i].setText(arr[i * 2]);
						}
					}
				}

			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * True once the first data field holds non-blank text; any exception, such as views not found,
	 * yields false.
	 */
	public boolean isLoadedData()
	{
		try
		{
			return !mDataText[0].getText().toString().trim().equals("");
		}
		catch (Exception e)
		{
			return false;
		}
		
	}

	/**
	 * Currency variant. Colors are set inside the try and text in the loop after it, so an
	 * exception thrown in the loop, for example a missing "(" in arr[4], reaches the caller.
	 */
	public void setCurrentPrice(String[] arr, boolean isnetworth)
	{// 标准状态
		if (arr == null)
		{
			mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
			mDataText[1].setText("---");
		}
		else
		{
			try
			{
				if (arr[2] != null && !arr[2].equals(""))
				{
					// Zero is matched as exactly "0.0000", "0.000" or "0.00", so the zero colors
					// apply before any parsing.
					if (arr[2].equals("0.0000") || arr[2].equals("0.000") || arr[2].equals("0.00"))
					{// 涨跌幅为0，默认为黑色
						mDataText[0].setTextColor(Color.BLACK);
						mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
					}
					else if (Float.parseFloat(arr[2]) > 0)
					{
						imageViewState.setBackgroundResource(com.elveza.android.fund.R.drawable.fund_rate_up_state);
						mDataText[0].setTextColor(Color.RED);
						mDataText[1].setTextColor(Color.RED);
					}
					else if (Float.parseFloat(arr[2]) < (float) 0.0)
					{
						imageViewState.setBackgroundResource(com.elveza.android.fund.R.drawable.fund_rate_down_state);
						mDataText[0].setTextColor(Color.rgb(23, 157, 1));
						mDataText[1].setTextColor(Color.rgb(23, 157, 1));
					}
				}
				else
				{
					mDataText[0].setTextColor(Color.BLACK);
					mDataText[1].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
				}

			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

			for (int i = 0, len = mDataText.length; i < len; i++)
			{
				if (i == 1)
				{
					if (arr[i * 2] != null && !arr[i * 2].equals(""))
					{
						// A zero value is always shown as "0.0000%", whatever zero form arr[2]
						// used.
						if (arr[2].equals("0.0000") || arr[2].equals("0.000") || arr[2].equals("0.00"))
						{// 涨跌幅为0，默认显示0.0000%
							mDataText[i].setTextColor(mContext.getResources().getColor(com.elveza.android.fund.R.color.textdatecolor));
							mDataText[i].setText("0.0000%");
						}
						else
						{
							mDataText[i].setText(arr[i * 2] + "%");
						}
					}
					else
					{
						mDataText[i].setText("----");
					}
				}
				else if (i == 0)
				{
					if (arr[i * 2] != null && !arr[i * 2].equals(""))
					{
						mDataText[i].setText(arr[i * 2]);
					}
					else
					{
						mDataText[i].setText("----");
					}
				}
				else
				{
					if (isnetworth)
					{
						// Shows all of arr[4] in grey, split at "("; the empty black font tag adds
						// no visible text.
						mDataText[i].setText(Html.fromHtml("<font color=#747474>" + arr[i * 2].substring(0, arr[i * 2].indexOf("(")) + "<font color=black></font>" + arr[i * 2].substring(arr[i * 2].indexOf("(")) + "</font>"));
					}
					else
					{
						mDataText[i].setTextColor(Color.BLACK);
						mDataText[i].setText(arr[i * 2]);
					}
				}
			}
		}
	}

	/**
	 * Returns the same buy button as getBuyBtn.
	 */
	public Button getAddBtn()
	{
		return mButton[0];
	}

	public Button getRedeemBtn()
	{
		return mButton[1];
	}

	public Button getBuyBtn()
	{
		return mButton[0];
	}

	/**
	 * The net worth view is the third data field, which is filled from arr[4].
	 */
	public TextView getNetWorthTextView()
	{
		return mDataText[2];
	}

	/**
	 * Parses through float, so only about seven significant digits survive, then formats to four
	 * decimals with at least one integer digit, e.g. "0.0345" becomes "0.0345".
	 */
	private String subResult(String result)
	{
		DecimalFormat decfmt = new DecimalFormat("##0.0000");
		return decfmt.format(Float.parseFloat(result));
	}

	/**
	 * Same float parse, formatted to two decimals, e.g. "2.871" becomes "2.87".
	 */
	private String subResultRate(String result)
	{
		DecimalFormat decfmt = new DecimalFormat("##0.00");
		return decfmt.format(Float.parseFloat(result));
	}
}
