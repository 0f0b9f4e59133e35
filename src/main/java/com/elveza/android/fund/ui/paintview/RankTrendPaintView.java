/*
 * Draws a single-series rank trend chart on a canvas. paintFrame lays out the background, border
 * and dashed grid and sets realHeight and marginLeft. paintScale scans floatData for its extremes
 * into max1 and min1. paintTrend joins the points and writes the five scale labels and the first
 * and last dates, and paintMoveLine marks the point at the inherited index with crosshair lines
 * and value and date badges. insertData and insertDateData fill the two parallel arrays from
 * strings, and paintScale must run on the current data before paintTrend and paintMoveLine read
 * max1 and min1.
 */
package com.elveza.android.fund.ui.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.paintview.base.BasePaintView;

public class RankTrendPaintView extends BasePaintView {
    /**
     * Values to plot, one per point, where entry i lines up with dateData[i]; when null or empty,
     * paintScale, paintTrend and paintMoveLine return early.
     */
    public float[] floatData = null;
    /**
     * paintTrend reads the first and last entries and paintMoveLine the entry at index, so this
     * must be at least as long as floatData.
     */
    public String[] dateData = null;
    private float max1, min1;

    public RankTrendPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
        // Initial inset only; paintFrame overwrites it with the width of "0.00元" alone each time
        // the frame is drawn.
        marginLeft = mPaint.measureText("0.00元0.00元") + mPaint.measureText("09-29") / 2 + 5;
    }

    public void paintFrame(Canvas mCanvas) {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.paintview_frame_bg));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
        // Both side insets equal the width of the "0.00元" template, the same width paintTrend
        // measures as textSize, so grid, line and crosshair share one inset.
        marginLeft = mPaint.measureText("0.00元");
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float offHeight = (float) Math.ceil(fm.descent - fm.top);
        // Reserves one text line below the plot for the date labels; the plot itself spans 0 to
        // realHeight.
        realHeight = viewHeight - offHeight;

        // 背景画布
        mCanvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);

        // 边框
        mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mCanvas.drawRect(marginLeft, 0, viewWidth - 1 - marginLeft, realHeight - 1, mPaint);
        /** 横向虚线 **/
        mPaint.setColor(getResources().getColor(R.color.paint_frame_line));
        // Dashes of 5 on and 5 off; the effect stays on this Paint, so the vertical lines are
        // dashed too.
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        mPaint.setPathEffect(effects);
        // Three lines split the plot height into quarters, matching the five scale labels in
        // paintTrend.
        float[] hLineF = { realHeight / 4, 2 * realHeight / 4, 3 * realHeight / 4 };

        for (int i = 0, len = hLineF.length; i < len; i++) {
            mCanvas.drawLine(marginLeft, hLineF[i], viewWidth - marginLeft, hLineF[i], mPaint);
        }
        /** 竖向虚线 **/
        float[] vLineS = { marginLeft + (viewWidth - 2 * marginLeft) / 7, marginLeft + 2 * (viewWidth - 2 * marginLeft)
                / 7, marginLeft + 3 * (viewWidth - 2 * marginLeft) / 7, marginLeft + 4 * (viewWidth - 2 * marginLeft)
                / 7, marginLeft + 5 * (viewWidth - 2 * marginLeft) / 7, marginLeft + 6 * (viewWidth - 2 * marginLeft)
                / 7 };
        // Six dashed lines split the width between the two insets into seven equal columns.
        for (int i = 0, len = vLineS.length; i < len; i++) {
            mCanvas.drawLine(vLineS[i], 0, vLineS[i], realHeight, mPaint);
        }
    }

    public void paintScale(Canvas mCanvas) {
        if (null == floatData || floatData.length == 0)
            return;

        // Seeded with integer extremes so the first value replaces both.
        max1 = Integer.MIN_VALUE;
        min1 = Integer.MAX_VALUE;
        for (float data : floatData) {
            if (data > max1)
                max1 = data;
            if (data < min1)
                min1 = data;
        }
    }

    public void paintTrend(Canvas mCanvas) {
        if (null == floatData || floatData.length == 0)
            return;

        // A flat series would give a zero range, so it is widened to 0 up to twice the value; all
        // ranks of 5 give min1 0 and max1 10.
        if (min1 == max1) {
            max1 = min1 + max1;
            min1 = 0;
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_mid));
        float textSize = mPaint.measureText("0.00元");
        // px and py hold the previous point; the first iteration draws from one pixel right of the
        // inset to point 0.
        float px = textSize + 1;
        // 起点Y坐标
        float py = getY1(floatData[0] - min1, max1 - min1);
        for (int i = 0; i < floatData.length; i++) {
            // 当前点的X坐标
            float xTmp = textSize + ((viewWidth - 2 * textSize) * i / (floatData.length - 1));
            if (i == floatData.length - 1)
                xTmp = viewWidth - 1 - textSize;
            // 当前点的Y坐标
            float y1 = getY1(floatData[i] - min1, max1 - min1);
            // 用之前存的点画一条到当前点的线
            mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
            if (i >= 0)
            {
                mCanvas.drawLine(px, py, xTmp, y1, mPaint);
                py = y1;
            } else {
                y1 = py;
                mCanvas.drawLine(px, py, xTmp, y1, mPaint);
            }
            // 记下当前点作为画下一条线段的起点
            px = xTmp;
        }

        mPaint.setColor(Color.BLACK);

        // Five labels run from min1 to max1 in quarter steps and are written top to bottom, so the
        // smallest value sits on the top row; formatPrice drops the fraction, so 37.8 becomes
        // "37".
        String[] prices = new String[] { formatPrice(min1), formatPrice(max1 - 3.0f * (max1 - min1) / 4),
                formatPrice(max1 - 2.0f * (max1 - min1) / 4), formatPrice(max1 - (max1 - min1) / 4),
                formatPrice(max1) };
        float leftWidth = 0;
        int height_ = 0;
        // leftWidth right-aligns labels of 1 to 3 characters against textSize; a label of any
        // other length keeps the previous label's offset, which starts at 0.
        for (int i = 0, len = prices.length; i < len; i++) {
            if (prices[i].length() == 2) {
                leftWidth = textSize - mPaint.measureText("11");
            } else if (prices[i].length() == 3) {
                leftWidth = textSize - mPaint.measureText("111");
            } else if (prices[i].length() == 1) {
                leftWidth = textSize - mPaint.measureText("1");
            }
            // The top label's baseline drops by the width of "元" so it stays inside the view, and
            // middle labels drop by half that to centre on their grid line. The last label sits on
            // the bottom line; height_ is an int, so each quarter step is truncated.
            if (i == len - 1) {
                mCanvas.drawText(prices[i], leftWidth - 10, height_, mPaint);
            } else if (i == 0) {
                mCanvas.drawText(prices[i], leftWidth - 10, (int) mPaint.measureText("元") + height_, mPaint);
            } else {
                mCanvas.drawText(prices[i], leftWidth - 10, (int) mPaint.measureText("元") / 2 + height_, mPaint);
            }
            height_ += realHeight / 4;
        }
        // 显示日期
        mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.top);
        // The first and last dates are centred under the first and last points, using the width of
        // a five-character template.
        mCanvas.drawText(dateData[0], textSize - mPaint.measureText("09-29") / 2, viewHeight - textHeight / 4, mPaint);
        mCanvas.drawText(dateData[dateData.length - 1], viewWidth - textSize - mPaint.measureText("09-29") / 2,
                viewHeight - textHeight / 4, mPaint);
    }

    public void paintMoveLine(Canvas mCanvas) {
        // index comes from the base view, and -1 means nothing is selected.
        if (null == floatData || index == -1 || floatData.length == 0)
            return;

        // Uses the same spacing as paintTrend, shifted one pixel right; an index past the end is
        // clamped and then pinned to the right inset below, which replaces this value.
        float xx = 1 + marginLeft + (viewWidth - 2 * marginLeft) * index / (floatData.length - 1);
        if (index > floatData.length - 1)
            index = floatData.length - 1;
        if (index == floatData.length - 1)
            xx = viewWidth - 1 - marginLeft;

        // 画竖线
        mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mPaint.setStrokeWidth(1.3f);
        float ziHeight = (float) Math.ceil(fm.descent - fm.top);
        // Both crosshair lines are skipped unless x lies right of the left inset.
        if (xx > marginLeft)
            mCanvas.drawLine(xx, 1, xx, realHeight, mPaint);

        Paint mPaint_ = new Paint();
        mPaint_.setColor(getResources().getColor(R.color.paint_coordinate_text));

        // The horizontal line uses a fresh Paint, so it does not take the 1.3 stroke width set
        // above.
        float py = getY1(floatData[index] - min1, max1 - min1);
        if (xx > marginLeft) {
            // 画横线
            mCanvas.drawLine(marginLeft + 1, py, viewWidth - marginLeft, py, mPaint_);
        }

        mPaint.setColor(getResources().getColor(R.color.paint_coordinate_bg));
        float realpy = 0;
        // Keeps the value badge inside the top edge; the bottom clamp applies only while x is
        // within one and a half insets of the left.
        if (py < ziHeight / 2) {
            realpy = ziHeight / 2;
        } else if (py > realHeight - ziHeight / 2 && xx < marginLeft + marginLeft / 2.0f) {
            realpy = realHeight - ziHeight / 2;
        } else
            realpy = py;

        // The badge fill is a vertical gradient over the badge height, and the badge width fits
        // the label template.
        mShader = new LinearGradient(0, realpy - ziHeight / 2, 0, realpy + ziHeight / 2, ColorMoveUp, null,
                Shader.TileMode.REPEAT);
        mPaint.setShader(mShader);
        mCanvas.drawRoundRect(new RectF(0, realpy - ziHeight / 2,
                mPaint.measureText("近3个月同类排名:115") + 1, ziHeight / 2 + realpy), ziHeight / 8,
                ziHeight / 8, mPaint);

        float realxx = xx;

        mShader = new LinearGradient(0, viewHeight - ziHeight, 0, viewHeight, ColorMoveUp, null,
                Shader.TileMode.REPEAT);
        mPaint.setShader(mShader);
        // 显示日期
        mCanvas.drawRoundRect(new RectF(realxx - marginLeft / 2.0f, viewHeight - ziHeight, marginLeft / 2.0f
                + realxx, viewHeight), ziHeight / 8, ziHeight / 8, mPaint);

        // The shader is cleared so the following text draws in a plain colour.
        mPaint.setShader(null);

        mPaint.setTextSize(getResources().getDimension(R.dimen.minline_textsize_small));
        mPaint.setColor(getResources().getColor(R.color.paint_coordinate_text));
        // A baseline a quarter text height below the centre roughly centres the text in the badge.
        mCanvas.drawText("近3个月同类排名:" + formatPrice(floatData[index]), 1, ziHeight / 4 + realpy, mPaint);
        float dateSize = mPaint.measureText("12-12");
        mCanvas.drawText(dateData[index], realxx - dateSize / 2, viewHeight - ziHeight / 4, mPaint);

        mPaint_.setAntiAlias(true);
        mPaint.setAntiAlias(false);
    }

    /**
     * Keeps the characters before the decimal point of Float.toString, truncating toward zero:
     * 115.0 gives "115", -2.7 gives "-2".
     */
    public String formatPrice(float price) {
        String t = Float.toString(price);
        return t.substring(0, t.indexOf("."));
    }

    /**
     * A null array becomes one blank entry, and blank entries stay 0. Any unparsable entry leaves
     * floatData null, so drawing after the frame is skipped.
     */
    public void insertData(String[] arrayStr) {
        try {
            if (floatData != null)
                floatData = null;

            if (arrayStr == null || arrayStr.equals(null))
                arrayStr = new String[] { " " };

            floatData = new float[arrayStr.length];
            for (int i = 0, len = arrayStr.length; i < len; i++)
                if (!arrayStr[i].trim().equals(""))
                    floatData[i] = Float.parseFloat(arrayStr[i]);
        } catch (NumberFormatException e) {
            if (floatData != null)
                floatData = null;
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text after the first hyphen, so YYYY-MM-DD becomes MM-DD; an entry without a
     * hyphen is kept whole, and a null array becomes one blank label.
     */
    public void insertDateData(String[] arrayStr) {
        if (dateData != null)
            dateData = null;

        if (arrayStr == null || arrayStr.equals(null))
            arrayStr = new String[] { " " };

        dateData = new String[arrayStr.length];
        for (int i = 0, len = arrayStr.length; i < len; i++) {
            dateData[i] = arrayStr[i].substring(arrayStr[i].indexOf("-") + 1);
        }
    }
}
