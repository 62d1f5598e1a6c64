package com.evvozo.net;

/**
 * 网络返回回调，例如用于在连接结果返回后进行UI线程的处理
 */
public interface LNetCallback {
	
	/**
	 * 连接返回结果后调用的方法，有指定的操作放在此方法内完成
	 * @param rsp 网络返回结果
	 * @throws Exception 网络处理异常
	 */
	public void doAction(LRsp rsp) throws Exception;
}
