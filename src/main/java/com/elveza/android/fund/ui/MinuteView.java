/*
 * Draws fund intraday charts into an offscreen ARGB bitmap, which onDraw copies to the screen. The
 * chart is one of three kinds: a net-value trend line from floatData, three rate lines from
 * rateFloatData, or a currency-fund yield line from currentFloatData. Callers load data through
 * the insert methods (rateFloatData is assigned directly), then set paintFlag and the index
 * fields; paint() runs the matching drawing sequence on the shared mCanvas. Each sequence has a
 * fixed order: a frame method sets realHeight, dateMargin and textSize; a scale method sets the
 * min/max pair for its series; a minute method draws the line, labels and end dates; an optional
 * move-line method draws a cursor. The bitmap is built only when it is missing or recycled, so new
 * data shows only after paint() redraws the bitmap and the view is drawn again.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分时View图，包括基金走势的分时图和收益率分时图
 * 
 */
public class MinuteView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "MinuteView";
	
	// ..............基金走势和收益率的分时图的属性............................
	public static int FUND_TREND_FRAME = 17;
	/**
	 * With FUND_TREND_FRAME, these values make paint() draw the trend chart from floatData: the
	 * frame only, the frame plus the line, or both plus the cursor at index.
	 */
	public static int FUND_TREND_MINUTE = 18;
	public static int FUND_TREND_MOVE = 19;

	/**
	 * Rate-chart equivalents of the trend flags. They draw rateFloatData with paintRateFrame, and
	 * FUND_RATE_MOVE adds the cursor at rateIndex.
	 */
	public static int FUND_RATE_FRAME = 33;
	public static int FUND_RATE_MINUTE = 34;
	public static int FUND_RATE_MOVE = 35;
	
	// ..............货币型基金收益率的分时图的属性............................
	public static int FUND_CURRENCY_MINUTE = 49;
	/**
	 * With FUND_CURRENCY_MINUTE, these values draw the currency chart from currentFloatData on the
	 * trend frame; this value also adds the cursor at currencyIndex.
	 */
	public static int FUND_CURRENCY_MOVE = 50;
	
	/**
	 * 分时显示类别
	 */
	public enum MinuteDisplayType {
		Range, QuatePrice, QuateDetail
	}

	private MinuteDisplayType mType = MinuteDisplayType.QuatePrice;

	public int[] buyinout_color = { -1, -1, -1 };

	/**
	 * Offscreen buffer that every paint method draws into through mCanvas; onDraw only copies it
	 * to the screen.
	 */
	private Bitmap bitmap = null;
	private Canvas mCanvas = null;

	public int width = 0;
	public int height = 0;
	/**
	 * Plot-area height: the view height minus one text line, which leaves a strip at the bottom
	 * for date labels. It is set by whichever frame method ran last.
	 */
	float realHeight;

	/**
	 * Measured pixel width of the text "0.00元" at the mid text size. Every method uses it as the
	 * width of the left price-label column, so the plot starts at textSize + dateMargin.
	 */
	public float textSize;
	public float netWorthRealWidth = 0;
	/**
	 * Half the width of a sample date label at the small text size, plus 5px. It pads both sides
	 * of the plot so that the first and last dates fit under its edges.
	 */
	public float dateMargin;
	/**
	 * Base value that formatRatePriceForFourDot scales by a percentage change.
	 */
	public float netWorthYes;
	public String[] dateData;// 刻度坐标的日期
	public String[] rateDateData;
	public String[] currencyDateData;
	
	public TextView[] moveTVData;

	/**
	 * Selects the drawing sequence in paint(). formatPrice also reads it to choose its number
	 * format.
	 */
	public int paintFlag = FUND_TREND_FRAME;
	
	/**
	 * Shared paint. Most paint methods replace it with a new Paint, but the move-line methods
	 * reuse the one left by the preceding minute method, so they inherit its text size and stroke
	 * width.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Trend values in draw order. A value of -1 marks a point that failed to parse; paintScale and
	 * paintMinute skip it.
	 */
	public float[] floatData;
	public float[] currentFloatData;
	/**
	 * Rate rows, one per time point. paintRateMinute reads columns 0, 1 and 2 of each row, so
	 * every row needs at least three entries.
	 */
	public float[][] rateFloatData;
	
	/**
	 * Cursor position in floatData for paintMoveLine. Values past the end are clamped to the last
	 * point when it runs.
	 */
	public int index = -1;
	public int rateIndex = -1;
	public int netWorthIndex = -1;
	public int currencyIndex = -1;

	/**
	 * Value ranges for the trend (1), rate (2) and currency (4) series. The scale methods fill
	 * them, and the minute and move-line methods map values to y through getY1.
	 */
	private float max1, min1;
	private float max4, min4;
	private float max2, min2;

	private Shader mShader;
	
	/**
	 * 控制是否是开放式基金单位净值分时图，如果是开放式为true，否则为false
	 */
	private boolean isOpenFund;
	
	public MinuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getMinWidth() {
		return width;
	}

	/**
	 * Changes the width that onMeasure reports and that the next bitmap is built with. An existing
	 * bitmap keeps its old size until setupCanvas runs again.
	 */
	public void setMinWidth(int value) {
		width = value;
	}

	public int getMinHeight() {
		return height;
	}

	public void setMinHeight(int value) {
		height = value;
	}

	public MinuteDisplayType getmType() {
		return mType;
	}

	public void setmType(MinuteDisplayType mType) {
		this.mType = mType;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Canvas getmCanvas() {
		return mCanvas;
	}

	public void setmCanvas(Canvas mCanvas) {
		this.mCanvas = mCanvas;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRateIndex() {
		return rateIndex;
	}

	public void setRateIndex(int rateIndex) {
		this.rateIndex = rateIndex;
	}

	public int getNetWorthIndex() {
		return netWorthIndex;
	}

	public void setNetWorthIndex(int netWorthIndex) {
		this.netWorthIndex = netWorthIndex;
	}

	public int getCurrencyIndex() {
		return currencyIndex;
	}

	public void setCurrencyIndex(int currencyIndex) {
		this.currencyIndex = currencyIndex;
	}

	public boolean isOpenFund() {
		return isOpenFund;
	}

	public void setOpenFund(boolean isOpenFund) {
		this.isOpenFund = isOpenFund;
	}

	/**
	 * Takes the default size from FundApp and measures the label-column width before any frame has
	 * been drawn. Because of this, textSize is usable even if a move-line method runs first.
	 */
	private void init() {
		setFocusable(true);
		width = FundApp.WIDTH;
		height = FundApp.MINUTE_REAL_HEITHT;
		// Extreme sentinels: any real value replaces them in the scale methods' min/max scan.
		max1 = -2147483648;
		min1 = 2147483647;
		min2 = -2147483648;
		max2 = 2147483647;
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		textSize = mPaint.measureText("0.00元");
		// Top and bottom colors of the vertical gradient that fills the cursor's value box and
		// date box.
		ColorMoveUp[0] = getResources().getColor(R.color.paint_coordinate_bg_up);
		ColorMoveUp[1] = getResources().getColor(R.color.paint_coordinate_bg);
	}

	/**
	 * The bitmap is rebuilt only when it is absent or recycled, for example after destory.
	 * Otherwise the last painted content is copied unchanged. If allocation failed, nothing is
	 * drawn and the rebuild is retried on the next draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			setupCanvas();
		}

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}

		super.onDraw(canvas);
	}

	/**
	 * 画基金走势图框架
	 * 
	 * @param mCanvas
	 */
	public void paintFrame(Canvas mCanvas) {
		// Draws the trend and currency chart frame: the background, a border around the plot,
		// dashed lines at each quarter of realHeight, and six dashed verticals that split the plot
		// into seven columns. It also recomputes dateMargin, textSize and realHeight, so it must
		// run before the scale and minute methods.
		mPaint = new Paint();
		// 设置坐标系背景色
		mPaint.setColor(getResources().getColor(R.color.paintview_frame_bg));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		// Both sides get this margin so that dates centered on the plot edges stay inside the
		// view.
		dateMargin = mPaint.measureText("09-29") / 2 + 5;
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		textSize = mPaint.measureText("0.00元");
		// 设置坐标距离上方
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// One line height of mid-size text (descent minus top, rounded up) is taken off the bottom
		// for the date strip.
		float offHeight = (float) Math.ceil(fm.descent - fm.top);
		realHeight = height - offHeight;

		// /////////////////////////以下画坐标系/////////////////////////
		// 填充坐标系背景
		mCanvas.drawRect(0, 0, width, height, mPaint);
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));// 边框线条颜色
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);// 边框线条宽度
		// The border spans from the end of the label column to width-1-dateMargin and from the top
		// to realHeight-1.
		mCanvas.drawRect(textSize + dateMargin, 0, width-1- dateMargin, realHeight - 1, mPaint);
		// width - 1 减掉一个像素，防止多绘制
		// ////////////////////////画水平线/////////////////////////////////////////
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		// Dashes are 5px on and 5px off with a phase of 1. The paint keeps this effect for the
		// lines that follow.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);

		float[] hLineF = new float[3]; // 中间部分的横线y坐标，还有第一行
		hLineF[0] = realHeight / 4;
		hLineF[1] = 2 * realHeight / 4;
		hLineF[2] = 3 * realHeight / 4;
		
		for (int i = 0, len = hLineF.length; i < len; i++) {
			mCanvas.drawLine(textSize + dateMargin, hLineF[i], width - dateMargin, hLineF[i], mPaint);
		}
		
		// ////////////////////////画垂直线/////////////////////////////////////////
		float[] vLineS = new float[6]; // 中间部分的竖线x坐标
		// Each vertical sits at k/7 of the plot width past the label column. For example, width
		// 480, textSize 60 and dateMargin 20 give a plot width of 380, so the first line falls at
		// 380/7+80 ≈ 134.3.
		vLineS[0] = (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[1] = 2 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[2] = 3 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[3] = 4 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[4] = 5 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[5] = 6 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		
		for (int i = 0, len = vLineS.length; i < len; i++) {
			mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
		}
	}

	/**
	 * 画基金收益率走势图框架
	 * 
	 * @param mCanvas
	 */
	public void paintRateFrame(Canvas mCanvas) {
		// Same layout as paintFrame, used for the rate chart. It keeps the default stroke width
		// instead of 2 and also draws a solid line at x = width.
		mPaint = new Paint();
		// 设置坐标系背景色
		mPaint.setColor(getResources().getColor(R.color.paintview_frame_bg));
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));

		dateMargin = mPaint.measureText("09-29") / 2 + 5;

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		textSize = mPaint.measureText("0.00元");

		// 设置坐标距离上方
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float offHeight = (float) Math.ceil(fm.descent - fm.top);
		realHeight = height - offHeight;

		// /////////////////////////以下画坐标系/////////////////////////
		// 参数分别为left,top,right,bottom

		mCanvas.drawRect(0, 0, width, height, mPaint);

		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));// 边框线条颜色
		mPaint.setStyle(Paint.Style.STROKE);

		mCanvas.drawRect(textSize + dateMargin, 0, width-1- dateMargin, realHeight - 1, mPaint);
		mCanvas.drawLine(width, 0, width, realHeight, mPaint);

		// ////////////////////////画水平线/////////////////////////////////////////
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);

		float[] hLineF = new float[3]; // 中间部分的横线y坐标，还有第一行
		hLineF[0] = realHeight / 4;
		hLineF[1] = 2 * realHeight / 4;
		hLineF[2] = 3 * realHeight / 4;
		
		for (int i = 0, len = hLineF.length; i < len; i++) {
			mCanvas.drawLine(textSize + dateMargin, hLineF[i], width - dateMargin, hLineF[i], mPaint);
		}
		
		// ////////////////////////画垂直线/////////////////////////////////////////
		float[] vLineS = new float[6]; // 中间部分的竖线x坐标
		vLineS[0] = (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[1] = 2 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[2] = 3 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[3] = 4 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[4] = 5 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		vLineS[5] = 6 * (width - textSize - 2 * dateMargin) / 7 + textSize + dateMargin;
		
		for (int i = 0, len = vLineS.length; i < len; i++) {
			mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
		}
	}

	/**
	 * Binds a freshly allocated bitmap to mCanvas and paints it. The previous bitmap is recycled
	 * first so that two full-size buffers never coexist.
	 */
	private void setupCanvas() {
		if (mCanvas == null)
			mCanvas = new Canvas();

		if (bitmap != null)
			bitmap.recycle();

		// On OutOfMemoryError the bitmap stays null, so onDraw skips drawing and calls this again
		// on its next pass.
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			return;
		}

		mCanvas.setBitmap(bitmap);
		paint();
	}

	/**
	 * Every sequence starts with a frame method, because that method sets the geometry the others
	 * read. The scale step then sets min/max before the minute step, and the move step comes last
	 * so the cursor draws over the line. An unknown flag draws nothing.
	 */
	public void paint() {
		if (mCanvas != null) {
			if (paintFlag == FUND_TREND_FRAME) {
				paintFrame(mCanvas);
			} else if (paintFlag == FUND_TREND_MINUTE) {
				paintFrame(mCanvas);
				paintScale(mCanvas);
				paintMinute(mCanvas);
			} else if (paintFlag == FUND_TREND_MOVE) {
				paintFrame(mCanvas);
				paintScale(mCanvas);
				paintMinute(mCanvas);
				paintMoveLine(mCanvas);
			} else if (paintFlag == FUND_RATE_FRAME) {
				paintRateFrame(mCanvas);
			} else if (paintFlag == FUND_RATE_MINUTE) {
				paintRateFrame(mCanvas);
				paintScaleRate(mCanvas);
				paintRateMinute(mCanvas);
			} else if (paintFlag == FUND_RATE_MOVE) {
				paintRateFrame(mCanvas);
				paintScaleRate(mCanvas);
				paintRateMinute(mCanvas);
				paintRateMoveLine(mCanvas);
			} else if (paintFlag == FUND_CURRENCY_MINUTE) {
				paintFrame(mCanvas);
				paintCurrencyScale(mCanvas);
				paintCurrencyMinute(mCanvas);
			} else if (paintFlag == FUND_CURRENCY_MOVE) {
				paintFrame(mCanvas);
				paintCurrencyScale(mCanvas);
				paintCurrencyMinute(mCanvas);
				paintCurrencyMoveLine(mCanvas);
			}
		}
	}

	/**
	 * Writes tip text on top of whatever the bitmap already holds, without redrawing the frame or
	 * data.
	 */
	public void paint(String addTips) {
		if (mCanvas != null)
			paintTrend(mCanvas, addTips);
	}

	/**
	 * 在走势图中间画提示文字
	 * 
	 * @param mCanvas
	 * @param addTips
	 */
	public void paintTrend(Canvas mCanvas, String addTips) {
		// The text is centered horizontally by subtracting half its measured width; its baseline
		// sits at half the view height.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.8f);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minutedeal_textsize));
		mCanvas.drawText(addTips, (width / 2) - (mPaint.measureText(addTips) / 2), height / 2, mPaint);
	}

	/**
	 * 画杠杠分时
	 * 
	 * @param mCanvas
	 */
	public void paintMinute(Canvas mCanvas) {
		// Draws the trend line over the frame, fills the area under it with a fading blue
		// gradient, writes five price labels down the left column and the first and last dates
		// below. It needs paintScale to have set max1/min1 and dateData to hold at least one
		// entry.
		if (floatData == null || floatData.length == 0) {
			return;
		}
		// A flat series would give a zero range, and getY1 would divide by zero and produce
		// infinite or NaN coordinates. Widening the range by ±0.1 centers the flat line instead.
		if (min1 == max1) {
			max1 = (float) (max1 + 0.1);
			min1 = (float) (min1 - 0.1);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mPaint.setStrokeWidth(2);
		// 创建路径对象
		Path path = new Path();
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		float textSize = mPaint.measureText("0.00元");
		mPaint.setDither(true);
		// A local textSize is measured the same way as the field. The starting x is one pixel
		// right of the plot's left edge.
		float px = 1 + textSize + dateMargin;// 参照X轴
		float x, py = realHeight - getY1(floatData[0] - min1, max1 - min1);// 参照Y轴
		float firstpy = py;
		for (int i = 0; i < floatData.length; i++) {
			// Points are spread evenly over the plot width, and the last one is pinned to the
			// right border. With a plot width of 380, an offset of 80 and 10 points, i=5 lands at
			// 380*5/10+80 = 270, and i=9 lands at width-1-dateMargin.
			x = (width - textSize - 2 * dateMargin) * i / (floatData.length) + textSize + dateMargin;

			if (i == (floatData.length - 1)) {
				x = width - 1 - dateMargin;
			}
			// Points of -1 are skipped without moving px/py, so the next valid point connects
			// straight to the last drawn one.
			if (floatData[i] != -1) {
				float y1 = realHeight - getY1(floatData[i] - min1, max1 - min1);
				mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
				if (i < 0) {
					mCanvas.drawLine(px, py, x, py, mPaint);

				} else {
					// The path records each segment's start point, trailing the drawn line by one
					// point; the final point is added after the loop.
					if (i == 0) {
						path.moveTo(px, py);
					} else {
						path.lineTo(px, py);
					}
					mCanvas.drawLine(px, py, x, y1, mPaint);
					py = y1;
				}
				px = x;
			}
		}

		// The fill outline continues right to the plot edge at the last y, drops to the bottom,
		// runs left to the axis and rises to the first point's y before closing.
		path.lineTo(width - dateMargin, py);
		path.lineTo(width - dateMargin, realHeight);
		path.lineTo(dateMargin + textSize, realHeight);
		path.lineTo(dateMargin + textSize, firstpy);
		path.close();
		// 设置渐变色
		int[] Colors = new int[255];
		for (int i = 0, len = Colors.length; i < len; i++) {
			Colors[i] = Color.argb(255 - i, 61, 138, 220);
		}
		mShader = new LinearGradient(0, 0, 0, realHeight, Colors, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawPath(path, mPaint);
		mPaint.setShader(null);

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.3f);
		mPaint.setColor(Color.BLACK);
		// Short labels use the smallest size, and longer ones an even smaller size. Labels over
		// six characters are also shifted 6px left in the loop below.
		if (formatPrice(max1).length() <= 5 && formatPrice(min1).length() <= 6) {
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		} else {
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallestest));
		}
		// The labels go from max1 down to min1 in quarter steps, matching the frame's horizontal
		// lines. For example, max 1.2 and min 1.0 give "1.200", "1.150", "1.100", "1.050" and
		// "1.000".
		String[] prices = new String[5];

		prices[0] = formatPrice(max1);
		prices[1] = formatPrice(max1 - (max1 - min1) / 4);
		prices[2] = formatPrice(max1 - ((max1 - min1) * 2 / 4));
		prices[3] = formatPrice(max1 - ((max1 - min1) * 3 / 4));
		prices[4] = formatPrice(min1);

		// Baselines step by realHeight/4, truncated to int. The top label moves down by the width
		// of one "元" so it stays visible, the middle labels by half that, and the bottom label
		// sits on realHeight.
		int height_ = 0;
		for (int i = 0, k = prices.length; i < k; i++) {
			if (i == (k - 1)) {
				if (prices[i].length() > 6) {
					mCanvas.drawText(prices[i] + "元", dateMargin - 6, height_, mPaint);

				} else {
					mCanvas.drawText(prices[i] + "元", dateMargin, height_, mPaint);

				}

			} else if (i == 0) {
				if (prices[i].length() > 6) {
					mCanvas.drawText(prices[i] + "元", dateMargin - 6, (int) mPaint.measureText("元") + height_, mPaint);
				} else {
					mCanvas.drawText(prices[i] + "元", dateMargin, (int) mPaint.measureText("元") + height_, mPaint);

				}
			} else {
				if (prices[i].length() > 6) {
					mCanvas.drawText(prices[i] + "元", dateMargin - 6, (int) mPaint.measureText("元") / 2 + height_,
							mPaint);
				} else {
					mCanvas.drawText(prices[i] + "元", dateMargin, (int) mPaint.measureText("元") / 2 + height_, mPaint);

				}
			}
			height_ = (int) (height_ + realHeight / 4);
		}

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.top);
		// The first date starts just past the label column. The last date is right-aligned using
		// the width of a sample date label as its assumed width.
		mCanvas.drawText(dateData[0], textSize + 5, height - textHeight / 4, mPaint);
		mCanvas.drawText(dateData[dateData.length - 1], width - mPaint.measureText("09-29") - 5,
				height - textHeight / 4, mPaint);
	}

	public void paintScale(Canvas mCanvas) {
		// Finds the trend range over all points except the -1 markers. If every point is -1, max1
		// and min1 keep their sentinel values.
		if (floatData == null) {
			return;
		}
		max1 = -2147483648;
		min1 = 2147483647;
		for (float data : floatData) {
			if (data != -1) {
				if (data > max1)
					max1 = data;
				if (data < min1)
					min1 = data;
			}
		}
	}
	
	/**
	 * Resizes a bitmap with a scale matrix and filtering. For example, 100×50 to 200×100 scales
	 * both axes by 2.
	 */
	protected static Bitmap getScaleImg(Bitmap bm, int newWidth, int newHeight) {  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
  
        float scaleWidth = (float) newWidth / width;  
        float scaleHeight = (float) newHeight / height;  
  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
  
        // Create the new Bitmap object and resized the bits by matrix.
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
        return newbm;  
    }


	/**
	 * 画收益率分时
	 * 
	 * @param mCanvas
	 */
	public void paintRateMinute(Canvas mCanvas) {
		// Draws three rate lines in blue, red and yellow, one per column of rateFloatData, over
		// the shared min2/max2 range. It then writes percent labels and the first and last entries
		// of rateDateData. It needs paintScaleRate to have run first.
		if (rateFloatData == null || rateFloatData.length == 0) {
			return;
		}

		if (min2 == max2) {
			max2 = (float) (max2 + 0.1);
			min2 = (float) (min2 - 0.1);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.3f);

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		float textSize = mPaint.measureText("0.00元");

		// 颜色三色，蓝红黄
		for (int j = 0; j < 3; j++) {
			float x, px = 1 + textSize + dateMargin;
			// Column j chooses the color, and each column starts its own line at the plot's left
			// edge.
			if (j == 0) {
				mPaint.setColor(getResources().getColor(R.color.paint_rate_blue));
			} else if (j == 1) {
				mPaint.setColor(getResources().getColor(R.color.paint_rate_red));
			} else if (j == 2) {
				mPaint.setColor(getResources().getColor(R.color.paint_rate_yellow));
			}
			float y1, py = realHeight - getY1(rateFloatData[0][j] - min2, max2 - min2);

			for (int i = 0; i < rateFloatData.length; i++) {
				x = (width - textSize - 2 * dateMargin) * i / (rateFloatData.length) + textSize + dateMargin;
				if (i == rateFloatData.length - 1) {
					x = width - 1 - dateMargin;
				}

				y1 = realHeight - getY1(rateFloatData[i][j] - min2, max2 - min2);
				if (i < 0) {
					mCanvas.drawLine(px, py, x, py, mPaint);
				} else {
					mCanvas.drawLine(px, py, x, y1, mPaint);
					py = y1;
				}
				px = x;
			}
		}

		// 画四个阶梯刻度坐标
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		String[] prices = new String[5];
		// Rate labels use two decimals plus "%" and step from max2 down to min2 in quarters. For
		// example, max 4 and min 0 give "4.00%", "3.00%", "2.00%", "1.00%" and "0.00%".
		prices[0] = formatRatePrice(max2) + "%";
		prices[1] = formatRatePrice(max2 - (max2 - min2) / 4) + "%";
		prices[2] = formatRatePrice(max2 - ((max2 - min2) * 2 / 4)) + "%";
		prices[3] = formatRatePrice(max2 - ((max2 - min2) * 3 / 4)) + "%";
		prices[4] = formatRatePrice(min2) + "%";

		int height_ = 0;
		for (int i = 0, k = prices.length; i < k; i++) {
			if (i == (k - 1)) {
				mCanvas.drawText(prices[i], dateMargin, height_, mPaint);

			} else if (i == 0) {
				mCanvas.drawText(prices[i], dateMargin, (int) mPaint.measureText("元") + height_, mPaint);

			} else {
				mCanvas.drawText(prices[i], dateMargin, (int) mPaint.measureText("元") / 2 + height_, mPaint);

			}

			height_ = (int) (height_ + realHeight / 4);
		}

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.top);
		mCanvas.drawText(rateDateData[0], textSize + 5, height - textHeight / 4, mPaint);
		mCanvas.drawText(rateDateData[rateDateData.length - 1], width - mPaint.measureText("09-29") - 5,
				height - textHeight / 4, mPaint);
	}

	/**
	 * Draws only the vertical cursor and a date box at the bottom for rateIndex. It has no value
	 * box, so it can run with any min2/max2.
	 */
	public void paintRateMoveLine(Canvas mCanvas) {
		if (rateFloatData == null || rateFloatData.length == 0) {
			return;
		}

		// x uses the same spacing formula as the line, plus one pixel. rateIndex must be
		// non-negative: it indexes rateDateData below, and only values past the end are clamped.
		float xx = 1 + (width - textSize - 2 * dateMargin) * rateIndex / (rateFloatData.length) + textSize
				+ dateMargin;

		if (rateIndex > rateFloatData.length - 1) {
			rateIndex = rateFloatData.length - 1;
		}

		if (rateIndex == rateFloatData.length - 1) {
			xx = width - 1 - dateMargin;
		}

		// The line height comes from the paint left by paintRateMinute, so the box height follows
		// that method's last text size.
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float ziHeight = (float) Math.ceil(fm.descent - fm.top);

		// 划垂直移动线
		if (xx > textSize) {
			mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
		}

		Paint mPaint_ = new Paint();
		mPaint_.setColor(getResources().getColor(R.color.paint_coordinate_text));
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
		// The date box is textSize wide and centered on the cursor; it fills the strip below the
		// plot with the ColorMoveUp gradient.
		float realxx = xx;

		// 划底部对应的日期框
		mShader = new LinearGradient(0, height - ziHeight, 0, height, ColorMoveUp, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawRoundRect(new RectF(realxx - textSize / 2, height - ziHeight, textSize / 2 + realxx, height),
				ziHeight / 8, ziHeight / 8, mPaint);
		mPaint.setShader(null);

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		float dateSize = mPaint.measureText("12-12");
		// The date is centered on the cursor by assuming a label as wide as "12-12".
		mCanvas.drawText(rateDateData[rateIndex], realxx - dateSize / 2, height - ziHeight / 4, mPaint);
		mPaint_.setAntiAlias(true);
		mPaint.setAntiAlias(false);
	}

	/**
	 * Scans every entry of every row, not just the three drawn columns, so extra columns still
	 * widen the range.
	 */
	public void paintScaleRate(Canvas mCanvas) {
		if (rateFloatData == null || rateFloatData.length == 0) {
			return;
		}
		max2 = -2147483648;
		min2 = 2147483647;

		for (int i = 0, len_ = rateFloatData.length; i < len_; i++) {
			for (int j = 0, rlen = rateFloatData[i].length; j < rlen; j++) {
				if (rateFloatData[i][j] > max2)
					max2 = rateFloatData[i][j];
				if (rateFloatData[i][j] < min2)
					min2 = rateFloatData[i][j];
			}
		}
	}

	/**
	 * Replaces floatData with parsed values. An entry that fails to parse, including null, becomes
	 * -1 and is left out of scaling and drawing.
	 */
	public void insertData(String[] arrayStr) {
		if (floatData != null) {
			floatData = null;
		}
		floatData = new float[arrayStr.length];
		for (int i = 0, len = arrayStr.length; i < len; i++) {
			try {
				floatData[i] = Float.parseFloat(arrayStr[i]);
			} catch (Exception e) {
				// 如果出现异常，设置该点为-1，绘制时不绘制
				floatData[i] = -1;
				e.printStackTrace();
			}
		}
	}

	public void insertDateData(String[] arrayStr) {
		if (dateData != null) {
			dateData = null;
		}
		dateData = new String[arrayStr.length];
		for (int i = 0, len = arrayStr.length; i < len; i++) {
			// Keeps the text after the first '-'; a value of the form A-B-C becomes B-C. A string
			// without '-' is kept whole, because indexOf returns -1.
			dateData[i] = arrayStr[i].substring(arrayStr[i].indexOf("-") + 1);
		}
	}

	public void insertRateDateData(String[] arrayStr) {
		if (rateDateData != null) {
			rateDateData = null;
		}
		rateDateData = new String[arrayStr.length];
		for (int i = 0, len = arrayStr.length; i < len; i++) {
			rateDateData[i] = arrayStr[i].substring(arrayStr[i].indexOf("-") + 1);
		}
	}
	
	// 存储单位净值分时图数据
	public ArrayList<HashMap<String, String>> NetWorthList = new ArrayList<HashMap<String, String>>();

	/**
	 * Replaces the list's contents with the given entries while holding the list's own lock.
	 */
	public void insertNetWorthData(List<HashMap<String, String>> list) {
		synchronized (NetWorthList) {
			if (NetWorthList != null || NetWorthList.size() > 0) {
				NetWorthList.clear();
			}
			NetWorthList.addAll(list);
		}
	}

	private int[] ColorMoveUp = new int[2];

	/**
	 * Draws the trend cursor: a vertical line at index, a horizontal line at that point's value, a
	 * value box on the label column and a date box at the bottom. It needs paintScale and
	 * paintMinute to have run, and index must be non-negative.
	 */
	public void paintMoveLine(Canvas mCanvas) {
		if (floatData == null || floatData.length == 0) {
			return;
		}
		float xx = 1 + (width - textSize - 2 * dateMargin) * index / (floatData.length) + textSize + dateMargin;

		if (index > floatData.length - 1) {
			index = floatData.length - 1;
		}

		if (index == floatData.length - 1) {
			xx = width - dateMargin - 1;
		}
		// mPaint is still the one from paintMinute, so its small text size sets ziHeight and its
		// 1.3 stroke draws the vertical line.
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float ziHeight = (float) Math.ceil(fm.descent - fm.top);

		// 划垂直移动线
		if (xx > textSize) {
			mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
		}
		// A separate default paint draws the horizontal line at the point's y over the full plot
		// width.
		Paint mPaint_ = new Paint();
		mPaint_.setColor(getResources().getColor(R.color.paint_frame_line));

		// 划水平线
		float py = realHeight - getY1(floatData[index] - min1, max1 - min1);
		mPaint.setAntiAlias(true);
		if (xx > textSize) {
			mCanvas.drawLine(textSize + 1 + dateMargin, py, width - dateMargin, py, mPaint_);
		}

		// 划水平线左边对应的框
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
		mPaint.setStrokeWidth(1.3f);
		// The box is at least as wide as the label column and grows to fit the four-decimal value
		// text.
		float rectWidth;
		if (textSize > mPaint.measureText(fromatPriceForKind(floatData[index]))) {
			rectWidth = textSize;
		} else {
			rectWidth = mPaint.measureText(fromatPriceForKind(floatData[index]));
		}
		
		// Keeps the value box inside the plot. Near the top, its center is held at half a line
		// height. Near the bottom, it is pulled up only when the cursor is within half a column of
		// the left edge, where the box would overlap it.
		float reakPy = py; 		//当 py等于0或realHeight，canvas画的太靠上下了，需要调整一下
		//当py等于0时，需调整
		if(py<ziHeight/2){
			reakPy = ziHeight/2;
		}else if(py>realHeight-ziHeight/2){
			//线太靠底部时，只在移动线靠近左侧刻度区域时调整
			if(xx<textSize+dateMargin+textSize/2){ 
				reakPy = realHeight-ziHeight/2;
			}
		}
		
		// The gradient is positioned to span exactly the box's height.
		mShader = new LinearGradient(0, reakPy-ziHeight/2, 0, reakPy+ziHeight/2, ColorMoveUp, null,
				Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		// A wider box is right-aligned to the plot's left edge and fully rounded. The default box
		// starts at dateMargin-4 with small corners.
		if (rectWidth != textSize) {

			// 当对应框的宽度不是默认textSize,计算开始点重新计算
			mCanvas.drawRoundRect(new RectF(textSize + dateMargin - rectWidth - 4, reakPy-ziHeight/2, textSize + dateMargin - 2, reakPy+ziHeight/2),ziHeight/2,ziHeight/2, mPaint);
		} else {
			mCanvas.drawRoundRect(new RectF(dateMargin - 4, reakPy-ziHeight/2, dateMargin + rectWidth - 2, reakPy + ziHeight/2), ziHeight / 8,
					ziHeight / 8, mPaint);
		}

		// 划底部一个对应的日期框
		float realxx = xx;
		mShader = new LinearGradient(0, height - ziHeight, 0, height, ColorMoveUp, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawRoundRect(new RectF(realxx - textSize / 2, height - ziHeight, textSize / 2 + realxx, height),
				ziHeight / 8, ziHeight / 8, mPaint);
		mPaint.setShader(null);

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		// 画出该该点转化的单位净值和移动的时间轴
		if (rectWidth != textSize) {
			// The text's left edge follows the box's left edge. Its baseline is a third of a line
			// height below the box center.
			mCanvas.drawText(fromatPriceForKind(floatData[index]), 1 + textSize + dateMargin - rectWidth - 3,
					reakPy + ziHeight / 3, mPaint);
		} else {
			mCanvas.drawText(fromatPriceForKind(floatData[index]), dateMargin - 3, reakPy + ziHeight / 3, mPaint);
		}
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		float dateSize = mPaint.measureText("12-12");
		mCanvas.drawText(dateData[index], realxx - dateSize / 2, height - ziHeight / 4, mPaint);

		mPaint_.setAntiAlias(true);
		mPaint.setAntiAlias(false);
	}

	/**
	 * Maps an offset v within range m to pixels of plot height; callers subtract the result from
	 * realHeight so larger values sit higher. For example, realHeight 200, min 1.0, max 1.2 and
	 * value 1.1 give 200*0.1/0.2 = 100, so y = 100.
	 */
	private final float getY1(float v, float m) {
		return (realHeight * v / m);
	}

	/**
	 * Unlike paintScale, this has no -1 filtering: every currency value counts toward max4/min4.
	 */
	public void paintCurrencyScale(Canvas mCanvas) {
		if (currentFloatData == null || currentFloatData.length == 0) {
			return;
		}
		max4 = -2147483648;
		min4 = 2147483647;
		for (float data : currentFloatData) {
			if (data > max4)
				max4 = data;
			if (data < min4)
				min4 = data;
		}
	}

	/**
	 * Same line, fill and label layout as paintMinute, applied to currentFloatData over max4/min4.
	 * The labels use two decimals plus "%", and the end dates come from currencyDateData.
	 */
	public void paintCurrencyMinute(Canvas mCanvas) {
		if (currentFloatData == null || currentFloatData.length == 0) {
			return;
		}
		if (max4 == min4) {
			max4 = (float) (max4 + 0.1);
			min4 = (float) (min4 - 0.1);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mPaint.setStrokeWidth(2);
		Path path = new Path();
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
		float textSize = mPaint.measureText("0.00元");
		float x, px = 1 + textSize + dateMargin, py = realHeight - getY1(currentFloatData[0] - min4, max4 - min4);
		float firstpy = py;
		mPaint.setDither(true);
		for (int i = 0; i < currentFloatData.length; i++) {
			x = (width - textSize - 2 * dateMargin) * i / (currentFloatData.length) + textSize + dateMargin;

			if (i == (currentFloatData.length - 1)) {
				x = width - 1 - dateMargin;
			}
			float y1 = realHeight - getY1(currentFloatData[i] - min4, max4 - min4);
			mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
			if (i < 0) {
				mCanvas.drawLine(px, py, x, py, mPaint);

			} else {
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
				mCanvas.drawLine(px, py, x, y1, mPaint);
				py = y1;
			}
			px = x;
		}

		path.lineTo(width - dateMargin, py);
		path.lineTo(width - dateMargin, realHeight);
		path.lineTo(dateMargin + textSize, realHeight);
		path.lineTo(dateMargin + textSize, firstpy);
		path.close();
		// 设置渐变色
		int[] Colors = new int[255];
		for (int i = 0, len = Colors.length; i < len; i++) {
			Colors[i] = Color.argb(255 - i, 61, 138, 220);
		}
		mShader = new LinearGradient(0, 0, 0, realHeight, Colors, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawPath(path, mPaint);
		mPaint.setShader(null);

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.3f);
		mPaint.setColor(Color.BLACK);

		// Labels up to four characters, for example "2.35", use the small size; anything longer
		// uses the smallest.
		if (formatNum(max4, 2).length() <= 4 && formatNum(min4, 2).length() <= 4) {
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		} else {
			mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		}

		String[] prices = new String[5];

		prices[0] = formatNum(max4, 2);
		prices[1] = formatNum(max4 - (max4 - min4) / 4, 2);
		prices[2] = formatNum(max4 - ((max4 - min4) * 2 / 4), 2);
		prices[3] = formatNum(max4 - ((max4 - min4) * 3 / 4), 2);
		prices[4] = formatNum(min4, 2);

		int height_ = 0;
		for (int i = 0, k = prices.length; i < k; i++) {
			if (i == (k - 1)) {
				mCanvas.drawText(prices[i] + "%", dateMargin, height_, mPaint);

			} else if (i == 0) {
				mCanvas.drawText(prices[i] + "%", dateMargin, (int) mPaint.measureText("元") + height_, mPaint);

			} else {
				mCanvas.drawText(prices[i] + "%", dateMargin, (int) mPaint.measureText("元") / 2 + height_, mPaint);

			}
			height_ = (int) (height_ + realHeight / 4);
		}

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.top);
		mCanvas.drawText(currencyDateData[0], textSize + 5, height - textHeight / 4, mPaint);
		mCanvas.drawText(currencyDateData[currencyDateData.length - 1], width - mPaint.measureText("09-29") - 5,
				height - textHeight / 4, mPaint);
	}

	/**
	 * Currency version of paintMoveLine. The value box always has the column width, and the value
	 * is written with formatPrice plus "%". currencyIndex must be non-negative; values past the
	 * end are clamped.
	 */
	public void paintCurrencyMoveLine(Canvas mCanvas) {
		if (currentFloatData == null || currentFloatData.length == 0) {
			return;
		}
		float xx = 1 + (width - textSize - 2 * dateMargin) * currencyIndex / (currentFloatData.length) + textSize
				+ dateMargin;

		if (currencyIndex > currentFloatData.length - 1) {
			currencyIndex = currentFloatData.length - 1;
		}

		if (currencyIndex == currentFloatData.length - 1) {
			xx = width - dateMargin - 1;
		}

		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float ziHeight = (float) Math.ceil(fm.descent - fm.top);

		// 划垂直移动线
		if (xx > textSize) {
			mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
		}
		Paint mPaint_ = new Paint();
		mPaint_.setColor(getResources().getColor(R.color.paint_frame_line));

		// 划水平线
		float py = realHeight - getY1(currentFloatData[currencyIndex] - min4, max4 - min4);
		if (xx > textSize) {
			mCanvas.drawLine(textSize + 1 + dateMargin, py, width - dateMargin, py, mPaint_);
		}

		// 划水平线左边对应的框
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
		
		// Same clamping as the trend cursor keeps the value box inside the plot near its top and
		// bottom.
		float realPy = py;
		//当py等于0时，需调整
		if(py<ziHeight/2){
			realPy = ziHeight/2;
		}else if(py>realHeight-ziHeight/2){
			//线太靠底部时，只在移动线靠近左侧刻度区域时调整
			if(xx<textSize+dateMargin+textSize/2){ 
				realPy = realHeight-ziHeight/2;
			}
		}
		
		mShader = new LinearGradient(0, realPy-ziHeight/2, 0,realPy+ziHeight/2, ColorMoveUp, null,
				Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawRoundRect(new RectF(dateMargin - 4, realPy-ziHeight/2, textSize + dateMargin -2,
				realPy + ziHeight/2), ziHeight / 8, ziHeight / 8, mPaint);

		// 划底部一个对应的日期框
		float realxx = xx;
		mShader = new LinearGradient(0, height - ziHeight, 0, height, ColorMoveUp, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawRoundRect(new RectF(realxx - textSize / 2, height - ziHeight, textSize / 2 + realxx, height),
				ziHeight / 8, ziHeight / 8, mPaint);
		mPaint.setShader(null);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_smallest));
		mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
		// 画出该该点转化的单位净值和移动的时间轴
		mCanvas.drawText(formatPrice(currentFloatData[currencyIndex]) + "%" , dateMargin - 2,
				realPy + ziHeight / 3, mPaint);

		mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
		float dateSize = mPaint.measureText("12-12");
		mCanvas.drawText(currencyDateData[currencyIndex], realxx - dateSize / 2, height - ziHeight / 4, mPaint);

		mPaint_.setAntiAlias(true);
		mPaint.setAntiAlias(false);
	}

	/**
	 * Parses every entry. On the first NumberFormatException the whole array is dropped to null,
	 * so the currency paint methods return early instead of drawing partial data.
	 */
	public void insertCurrencyData(String[] arrayStr) {
		try {
			if (currentFloatData != null) {
				currentFloatData = null;
			}
			currentFloatData = new float[arrayStr.length];
			for (int i = 0, len = arrayStr.length; i < len; i++) {
				currentFloatData[i] = Float.parseFloat(arrayStr[i]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			if (currentFloatData != null) {
				currentFloatData = null;
			}
		}
	}

	/**
	 * Keeps the text after the first '-', as insertDateData does.
	 */
	public void insertCurrencyDateData(String[] arrayStr) {
		if (currencyDateData != null) {
			currencyDateData = null;
		}
		currencyDateData = new String[arrayStr.length];
		for (int i = 0, len = arrayStr.length; i < len; i++) {
			currencyDateData[i] = arrayStr[i].substring(arrayStr[i].indexOf("-") + 1);
		}
	}

	/**
	 * The measure specs are ignored, and the view always takes the width and height fields.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

	/**
	 * Releases the bitmap when the view leaves the window; it is rebuilt on the next draw if the
	 * view is attached again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		destory();
		super.onDetachedFromWindow();
	}

	/**
	 * After this, onDraw rebuilds the bitmap through setupCanvas, and the frame methods create a
	 * new paint.
	 */
	public void destory() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		if (mCanvas != null)
			mCanvas = null;
		if (mPaint != null)
			mPaint = null;

	}

	/**
	 * Flags 9 and 10 keep only the digits before the decimal point of Float.toString. Every other
	 * flag rounds to three decimals, for example 1.23456 → "1.235".
	 */
	public String formatPrice(float price) {
		String t = Float.toString(price);
		String s;
		if (paintFlag == 9 || paintFlag == 10) {
			s = t.substring(0, t.indexOf("."));
		} else if (paintFlag == 11 || paintFlag == 12) {
			DecimalFormat decfmt = new DecimalFormat("##0.000");
			s = decfmt.format(price);
		} else {
			DecimalFormat decfmt = new DecimalFormat("##0.000");
			s = decfmt.format(price);
		}

		return s;
	}

	/**
	 * Pattern choice by decimal count: 1 to 5 digits, with any other count falling back to 2. Each
	 * result has at least one integer digit, for example 0.5 with 2 → "0.50".
	 */
	public String formatNum(float price, int num) {
		DecimalFormat decimal;
		switch (num) {
		case 1:
			decimal = new DecimalFormat("##0.0");
			break;
		case 2:
			decimal = new DecimalFormat("##0.00");
			break;
		case 3:
			decimal = new DecimalFormat("##0.000");
			break;
		case 4:
			decimal = new DecimalFormat("##0.0000");
			break;
		case 5:
			decimal = new DecimalFormat("##0.00000");
			break;
		default:
			decimal = new DecimalFormat("##0.00");
			break;
		}

		return decimal.format(price);
	}

	/**
	 * Keeps the text before the '.' of Float.toString, for example 12.7 → "12".
	 */
	public static String formatRank(float rank) {
		String t = Float.toString(rank);
		String s = t.substring(0, t.indexOf("."));
		return s;
	}

	/**
	 * Two decimals with at least one integer digit, for example 3.456 → "3.46".
	 */
	public String formatRatePrice(double price) {
		DecimalFormat decfmt = new DecimalFormat("##0.00");
		return decfmt.format(price);
	}

	/**
	 * Parses the string and formats it to two decimals. Text that cannot be parsed throws
	 * NumberFormatException from Float.parseFloat.
	 */
	public String formatNetWorthPrice(String price) {
		DecimalFormat decfmt = new DecimalFormat("##0.00");
		return decfmt.format(Float.parseFloat(price));
	}

	/**
	 * 返回四分位小数位数,做价格变动线
	 * 
	 * @param price
	 * @return
	 */
	public String formatRatePriceForFourDot(double price) {
		// Treats price as a percent change from netWorthYes. For example, netWorthYes 1.2 and
		// price 5 give 1.2*1.05 = 1.26 → "1.2600".
		DecimalFormat decfmt = new DecimalFormat("##0.0000");
		return decfmt.format(netWorthYes * (1 + 0.01 * price));
	}

	/**
	 * Converts "HH:MM" to minutes since midnight, for example "09:30" → 9*60+30 = 570. The input
	 * must contain ':' and a non-empty part on each side.
	 */
	public float formatTimeMinute(String time) {
		String hh = time.substring(0, time.indexOf(":"));
		if (hh.substring(0, 1).equals("0")) {
			hh = hh.substring(1);
		}

		String mm = time.substring(time.indexOf(":") + 1);
		if (mm.substring(0, 1).equals("0")) {
			mm = mm.substring(1);
		}

		return Float.parseFloat(hh) * 60 + Float.parseFloat(mm);
	}

	/**
	 * Returns how far across the width, minus two label columns, a time falls within the two
	 * trading sessions.
	 */
	public float realWidth(String lastTime) {
		float realWidth, totalMinute, currentMinute = 0;
		realWidth = width - 2 * textSize;
		// 120 minutes from 09:30 to 11:30 plus 120 from 13:00 to 15:00 give 240. A time of 10:30
		// gives 60/240, a quarter of the width; 14:00 gives (120+60)/240. Times between the
		// sessions or before 09:30 give 0.
		totalMinute = (formatTimeMinute("11:30") - formatTimeMinute("09:30"))
				+ (formatTimeMinute("15:00") - formatTimeMinute("13:00"));
		if (formatTimeMinute(lastTime) >= formatTimeMinute("09:30")
				&& formatTimeMinute(lastTime) <= formatTimeMinute("11:30")) {
			currentMinute = formatTimeMinute(lastTime) - formatTimeMinute("09:30");
		} else if (formatTimeMinute(lastTime) >= formatTimeMinute("13:00")) {
			currentMinute = (formatTimeMinute("11:30") - formatTimeMinute("09:30"))
					+ formatTimeMinute(lastTime) - formatTimeMinute("13:00");
		}

		return realWidth * currentMinute / totalMinute;
	}

	/**
	 * 对基金单位净值分时图的单位净值进行格式化
	 * 
	 * @param price
	 * @return
	 */
	private String fromatPriceForKind(float price) {
		// Four decimals for values on the trend cursor, for example 1.23456 → "1.2346".
		DecimalFormat decfmt = new DecimalFormat("##0.0000");
		return decfmt.format(price);
	}

	/**
	 * Pads an integer HHMM value to four digits and inserts a colon, for example 930 → "09:30" and
	 * 5 → "00:05". Longer values keep only their first four digits, for example 12345 → "12:34".
	 */
	public static String formatTime(int time) {
		String t = Integer.toString(time);
		String Time = "";
		if (t.length() == 3) {
			t = "0" + t;
			Time += t.substring(0, 2);
			Time += ":";
			Time += t.substring(2, 4);
		} else if (t.length() == 2) {
			t = "00" + t;
			Time += t.substring(0, 2);
			Time += ":";
			Time += t.substring(2, 4);
		} else if (t.length() == 1) {
			t = "000" + t;
			Time += t.substring(0, 2);
			Time += ":";
			Time += t.substring(2, 4);
		} else {
			Time += t.substring(0, 2);
			Time += ":";
			Time += t.substring(2, 4);
		}
		return Time;
	}
}
