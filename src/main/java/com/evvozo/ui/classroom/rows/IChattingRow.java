/*
 * Contract each chat row implements: build or reuse a row view, bind one message into its holder
 * at a list position, and report its view type.
 */
package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;

/**
 * 聊天界面行数据接口对象
 */

public interface IChattingRow {
    public View buildChatView( LayoutInflater layoutInflater, View chatView );

    public void buildChattingBaseData( Context context, BaseHolder baseHolder, MMessage msg, int position );

    public int getChatViewType();
}
