/*
 * Runs a fixed number of EmHttpMsgHandler workers over one shared queue and expires queued
 * requests that wait too long. Each successful addMessage starts a thread on the first slot whose
 * thread is missing or has finished, so worker threads exist only while there is work. A timer
 * sweeps the queue under the messageList lock, notifies the listeners of expired entries and drops
 * those entries. Listener registration is copied to every handler because each handler keeps its
 * own list.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 表示线程池
 */
public class EmHttpPool extends EmAbsNet {
	private Thread[] httpPool;
	private EmHttpMsgHandler[] handlers;
	private int poolSize;

	/**
	 * 定时扫描消息列表的定时器
	 */
	private Timer timer;

	/**
	 * Queue age in ms after which the sweep drops a request; for example, an entry stamped at 0
	 * and swept at 35,000 is removed.
	 */
	private static final long ENTRY_TIMEOUT = 30 * 1000;

	private TimerTask timeTask;
	private static final long PERIOD = 5 * 1000;

	public EmHttpPool(int serverType, int poolSize) throws Exception {
		super(serverType, poolSize);

		this.poolSize = poolSize;
		httpPool = new Thread[poolSize];
		handlers = new EmHttpMsgHandler[poolSize];

		for (int i = 0; i < poolSize; i++) {
			handlers[i] = new EmHttpMsgHandler(this, serverType, i);
		}

		// 扫描消息列表,检测超时
		timeTask = new TimerTask() {

			@Override
			public void run() {
				// 消息列表的时间戳记录在消息中,不在消息列表list中
				synchronized (messageList) {
					// 获取当前系统时间
					long currentTime = System.currentTimeMillis();
					for (int i = 0; i < messageList.size(); i++) {
						// 获取到消息列表中的消息
						RequestInterface request = messageList.get(i);
						// 在列表中停留超过ENTRY_TIMEOUT的消息,通知超时并移出列表
						if (currentTime - request.getEntryTime() > ENTRY_TIMEOUT) {
							HttpListener httpListener = request
									.getHttpListener();
							if (httpListener != null) {
								// 带上Exception对象,handler传null
								httpListener.exception(new Exception(
										"timeout in list"), null);
							}
							messageList.remove(i--);
							logger4j.info("timeout in list, the period is "
									+ ENTRY_TIMEOUT + ", request is "
									+ request.getUrl());
						} else {
							logger4j.info("no timeout in list, the period is "
									+ ENTRY_TIMEOUT + ", request is "
									+ request.getUrl());
						}
					}
				}
			}
		};

		timer = new Timer();

		// First sweep after 5 s, then every 5 s.
		timer.scheduleAtFixedRate(timeTask, PERIOD, PERIOD);
	}

	/**
	 * 添加消息的同时检测线程池(添加成功时启动一个空闲的处理线程)
	 */
	@Override
	public boolean addMessage(RequestInterface req, boolean add2First) {
		boolean addResult = super.addMessage(req, add2First);
		// If every slot is busy, no thread is started; the running handlers pick up the request
		// when they loop.
		for (int i = 0; i < poolSize; i++) {
			if (addResult) {
				if (httpPool[i] == null || !httpPool[i].isAlive()) {
					httpPool[i] = new Thread(handlers[i]);
					httpPool[i].start();
					// 只启动第一个空闲线程
					break;
				}
			}
		}
		return addResult;
	}
	
	@Override
	public void addHttpListener(HttpListener httpListener)
	{
		for(int i = 0; i < poolSize; i ++)    	
		{
			handlers[i].addHttpListener(httpListener);
		}
	}

	@Override
	public void removeHttpListener(HttpListener httpListener)
    {    	
		for(int i = 0; i < poolSize; i ++)    	
		{
			handlers[i].removeHttpListener(httpListener);
		}
    }

	/**
	 * Stops future sweeps only; handler threads already started keep running.
	 */
	public void cancelTimer() {
		timer.cancel();
	}
}
