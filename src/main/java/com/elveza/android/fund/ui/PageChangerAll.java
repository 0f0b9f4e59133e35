/*
 * A paging control that inflates its layout into itself and exposes the first, previous, next and
 * end page images and the page-number text as public fields, so callers attach their own click
 * handlers and update the page text.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;

/**
 * <p>
 * 分页控制
 * </p>
 * 
 */
public class PageChangerAll extends RelativeLayout {
	public ImageView btn_firstPage, btn_nextPage, btn_lastPage, btn_endPage;
	public TextView txt_pageNo;

	private void initAll(Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		// Inflating with this as the root attaches the layout's views here, so the findViewById
		// calls below can find them.
		li.inflate(R.layout.pagechanger_all, this);

		btn_lastPage = (ImageView) findViewById(R.id.lastpage);
		btn_nextPage = (ImageView) findViewById(R.id.nextpage);

		btn_firstPage = (ImageView) findViewById(R.id.firstpage);
		btn_endPage = (ImageView) findViewById(R.id.endpage);
		txt_pageNo = (TextView) findViewById(R.id.pageno);

		// Setting focusable in touch mode lets the control itself take focus even on touch input.
		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	public PageChangerAll(Context context) {
		super(context);
		initAll(context);
	}
}
