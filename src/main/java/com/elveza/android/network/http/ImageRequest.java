/*
 * Request for one image URL. Its flags tell ImageResponse.save where to put the decoded bitmap,
 * with the SDCard flag on and the SP flag off by default.
 */
package com.elveza.android.network.http;

import android.content.Context;

public class ImageRequest extends CommonBaseRequest {
	private String url;
	private boolean saveInSP;
	private boolean saveInSDCard;
	private String id;
	private Context context;
	
	public ImageRequest(String url) {
		this.url = url;
		this.saveInSP = false;
		this.saveInSDCard = true;
	}

	/**
	 * save needs this context and returns early without it.
	 */
	public ImageRequest(Context context,String url) {
		this(url);
		this.context = context;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isSaveInSP() {
		return saveInSP;
	}

	public void setSaveInSP(boolean saveInSP) {
		this.saveInSP = saveInSP;
	}

	public boolean isSaveInSDCard() {
		return saveInSDCard;
	}

	public void setSaveInSDCard(boolean saveInSDCard) {
		this.saveInSDCard = saveInSDCard;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public byte getType() {
		return 4;
	}

	@Override
	public String getTypes() {
		return url;
	}
}
