/*
 * Shows the replies to one advice entry, oldest first, and posts new replies from a text box.
 * Network work runs in SendDataTask off the main thread. Opertype "1" queries the replies for the
 * id passed in the intent, and "2" posts the box's text. Each path sends the Handler a Message
 * whose what is 1 or 2 and whose obj is the response text, or null when the request threw. The
 * Handler runs doResult on the main thread, which either shows the list through showData or, after
 * a successful post, clears the box and queries again. A stored copy, keyed by a tag that includes
 * the id, is shown before the first query.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jf.component.xlistview.XListView;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceReplyActivity extends LemiActivity implements XListView.IXListViewListener{
  private String TAG="AdviceReplyActivity";
  private XListView listView;
  private ImageButton send;
  private EditText msgText;
  /**
   * Comes from the intent extra "id". It is sent as id in queries and as adviceid in posts.
   */
  private String id;
  private InputMethodManager imm;
  /**
   * Null until the first successful parse. initList is only reached after parseRows has assigned
   * it.
   */
  public List<HashMap<String, String>> rows;
  private DisplayImageOptions options1;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advicereply);
    imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    id=getIntent().getStringExtra("id");
    // Appending the id gives each advice entry its own key for showLocalData and saveToData.
    TAG=TAG+id;
    setBackEvent();
    listView = (XListView) findViewById(R.id.listview);
    listView.setPullLoadEnable(true);
    listView.setXListViewListener(this);
    msgText = (EditText) findViewById(R.id.chat_text);
    // Ties the send button's visibility to whether the box holds text.
    msgText.addTextChangedListener(textWatcher);
    send=(ImageButton)findViewById(R.id.chat_send);
    setSendEvent();
    showLocalData(TAG);
    initImageOptions();
    if(checkNetState()){
        showProgress(true);
  	    new SendDataTask("1").execute();
    }
  }
  
  private void initImageOptions(){
	    // Avatars are cached in memory and on disk and drawn as circles. The default photo is
	    // shown while loading, for a null or empty URI, and on failure.
	    options1 = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .considerExifParams(true)
      .displayer(new CircleBitmapDisplayer())
      .showStubImage(R.drawable.my_default_photo)          // 设置图片下载期间显示的图片
      .showImageForEmptyUri(R.drawable.my_default_photo)  // 设置图片Uri为空或是错误的时候显示的图片
      .showImageOnFail(R.drawable.my_default_photo)       // 设置图片加载或解码过程中发生错误显示的图片  
      .build();
  }
  private void setSendEvent() {
	    send.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
          	// With no network only a toast appears, and the text stays in the box.
          	if (!Util.isNetWorkAvailable(AdviceReplyActivity.this)) {
          		Util.toast(R.string.no_connection);
      	    }else{
	    	  if (msgText == null) {
	    		  LogUtil.d("chat", "chat msgText null");
		          msgText = (EditText) findViewById(R.id.chat_text);
		        }
		        String text = msgText.getText().toString();
		        // Blank text is not sent, and the keyboard stays open.
		        if (Util.isBlank(text) == false) {
		        	//隐藏软键盘
		        	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);  
			        showProgress(true);
			        // doAdd reads the box text again itself. The box is cleared only in doResult
			        // after the post returns a response.
			        new SendDataTask("2").execute();
		        }
          	}
	      }
	    });
  }
  private void setItemClickEvent() {
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int position,
	          long id) {
	    	  LogUtil.d("advicereply", "tag clicked:"+view.getTag()+","+rows.get(position).get("content"));
	      }
	    });
	  }
  private class SendDataTask extends AsyncTask<Void, Void, Void> {
	    private String opertype;
	    public SendDataTask(String opertype) {
	      this.opertype=opertype;
	    }

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	      try {
	        doTask(opertype);
	      } catch (Exception ex) {
	        LogUtil.d("login", "send", ex);
	      }
	      return null;
	    }
	  }
  /**
   * An opertype other than "1" or "2" leaves request null, which is logged and no message is sent.
   * For "1", what is parsed from the string, giving 1.
   */
  private void doTask(String opertype) {
	    JsonRequest request = null;
	    if ("1".equals(opertype)) {
	        request = doQuery();
	    }else if("2".equals(opertype)){
	    	//添加内容
	    	doAdd();
	    	return;
	    }
	    Message mess = this.hand.obtainMessage();
	    mess.what = Integer.parseInt(opertype);
	    if (request == null) {
	    	LogUtil.d("advicereply", "request null");
	    } else {
	      String content = null;
	      try {
	        // A blocking call on the worker thread. If it throws, content stays null, and doResult
	        // treats that as a failed download.
	        content = sendRequestToServer(this, request);
	      } catch (Exception e) {
	        LogUtil.d("lemi", "doquery", e);
	      }
	      mess.obj = content;
	      this.hand.sendMessage(mess);
	    }
  }
  
  /**
   * Asks for the replies of the entry with this id, using the same cmd as the list screen with
   * action 5.
   */
  private JsonRequest doQuery() {
	    JsonRequest req=new JsonRequest();
	    req.put("cmd", "9");
	    req.put("action", "5");
	    req.put("cid", getApp().getCid());
	    req.put("tid", "0");
	    req.put("id",id);
	    return req;
	  }
  /**
   * 添加内容
   */
  private void doAdd() {
	    // Sends accesstype "2". parseRows labels any value other than "1" with the client string,
	    // so replies posted here show the client label. The poster's name comes from the app's
	    // current user, and what is always 2.
	    JsonRequest req=new JsonRequest();
	    req.put("cmd", "9");
	    req.put("action", "6");
	    req.put("cid", getApp().getCid());
	    req.put("tid", "0");
	    req.put("adviceid",id);
	    req.put("content",getEditText(R.id.chat_text));
	    req.put("accesstype","2");
	    req.put("opername",getApp().getMy().getUserName());
	    Message mess = this.hand.obtainMessage();
	    mess.what = 2;
	    String content = null;
	    try {
	      content = sendRequestToServer(this, req);
	    } catch (Exception e) {
	      LogUtil.d("lemi", "doquery", e);
	    }
	    mess.obj = content;
	    this.hand.sendMessage(mess);
	  }
	
    /**
     * The Handler is created during field initialization on the main thread, so it is bound to the
     * main looper. handleMessage therefore runs doResult where views can be touched. Any exception
     * there is logged and dropped.
     */
    private Handler hand = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      super.handleMessage(msg);
	      try {
	        doResult(msg);
	      } catch (Exception ex) {
	        LogUtil.d("mx", "advicereply handle", ex);
	      }
	    }
    };
	  private void doResult(Message msg)
	  {
		    // Progress and the list indicators are cleared for every message before the network
		    // check, so they also stop when that check fails and nothing else is shown.
		    showProgress(false);onLoad();
		    if (checkNetState()) {
		        if (msg.what == 1) {
		          if (msg.obj == null) {
		            showDialogOne(this, getString(R.string.prompt_message),
		                getString(R.string.download_fail));
		          } else {
		            String response = (String) msg.obj;
		            showData(response);
		          }
		        } else if(msg.what==2){
		          if(msg.obj==null){
				        showDialogOne(this, getString(R.string.prompt_message), getString(R.string.reply_fail));
			      }else{
			    	  //清空输入框并刷新列表
			    	  msgText.setText("");
				  	  // Reloads the list so the new reply appears. No progress view is shown for
				  	  // this reload.
				  	  new SendDataTask("1").execute();
			      }
		        }
		     }
	  }
  private TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The send button is visible only while the box holds at least one character.
			if(msgText.getText().toString().length()>0){
				send.setVisibility(View.VISIBLE);
			}else{
				send.setVisibility(View.GONE);
			}
		}
	};
  
  /**
   * Works like the list screen's parser, but sorts ascending and also requires username and
   * accesstype. An element missing any required key is logged and skipped. photourl is optional
   * and is stored only when present.
   */
  public List<HashMap<String, String>> parseRows(JSONArray ja){
	    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
	    if (ja != null) {
	      for (int i = 0; i < ja.length(); i++) {
	        try {
	          JSONObject json = ja.getJSONObject(i);
	          HashMap<String, String> hash = new HashMap<String, String>();
	          hash.put("id", json.getString("id")); 
	          hash.put("content", json.getString("content"));
	          hash.put("opertime", json.getString("opertime"));
	          hash.put("username",json.getString("username"));
	          String accesstype=json.getString("accesstype");
	          // "1" gets the web label. Every other value, including "2", gets the client label.
	          if("1".equals(accesstype)){//1浏览器2客户端
	        	  accesstype=getString(R.string.get_from_web);
	          }else{
	        	  accesstype=getString(R.string.get_from_client);
	          }
	          if(json.has("photourl")){
	        	  hash.put("photourl", json.getString("photourl"));
	          }
	          hash.put("accesstype",accesstype);
	    	  listvalue.add(hash);
	        } catch (Exception ex) {
	          LogUtil.d("lemi", "advicereply", ex);
	        }

	      }
	      if (!listvalue.isEmpty()) {
	        Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
	          public int compare(HashMap<String, String> object1,
	              HashMap<String, String> object2) {
	            // Ascending by the opertime string, so the newest reply ends up last, next to the
	            // input box.
	            return object1.get("opertime").compareTo(object2.get("opertime"));
	          }
	        });
	      }
	    }
		return listvalue;
	 }
  private void initList(){
	    LogUtil.d("advicereply", "advicereply = "+this.rows.size());
	    ListAdapter adapter = new ReplyListAdapter(this, this.rows,
	        R.layout.advicereplyitem, new String[] { "opertime" },
	        new int[] { R.id.tv_opertime });
	    // Scrolls to the last row, which is the newest reply. With no rows the count is 0 and the
	    // selection passed is -1.
	    listView.setAdapter(adapter); listView.setSelection(adapter.getCount()-1);
	    if (this.rows == null || this.rows.isEmpty()) {
	    	Util.setEmptyListItemVisible(this, getString(R.string.no_reply_message));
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
	      // Only a code of "0" rebuilds the list. Other codes and parse exceptions leave the
	      // current rows and adapter as they were.
	      if ("0".equals(jo.getString("code"))) {
	        if (!jo.has("body") || jo.getJSONArray("body").length() < 1) {
	        	this.rows = parseRows(null);
	        } else {
	          JSONArray ja = jo.getJSONArray("body");
	          this.rows = parseRows(ja);
	          // Saved only when the body has items, under TAG, which already includes the id,
	          // followed by the cid.
	          saveToData(TAG+getApp().getCid(),response);
	        }
	        initList();
	      }
	    } catch (Exception ex) {
	      LogUtil.d("showData", ex);
	    }
	  }

	  private final class ReplyListAdapter extends SimpleAdapter {
	    private LayoutInflater inflater;
	    private List<? extends Map<String, ?>> data;

	    public ReplyListAdapter(Context context,
	        List<? extends Map<String, ?>> data, int resource, String[] from,
	        int[] to) {
	      super(context, data, resource, from, to);
	      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      this.data = data;
	    }

	    /**
	     * Recycles rows through a ViewHolder stored in the view tag. Each bind sets the time,
	     * text, name, source label and avatar from the row map.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	      ViewHolder holder;
	      if (convertView == null) {
	        convertView = inflater.inflate(R.layout.sc_replyitem, null);
	        holder = new ViewHolder();
	        holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
	        holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
	        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
	        holder.opername= (TextView) convertView.findViewById(R.id.tv_username);
	        holder.accesstype= (TextView) convertView.findViewById(R.id.tv_accesstype);
	        holder.photo = (ImageView) convertView.findViewById(R.id.iv_friend);
	        convertView.setTag(holder);
	      } else {
	        holder = (ViewHolder) convertView.getTag();
	      }
	      String opertime = (String) data.get(position).get("opertime");
	      // Reformats opertime with the same "yyyy-MM-dd HH:mm" pattern the list screen uses.
	      String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
		    holder.opertime.setText(date);
		    holder.content.setText((String) data.get(position).get("content"));
		    holder.opername.setText("["+(String) data.get(position).get("username")+"]"+"　");
		    holder.accesstype.setText((String) data.get(position).get("accesstype"));
		    String photo = (String) data.get(position).get("photourl");
		    // Only photourl strings longer than 10 characters are passed to ImageLoader. Any other
		    // row shows the default photo, also in a view that held another reply's.
		    if(photo!=null&&photo.length()>10){
		    	ImageLoader.getInstance().displayImage(photo, holder.photo, options1);
		    } else {
		    	ImageLoader.getInstance().displayImage(null, holder.photo, options1);
		    }
	      return convertView;
	    }

	    private class ViewHolder {
	      public ImageView image;
	      public TextView opertime;
	      public TextView content;
	      public TextView opername;
	      public TextView accesstype;
	      public ImageView photo;
	    }
	  }
  	private void onLoad() {
	    listView.stopRefresh();
	    listView.stopLoadMore();
	    listView.setRefreshTime(getString(R.string.just_now));
	  }

	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the reply query. doResult's onLoad call stops the indicator once
		// the Handler gets the result.
		showProgress(true);
	    new SendDataTask("1").execute();
	}

	@Override
	public void onLoadMore() {
		
	}

}
