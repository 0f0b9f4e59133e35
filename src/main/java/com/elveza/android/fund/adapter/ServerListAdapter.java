/*
 * Exposes one item per host in the group of ChooseServer.SERVER_HOSTS selected by mServerType.
 * Each item pairs a host with the name at the same index of SERVER_NAMES.
 */
package com.elveza.android.fund.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.fund.stockquery.ChooseServer;

public class ServerListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Used as the first index into both ChooseServer tables, so it must be within their bounds.
	 */
	private final byte mServerType;

	public ServerListAdapter(Activity activity, byte serverType) {
		mInflater = LayoutInflater.from(activity);
		mServerType = serverType;
	}

	public byte getServerType() {
		return mServerType;
	}

	@Override
	public int getCount() {
		return ChooseServer.SERVER_HOSTS[mServerType].length;
	}

	@Override
	public String[] getItem(int position) {
		// Builds a new array of the form [host, name] on each call; the names row must be at least
		// as long as the hosts row.
		return new String[] {
				ChooseServer.SERVER_HOSTS[mServerType][position],
				ChooseServer.SERVER_NAMES[mServerType][position] };
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the recycled view unchanged, without inflating or binding anything, so it is
		// null when no view is passed in.
		return convertView;
	}

	private static class ViewHolder {
		TextView stockView;
	}
}
