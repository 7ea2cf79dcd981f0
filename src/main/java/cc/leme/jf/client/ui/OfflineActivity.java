/*
 * Only inflates the offline layout and calls setBackEvent; it fetches no data and has no other
 * behaviour.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;

import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;

/**
 * Offline maps: the map in use has no city packages to download, so the page says so.
 */
public class OfflineActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		setBackEvent();
	}
}
