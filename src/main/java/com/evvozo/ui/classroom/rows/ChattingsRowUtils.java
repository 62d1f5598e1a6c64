/*
 * Turns SDK message types into int codes and row-type ids for the chat list. The enum overload and
 * the int overload return unrelated code sets. getMessageRowType combines the message type with
 * its direction to choose between a RECEIVED and a TRANSMIT row id.
 */
package com.evvozo.ui.classroom.rows;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * Maps chat messages to chatting message types and row types.
 */
public class ChattingsRowUtils {


	/**
	 * 获取聊天消息类型
	 */
	public static int getChattingMessageType(ECMessage.Type type) {
		// Stays 0 for any type not matched below.
		int chattingType = 0;
		if (type == ECMessage.Type.TXT) {
			chattingType = 2000;
		}else if(type == ECMessage.Type.VOICE){
			chattingType = 60;
		}else if(type == ECMessage.Type.FILE) {
			// FILE and VIDEO both yield 1024, so the code alone cannot tell these two types apart.
			chattingType = 1024;
		}else if(type == ECMessage.Type.IMAGE){
			chattingType = 200;
		}else if(type == ECMessage.Type.VIDEO){
			// 视频
			chattingType = 1024;
		}
		return chattingType;
	}
	/**
	 * Maps 0 to 2000 and each n from 1 to 8 to n + 1, for example 4 gives 5; anything else,
	 * including negatives, gives 0.
	 */
	public static int getChattingMessageType(int  type ){
		int chattingType = 0;
		if (type == 0) {
			chattingType = 2000;
		}else if(type ==1){
			chattingType = 2;
		}else if(type ==2){
			chattingType = 3;
		}else if(type ==3){
			chattingType = 4;
		}else if(type ==4){
			chattingType = 5;
		}else if(type ==5){
			chattingType = 6;
		}else if(type ==6){
			chattingType = 7;
		}else if(type ==7){
			chattingType = 8;
		}else if(type ==8){
			chattingType = 9;
		}
		return chattingType;
	}

	/**
	 * Returns the row type id for the message, or -1 for unsupported types.
	 */
	public static Integer getMessageRowType(ECMessage message) {
		ECMessage.Type type = message.getType();
		ECMessage.Direction direction = message.getDirection();
		// Any direction other than RECEIVE, including null, takes the TRANSMIT id.
		if(type == ECMessage.Type.TXT) {
			return (direction == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId() : ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId());
		}else if(type == ECMessage.Type.VOICE){
			return (direction == ECMessage.Direction.RECEIVE ? ChattingRowType.VOICE_ROW_RECEIVED.getId() :  ChattingRowType.VOICE_ROW_TRANSMIT.getId());
		}else if(type == ECMessage.Type.FILE || type == ECMessage.Type.VIDEO) {
			return (direction == ECMessage.Direction.RECEIVE ? ChattingRowType.FILE_ROW_RECEIVED.getId() :  ChattingRowType.FILE_ROW_TRANSMIT.getId());
		}else if(type == ECMessage.Type.IMAGE){
			return (direction == ECMessage.Direction.RECEIVE ? ChattingRowType.IMAGE_ROW_RECEIVED.getId() :  ChattingRowType.IMAGE_ROW_TRANSMIT.getId());
		}
		// Boxed to Integer, so callers get -1 and never null for unsupported types.
		return -1;
	}
}
