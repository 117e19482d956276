/*
 * List adapter for login messages: each row shows the title with the time appended, and the
 * content beneath. Rows are reused through convertView, and a null list shows as empty.
 */
package com.drarorix.cap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorix.cap.R;
import com.drarorix.cap.vo.UserLoginResultMsg;

import java.util.ArrayList;

/**
 * 登录返回的系统消息列表：标题、时间与内容
 */
public class MsgAdapter extends BaseAdapter {

	private final ArrayList<UserLoginResultMsg> msgs;
	private final Context context;

	public MsgAdapter(ArrayList<UserLoginResultMsg> msgs, Context context) {
		this.msgs = msgs;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
		}
		UserLoginResultMsg msg = msgs.get(position);
		// Two spaces separate title and time, e.g. title "Notice" and time "10:00" give "Notice
		// 10:00"; a null time adds nothing.
		String time = msg.getMsgTime() == null ? "" : "  " + msg.getMsgTime();
		((TextView) convertView.findViewById(R.id.item_msg_title_tv)).setText(msg.getMsgTitle() + time);
		((TextView) convertView.findViewById(R.id.item_msg_content_tv)).setText(msg.getMsgContent());
		return convertView;
	}
}
