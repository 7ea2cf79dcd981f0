/*
 * Posts a cmd 57, action 1 request for the current card and account, then turns the JSON answer
 * into ranked list rows and a line with the card's own rank. The answer comes back through the
 * Volley callback as a JSONObject and is handed to showData as text, which parses it again. Any
 * parse error stops the whole render and is only logged.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ranking of steps (cmd 57/1) over the values the cards' apps upload, and where the current
 * card stands.
 */
public class SportActivity extends LemiActivity {
	private static final String TAG = "SportActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport);
		setBackEvent();
		JsonRequest req = new JsonRequest();
		req.put("cmd", "57");
		req.put("action", "1");
		// "0" is sent when no card is current, so the request still goes out.
		req.put("tid", getApp().getCurChild() != null ? getApp().getCurChild().getTid() : "0");
		req.put("cid", getApp().getCid());
		MyRequest.requestPost("http://server.example/jsonclient", req.getJsonObject(), TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				showData(response.toString());
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
			}
		});
	}

	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// Any code other than "0" leaves the screen empty with no message.
			if (!"0".equals(jo.getString("code"))) {
				return;
			}
			List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			JSONArray ja = jo.getJSONArray("body");
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, String> row = new HashMap<String, String>();
				// Ranks follow array order starting at 1, so the third object gets "3"; nothing is
				// sorted here, so the server's order is the ranking.
				row.put("rank", String.valueOf(i + 1));
				row.put("nickname", ja.getJSONObject(i).optString("nickname"));
				// getString throws when a row lacks "steps", which drops the whole list; a missing
				// nickname just becomes an empty string.
				row.put("steps", ja.getJSONObject(i).getString("steps"));
				rows.add(row);
			}
			String rank = jo.optString("rank");
			// An absent or empty "rank" shows the no-rank text; otherwise the rank is placed into
			// the my_rank format string.
			setItemText(R.id.tv_my_rank, rank.isEmpty() ? getString(R.string.no_rank) : String.format(getString(R.string.my_rank), rank));
			((ListView) findViewById(R.id.lv_rank)).setAdapter(new SimpleAdapter(this, rows, R.layout.sport_item,
					new String[] { "rank", "nickname", "steps" }, new int[] { R.id.tv_rank, R.id.tv_name, R.id.tv_steps }));
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}
}
