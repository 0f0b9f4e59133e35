/*
 * Builds list rows for forum articles from a list of maps, showing the title, info and author
 * texts and coloring them by read state. A row counts as read when its map holds an isClicked
 * value of true. Without that value, it counts as read when its id is among the strings
 * dbHelper.query() returned once in the constructor. The three row colors are read from resources
 * at construction.
 */
package com.elveza.android.fund.guba.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.data.DatabaseHelper;

import java.util.List;
import java.util.Map;

public class GubaListItemAdapter extends SimpleAdapter
{
	private Boolean isClicked=false;
	private List<Map<String, Object>> data;
	LayoutInflater mInflater;
	private DatabaseHelper dbHelper;
	String[] count;
	
	final int COLOR_BLUE;
	final int COLOR_BLUE_CLICKED;
	final int COLOR_ITEM_TITLE;
	
	public GubaListItemAdapter(Context context,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to)
	{
		super(context, data, resource, from,
				to);
		dbHelper = new DatabaseHelper(context);
		mInflater = LayoutInflater.from(context);
		this.data = data;
		// query() runs up to three times. The array is kept only when it is non-empty; otherwise
		// count stays null and no row is marked from stored ids.
		if(dbHelper.query()!=null&&dbHelper.query().length>0)
		{
			count = dbHelper.query();
		}
		// Ids are read only here, so ids stored later do not affect this adapter.
		dbHelper.close();
		Resources r = context.getResources();
		COLOR_BLUE = r.getColor(R.color.blue_unclicked);
		COLOR_BLUE_CLICKED = r.getColor(R.color.blue_clicked);
		COLOR_ITEM_TITLE = r.getColor(R.color.item_text);
	}

	@Override
	public int getCount()
	{
		return (data != null) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A row passed back for reuse is kept; a fresh one is inflated without a parent.
			convertView = mInflater.inflate(R.layout.listitem2, null);
		}

		TextView titleView = (TextView) convertView
				.findViewById(R.id.listitem_title2);
		TextView contentView = (TextView) convertView
				.findViewById(R.id.listitem_content2);
		TextView contentView2 = (TextView) convertView
				.findViewById(R.id.listitem_content3);
		String contentStr = data.get(position).get("title").toString();
		
		titleView.setText(contentStr);

		contentView.setText(data.get(position).get("info").toString());
		String author = "";
		// A missing or empty author shows as an empty string.
		if(data.get(position).get("author")!=null&&!data.get(position).get("author").equals(""))
		{
			author = data.get(position).get("author").toString();
		}
		contentView2.setText(author);
		
		// An isClicked entry overrides the stored ids, and it must be a Boolean or the cast fails.
		if(data.get(position).get("isClicked")!=null)
		{
			isClicked = (Boolean) data.get(position).get("isClicked");
		}
		else
		{
			String articleId=(String)data.get(position).get("id");
			
			if(count!=null&&count.length>0)
			{
				for(int i=0;i<count.length;i++)
				{
					if(count[i]!=null&&count[i].equals(articleId))
					{
						isClicked=true;
						break;
					}
				}
			}			
		}
		if(isClicked)
		{
			titleView.setTextColor(Color.GRAY);
			contentView.setTextColor(COLOR_BLUE_CLICKED);
			contentView2.setTextColor(COLOR_BLUE_CLICKED);
		}
		else
		{
			titleView.setTextColor(COLOR_ITEM_TITLE);
			contentView.setTextColor(COLOR_BLUE);
			contentView2.setTextColor(COLOR_BLUE);
		}
		// isClicked is a field, so it is reset here to keep one row's read state from carrying
		// into the next.
		isClicked=false;
		return convertView;
	}

	public void setList(List<Map<String, Object>> data)
	{
		// Replaces the rows that getCount and getView read.
		this.data = data;
	}

}
