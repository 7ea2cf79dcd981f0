/*
 * Shows the advice entries for the app's cid in a pull-to-refresh list, and opens a reply screen
 * for a tapped entry or a form for a new one. On creation the screen shows stored data for its
 * tag. If the network check passes, fetchData then posts a query through the app's request queue.
 * The response goes to showData, which parses and sorts the body into rows, stores the raw text
 * and rebuilds the adapter through initList. Pull-to-refresh and a result code of 1 from either
 * child screen run the same fetch. The rows field is shared state that each parse replaces and
 * that the click handler indexes into.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.FeedbackActivity;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceActivity extends LemiActivity implements XListView.IXListViewListener{
  /**
   * One string serves as log tag, as the key given to showLocalData, as the prefix of the key
   * saveToData writes, and as the analytics page name.
   */
  private String TAG="AdviceActivity";
  private XListView listView;
  /**
   * Replaced as a whole by showData. The click handler reads rows.get(pos), so its order must
   * match what the adapter shows.
   */
  public List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advice);
    setBackEvent();
    listView = (XListView) findViewById(R.id.listview);
    listView.setPullLoadEnable(true);
    listView.setXListViewListener(this);
    setItemClickEvent();
    showLocalData(TAG);
    setNewEvent();
    // Without a network connection, no request is sent and whatever showLocalData put on screen
    // stays.
    if(checkNetState()){
    	fetchData();
    }
  }

  /**
   * Both listeners call onLoad to stop the refresh and load-more indicators and hide the progress
   * view. Only the success path touches rows, so a failed request leaves the current list as it
   * was.
   */
  private void fetchData()
  {
	    showProgress(true);
	    JSONObject request = doQuery().getJsonObject();
	    LogUtil.d(TAG, request.toString());

	    JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
	        request, new Response.Listener<JSONObject>() {
	          @Override
	          public void onResponse(JSONObject response) {
	            LogUtil.d(TAG, response.toString());
	            onLoad();
	            showProgress(false);
	            showData(response.toString());
	          }
	        }, new Response.ErrorListener() {
	          @Override
	          public void onErrorResponse(VolleyError error) {
	            LogUtil.d(TAG, error);
	            onLoad();
	            showProgress(false);
	          }
	        });
	    // The request is queued and runs asynchronously, and Volley delivers the listener
	    // callbacks on the main thread.
	    getApp().addToRequestQueue(req);
  }
  private void setNewEvent() {
	    Button newFeedback = (Button) findViewById(R.id.btn_new);
	    newFeedback.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	          Intent i = new Intent(AdviceActivity.this, FeedbackActivity.class);
	          // Request code 1 is the same one the item click uses, and onActivityResult only
	          // looks at the result code.
	          startActivityForResult(i, 1);
	          overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	      }
	    });
	  }
  
  private void setItemClickEvent() {
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    	  // When the list position is ahead of the item id, as happens when a row sits above
	    	  // the items, pos is lowered by one. For example, position 3 with id 2 reads rows
	    	  // index 2.
	    	  if(pos>id){
	    		  pos=pos-1;
	    	  }
	    	  LogUtil.d("advice", "tag clicked:"+view.getTag()+","+rows.get(pos).get("content"));
	    	  Intent i = new Intent(AdviceActivity.this, AdviceReplyActivity.class);
	    	  i.putExtra("id", rows.get(pos).get("id"));
	    	  i.putExtra("title", rows.get(pos).get("title"));
	    	  i.putExtra("content", rows.get(pos).get("content"));
	          startActivityForResult(i, 1);
	          overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	      }
	    });
	  }
  /**
   * The reply screen sends the same cmd value with actions 5 and 6. The query is scoped to this
   * app's cid.
   */
  private JsonRequest doQuery() {
	    JsonRequest req=new JsonRequest();
	    req.put("cmd", "9");
	    req.put("action", "1");
	    req.put("cid", getApp().getCid());
	    req.put("tid", "0");
	    req.put("datetime", "2000-01-01");
	    req.put("datetime1", "2099-01-01");
	    return req;
	  }
  /**
   * 解析意见列表
   * @param ja
   * @return List<HashMap<String, String>>
   */
  public List<HashMap<String, String>> parseRows(JSONArray ja){
	    // A null array gives an empty list. Each element must have id, content, opertime and
	    // types, otherwise getString throws and that element alone is logged and skipped. This
	    // also means the comparator never sees a missing opertime. The types value is stored under
	    // title.
	    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
	    if (ja != null) {
	      for (int i = 0; i < ja.length(); i++) {
	        try {
	          JSONObject json = ja.getJSONObject(i);
	          HashMap<String, String> hash = new HashMap<String, String>();
	          hash.put("id", json.getString("id")); 
	          hash.put("content", json.getString("content"));
	          hash.put("opertime", json.getString("opertime"));
              hash.put("title", json.getString("types"));
	    	  listvalue.add(hash);
	        } catch (Exception ex) {
	          LogUtil.d("announce", ex);
	        }

	      }
	      if (!listvalue.isEmpty()) {
	        Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
	          public int compare(HashMap<String, String> object1,
	              HashMap<String, String> object2) {
	            // Compares object2 to object1, so the order is descending. Because opertime values
	            // compare as strings, "b" sorts before "a", which matches newest-first only when
	            // all values share one fixed-width format.
	            return object2.get("opertime").compareTo(object1.get("opertime"));
	          }
	        });
	      }
	    }
		return listvalue;
	 }
  private void initList(){
	    LogUtil.d("advice", ""+this.rows.size());
	    // Only opertime is mapped for SimpleAdapter, but the overridden getView fills both text
	    // views itself.
	    ListAdapter adapter = new AdviceListAdapter(this, this.rows,
	        R.layout.adviceitem, new String[] { "opertime" },
	        new int[] { R.id.tv_opertime });
	    listView.setAdapter(adapter);
	    // An empty list hides the list view and shows the shared empty placeholder with an
	    // encouraging message. A non-empty list reverses both.
	    if (this.rows == null || this.rows.isEmpty()) {
	    	Util.setEmptyListItemVisible(this, getString(R.string.your_advice_is_our_progressive_power));
	    	listView.setVisibility(View.INVISIBLE);
	    } else {
            listView.setVisibility(View.VISIBLE);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.empty_list_item);
            layout.setVisibility(View.GONE); 
	    }
	  }
  protected void showData(String response) {
	    try {
	      JSONObject jo = new JSONObject(response);
	      // A code other than "0" leaves rows unchanged, but initList below still rebuilds the
	      // adapter over it.
	      if ("0".equals(jo.getString("code"))) {
	        if (!jo.has("body") || jo.getJSONArray("body").length() < 1) {
	            this.rows = parseRows(null);
	        } else {
	          JSONArray ja = jo.getJSONArray("body");
	          this.rows = parseRows(ja);
	          // Saved only when the body has items, so an empty answer never overwrites the stored
	          // copy. The key is TAG followed by the cid.
	          saveToData(TAG+getApp().getCid(),response);
	        }
	      }
	    } catch (Exception ex) {
	    	// Any parse failure empties the list, and the placeholder is shown.
	    	this.rows = parseRows(null);
	      LogUtil.d("showData", ex);
	    }
	    initList();
	  }


  private final class AdviceListAdapter extends SimpleAdapter {
    private LayoutInflater inflater;
    private List<? extends Map<String, ?>> data;

    public AdviceListAdapter(Context context,
        List<? extends Map<String, ?>> data, int resource, String[] from,
        int[] to) {
      super(context, data, resource, from, to);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.data = data;

    }

    /**
     * Rows are recycled through a ViewHolder kept in the view tag. opertime is reformatted by
     * Util.strToDate with the "yyyy-MM-dd HH:mm" pattern before display.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.adviceitem, parent,
            false);
        holder = new ViewHolder();
        holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      String opertime = (String) data.get(position).get("opertime");
      String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
	  holder.opertime.setText(date);
	  holder.content.setText((String) data.get(position).get("content"));
      
      return convertView;
    }

    private class ViewHolder {
      public TextView content;
      public TextView opertime;
    }
  }
  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    LogUtil.d("onActivityResult", "onActivityResult"+requestCode+","+resultCode);
		        // Any child screen finishing with result code 1 triggers a reload, whatever the
		        // request code was.
		        if (resultCode == 1) {
		        	if(checkNetState()){
		        	  fetchData();
		        	}
		        }
	 }
  	/**
  	 * Stops both XListView indicators and sets the shown refresh time to the "just now" string.
  	 */
  	private void onLoad() {
	    listView.stopRefresh();
	    listView.stopLoadMore();
	    listView.setRefreshTime(getString(R.string.just_now));
	  }

	@Override
	public void onRefresh() {
	  	fetchData();
	}

	@Override
	public void onLoadMore() {
		
	}
  @Override
  protected void onResume() {
    super.onResume();
    // The analytics session and page timing are keyed by TAG and paired with the calls in onPause.
    MobclickAgent.onResume(this);
	MobclickAgent.onPageStart(TAG);
  }
  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
	MobclickAgent.onPageEnd(TAG);
  }
  

}
