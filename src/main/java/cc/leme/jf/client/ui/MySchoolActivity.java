/*
 * Builds the home screen from state held in the app object: the card list and the current card
 * come from getApp(), and every redraw reads them again. On create it marks the session as logged
 * in, registers under its tag in the app's history and on the EventBus, and starts a photo refresh
 * task. onDestroy undoes the history and bus registration. Row clicks, onResume and bus events all
 * lead to showCurrentChild, so the header line and the list show the app state at that moment.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norneren.client.service.ChildBean;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.handle.RefreshPhotoHandle;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.ChildAdapter;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LocationViewerActivity;

import de.greenrobot.event.EventBus;

/**
 * The home after login: the bound cards, the current one, and the ways on to the card's screens.
 */
public class MySchoolActivity extends LemiActivity {
	private static final String TAG = "MySchoolActivity";
	private ListView mChildren;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myschool);
		LemiApp.isLogin = true;
		// Keyed by TAG; onDestroy removes the same key.
		getApp().getHistory().put(TAG, this);
		// Registration is what lets onEventMainThread be called; it is paired with the unregister
		// in onDestroy, without which the bus would keep holding this activity.
		EventBus.getDefault().register(this);
		// the cards came with the login: fetch their photos for the rows
		LemiService.newTask(new RefreshPhotoHandle(getApp(), getApp().getCid(), getApp()));
		mChildren = (ListView) findViewById(R.id.lv_children);
		mChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the rows being ChildBean objects, as built from getChildren()
				// in showCurrentChild; the current card is set before the redraw so the header
				// shows the new one.
				getApp().setCurChild((ChildBean) parent.getItemAtPosition(position));
				showCurrentChild();
			}
		});
		findViewById(R.id.btn_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MySchoolActivity.this, ManageActivity.class);
			}
		});
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MySchoolActivity.this, MoreActivity.class);
			}
		});
		findViewById(R.id.btn_parents).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MySchoolActivity.this, ParentsInteractionActivity.class);
			}
		});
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
				// checkDefaultTid gates the launch; the card read above is used only inside, its
				// nickname and coordinates going to the viewer as "owner", "latitude" and
				// "longitude".
				if (checkDefaultTid()) {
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
		// Redraws on every return, so a card chosen or changed on another screen shows here.
		showCurrentChild();
	}

	/** The cards were refreshed (RefreshChildrenHandle) or one was changed. */
	public void onEventMainThread(ChildBean event) {
		showCurrentChild();
	}

	/**
	 * Writes "nickname  ID: tid" for the current card, or the no-card text when none is set, then
	 * sets a fresh ChildAdapter over the app's current list.
	 */
	private void showCurrentChild() {
		ChildBean child = getApp().getCurChild();
		setItemText(R.id.tv_cur_child, child == null ? getString(R.string.no_card_bound)
				: child.getNickname() + "  ID: " + child.getTid());
		mChildren.setAdapter(new ChildAdapter(this, getApp().getChildren(), getApp()));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no event reaches the activity while it is torn
		// down.
		EventBus.getDefault().unregister(this);
		getApp().getHistory().remove(TAG);
		super.onDestroy();
	}
}
