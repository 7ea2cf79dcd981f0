/*
 * Builds a plain-text ACTION_SEND with the app name as subject and the share text as body, then
 * opens it through a chooser.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torverel.mxopen.client.R;

/**
 * Shares the app with a friend through the platform's share intent.
 */
public class SendToFriendActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtofriend);
		setBackEvent();
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				// The chooser lets the user pick the target app on each tap, with share_to as its
				// title.
				startActivity(Intent.createChooser(send, getString(R.string.share_to)));
			}
		});
	}
}
