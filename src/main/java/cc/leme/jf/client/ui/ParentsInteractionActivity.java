/*
 * Shows a fixed layout with the shared back handling and has no other logic or state.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;

import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;

public class ParentsInteractionActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_parentinteraction);
		setBackEvent();
	}

}
