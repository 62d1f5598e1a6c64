/*
 * Pairs a parsed reply with its callback, so LNet's Handler receives both in one message.
 */
package com.evvozo.net;

class HandlerOBJ {
	private LRsp rsp = null;
	private LNetCallback cb = null;

	public HandlerOBJ(LRsp rsp, LNetCallback cb) {
		this.rsp = rsp;
		this.cb = cb;
	}

	public LRsp getRsp() {
		return rsp;
	}

	public LNetCallback getCb() {
		return cb;
	}

}
