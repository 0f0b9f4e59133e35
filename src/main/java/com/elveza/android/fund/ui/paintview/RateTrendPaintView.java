/*
 * Draws three rate series as coloured lines over one shared percentage scale. paintFrame sets
 * realHeight and marginLeft and lays out a grid with a left inset only. paintScale finds max1 and
 * min1 across every stored value, and paintTrend plots series 0, 1 and 2 and labels the scale and
 * the end dates. paintMoveLine marks the inherited index with a vertical line and a date badge.
 * Rows of rateFloatData are dates and columns are series, and paintScale must run before
 * paintTrend on the current data.
 */
package com.elveza.android.fund.ui.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.paintview.base.BasePaintView;

import java.text.DecimalFormat;

public class RateTrendPaintView extends BasePaintView{
	/**
	 * Indexed by date, then series; paintTrend reads columns 0 to 2, so each row needs at least
	 * three values, and rateDateData must cover every row.
	 */
	public float[][] rateFloatData = null;
	public String[] rateDateData = null;
	private float max1,min1;
	
	public RateTrendPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		marginLeft = mPaint.measureText("0.00元");
	}

	public void paintFrame(Canvas mCanvas) {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.bg_grey));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		marginLeft = mPaint.measureText("0.00元");
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float offHeight = (float) Math.ceil(fm.descent - fm.top);
		realHeight = viewHeight - offHeight;

		// 背景画布
		mCanvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);

		// 边框
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		mPaint.setStyle(Paint.Style.STROKE);
		// The border runs to the right edge with no right inset, plus an extra line at x =
		// viewWidth.
		mCanvas.drawRect(marginLeft, 0, viewWidth - 1, realHeight - 1, mPaint);
		mCanvas.drawLine(viewWidth, 0, viewWidth, realHeight, mPaint);

		/** 横向虚线 **/
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);
		float[] hLineF = { realHeight / 4, 2 * realHeight / 4, 3 * realHeight / 4 };

		for (int i = 0, len = hLineF.length; i < len; i++)
		{
			mCanvas.drawLine(marginLeft, hLineF[i],viewWidth, hLineF[i], mPaint);
		}

		/** 竖向虚线 **/
		float[] vLineS = { marginLeft + 1 * (viewWidth - marginLeft) / 7, marginLeft + 2 * (viewWidth - marginLeft)/ 7, marginLeft + 3 * (viewWidth - marginLeft) / 7, marginLeft + 4 * (viewWidth - marginLeft)/7, marginLeft + 5 * (viewWidth - marginLeft) / 7, marginLeft + 6 * (viewWidth - marginLeft) /7 };
		// Six dashed lines split the width right of the inset into seven columns.
		for (int i = 0, len = vLineS.length; i < len; i++) {
			mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
		}
	}

	public void paintScale(Canvas mCanvas) {
		if (null == rateFloatData )
			return;
		// Seeded so the first value replaces both; every value in every row counts, including
		// columns paintTrend does not plot.
		max1 = Integer.MIN_VALUE;
		min1 = Integer.MAX_VALUE;
		for (int i = 0, len = rateFloatData.length; i < len; i++) {
			for (int j = 0, rlen= rateFloatData[i].length; j < rlen; j++) {
				if (rateFloatData[i][j] > max1)
					max1 = rateFloatData[i][j];
				if (rateFloatData[i][j] < min1)
					min1 = rateFloatData[i][j];
			}
		}
	}

	public void paintTrend(Canvas mCanvas) {
		if (null == rateFloatData )
			return;
		
		// A flat set is padded by 0.1 each way, so all values of 2.5 give a scale from 2.4 to 2.6.
		if (min1 == max1) {
			max1 = (float) (max1 + 0.1);
			min1 = (float) (min1 - 0.1);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.3f);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		float textSize = mPaint.measureText("0.00元");
		//绘制
		for (int j = 0; j < 3 ; j++)
		{
			// Each series restarts from one pixel right of the inset.
			float px = textSize + 1;
			if (j == 0)
			{
				mPaint.setColor(getResources().getColor(R.color.paint_rate_blue));
			}
			else if(j ==1)
			{
				mPaint.setColor(getResources().getColor(R.color.paint_rate_red));
			}
			else if(j ==2)
			{
				mPaint.setColor(getResources().getColor(R.color.paint_rate_yellow));
			}	
			// 起点Y坐标
			float py = realHeight-getY1(rateFloatData[0][j]- min1, max1-min1);
			for (int i = 0; i < rateFloatData.length; i++)
			{
				// 当前点的X坐标
				float xTmp = textSize + ((viewWidth - textSize) * i / rateFloatData.length );
				if (i == rateFloatData.length - 1)
					xTmp = viewWidth - 1 ;
				// 当前点的Y坐标
				float y1 = realHeight - getY1(rateFloatData[i][j] - min1, max1 - min1);	
				// 用之前存的点画一条到当前点的线
				if (i >= 0 )
				{
					mCanvas.drawLine(px, py, xTmp, y1, mPaint);
					py = y1;
				}
				else
				{
					y1 = py;
					mCanvas.drawLine(px, py, xTmp, y1, mPaint);

				}
				// 记下当前点作为画下一条线段的起点	
				px = xTmp;					
			}
		}

		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		// Two-decimal labels with a percent sign, ordered from max1 at the top to min1 at the
		// bottom.
		String[] prices = new String[] { formatRatePrice(max1)+ "%",formatRatePrice(max1 - (max1 - min1) /4)+"%",formatRatePrice(max1 - 2 * ( max1 - min1) / 4)+"%",formatRatePrice(max1 - 3 * (max1 - min1) / 4)+"%",formatRatePrice(min1)+"%"};
		
		int height_ = 0;
		for (int i = 0, len = prices.length; i < len; i++) {
			if (i == len - 1) {
				// Each label is right-aligned against textSize by its own measured width.
				mCanvas.drawText(prices[i], textSize -mPaint.measureText(prices[i]), height_, mPaint);
			} else if (i==0){
				mCanvas.drawText(prices[i], textSize -mPaint.measureText(prices[i]), (int)mPaint.measureText("元")+height_, mPaint);
			}
			else {
				mCanvas.drawText(prices[i], textSize -mPaint.measureText(prices[i]), (int)mPaint.measureText("元")/2+height_, mPaint);
			}
			height_ += realHeight / 4;
		}
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		// 显示日期
		Paint.FontMetrics fm =mPaint.getFontMetrics();
		float textHeight =(float) Math.ceil(fm.descent - fm.top);
		// The first date starts at the left edge, and the last ends at the right edge using a
		// five-character template width.
		mCanvas.drawText(rateDateData[0], 0, viewHeight - textHeight /4, mPaint);
		mCanvas.drawText(rateDateData[rateDateData.length - 1],  viewWidth - mPaint.measureText("09-29"), viewHeight -textHeight /4, mPaint);
	}
	
	public void paintMoveLine(Canvas mCanvas) {
		if (null == rateFloatData  )
			return;
		
		// Uses the same spacing as paintTrend, shifted one pixel. An index past the end is clamped
		// and pinned to the right edge below, and a negative index draws nothing.
		float xx = 1 + marginLeft + ( viewWidth - marginLeft) * index / rateFloatData.length;
		if ( index > rateFloatData.length -1)
			index=rateFloatData.length -1;
		if (index < 0)
			return;
		if (index == rateFloatData.length - 1)
			xx = viewWidth -1 ;
		
		// 画竖线
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		Paint.FontMetrics fm = mPaint.getFontMetrics();		
		float ziHeight =(float) Math.ceil(fm.descent - fm.top);
		if(xx>marginLeft)
		mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
	
		Paint mPaint_ = new Paint();
		
		mPaint_.setColor(getResources().getColor(R.color.paint_coordinate_text));

		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
		float realxx = xx ; 
		// Keeps the date badge, one inset wide and centred on x, from running past the right edge;
		// its corner radius of half its height gives rounded ends.
		if ( xx > viewWidth - marginLeft/2.0f){
			realxx = viewWidth - marginLeft/2.0f;
		}else 
			realxx = xx ;
		// 显示日期
		mCanvas.drawRoundRect(new RectF(realxx-marginLeft/2.0f, viewHeight-ziHeight, marginLeft/2.0f + realxx, viewHeight), ziHeight/2, ziHeight/2, mPaint);
		
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		float dateSize = mPaint.measureText("12-12");
		mCanvas.drawText(rateDateData[index], realxx-dateSize/2.0f, viewHeight-ziHeight/4,mPaint);
		
		mPaint_.setAntiAlias(true);
		mPaint.setAntiAlias(false);
		
	}
	
	// 保留两位小数，返回字符串
	public String formatRatePrice(double price) {
		// Output always has two decimals and at least one integer digit: 0.5 gives "0.50", 3.14159
		// gives "3.14".
		DecimalFormat decfmt = new DecimalFormat("##0.00");
		String strBC = decfmt.format(price);
		return strBC;

	}

	/**
	 * Keeps the text after the first hyphen of each entry, or the whole entry if it has none; the
	 * array must not be null.
	 */
	public void insertRateDateData(String[] arrayStr) {
		if (rateDateData != null)
			rateDateData = null;

		rateDateData = new String[arrayStr.length];
		for (int i = 0, len = arrayStr.length; i < len; i++) {
			rateDateData[i] = arrayStr[i].substring(arrayStr[i].indexOf("-") + 1);
		}
	}
}
