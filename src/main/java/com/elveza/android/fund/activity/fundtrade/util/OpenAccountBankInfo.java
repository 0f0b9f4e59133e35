/*
 * Holds one bank's account-opening record parsed from a server JSON object, with the pay channels
 * that pass filtering and a cursor over them. The constructor copies the raw PayChannels codes,
 * keeps only available PayChannelInfos entries whose platform code has no "0" as its fourth
 * character, and selects the first one kept. The three selection methods each move index and
 * SelectedPayChannel together, so the two stay in step, and isNHZL and isNHZLorPFTL both query the
 * selected channel.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.bean.fundtrade.PayChannelInfos;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAccountBankInfo implements Serializable {
	public static final String CLASSNAME = "OpenAccountBankInfo";
	private static final long serialVersionUID = 1L;
	/**
	 * Selection index of this instance; building or re-initialising the instance resets it to 0.
	 */
	private int index = 0; // 支付渠道序号

	private String BankName; // 银行名
	private String BankCode; // 银行代码
	private String[] PayChannels; // 支付渠道
	private ArrayList<PayChannelInfos> PsyChannelsInfosList = new ArrayList<PayChannelInfos>(); // 支付渠道详情列表
	private PayChannelInfos SelectedPayChannel; // 选中的支付渠道信息
	private String Description; // 描述
	private String IsAvailable; // "true" 为可用
	private String DownMessage; // 不可用时提示消息
	private String BankBranch; // 银行支行名称

	public OpenAccountBankInfo() {
	}

	public OpenAccountBankInfo(JSONObject obj) throws JSONException {
		// Resets the index so a freshly parsed bank starts on its first channel.
		this.index = 0;
		this.BankName = obj.getString("BankName");
		BankCode = obj.getString("BankCode");
		// The object must carry a PayChannels array; each element is copied through optString, so
		// a non-string entry is stored as its string form.
		JSONArray tempChannels = obj.optJSONArray("PayChannels");
		PayChannels = new String[tempChannels.length()];
		for (int i = 0; i < tempChannels.length(); i++) {
			PayChannels[i] = tempChannels.optString(i);
		}
		if (obj.optJSONArray("PayChannelInfos") != null) {
			for (int i = 0; i < obj.optJSONArray("PayChannelInfos").length(); i++) {
				PayChannelInfos tmp = new PayChannelInfos(obj.optJSONArray("PayChannelInfos").optJSONObject(i));
				// The platform code must have at least four characters. Example: "ABC0" is
				// dropped, while "ABC1" goes on to the availability check; kept entries keep their
				// JSON order.
				if (tmp.getPlatform().substring(3,4).equals("0")) {
					// 平台代码第4位为0的渠道不加入列表
					continue;
				}
				PayChannelInfos pc = new PayChannelInfos(obj.optJSONArray("PayChannelInfos").optJSONObject(i));
				if (pc.isAvalable()) {
					// 如果银行卡属于不可用状态,则不加入银行卡列表中
					PsyChannelsInfosList.add(pc);
				}
			}
		}
		// When no channel survives the filter, SelectedPayChannel stays null and isNHZL and
		// isNHZLorPFTL cannot be used until a channel is set.
		if (PsyChannelsInfosList.size() > 0) {
			SelectedPayChannel = PsyChannelsInfosList.get(index);
		}
		// getString throws JSONException for a missing key, so these three keys are required;
		// BankBranch is not read here and is filled only through its setter.
		Description = obj.getString("Description");
		IsAvailable = obj.getString("IsAvailable");
		DownMessage = obj.getString("DownMessage");
	}

	public ArrayList<PayChannelInfos> getPayChannelsInfosList() {
		return PsyChannelsInfosList;
	}

	public void setPsyChannelsInfosList(ArrayList<PayChannelInfos> psyChannelsInfosList) {
		PsyChannelsInfosList = psyChannelsInfosList;
	}

	public String[] getPayChannels() {
		return PayChannels;
	}

	public void setPayChannels(String[] payChannels) {
		PayChannels = payChannels;
	}

	public String getBankName() {
		return BankName;
	}

	public void setBankName(String bankName) {
		BankName = bankName;
	}

	public String getBankCode() {
		return BankCode;
	}

	public void setBankCode(String bankCode) {
		BankCode = bankCode;
	}

	public PayChannelInfos getSelectedPayChannel() {
		return SelectedPayChannel;
	}

	public void setSelectedPayChannel(PayChannelInfos payChannels) {
		this.SelectedPayChannel = payChannels;
		// indexOf matches by equals; a channel not in the list gives index -1, and the next
		// changeSelectedPayChannel then moves to entry 0.
		index = PsyChannelsInfosList.indexOf(payChannels);
	}

	public void changeSelectedPayChannel() {
		// Example with three channels: index 2 becomes 3, 3 + 1 exceeds size 3, so it wraps to 0.
		// An empty list throws IndexOutOfBoundsException at get(0).
		index++;
		if (this.PsyChannelsInfosList.size() < index + 1) {
			index = 0;
		}
		SelectedPayChannel = PsyChannelsInfosList.get(index);
	}

	public void initSeletedPayChannel() {
		this.index = 0;
		// Requires a non-empty list, otherwise get(0) throws.
		this.SelectedPayChannel = PsyChannelsInfosList.get(index);
	}

	public boolean hasMultiplePayChannels() {
		return PsyChannelsInfosList.size() > 1;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getIsAvailable() {
		return IsAvailable;
	}

	public void setIsAvailable(String isAvailable) {
		IsAvailable = isAvailable;
	}

	public String getDownMessage() {
		return DownMessage;
	}

	public void setDownMessage(String downMessage) {
		DownMessage = downMessage;
	}
	public boolean isAvalable(){
		// Exact, case-sensitive match: "True" gives false, and a null IsAvailable left by the
		// no-argument constructor throws NullPointerException.
		return IsAvailable.equals("true");
	}

	public String getBankBranch() {
		return BankBranch;
	}

	public void setBankBranch(String bankBranch) {
		BankBranch = bankBranch;
	}

	public boolean isNHZLorPFTL(){
		return getSelectedPayChannel().isPayChannel_NHZHILIAN();
	}
	/**
	 * 获取是否为农商；
	 */
	public boolean isNHZL(){
		return getSelectedPayChannel().isPayChannel_NHZHILIAN();
	}
}
