/*
 * Inflates one settings-style row and fills its icon, main label and optional second label from
 * XML attributes. Rows whose label marks them as the account or login entry get a visible
 * login-name field, and only those rows respond to the logged-in and logged-out methods. The same
 * name field also serves as a grey value slot for version or phone text.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;

/**
 * 更多页面条目定制View
 */
public class MoreListItemView extends LinearLayout {
	private ImageView icon, new_tag;
	private TextView tv_name, tv_name2, tv_note, tv_loginName;
	private View itemView;
	/**
	 * Set only during inflation, from the label text; it gates doLoginCondition and
	 * doNotLoginCondition.
	 */
	private boolean isAccountManage;
	private String conString;

	public MoreListItemView(Context context) {
		this(context, null);
	}

	public MoreListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context, attrs);
	}

	private void initUI(Context context, AttributeSet attrs) {
		itemView = LayoutInflater.from(context).inflate(R.layout.more_item, this, true);
		icon = (ImageView) findViewById(R.id.icon);
		tv_name = (TextView) findViewById(R.id.text);
		tv_name2 = (TextView) findViewById(R.id.text2);
		tv_note = (TextView) findViewById(R.id.note);
		new_tag = (ImageView) findViewById(R.id.new_tag);
		tv_loginName = (TextView) findViewById(R.id.loginName);

		// Attributes are read by index: 0 is the icon, 1 the main label and 2 the second label, so
		// this order must match the styleable declaration.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MoreListItemView);
		CharSequence text = typeArray.getText(1);
		CharSequence text2 = typeArray.getText(2);
		if (text != null) {
			conString = (String) text;
			// The match is an exact account label or one of two login prefixes, so changing the
			// label text in XML changes whether the row acts as the account row.
			if (conString.equals("账号管理") || conString.startsWith("登录") || conString.startsWith("通行证登录")) {
				isAccountManage = true;
				tv_loginName.setVisibility(View.VISIBLE);
			}
			tv_name.setText(text);

		}
		if (text2 != null) {
			tv_name2.setVisibility(View.VISIBLE);
			tv_name2.setText(text2);
		}

		// icon
		Drawable drawable = typeArray.getDrawable(0);
		// Without an icon attribute the icon is GONE, so the text moves to the start of the row.
		if (drawable != null) {
			icon.setImageDrawable(drawable);
			showIcon();
		} else {
			hideIcon();
		}
		typeArray.recycle();
	}

	public boolean isAccountManage() {
		return isAccountManage;
	}

	/**
	 * Does nothing for other rows; on the account row it shows the user name and hides the note.
	 */
	public void doLoginCondition(String userName) {
		if (isAccountManage) {
			tv_name.setText("账号管理");
			tv_loginName.setText(userName);
			tv_note.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverses doLoginCondition: it shows the login label and the not-logged-in text, and shows
	 * the note again.
	 */
	public void doNotLoginCondition() {
		if (isAccountManage) {
			tv_name.setText("通行证登录");
			tv_loginName.setText("未登录");
			tv_note.setVisibility(View.VISIBLE);
		}
	}

	public String getText() {
		return conString;
	}

	/**
	 * setVersionName and setTel write to the same field, so the later call overwrites the earlier
	 * text.
	 */
	public void setVersionName(String version) {
		tv_loginName.setVisibility(View.VISIBLE);
		tv_loginName.setText(version);
		tv_loginName.setTextColor(0xff666666);
	}

	public void setTel(String tel) {
		tv_loginName.setVisibility(View.VISIBLE);
		tv_loginName.setText(tel);
		tv_loginName.setTextColor(0xff666666);
	}

	public void setIconImageResource(int id) {
		icon.setImageDrawable(getResources().getDrawable(id));
	}

	public void setNewImageResource(int id) {
		new_tag.setImageResource(id);
	}

	public void setTextViewText(String text) {
		tv_name.setText(text);
	}

	public void showIcon() {
		icon.setVisibility(View.VISIBLE);
	}

	public void hideIcon() {
		icon.setVisibility(View.GONE);
	}

	public void showNewTag() {
		new_tag.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the tag's space in the row, unlike hideIcon, which uses GONE and removes it.
	 */
	public void hideNewTag() {
		new_tag.setVisibility(View.INVISIBLE);
	}

	public void setBackground(int resid) {
		itemView.setBackgroundResource(resid);
	}
}
