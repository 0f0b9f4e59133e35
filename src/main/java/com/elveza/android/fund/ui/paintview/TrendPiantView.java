/*
 * Draws a fund value trend chart into the base view's offscreen canvas, in the order the base
 * class calls the steps. paintFrame fills the background, measures the left label margin and draws
 * a dashed grid. paintScale finds the data's range. paintTrend plots the line over a fading fill
 * and writes six price labels and the end dates. paintMoveLine marks the point at index with
 * crosshair lines and rounded label boxes. realHeight from paintFrame and min1/max1 from
 * paintScale feed the later steps, and dateData is indexed alongside floatData.
 */
package com.elveza.android.fund.ui.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.paintview.base.BasePaintView;

import java.text.DecimalFormat;

public class TrendPiantView extends BasePaintView{
	public String[] dateData;
	public float[] floatData;
	
	/**
	 * Data range found by paintScale; paintTrend widens it when both are equal, and paintMoveLine
	 * reuses the widened values.
	 */
	private float min1;
	private float max1;
	
	
	public TrendPiantView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void paintFrame(Canvas mCanvas) {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.bg_grey));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		// The plot starts at marginLeft, the width of a sample label, leaving the strip to its
		// left for price text.
		marginLeft = mPaint.measureText("0.00元"); // Y轴坐标文字的宽度
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float offHeight = (float) Math.ceil(fm.descent - fm.top);//向上取整
		// realHeight is the plot height; the text line height subtracted below it leaves a row for
		// the dates.
		realHeight = viewHeight - offHeight;
		//填充画布
		mCanvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
		
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		// marginleft.top,marginright,bottom
		mCanvas.drawRect(marginLeft, 0,
				viewWidth - 1, realHeight - 1, mPaint);
		// 最右边的线条-------------------------
		mCanvas.drawLine(viewWidth, 0,
				viewWidth, realHeight, mPaint);
		

		// 画内部的横竖虚线-------------------------
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		// Dashes of 5 px on and 5 px off; the effect stays on mPaint for the remaining grid lines.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);
		
		// 画其它4条-------------------------
		float[] hLineF = {  // 横线y坐标
				(realHeight) / 5,
				(realHeight) * 2 / 5, (realHeight) * 3 / 5,
				(realHeight) * 4 / 5
		};
		// Four lines split the plot into five equal bands, matching the five label steps in
		// paintTrend.
		for (int i = 0, len = hLineF.length; i < len; i++) {
			// 画截断上的虚线
			mCanvas.drawLine(marginLeft, hLineF[i], viewWidth, hLineF[i],
					mPaint);
		}
		
		//画竖线
		float[] vLineS = { // 竖线龙柱x坐标
				1 * (viewWidth - marginLeft) / (7) + marginLeft,
				2 * (viewWidth - marginLeft) / (7) + marginLeft,
				3 * (viewWidth - marginLeft) / (7) + marginLeft,
				4* (viewWidth - marginLeft) / (7) + marginLeft,
				5 * (viewWidth - marginLeft) / (7) + marginLeft,
				6 * (viewWidth - marginLeft) / (7) + marginLeft };
		
		// Six lines split the width right of marginLeft into seven equal columns.
		for (int i = 0, len = vLineS.length; i < len; i++) {
			// 画截断上的虚线
			mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
		}
		
		
	}

	@Override
	public void paintScale(Canvas mCanvas) {
		if(floatData != null){
			// Sentinels that any real value replaces; an empty array leaves them as they are, and
			// a null array keeps the previous range.
			max1 = Integer.MIN_VALUE;
			min1 = Integer.MAX_VALUE;
			
			for (float data : floatData) {
				if (data > max1){
					max1 = data;
				}
				if (data < min1) {
					min1 = data;
				}
			}
		}
	}

	@Override
	public void paintTrend(Canvas mCanvas) {
		if (floatData == null || floatData.length == 0) {
			return;
		} else {
			// A flat series gives a zero range, which getY1 would divide by; widening by 0.1 each
			// way centres the line, e.g. all values 1.5 give range 1.4 to 1.6 and y = realHeight -
			// realHeight * 0.1 / 0.2 = realHeight / 2.
			if (min1 == max1) {
				max1 = (float) (max1 + 0.1);
				min1 = (float) (min1 - 0.1);
			}

			// 画分时线-------------------------
			float px, py;  //分时线的首值
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);

			Path path = new Path();
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
			// textSize holds a width, not a font size: the same sample label measure as
			// marginLeft, so the line starts at the frame edge.
			float textSize = mPaint.measureText("0.00元");
			px = textSize + 1;
			//最高值在上面：        realHeight - 分时线 / 最大差值
			py = realHeight - getY1(floatData[0] - min1, max1 - min1); 
			
			// Kept to close the fill polygon back at the left edge at the first point's height.
			float firstpy = py;
			
			for (int i = 0; i < floatData.length; i++) {
				// Points are spaced evenly from textSize, e.g. 10 points, width 600, textSize 60
				// give x = 60 + i * 54; the last is pinned to viewWidth - 1 so the line reaches
				// the right edge.
				float xTmp = textSize + i * (viewWidth - textSize) / floatData.length;
				if(i == floatData.length - 1){
					xTmp = viewWidth - 1;
				}
					
				float y1 = realHeight - getY1(floatData[i] - min1, max1 - min1);
				mPaint.setColor(getResources().getColor(
						R.color.paint_coordinate_text));
				if (i < 0) {
					mCanvas.drawLine(px, py, xTmp, y1, mPaint);
				} else {
					if(i == 0){
						// The path records each segment's start point, so it trails the drawn line
						// by one point; the end point is added after the loop.
						path.moveTo(px, py);
					}else{
						path.lineTo(px, py);
					}
					mCanvas.drawLine(px, py, xTmp, y1, mPaint);
					py = y1;
				}
				px = xTmp;
			}
			// Closes the polygon down the right edge, along the bottom and up to the first point,
			// so the area under the line is filled.
			path.lineTo(viewWidth,py);
			path.lineTo(viewWidth,realHeight);
			path.lineTo(textSize,realHeight);
			path.lineTo(textSize,firstpy);
			path.close();
			
			
			int[] Colors = new int[255];
			for (int i = 0, len = Colors.length; i < len; i++) {
				
				// Alpha falls from 255 to 1 in the same blue; over 0 to realHeight this makes the
				// fill fade downward.
				Colors[i] = Color.argb(255 - i, 61, 138, 220);
			}
			
			Shader mShader;
			mShader = new LinearGradient(0, 0, 0, realHeight, Colors, null, Shader.TileMode.REPEAT);
			mPaint.setShader(mShader);
			mCanvas.drawPath(path, mPaint);
			mPaint.setShader(null);
			
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(1.3f);
			mPaint.setColor(Color.BLACK);
			// Smaller label text when the formatted extremes are long, so they fit the left strip.
			if(formatPrice(max1).length() <= 5 && formatPrice(min1).length() <=6){
				mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
			}else{
				mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallestest));
			}
			
			
			// Labels step from max at the top to min at the bottom, e.g. max 1.5 and min 1.0 give
			// 1.500, 1.400, 1.300, 1.200, 1.100, 1.000.
			String[] prices = new String[6];
			prices[0] = formatPrice(max1);
			prices[1] = formatPrice((max1- (max1 - min1) / 5));
			prices[2] = formatPrice((max1-  (max1 - min1) * 2 / 5));
			prices[3] = formatPrice((max1 - (max1 - min1) * 3 / 5));
			prices[4] = formatPrice((max1 - (max1 - min1) * 4 / 5));
			prices[5] = formatPrice(min1);
			
			// The baseline moves down by realHeight / 5 per label; height_ is an int, so each sum
			// is truncated.
			int height_ = 0;
			for (int i = 0, len = prices.length; i < len; i++) {
				if (i == len - 1) {
					// Each label is right-aligned to textSize; the bottom one sits on the bottom
					// line, the top one is pushed down by the width of the unit character to stay
					// inside, and the middle ones by half of it.
					mCanvas.drawText(prices[i]+"元", textSize - mPaint.measureText(prices[i]+"元"), height_, mPaint);
				}else if(i == 0){
					mCanvas.drawText(prices[i]+"元", textSize - mPaint.measureText(prices[i]+"元"), height_ + (int)(mPaint.measureText("元")), mPaint);
				}else{
					mCanvas.drawText(prices[i]+"元", textSize - mPaint.measureText(prices[i]+"元"),  height_ + (int)(mPaint.measureText("元")/2), mPaint);
				}
				height_ += realHeight  / 5;
			}
			
			// 画首尾日期
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float textHeight = (float) Math.ceil(fm.descent - fm.top);
			mCanvas.drawText(dateData[0], 0, viewHeight
					- textHeight / 4, mPaint);
			// The last date is right-aligned using the width of a sample date string.
			mCanvas.drawText(dateData[dateData.length-1], viewWidth - mPaint.measureText("09-29"), viewHeight
					- textHeight / 4, mPaint);
				
			
		}
	}

	@Override
	public void paintMoveLine(Canvas mCanvas) {
		
		if(floatData == null || floatData.length == 0){
			return;
		}
		
		// Same x spacing as the trend line, measured from marginLeft.
		float xx = marginLeft + (1 + (viewWidth - marginLeft) * index / floatData.length);
		// The index is clamped at the top; the base class starts it at -1, and a negative index
		// draws no move line.
		if (index > floatData.length - 1) // 手势滑动超过两边界限
			index = floatData.length - 1;
		if (index < 0) {
			return;
		}
			
		// The last index snaps to the right edge, matching the trend line's last point.
		if(index == floatData.length - 1){
				xx = viewWidth - 1;
		}
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// One text line's height, used as the height of both label boxes.
		float ziHeight = (float) Math.ceil(fm.descent - fm.top);
		// 画虚线 = 竖线
		if (xx > marginLeft) {
			mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
		}
		// 横轴虚线
		Paint mPaint_ = new Paint();
		mPaint_.setColor(getResources().getColor(R.color.paint_frame_line));
		// Same value-to-pixel mapping as the trend line, so the horizontal line crosses the
		// plotted point.
		float py = realHeight - getY1(floatData[index] - min1, max1 - min1);

		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		if (xx > marginLeft) {
			mCanvas.drawLine(marginLeft + 1, py, viewWidth, py, mPaint_);
		}

		mPaint.setColor(getResources().getColor(
				R.color.paint_coordinate_bg));
		mPaint.setStrokeWidth(1.3f);
		
		float rectWidth ;
		// The price box is at least marginLeft wide and grows to fit the four-decimal value.
		if(marginLeft > mPaint.measureText(fromatPriceForKind(floatData[index]))){
			rectWidth = marginLeft;
		}else{
			rectWidth = mPaint.measureText(fromatPriceForKind(floatData[index]));
		}
		
		float reakPy ;
		// Clamped so a point near the top does not push the price box above the view.
		if(py < ziHeight/2){
			reakPy = ziHeight/2;
		}else{
			reakPy = py;
		}
		//最小高度问题
		mCanvas.drawRoundRect(new RectF(0, reakPy - ziHeight / 2,
				rectWidth, reakPy + ziHeight/2),
				ziHeight / 2, ziHeight / 2, mPaint);
		
		// 日期框不超出右边界
		float realxx ;
		// The date box is marginLeft wide and centred on xx, clamped so its right edge stays
		// inside the view.
		if(xx > viewWidth - marginLeft/2){
			realxx = viewWidth - marginLeft/2;
		}else{
			realxx = xx;
		}
		mCanvas.drawRoundRect(new RectF(realxx - marginLeft / 2, viewHeight
				- ziHeight, realxx + marginLeft / 2, viewHeight),
				ziHeight / 2, ziHeight / 2, mPaint);
		
		//关于价格变动
		if(formatPrice(max1).length() <= 5 && formatPrice(min1).length() <=5){
			// Same length test as the axis labels, with a five-character limit for both.
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		}else{
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		}
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		mCanvas.drawText( fromatPriceForKind(floatData[index]), 1, reakPy + ziHeight / 3,
				mPaint);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		// The date is centred on the box using the width of a sample date.
		float dateSize = mPaint.measureText("12-12");
		mCanvas.drawText(dateData[index], realxx - dateSize / 2,
				viewHeight - ziHeight / 4, mPaint);

		mPaint_.setAntiAlias(true);
		mPaint.setAntiAlias(false);

	}
	

	 //格式化数字（为了显示）
		public String formatPrice(float price)
		{
			// Three decimals with at least one integer digit, e.g. 1.23456 becomes "1.235", five
			// characters.
			DecimalFormat decfmt = new DecimalFormat("##0.000");//保留3位小数
			
			return decfmt.format(price);
			
		}
		
		
		 //格式化数字（默认保存4位） 
		private String fromatPriceForKind(float price)
		{
		  
			// Four decimals for the crosshair price, e.g. 1.23456 becomes "1.2346".
			DecimalFormat decfmt = new  DecimalFormat("##0.0000"); 
			
			return decfmt.format(price); //format 返回的是字符串 
		}
}
