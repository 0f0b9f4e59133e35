/*
 * Extends a server entry with measured latency, weight and priority so server lists can be ranked.
 * A lag of 0 or less means unmeasured, above MEASURE_TIMEOUT means timed out, and anything between
 * counts as valid; the string, check and ordering methods all read these bands. compareTo orders
 * by ascending priority, then by lag.
 */
package com.elveza.android.network.server;

public class EmServerInfo extends EmBaseServer implements Comparable<EmServerInfo> {
	
	public boolean measuring = false ;//是否正在测速
	/**
	 * Margin that shiftIfNeeded requires before preferring another server.
	 */
	public static final long DT = 50;
	public static final int MEASURE_TIMEOUT = 5 * 1000;
	/**
	 * Exclusive upper bound for isLagCertificated, in the same unit as lag.
	 */
	public static final long TV = 200;		// <200毫秒
	private long lag; // 服务器延迟
	private int weight; // 服务器权重
	private int priority; // 服务器优先级

	public EmServerInfo(String address, int port, int serverType) {
		super(address, port, serverType);
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setLag(long lag) {
		this.lag = lag;
	}

	public long getLag() {
		return lag;
	}
	
	public String getLagString() {
		// For example 120 prints "120", 6000 prints the timeout label, and 0 or less prints the
		// unmeasured label; exactly 5000 still counts as valid.
		return isLagVaild() ? lag + "" : (lag > MEASURE_TIMEOUT ? "超时" : "未测速");
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int compareTo(EmServerInfo another) {
		// rule1 : compare priority
		int result = comparePriority(another);
		if (result == 0) {
			// rule2 : compare lag
			result = compareLag(another);
		}

		return result;
	}

	/**
	 * A lag of 0 or less sorts this one first (-1), while two unmeasured lags compare as equal (0),
	 * so the comparison stays symmetric for unmeasured lags.
	 */
	private int compareLag(EmServerInfo another) {
		// 根据延迟比较,延时大的排在后面
		int lag_result = -1; // 当前的lag排前面
		// Trace: 300 vs 100 gives 1, 100 vs 300 gives -1, and 100 vs 100 gives 0; a measured lag
		// against an unmeasured one gives 1, so unmeasured entries sort ahead.
		if (lag > 0) {
			if (lag > another.getLag())
				lag_result = 1; // 当前的lag排后面
			else if (lag >= another.getLag()) {
				lag_result = 0; // 相等
			}
		} else if (another.getLag() <= 0) {
			lag_result = 0; // 都未测速,相等
		}

		return lag_result;
	}

	private int comparePriority(EmServerInfo another) {
		return (this.priority - another.getPriority());
	}

	/**
	 * True only when another beats this lag by more than DT: with this at 200, another at 140
	 * gives true and 160 gives false.
	 */
	public boolean shiftIfNeeded(EmServerInfo another) {
		// 比较lag,值太接近，不作切换
		return another.getLag() + DT < this.lag;
	}

	@Override
	public String toString() {
		String key = "[服务器延迟:" + getLagString() + "]";
			key += "[服务器权重:" + weight + "]";
		key += "[优先级:"+ priority +"]";
		return super.toString() + key;
	}
	
	/**
	 * Always prints the unmeasured label, whatever lag holds.
	 */
	public String toString2() {
		String key = "[服务器延迟:未测速]";
		key += "[服务器权重:" + weight + "]";
		key += "[优先级:"+ priority +"]";
		return super.toString() + key;
	}
	
	public String toSimpleString() {
		return getAddress() + ":" + getPort() + " " + getServerType() + " " + getLag();
	}
	
	public boolean isTimeout() {
		return this.lag > MEASURE_TIMEOUT;
	}
	
	public boolean isLagVaild() {
		return this.lag > 0 && !isTimeout();
	}
	
	public boolean isLagCertificated() {
		return isLagVaild() && this.lag < TV;
	}


	
	/**
	 * Copies only lag; a null argument leaves it unchanged.
	 */
	public void updateLag(EmServerInfo server){
		if (null != server) {
			this.lag = server.getLag();
		}
	}
}
