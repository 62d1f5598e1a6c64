/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.ECMessage, which no
 * registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk;

/**
 * One IM message. The SDK fills msgId, msgTime, form and the status when a message is sent
 * (ECChatManager.sendMessage) or arrives (ECDevice.deliver); id is the app's own database row id.
 */
public class ECMessage {

	public enum Type {
		NONE, TXT, VOICE, VIDEO, IMAGE, FILE, LOCATION
	}

	public enum Direction {
		SEND, RECEIVE
	}

	public enum MessageStatus {
		/** Handed to the SDK, no result yet. */
		SENDING,
		/** Sent. */
		SUCCESS,
		/** Sending failed. */
		FAILED,
		/** A message that arrived from someone else. */
		RECEIVE
	}

	private long id;
	private String msgId;
	private String sessionId;
	private Type type;
	private Direction direction = Direction.SEND;
	private MessageStatus msgStatus = MessageStatus.SENDING;
	private ECMessageBody body;
	private long msgTime;
	private String form;
	private String to;
	private String userData;
	private int version;

	private ECMessage(Type type) {
		this.type = type;
	}

	/**
	 * A new outgoing message of the given type, with no body yet.
	 */
	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Type getType() {
		return type;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	/** The sender's IM user id (the SDK spells it "Form"). */
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	/** The receiver: a group id ("g…") or a user id. */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
