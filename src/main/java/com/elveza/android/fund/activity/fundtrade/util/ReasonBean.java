/*
 * Holds an unavailable volume and its description read from JSON; in setVaules a missing key
 * prints the stack trace and leaves that field, and any set after it, unchanged.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonBean {
	String unbalance;
	String reason;
	public String getUnbalance() {
		return unbalance;
	}

	public void setUnbalance(String unbalance) {
		this.unbalance = unbalance;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setVaules(JSONObject obj) {
		try {
			setUnbalance(obj.getString("unavailableVol"));
			setReason(obj.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
