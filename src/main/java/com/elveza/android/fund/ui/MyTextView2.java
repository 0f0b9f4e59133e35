/*
 * Draws its text one character at a time, starting a new line at each newline and wrapping when
 * the next character no longer fits in the width captured after layout. The text size is fixed at
 * 15dp; the colour and left padding come from custom attributes. After drawing, it sets its own
 * height to fit the lines it used. setIshuoDong turns on colouring by character position.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.utils.Utils;

public class MyTextView2 extends TextView {

	private Paint paint1 = new Paint();;

	private float paddingRight, paddingLeft, textSize, marginLeft, marginRight;

	private int textColor;

	private String text;

	private final int LINE_SPACE = 5;

	private final String namespace = "http://www.angellecho.com/";
	private float textShowWidth;

	private Context mContext;
	private boolean ishuoDong;

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 取出XMl中的参数
		text = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");

		// Any XML textSize is ignored here; only this fixed 15dp size is used for drawing.
		textSize = Utils.dip2px(context, 15f);
		textColor = attrs.getAttributeIntValue(namespace, "textColor",
				context.getResources().getColor(R.color.fund_hint));

		// getAttributeIntValue returns the default 0 when the attribute is absent.
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);

		post(new Runnable() {

			@Override
			public void run() {
				// getWidth is known only after layout, so this runs later through post. Until then
				// textShowWidth stays 0.
				textShowWidth = getWidth();

			}
		});

	}

	protected void onMeasure(int widthMessureSpec, int heightMessureSpec) {
		super.onMeasure(widthMessureSpec, heightMessureSpec);

	}

	/**
	 * The height last set from onDraw; getMyHeight returns 0 before the first draw.
	 */
	int height;

	@Override
	protected void onDraw(Canvas canvas) {
		// 记录当前X的坐标
		float currentX = 0;
		// 记录当前行数
		int lineCount = 0;

		text = getText().toString();

		if (text != null) {
			// 以字符串为单位进行截取,将每一字符放入一个数组中.
			char[] textCharArray = text.toCharArray();
			// 循环遍历字符串的字符数组.
			for (int i = 0; i < textCharArray.length; i++) {

				if (ishuoDong) {

					textSize = Utils.dip2px(mContext, 15f);
					paint1.setTextSize(textSize);
					// Colour by index: 0–4 grey, 5–35 black, 36–75 red, everything after that
					// black. The size is also reset for each character.
					if (i < 5) {

						paint1.setColor(mContext.getResources().getColor(
								R.color.grey_666666));
					} else if (i >= 5 && i < 36) {

						paint1.setColor(mContext.getResources().getColor(
								R.color.black));
					} else if (i >= 36 && i < 76) {
						paint1.setColor(mContext.getResources().getColor(
								R.color.red_fund));
					} else {
						paint1.setColor(mContext.getResources().getColor(
								R.color.black));
					}
				}

				// 把字符串的单个字取出,返回它的宽度值.
				float characterWidth = paint1.measureText(textCharArray, i, 1);

				// 判断当前宽度,是否包含换行符。如果包含换行符,则当前宽度重置为0,行数加一
				if (textCharArray[i] == '\n') {
					lineCount++;
					currentX = 0;
				} else {// 如果没有换行符.if控件宽度 - 当前坐标 < 下一个字符的宽度.
					// Wraps before drawing, e.g. width 300, currentX 290 and a character 20 wide
					// gives 10 < 20, so a new line starts.
					if (textShowWidth - currentX < characterWidth) {
						// 行数加一
						lineCount++;
						// 则当前宽度为0
						currentX = 0;
					}
					// TextSize本身有上间隔。LINE_SPACE是下间隔.
					canvas.drawText(textCharArray, i, 1, paddingLeft
							+ currentX, (textSize + LINE_SPACE) * (lineCount + 1),
							paint1);
					currentX += characterWidth;
				}
			}

			// If textSize is 30, each line is 35 px, so lineCount 2 gives 3 * 35 + 10 = 115. The
			// int cast drops any fraction of textSize + 5.
			int newHeight = (lineCount + 1) * (int) (textSize + LINE_SPACE) + 10;

			// Setting the height inside onDraw requests a new layout, which triggers another draw,
			// so it is only set when it changes.
			if (newHeight != height) {
				height = newHeight;
				this.setHeight(height);
			}
		}
	}

	public int getMyHeight() {

		System.out.println("height:" + height);
		return height;
	}

	public void setIshuoDong(boolean ishuoDong) {
		this.ishuoDong = ishuoDong;
	}

}
