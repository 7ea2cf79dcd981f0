package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norneren.client.service.ChildBean;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LocationViewerActivity;

/**
 * The home after login: the current card, and the ways on to the card's screens.
 */
public class MySchoolActivity extends LemiActivity {
	private static final String TAG = "MySchoolActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myschool);
		LemiApp.isLogin = true;
		getApp().getHistory().put(TAG, this);
		findViewById(R.id.btn_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MySchoolActivity.this, ShopActivity.class);
			}
		});
		findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChildBean child = getApp().getCurChild();
				if (child != null) {
					Intent i = new Intent(MySchoolActivity.this, LocationViewerActivity.class);
					i.putExtra("owner", child.getNickname());
					i.putExtra("latitude", child.getLatitude());
					i.putExtra("longitude", child.getLongitude());
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChildBean child = getApp().getCurChild();
		setItemText(R.id.tv_cur_child, child == null ? getString(R.string.no_card_bound)
				: child.getNickname() + "  ID: " + child.getTid());
	}

	@Override
	protected void onDestroy() {
		getApp().getHistory().remove(TAG);
		super.onDestroy();
	}
}
