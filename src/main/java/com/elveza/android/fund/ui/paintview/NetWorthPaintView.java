/*
 * Draws an intraday value chart: a framed grid with session start and end times, a filled trend
 * line of percent changes, price and percent labels on both sides, and a crosshair with value
 * boxes at a chosen point. insertNetWorthData supplies maps whose key "1" holds an "HH:MM" time
 * and key "2" a percent change from netWorthYes. paintFrame sets realHeight, and paintScale turns
 * the data range into one symmetric about zero in max3 and min3. paintTrend uses both and stores
 * netWorthRealWidth, which paintMoveLine reads to put the crosshair at the trend point's x.
 * marketStyle and usaTimeStyle select the session hours for the time labels and the x scale.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetWorthPaintView extends BasePaintView {

	/**
	 * Sets the mid text size before measuring, so marginLeft, the width of the widest left-axis
	 * label "0.00元", matches what paintFrame and paintTrend measure at that same size.
	 */
	public NetWorthPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.minline_textsize_mid));
		marginLeft = mPaint.measureText("0.00元");
	}

	/**
	 * Base value for the chart: formatPrice turns a percent change into netWorthYes * (1 + percent
	 * / 100), and the middle left label shows this value.
	 */
	public float netWorthYes;

	/**
	 * Display range that paintScale makes symmetric about zero, so min3 equals -max3 after it
	 * runs; paintTrend and paintMoveLine map values into it.
	 */
	private float max3;
	private float min3;
	/**
	 * Largest actual value before the range is widened; paintTrend uses its height as the top of
	 * the fill gradient.
	 */
	private float real_timeMax;
	/**
	 * Set true by paintMoveLine once a crosshair is drawn and reset to false by paintFrame.
	 */
	public boolean isMove;
	/**
	 * Pixel width the data covers so far, taken from the last point's time as a fraction of the
	 * session; written by paintTrend and read by paintMoveLine, so it stays 0 until paintTrend has
	 * run with data.
	 */
	public float netWorthRealWidth = 0;

	public boolean getIsMove() {
		return isMove;
	}

	public static final String TIME_USA_SUMMER = "SUMMER";
	public static final String TIME_USA_WINTER = "WINTER";
	public static final String MARKET_CN = "CN";
	public static final String MARKET_HK = "HK";
	public static final String MARKET_USA = "USA";
	/**
	 * Open and close times for USA sessions in summer and winter; the close falls on the next day,
	 * which formatUSATimeMinute accounts for.
	 */
	private final String USATimeSummer[] = { "21:30", "04:30" };
	private final String USATimeWinnter[] = { "22:30", "05:30" };

	/**
	 * Both are empty by default; with an empty marketStyle paintTrend scales x by CN hours, but
	 * frameTimeTextStyle draws no time labels because no branch matches.
	 */
	public String marketStyle = "";
	public String usaTimeStyle = "";

	@Override
	public void paintFrame(Canvas mCanvas) {
		isMove = false;
		mPaint = new Paint();

		mPaint.setColor(getResources().getColor(R.color.paintview_frame_bg));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.minline_textsize_mid));
		marginLeft = mPaint.measureText("0.00元");
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Height of one line of mid-size text; this strip is kept below realHeight for the time
		// labels, so everything else plots within 0..realHeight.
		float offHeight = (float) Math.ceil(fm.descent - fm.top);
		realHeight = viewHeight - offHeight;

		mCanvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
		// 外边框

		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		mPaint.setStyle(Paint.Style.STROKE);

		// The plot border sits inside marginLeft on both sides, leaving the left and right margins
		// for the price and percent labels.
		mCanvas.drawRect(marginLeft, 0, viewWidth - marginLeft - 1,
				realHeight - 1, mPaint);

		// 横虚线
		mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
		// Dashes of 5 px with 5 px gaps at phase 1; the effect stays on this Paint only until the
		// Paint is replaced below.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaint.setPathEffect(effects);

		// Horizontal grid lines at quarters of realHeight; paintTrend places its five labels at
		// the same realHeight / 4 steps.
		float hLineF[] = { realHeight / 4, realHeight / 2,
				3 * realHeight / 4 };

		for (int i = 0, len = hLineF.length; i < len; i++) {
			mCanvas.drawLine(marginLeft, hLineF[i], viewWidth - marginLeft - 1,
					hLineF[i], mPaint);
		}
		// 竖虚线
		float vLineS[] = { marginLeft + (viewWidth - 2 * marginLeft) / 4,
				marginLeft + 2 * (viewWidth - 2 * marginLeft) / 4,
				marginLeft + 3 * (viewWidth - 2 * marginLeft) / 4 };

		// Vertical lines split the plot width viewWidth - 2 * marginLeft into quarters; viewWidth
		// 500 and marginLeft 50 put them at 150, 250 and 350.
		for (int i = 0, len = vLineS.length; i < len; i++) {
			mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
		}

		// A fresh Paint drops the dash effect and the fill style before the small black time
		// labels are drawn.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.minline_textsize_small));
		mPaint.setColor(Color.BLACK);

		frameTimeTextStyle();

	}

	/**
	 * 按市场及美股冬夏令时绘制时间轴起止时间
	 * **/
	private void frameTimeTextStyle() {
		// Both labels share a baseline a quarter text height above the view bottom, inside the
		// strip below realHeight; the end label starts at viewWidth minus marginLeft minus the
		// width of a five-character sample, so it ends near the plot's right edge.
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontTotalHeight = (float) Math.ceil(fontMetrics.descent
				- fontMetrics.top);
		// HK shows 09:30 to 16:00 whether or not winter time is set; USA shows 22:30 to 05:30 in
		// winter and 21:30 to 04:30 otherwise; CN shows 09:30 to 15:00; any other marketStyle
		// draws nothing.
		if (marketStyle.equals(MARKET_HK)) {
			if (usaTimeStyle.equals(TIME_USA_WINTER)) {
				mCanvas.drawText("09:30", marginLeft, viewHeight
						- fontTotalHeight / 4, mPaint);
				mCanvas.drawText("16:00",
						viewWidth - mPaint.measureText("09-29") - marginLeft,
						viewHeight - fontTotalHeight / 4, mPaint);
			} else {
				mCanvas.drawText("09:30", marginLeft, viewHeight
						- fontTotalHeight / 4, mPaint);
				mCanvas.drawText("16:00",
						viewWidth - mPaint.measureText("09-29") - marginLeft,
						viewHeight - fontTotalHeight / 4, mPaint);
			}
		} else if (marketStyle.equals(MARKET_USA)) {
			if (usaTimeStyle.equals(TIME_USA_WINTER)) {
				mCanvas.drawText("22:30", marginLeft, viewHeight
						- fontTotalHeight / 4, mPaint);
				mCanvas.drawText("05:30",
						viewWidth - mPaint.measureText("09-29") - marginLeft,
						viewHeight - fontTotalHeight / 4, mPaint);
			} else {
				mCanvas.drawText("21:30", marginLeft, viewHeight
						- fontTotalHeight / 4, mPaint);
				mCanvas.drawText("04:30",
						viewWidth - mPaint.measureText("09-29") - marginLeft,
						viewHeight - fontTotalHeight / 4, mPaint);
			}
		} else if (marketStyle.equals(MARKET_CN)) {
			mCanvas.drawText("09:30", marginLeft, viewHeight
					- fontTotalHeight / 4, mPaint);
			mCanvas.drawText("15:00", viewWidth
					- mPaint.measureText("09-29") - marginLeft, viewHeight
					- fontTotalHeight / 4, mPaint);

		}
	}

	@Override
	public void paintScale(Canvas mCanvas) {
		// Without data, the previous max3 and min3 stay in place, and paintTrend also returns
		// early.
		if (NetWorthList == null || NetWorthList.size() == 0) {
			return;
		}

		float temp;
		// Locks the same list object as insertNetWorthData, so the scan does not run while the
		// list is being cleared and refilled.
		synchronized (NetWorthList) {
			// Start values that any parsed float will beat, so a single point sets both bounds.
			max3 = Integer.MIN_VALUE;// 最大值
			min3 = Integer.MAX_VALUE;// 最小值

			HashMap<String, String> map;

			for (int i = 0; i < NetWorthList.size(); i++) {
				map = NetWorthList.get(i);
				temp = Float.parseFloat(map.get("2"));

				if (temp > max3) {
					max3 = temp;
				}
				if (temp < min3) {
					min3 = temp;
				}
			}
		}

		// Kept before widening; for example, values from -0.5 to 1.2 give real_timeMax 1.2.
		real_timeMax = max3;

		// Widens the range to be symmetric about zero so 0% lies at mid-height: max 1.2 and min
		// -0.5 give -1.2..1.2, and max -0.3 and min -0.5 give -0.5..0.5. Equal magnitudes, such as
		// all zeros or a single point of 0.5, first add 0.01 and give -0.01..0.01 or -0.51..0.51,
		// so max3 - min3 is never 0.
		if (Math.abs(max3) > Math.abs(min3)) {
			min3 = -max3;
		} else if (Math.abs(max3) == Math.abs(min3)) {
			max3 += 0.01;
			min3 = -max3;
		} else {
			max3 = -min3;
		}

	}

	@Override
	public void paintTrend(Canvas mCanvas) {
		if (NetWorthList == null || NetWorthList.size() == 0) {
			return;
		}
		// A new Paint has the default fill style, which makes the closed path below draw as a
		// filled area.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.8f);
		Path path = new Path();
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.minline_textsize_mid));
		// Same measurement as marginLeft, so the trend starts one pixel inside the plot border.
		float textSize = mPaint.measureText("0.00元");
		float px = textSize + 1;
		// y of the first point, kept as firstpy to close the filled area along the left edge.
		float py = realHeight
				- getY1((Float.parseFloat(NetWorthList.get(0).get("2")) - min3),
						max3 - min3);
		float firstpy = py;
		mPaint.setDither(true);

		int i;

		// The last point's time decides how much of the plot width the data covers; CN data ending
		// at 10:30, for example, covers a quarter of it.
		if (marketStyle.equals(MARKET_HK)) {
			netWorthRealWidth = realHKWidth(NetWorthList.get(NetWorthList
					.size() - 1).get("1"));
		} else if (marketStyle.equals(MARKET_USA)) {
			if (usaTimeStyle.equals(TIME_USA_WINTER)) {
				netWorthRealWidth = realUSAWidth(NetWorthList.get(NetWorthList
						.size() - 1).get("1"), USATimeWinnter);
			} else {
				netWorthRealWidth = realUSAWidth(NetWorthList.get(NetWorthList
						.size() - 1).get("1"), USATimeSummer);
			}
		} else {
			netWorthRealWidth = realCNWidth(NetWorthList.get(NetWorthList
					.size() - 1).get("1"));
		}

		for (i = 0; i < NetWorthList.size(); i++) {
			// Points are spaced evenly by index over netWorthRealWidth, not by their own times: a
			// width of 200 with 100 points puts point i at 2 * i pixels past the start.
			float xTmp = netWorthRealWidth * i / NetWorthList.size() + textSize
					+ 1;
			float y1 = realHeight
					- getY1((Float.parseFloat(NetWorthList.get(i).get("2")) - min3),
							max3 - min3);
			mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
			if (i < 0) {
				mCanvas.drawLine(px, py, xTmp, y1 = py, mPaint);
			} else {
				// Point 0 only starts the path; its drawLine joins the point to itself, because px
				// already equals xTmp.
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(xTmp, y1);
				}
				mCanvas.drawLine(px, py, xTmp, y1, mPaint);
				py = y1;
			}
			px = xTmp;
		}

		// 蓝色渐变背景

		path.lineTo(px, realHeight);
		// Drops to the bottom at the last x, runs back to the left edge and rises to the first
		// point, so the closed path encloses the area under the line.
		path.lineTo(textSize, realHeight);
		path.lineTo(textSize, firstpy);
		path.close();
		// 255 shades of one blue, with alpha falling from 255 to 1 from top to bottom.
		int Colors[] = new int[255];
		for (int i1 = 0, len = Colors.length; i1 < len; i1++) {
			Colors[i1] = Color.argb(255 - i1, 61, 138, 220);
		}

		// The gradient runs from the height of real_timeMax, the highest actual point, down to the
		// plot bottom, so the fill is most opaque at the peak.
		float gradinentHeight = getY1(real_timeMax - min3, max3 - min3);
		mShader = new LinearGradient(0, realHeight - gradinentHeight, 0,
				realHeight, Colors, null, Shader.TileMode.REPEAT);
		mPaint.setShader(mShader);
		mCanvas.drawPath(path, mPaint);
		mPaint.setShader(null);

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.3f);

		mPaint.setColor(Color.BLACK);
		// Uses the small text size only if every edge label fits in six characters; a base of
		// 12.3456 gives seven-character prices and the smallest size.
		if (formatPrice(max3).length() <= 6
				&& formatPrice(min3).length() <= 6
				&& formatNetWorthPrice(String.valueOf(max3)).length() <= 6
				&& formatNetWorthPrice(String.valueOf(min3)).length() <= 6) {
			mPaint.setTextSize(getResources().getDimension(
					R.dimen.minline_textsize_small));
		} else {
			mPaint.setTextSize(getResources().getDimension(
					R.dimen.minline_textsize_smallest));
		}

		// Because min3 equals -max3, (max3 + min3) / 2 is 0, and the five prices match the
		// percents max3, max3/2, 0, min3/2 and min3 from the top grid line down; the middle one
		// shows netWorthYes directly with four decimals.
		String addrate[] = new String[] { formatPrice(max3),
				formatPrice((max3 + (max3 + min3) / 2) / 2),
				subResult(String.valueOf(netWorthYes)),
				formatPrice((min3 + (max3 + min3) / 2) / 2),
				formatPrice(min3) };

		int len;
		int height_;
		for (i = 0, len = addrate.length, height_ = 0; i < len; i++) {
			// 红涨 绿落 黑平
			if (i > 2) {
				mPaint.setColor(Color.rgb(23, 157, 1));
			} else if (i == 2) {
				mPaint.setColor(Color.BLACK);
			} else {
				mPaint.setColor(Color.RED);
			}

			// The top label's baseline is lowered by the width of "元" to keep it inside the view,
			// middle labels drop by half that to sit on their grid lines, and the bottom label's
			// baseline is the bottom of the plot; each price is right-aligned against the left
			// margin.
			if (i == len - 1) {
				mCanvas.drawText(addrate[i],
						textSize - mPaint.measureText(addrate[i]), height_,
						mPaint);
			} else if (i == 0) {
				mCanvas.drawText(addrate[i],
						textSize - mPaint.measureText(addrate[i]), (int) mPaint
								.measureText("元")
								+ height_, mPaint);
			} else {

				mCanvas.drawText(addrate[i],
						textSize - mPaint.measureText(addrate[i]), (int) mPaint
								.measureText("元")
								/ 2 + height_, mPaint);
			}

			// height_ is an int, so the running sum is truncated at each step: realHeight 399
			// gives 99, 198, 297 and 396.
			height_ += realHeight / 4;
		}

		// The percent labels mirror the prices: max3 - (max3 + min3) / 2 equals max3 once the
		// range is symmetric, and each label gets two decimals and a "%".
		String[] percenterate = new String[] {
				formatNetWorthPrice(String.valueOf(max3 - (max3 + min3) / 2))
						+ "%",
				formatNetWorthPrice(String.valueOf(max3 / 2)) + "%", "0.00%",
				formatNetWorthPrice(String.valueOf(min3 / 2)) + "%",
				formatNetWorthPrice(String.valueOf(min3)) + "%" };

		for (i = 0, len = percenterate.length, height_ = 0; i < len; i++) {
			// 红涨 绿落 黑平
			if (i > 2) {
				mPaint.setColor(Color.rgb(23, 157, 1));
			} else if (i == 2) {
				mPaint.setColor(Color.BLACK);
			} else {
				mPaint.setColor(Color.RED);
			}

			if (i == len - 1) {// 最后一个字符--最下方
				// Drawn from viewWidth - textSize, so each percent starts at the inner edge of the
				// right margin.
				mCanvas.drawText(percenterate[i], viewWidth - textSize,
						height_, mPaint);
			} else if (i == 0) {// 第一个字符--最上方
				mCanvas.drawText(percenterate[i], viewWidth - textSize,
						(int) mPaint.measureText("元") + height_, mPaint);
			} else {// 其他
				mCanvas.drawText(percenterate[i], viewWidth - textSize,
						(int) mPaint.measureText("元") / 2 + height_, mPaint);
			}

			height_ += realHeight / 4;
		}

	}

	@Override
	public void paintMoveLine(Canvas mCanvas) {
		// Draws only when index is not -1 and there is data; index is used directly as a list
		// position, so it must be below NetWorthList.size().
		if (NetWorthList != null && index != -1 && NetWorthList.size() != 0) {
			isMove = true;
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(1.3f);
			mPaint.setTextSize(getResources().getDimension(
					R.dimen.minline_textsize_mid));
			if (NetWorthList != null) {
				// Same x formula as paintTrend, because marginLeft and textSize measure the same
				// string at the same size, so the crosshair passes through the chosen point.
				float xx = netWorthRealWidth * index / NetWorthList.size() + 1
						+ marginLeft;
				mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				float ziHeight = (float) Math.ceil(fm.descent - fm.top);
				// Skips both crosshair lines when x is at or left of the margin, which happens
				// only if netWorthRealWidth is negative.
				if (xx > marginLeft) {
					mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);
				}
				Paint mPaint_;
				mPaint_ = new Paint();
				mPaint_.setColor(getResources().getColor(R.color.paint_frame_line));
				float py = realHeight
						- getY1(
								(Float.parseFloat(NetWorthList.get(index).get(
										"2")) - min3), max3 - min3);
				if (xx > marginLeft) {
					mCanvas.drawLine(marginLeft + 1, py, viewWidth
							- marginLeft, py, mPaint_);
				}
				mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
				float realpy;
				// Centers the value boxes on py but keeps them inside the top edge; they are also
				// kept inside the plot bottom when the point lies within 1.5 margins of the left
				// side or past the right margin.
				if (py < (ziHeight / 2)) {
					realpy = ziHeight / 2;
				} else if ((py > (realHeight - ziHeight / 2) && xx < marginLeft
						+ marginLeft / 2)
						|| // 左
						(py > (realHeight - ziHeight / 2) && xx > viewWidth
								- marginLeft)) {// 右

					realpy = realHeight - ziHeight / 2;
				} else {
					realpy = py;
				}

				// Boxes ziHeight tall with corner radius ziHeight / 8 fill the left and right
				// margins at realpy, shaded with the ColorMoveUp gradient.
				mShader = new LinearGradient(0, realpy - ziHeight / 2, 0,
						realpy + ziHeight / 2, ColorMoveUp, null,
						Shader.TileMode.REPEAT);
				mPaint.setShader(mShader);
				mCanvas.drawRoundRect(new RectF(0,
						(realpy - ziHeight / 2), marginLeft, realpy
								+ ziHeight / 2), ziHeight / 8, ziHeight / 8,
						mPaint);
				mCanvas.drawRoundRect(new RectF(viewWidth - marginLeft, realpy
						- ziHeight / 2, viewWidth, realpy + ziHeight / 2),
						ziHeight / 8, ziHeight / 8, mPaint);

				// A third box, marginLeft wide and centered on xx, sits in the bottom strip behind
				// the time label.
				mShader = new LinearGradient(0, viewHeight - ziHeight, 0,
						viewHeight, ColorMoveUp, null, Shader.TileMode.REPEAT);
				mPaint.setShader(mShader);
				mCanvas.drawRoundRect(new RectF(xx - marginLeft / 2, viewHeight
						- ziHeight, xx + marginLeft / 2, viewHeight),
						ziHeight / 8, ziHeight / 8, mPaint);
				mPaint.setShader(null);

				if (formatPrice(max3).length() <= 6
						&& formatPrice(min3).length() <= 6
						&& formatNetWorthPrice(String.valueOf(max3)).length() <= 6
						&& formatNetWorthPrice(String.valueOf(min3)).length() <= 6) {
					mPaint.setTextSize(getResources().getDimension(
							R.dimen.minline_textsize_small));
				} else {
					mPaint.setTextSize(getResources().getDimension(
							R.dimen.minline_textsize_smallest));
				}

				mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));

				// The left box shows the point's value converted from its percent, and the right
				// box shows the percent itself, with baselines ziHeight / 3 below realpy.
				mCanvas.drawText(
						formatPrice(Double.parseDouble(NetWorthList.get(index)
								.get("2"))), 1, ziHeight / 3 + realpy, mPaint);

				mCanvas.drawText(
						formatNetWorthPrice(NetWorthList.get(index).get("2"))
								+ "%", viewWidth - marginLeft + 1, ziHeight / 3
								+ realpy, mPaint);

				mPaint.setTextSize(getResources().getDimension(
						R.dimen.minline_textsize_small));
				// Centers the time using the width of a sample "12:12" rather than the actual
				// text.
				float dateSize = mPaint.measureText("12:12");
				mCanvas.drawText(NetWorthList.get(index).get("1"), xx
						- dateSize / 2, viewHeight - ziHeight / 4, mPaint);

				mPaint_.setAntiAlias(true);
				mPaint.setAntiAlias(false);
			}
		}
	}

	// 将带输入时间分转化为分钟数06:12=372
	public float formatTimeMinute(String time) {

		// Expects text with a ':' and non-empty hour and minute parts, otherwise substring throws;
		// after the strip, "00" becomes "0", so midnight parses as 0.
		String hh = time.substring(0, time.indexOf(":"));
		if (hh.substring(0, 1).equals("0")) {
			hh = hh.substring(1);
		}
		String mm = time.substring(time.indexOf(":") + 1);
		if (mm.substring(0, 1).equals("0")) {
			mm = mm.substring(1);
		}
		return (Float.parseFloat(hh) * 60 + Float.parseFloat(mm));
	}

	/**
	 * 按已交易分钟数占全天交易分钟数的比例，计算最后一个时点对应的绘图宽度
	 * **/
	public float realCNWidth(String lastTime) {
		{
			// Plot width between the margins; the session totals 120 + 120 = 240 minutes.
			float realWidth = viewWidth - 2 * marginLeft;
			float totalMinute = (formatTimeMinute("11:30") - formatTimeMinute("09:30"))
					+ (formatTimeMinute("15:00") - formatTimeMinute("13:00"));
			float currentMinute = 0;
			// Morning times count from 09:30, and afternoon times add the 120 morning minutes to
			// the time past 13:00, so 14:00 gives 180 / 240 of the width; times before 09:30 or in
			// the lunch break give 0.
			if (formatTimeMinute(lastTime) >= formatTimeMinute("09:30")
					&& formatTimeMinute(lastTime) <= formatTimeMinute("11:30")) {
				currentMinute = formatTimeMinute(lastTime)
						- formatTimeMinute("09:30");
			} else if (formatTimeMinute(lastTime) >= formatTimeMinute("13:00")) {
				currentMinute = (formatTimeMinute("11:30") - formatTimeMinute("09:30"))
						+ formatTimeMinute(lastTime)
						- formatTimeMinute("13:00");
			}
			return realWidth * currentMinute / totalMinute;
		}
	}

	public float realHKWidth(String lastTime) {
		{
			// Same scheme as realCNWidth, with a 150-minute morning to 12:00 and a 180-minute
			// afternoon from 13:00, 330 in all; 12:00 gives 150 / 330 of the width.
			float realWidth = viewWidth - 2 * marginLeft;
			float totalMinute = (formatTimeMinute("12:00") - formatTimeMinute("09:30"))
					+ (formatTimeMinute("16:00") - formatTimeMinute("13:00"));
			float currentMinute = 0;
			if (formatTimeMinute(lastTime) >= formatTimeMinute("09:30")
					&& formatTimeMinute(lastTime) <= formatTimeMinute("12:00")) {
				currentMinute = formatTimeMinute(lastTime)
						- formatTimeMinute("09:30");
			} else if (formatTimeMinute(lastTime) >= formatTimeMinute("13:00")) {
				currentMinute = (formatTimeMinute("12:00") - formatTimeMinute("09:30"))
						+ formatTimeMinute(lastTime)
						- formatTimeMinute("13:00");
			}
			return realWidth * currentMinute / totalMinute;
		}
	}

	/**
	 * 美股交易跨日：小时为个位数（次日凌晨）时加上一天的分钟数
	 * **/
	public float formatUSATimeMinute(String time) {
		String hh = time.substring(0, time.indexOf(":"));
		if (hh.substring(0, 1).equals("0")) {
			hh = hh.substring(1);
		}
		String mm = time.substring(time.indexOf(":") + 1);
		if (mm.substring(0, 1).equals("0")) {
			mm = mm.substring(1);
		}
		// After the strip, a one-character hour means 0 to 9 and is read as the next day: "04:30"
		// gives 270 + 1440 = 1710 while "21:30" gives 1290, so the summer session spans 420
		// minutes; hours 10 to 19 get no extra day.
		return hh.length() == 1 ? (Float.parseFloat(hh) * 60
				+ Float.parseFloat(mm) + 1440) : (Float.parseFloat(hh) * 60 + Float
				.parseFloat(mm));
	}

	public float realUSAWidth(String lastTime, String[] TimeArray) {

		float realWidth = viewWidth - 2 * marginLeft;
		// TimeArray holds the open time, then the close; summer data ending at 23:30 gives (1410 -
		// 1290) / 420, two sevenths of the width.
		float totalMinute = formatUSATimeMinute(TimeArray[1])
				- formatUSATimeMinute(TimeArray[0]);
		float currentMinute = formatUSATimeMinute(lastTime)
				- formatUSATimeMinute(TimeArray[0]);
		return realWidth * currentMinute / totalMinute;
	}

	public String formatPrice(double price) {
		// Converts a percent change to a value on the netWorthYes base with four decimals: a base
		// of 2.0 and 1.5 give "2.0300".
		DecimalFormat decfmt = new DecimalFormat("##0.0000");
		return decfmt.format(netWorthYes * (1 + 0.01 * price));
	}

	public String formatNetWorthPrice(String price) {
		// Two decimals; the string must parse as a float, or parseFloat throws.
		DecimalFormat decfmt = new DecimalFormat("##0.00");
		return decfmt.format((Float.parseFloat(price)));
	}

	/**
	 * Shared list of points, replaced wholesale by insertNetWorthData; each map must hold keys "1"
	 * and "2", or the parse calls that read them throw.
	 */
	public ArrayList<HashMap<String, String>> NetWorthList = new ArrayList<HashMap<String, String>>();

	private String subResult(String result) {
		// Formats netWorthYes with four decimals for the middle left label, matching
		// formatPrice(0).
		DecimalFormat decfmt = new DecimalFormat("##0.0000");
		return decfmt.format(Float.parseFloat(result));
	}

	public void insertNetWorthData(List<HashMap<String, String>> data) {
		// Clears and refills inside the lock, so the old points are always dropped; the list
		// object stays the same, which keeps paintScale locking the same monitor.
		synchronized (NetWorthList) {
			if (NetWorthList != null || NetWorthList.size() > 0) {
				NetWorthList.clear();
			}
			NetWorthList.addAll(data);
		}
	}

}
