/*
 * Base for chart views that draw into an offscreen bitmap and copy it to the screen. onDraw builds
 * the bitmap through setupCanvas when it is missing or recycled. setupCanvas then calls paint(),
 * which runs the frame, scale, trend and move-line steps in that fixed order, and subclasses rely
 * on that order for shared fields such as marginLeft, realHeight and mPaint. The size comes from
 * FundApp at construction, and onDraw only rebuilds when the bitmap is missing or recycled, so new
 * data reaches the screen through paint() on the existing canvas.
 */
package com.elveza.android.fund.ui.paintview.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

public abstract class BasePaintView extends View {
	protected Bitmap bitmap = null;
	protected Canvas mCanvas = null;
	protected Paint mPaint = new Paint();
	/**
	 * -1 means no selected point; paintMoveLine draws nothing for a negative index.
	 */
	protected int index = -1;
	/**
	 * marginLeft and realHeight are set by a subclass's frame step and read by its later steps.
	 */
	protected float marginLeft;
	protected float realHeight;
	
	protected  Shader mShader;
	
	/**
	 * 画布宽度
	 */
	protected int viewWidth;
	
	
	/**
	 * 画布高度
	 */
	protected int viewHeight;
	
	protected PaintDisplayType mType = PaintDisplayType.Ghost;
	
	protected int[] ColorMoveUp = new int[2];
	
	
	public BasePaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		
		viewWidth = FundApp.WIDTH;
		viewHeight = FundApp.MINUTE_REAL_HEITHT;
		// 滑动所有线条颜色
		ColorMoveUp[0] = getResources()			
				.getColor(R.color.paint_coordinate_bg_up); // 顶部浅颜色
		// Two colours: index 0 is the light top shade, index 1 the main coordinate background.
		ColorMoveUp[1] = getResources()	
				.getColor(R.color.paint_coordinate_bg);
		
	}
	public enum PaintDisplayType {
		Ghost, Trendchart, Lineaction
	}
	public int getViewWidth() {
		return viewWidth;
	}
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}
	public int getViewHeight() {
		return viewHeight;
	}
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public float getMarginLeft() {
		return marginLeft;
	}
	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	public PaintDisplayType getmType() {
		return mType;
	}
	public void setmType(PaintDisplayType mType) {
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
	public Paint getmPaint() {
		return mPaint;
	}
	public void setmPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}
	
	/**
	 * Does nothing until setupCanvas has created mCanvas.
	 */
	public void paint() {
		if (mCanvas != null) {
			paintFrame(mCanvas);
			paintScale(mCanvas);
			paintTrend(mCanvas);
			paintMoveLine(mCanvas);
		}
	}

	public void paint(String addTips) {
		if (mCanvas != null) {
			paintTrend(mCanvas,addTips);
		}
	}
	
	/**
	 * Draws a grey message centred horizontally, baseline at mid-height, on top of whatever the
	 * canvas already holds.
	 */
	public void paintTrend(Canvas mCanvas,String addTips){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.8f);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(getResources().getDimension(R.dimen.minutedeal_textsize));
		mCanvas.drawText(addTips,(viewWidth/2)-mPaint.measureText(addTips)/2, viewHeight/2, mPaint);
	}

	public abstract void paintFrame(Canvas mCanvas);
	
	public abstract void paintScale(Canvas mCanvas);
	
	public abstract void paintTrend(Canvas mCanvas);
	
	public abstract void paintMoveLine(Canvas mCanvas);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always viewWidth by viewHeight, whatever the parent's specs.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the bitmap, canvas and paint; if the view is drawn again, onDraw rebuilds the
		// bitmap and canvas.
		destory();
		super.onDetachedFromWindow();
	}

	private void setupCanvas() {

		if (mCanvas == null) {
			mCanvas = new Canvas();
		}

		if (bitmap != null) {
			// The old bitmap is recycled before being replaced, freeing its pixels at once.
			bitmap.recycle();
		}
		
		try {
			bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			return;
		}
		
		mCanvas.setBitmap(bitmap);
		
		// Draws every step once into the new bitmap.
		paint();
	}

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

	public void destory() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (mCanvas != null) {
			mCanvas = null;
		}
		if(mPaint != null){
			mPaint = null;
		}
		
	}
	
	/**
	 * 单精度, 返回高度实际像素
	 */
	protected final float getY1(final float v, final float m) {
		// Scales value v against range m to pixels, e.g. realHeight 200, v 0.25, m 0.5 give 100; a
		// zero m gives no finite result.
		return realHeight * v / m;
	}

	/**
	 * 双精度, 返回高度实际像素
	 */
	protected final double getY2(final float v, final float m) {
		return realHeight * v / m;
	}

}
