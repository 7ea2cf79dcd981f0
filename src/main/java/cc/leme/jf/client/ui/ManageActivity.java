/*
 * Shows the management menu for the current student card and opens one settings screen per menu
 * row. onCreate makes sure the app has a current child. When none is bound it installs a child
 * with the sentinel tid "-9999", because initTitle, the nickname and tid fields and every request
 * builder dereference getCurChild(). It then fills the header, wires the rows to onClick, and
 * sends a query through the app's Volley queue, whose reply is handed to doResult. Returning from
 * any settings screen re-runs initTitle so the header picks up changes.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.AlarmActivity;
import com.torverel.mxopen.client.ui.CallinSettingsActivity;
import com.torverel.mxopen.client.ui.CalloutSettingsActivity;
import com.torverel.mxopen.client.ui.ClassmodeActivity;
import com.torverel.mxopen.client.ui.EFencesActivity;
import com.torverel.mxopen.client.ui.GPSToggleActivity;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.ModifyDeputyActivity;
import com.torverel.mxopen.client.ui.RingActivity;
import com.torverel.mxopen.client.ui.SleepToggleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述:	学生卡关联的功能
 */
public class ManageActivity extends LemiActivity implements View.OnClickListener{
	/**
	 * Class simple name, used as the tag for every LogUtil call here.
	 */
	private String TAG = ManageActivity.class.getSimpleName();
	private ChildBean childBean;
	private String mstate;
	/**
	 * Nickname and tid are copied from the current child once in onCreate and are what onClick
	 * passes to every settings screen.
	 */
	private String nickname;
	private String tid;
	List<ChildBean> listChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_manage);
		// 未绑定学生时使用占位学生
		if (getApp().getCurChild() == null) {
			childBean = new ChildBean();
			childBean.setNickname(getString(R.string.not_bind_stucard));
			// "-9999" is the sentinel tid that initTitle checks before writing the ID line. The
			// nickname is the localized not-bound text, so the header still shows a name.
			childBean.setTid("-9999");
			getApp().setCurChild(childBean);
		}
		setBackEvent();

		// Must run after the sentinel is installed; it skips all header work only when there is no
		// child or no nickname.
		initTitle();
		nickname = getApp().getCurChild().getNickname();
		tid = getApp().getCurChild().getTid();
		initView();
		// "1" selects the query branch of fetchData, so the first request sent on open is built by
		// doQuery.
		fetchData("1");
	}

	/**
	 * Makes this activity the click handler for every menu row; a new row also needs a case in
	 * onClick, or its click starts nothing.
	 */
	private void initView() {
		findViewById(R.id.modifydepute).setOnClickListener(this);
		findViewById(R.id.callout).setOnClickListener(this);
		findViewById(R.id.callin).setOnClickListener(this);
		findViewById(R.id.alarm).setOnClickListener(this);
		findViewById(R.id.ring).setOnClickListener(this);
		findViewById(R.id.classmode).setOnClickListener(this);
		findViewById(R.id.sleep).setOnClickListener(this);
		findViewById(R.id.myhealth).setOnClickListener(this);
		findViewById(R.id.efence).setOnClickListener(this);
		findViewById(R.id.locatemode).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Maps the clicked row to its target screen; an id without a case leaves cls null and no
		// screen is started.
		int id = view.getId();
		Class<?> cls = null;
		switch (id) {
			case R.id.modifydepute:
				cls = ModifyDeputyActivity.class;
				break;
			case R.id.locatemode:
				cls = GPSToggleActivity.class;
				break;
			case R.id.efence:
				cls = EFencesActivity.class;
				break;
			case R.id.callout:
				cls = CalloutSettingsActivity.class;
				break;
			case R.id.callin:
				cls = CallinSettingsActivity.class;
				break;
			case R.id.sleep:
				cls = SleepToggleActivity.class;
				break;
			case R.id.classmode:
				cls = ClassmodeActivity.class;
				break;
			case R.id.alarm:
				cls = AlarmActivity.class;
				break;
			case R.id.ring:
				cls = RingActivity.class;
				break;
			case R.id.myhealth:
				cls = MyHealthActivity.class;
				break;
			default:
				break;
		}
		if (cls != null) {
			Intent i = new Intent(this, cls);
			// Each key is put twice and the later put wins, so the target receives the nickname
			// and tid cached in onCreate rather than the values read here.
			i.putExtra("name", getApp().getCurChild().getNickname());
			i.putExtra("tid",  getApp().getCurChild().getTid());
			// 传递参数
			i.putExtra("name", nickname);
			i.putExtra("tid", tid);
			// Request code 1 is never checked; onActivityResult refreshes the header for any
			// result.
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}

	/**
	 * Builds the body from opertype ("1" means doQuery, any other value means doModify), shows
	 * progress and posts a Volley JSON request to the app queue. Success hides progress and
	 * forwards the reply with the same opertype to doResult. Failure hides progress and only logs,
	 * so the screen keeps its current content.
	 */
	private void fetchData(final String opertype) {
		showProgress(true);
		JSONObject request;

		if ("1".equals(opertype)) {
			request = doQuery().getJsonObject();
		} else {
			request = doModify().getJsonObject();
		}
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				"http://api.schoolcard.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response,opertype);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);

			}
		});
		// The request is asynchronous; both listeners run later on the main thread, after
		// fetchData has returned.
		getApp().addToRequestQueue(req);
	}

	// 初始化界面
	private void initTitle() {
		// 如果绑定了学生
		if (null != getApp().getCurChild() && null != getApp().getCurChild().getNickname()) {
			// Runs only when a current child with a nickname exists; otherwise the header keeps
			// what it showed before.
			String initName = getApp().getCurChild().getNickname();
			setItemText(R.id.student_manager, initName);
			// The ID line is written only for a real card; the sentinel tid leaves it unchanged.
			if (!"-9999".equals(getApp().getCurChild().getTid())) {
				setItemText(R.id.tv_id, "ID: " + getApp().getCurChild().getTid());
			}

			// Avatar is cached in memory and on disk, follows EXIF rotation and is drawn as a
			// circle; the default photo appears for an empty URI or a failed load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).showImageForEmptyUri(R.drawable.my_default_photo)
					.displayer(new CircleBitmapDisplayer()).showImageOnFail(R.drawable.my_default_photo)
					.build();

			// 显示头像
			ImageView iv = (ImageView) findViewById(R.id.iv_photo);

			// URLs of ten characters or fewer count as absent. For example "" or the text "null"
			// (4 chars) show the default drawable directly, with no load.
			if (null != getApp().getCurChild() && null != getApp().getCurChild().getPhotourl()  && getApp().getCurChild().getPhotourl().length() > 10) {
				ImageLoader.getInstance().displayImage(getApp().getCurChild().getPhotourl(), iv, options);
			} else {
				iv.setImageResource(R.drawable.my_default_photo);
			}
		}
	}

	private void doResult(JSONObject jo, String opertype) {
	}

	private JsonRequest doChange(String mstate) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "71");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("gpstype", mstate);
		return req;

	}

	private JsonRequest doModify() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", "3");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("operCode", mstate);
		return req;
	}

	/**
	 * Query body: the same cmd as doModify, but with action "1" and no operCode; tid comes from
	 * the current child and cid from the app.
	 */
	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "4");
		req.put("action", "1");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		return req;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores request and result codes, so any screen launched from onClick triggers a header
		// refresh on return.
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page tracking; onPageStart here pairs with onPageEnd in onPause
		// under the same activity name.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more);
		MobclickAgent.onPageStart(LemiContext.getActivityName(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LemiContext.getActivityName(this));
		MobclickAgent.onPause(this);
	}

}
