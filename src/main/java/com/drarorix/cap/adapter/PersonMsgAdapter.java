/*
 * Adapter for personal messages, with rows shown exactly as the inherited message adapter shows
 * them.
 */
package com.drarorix.cap.adapter;

import android.content.Context;

import com.drarorix.cap.vo.UserLoginResultMsg;

import java.util.ArrayList;

/**
 * 登录返回的个人消息列表：标题、时间与内容，与系统消息同样显示
 */
public class PersonMsgAdapter extends MsgAdapter {

	public PersonMsgAdapter(ArrayList<UserLoginResultMsg> msgs, Context context) {
		super(msgs, context);
	}
}
