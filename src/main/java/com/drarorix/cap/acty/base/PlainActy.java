/*
 * Screen that shows only a title, taken from the activity's title.
 */
package com.drarorix.cap.acty.base;

import android.os.Bundle;
import android.widget.TextView;

import com.drarorix.cap.R;

/**
 * 仅有标题的界面：标题为清单里该界面的 label
 */
public class PlainActy extends BaseActy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the title view can be found in it.
		setContentView(R.layout.acty_plain);
		((TextView) findViewById(R.id.plain_title_tv)).setText(getTitle());
	}
}
