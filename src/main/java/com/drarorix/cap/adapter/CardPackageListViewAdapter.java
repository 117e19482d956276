/*
 * List adapter that shows each card in a card package list as a fixed UnionPay icon, the opening
 * bank name and the card number masked to its last four characters. Rows are inflated once and
 * reused through convertView.
 */
package com.drarorix.cap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorix.cap.R;
import com.drarorix.cap.vo.CardPackageInfoResVO;

import java.util.ArrayList;

/**
 * 卡包中其他银行卡列表：银行名称与卡号尾号
 */
public class CardPackageListViewAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<CardPackageInfoResVO> data;

	public CardPackageListViewAdapter(Context context, ArrayList<CardPackageInfoResVO> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_card_package, parent, false);
		}
		CardPackageInfoResVO vo = data.get(position);
		// A null card number becomes "" so the mask below works: the text is "****" plus the last
		// four characters, e.g. "6222021234" shows "****1234", while a number of four or fewer
		// characters is shown whole after the stars.
		String card = vo.getBankCard() == null ? "" : vo.getBankCard();
		((ImageView) convertView.findViewById(R.id.item_card_bank_iv)).setImageResource(R.drawable.bank_img_unionpay);
		((TextView) convertView.findViewById(R.id.item_card_bank_tv)).setText(vo.getOpeningBank());
		((TextView) convertView.findViewById(R.id.item_card_no_tv))
				.setText("****" + (card.length() > 4 ? card.substring(card.length() - 4) : card));
		return convertView;
	}
}
