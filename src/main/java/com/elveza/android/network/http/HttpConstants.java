package com.elveza.android.network.http;

/**
 * HTTP连接常量
 * 
 */
public interface HttpConstants
{
	/**
     * 监控状态的刷新时间
     */
	public static final long MONITOR_INTERVAL = 100;
	/**
	 * 重新请求的最大次数
	 */
	public static final int DEFAULT_RETRIES = 15;

	/**
	 * 默认连接超时的时间
	 */
	public static final int DEFAULT_OVERTIME= 60;

	/**
	 * 缓冲区大小
	 */
	public static final int BUFFER_SIZE= 1024;

}
