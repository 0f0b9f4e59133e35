/*
 * Splits one batch of StructRequest entries among three kinds of server request and exposes them
 * only as sub-requests. Each entry goes to the list named by its server type. When no server type
 * is given, the list is chosen by whether the entry's type is in the realtime or history sets of
 * GameConst. Each non-empty list becomes one CommonNewRequest, CommonOldRequest or
 * CommonHistoryRequest, built with the same flags and with this object as parent.
 */
package com.elveza.android.network.http;

import app.program.GameConst;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 将同一个请求，根据服务器类型拆分为各服务器的子请求统一处理
 */
public class CommonRequest extends CommonBaseRequest {
	
	/**
	 * Holds at most three sub-requests in the fixed order new, old, history. It is empty when the
	 * input array is empty or every entry is null.
	 */
	private List<RequestInterface> mSubRequests;
	
	public CommonRequest(StructRequest output, int screeID) {
		this(new StructRequest[]{output}, screeID);
	}
	
	/**
	 * @param output
	 */
	public CommonRequest(StructRequest[] output, int screeID) {
		this(output, screeID, true, true);
	}
	
	/**
	 * 创建一个需要服务器返回压缩的请求
	 * @param output
	 * @param supportDecompress 结果是否用压缩
	 */
	public CommonRequest(StructRequest[] output, int screeID, boolean supportDecompress) {
		this(output, screeID, supportDecompress, true);
	}
	
	/**
	 * 创建一个需要服务器返回压缩的请求
	 * @param output
	 * @param supportDecompress 结果是否用压缩
	 * @param needCompress 请求是否用压缩
	 */
	public CommonRequest(StructRequest[] output, int screeID, boolean supportDecompress, boolean needCompress) {
		List<StructRequest> iLinuxRequests = new ArrayList<StructRequest>();
		List<StructRequest> iWindowsRequests = new ArrayList<StructRequest>();
		List<StructRequest> iHistoryRequests = new ArrayList<StructRequest>();
		
		int len = output.length;
		List<RequestInterface> iSubRequests = new ArrayList<RequestInterface>(len);
		for(int i = 0 ; i < len ; i ++){
			// Null entries are skipped.
			if (null != output[i]) {
				int type = output[i].getType();
				// Server types 1, 2 and 3 route directly; any other value falls back to routing by
				// request type.
				byte serverType = output[i].getServerType();
				// 指定了服务器类型时按指定分发，否则按请求类型分发
				if(serverType == 1){
					iLinuxRequests.add(output[i]);
				}else if(serverType == 2){
					iWindowsRequests.add(output[i]);
				}else if(serverType == 3){
					iHistoryRequests.add(output[i]);
				}else{
					// The realtime set is checked first, so a type in both sets goes to
					// iLinuxRequests. A type in neither set goes to iWindowsRequests, so with
					// server type 0 it ends up in the CommonOldRequest.
					if (GameConst.REALTIME_SERVER_TYPES.contains(type)) {
						iLinuxRequests.add(output[i]);
					} else if (GameConst.HISTORY_SERVER_TYPES.contains(type)) {
						iHistoryRequests.add(output[i]);
					} else {
						iWindowsRequests.add(output[i]);
					}
				}
			}
		}
		// A list with no entries creates no sub-request, so no empty packet is built for that
		// server.
		if(iLinuxRequests.size() >= 1){
			iSubRequests.add(new CommonNewRequest(iLinuxRequests.toArray(new StructRequest[iLinuxRequests.size()]), screeID, supportDecompress, needCompress, this));
		}
		if(iWindowsRequests.size() >= 1){
			iSubRequests.add(new CommonOldRequest(iWindowsRequests.toArray(new StructRequest[iWindowsRequests.size()]), screeID, supportDecompress, needCompress, this));
		}
		if(iHistoryRequests.size() >= 1){
			iSubRequests.add(new CommonHistoryRequest(iHistoryRequests.toArray(new StructRequest[iHistoryRequests.size()]), screeID, supportDecompress, needCompress, this));
		}
		mSubRequests = iSubRequests;	
	}

	@Override
	public byte[] getContent() {
		// Only the sub-requests carry packet bytes; this container has none.
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return null;
	}

	@Override
	public byte getType() {
		return 0;
	}
	
	@Override
	public List<RequestInterface> getSubRequests() {
		return mSubRequests;
	}
}
