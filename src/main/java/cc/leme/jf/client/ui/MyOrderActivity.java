/*
 * Shows the signed-in customer's shop orders in a pull-to-refresh list and lets them pay, cancel,
 * ask for repair or return an order. Every server call runs in a SendDataTask, which calls doTask
 * on a background thread; doTask builds the request and posts the reply to the hand Handler, whose
 * doResult runs on the main thread. A query reply goes through showData and parseRows into rows,
 * and initList wraps rows in OrderListAdapter. Each row's action buttons carry a TVListener that
 * starts a state-change task. A successful change, or a payment result returned by
 * onActivityResult, triggers a fresh query.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jf.component.xlistview.XListView;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.PictureViewerActivity;
import com.torverel.mxopen.client.ui.ShopPayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the XListView listener, so pull-down refresh reaches onRefresh in this class.
 */
public class MyOrderActivity extends LemiActivity implements XListView.IXListViewListener{
	/**
	 * The customer id is appended in onCreate, so the same string serves as the log tag and as the
	 * per-customer key for showLocalData and saveToData.
	 */
	private String TAG="MyOrderActivity";
	private static final String PAY_CHANNEL_ZFB="支付宝";
	private static final String STATE_PAY_SUCC="4";
	private static final String STATE_CANCEL="1";
	private static final String STATE_MODIFY="2";
	private static final String STATE_RETURN="3";

    /**
     * Puts each order field on its own line in the row's content text.
     */
    private static final String CR="\r\n";
	private XListView listView;
	/**
	 * Replaced as a whole by showData on each query reply; item clicks index into it, so it must
	 * stay in step with the adapter built by initList.
	 */
	public List<HashMap<String, String>> rows;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Order-state filter sent as "state" by doQuery; it starts at "0" and is then set from the tag
	 * of the checked radio button.
	 */
	private String ctype="0";
	/**
	 * Created while the activity is constructed on the main thread, so doResult runs on the UI
	 * thread even though doTask posts from a background thread.
	 */
	private Handler hand=new Handler(){
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
        	try{
        		doResult(msg);
        	}catch(Exception ex){
        		LogUtil.d("advice handle",ex);
        	}
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		setItemClickEvent();
		
		// Must come before showLocalData and before any query reply, because saveToData in
		// showData uses the same suffixed key.
		TAG+=getApp().getCid();
		showLocalData(TAG);
		setNewEvent();
		setRadioGroup();
		initImageOptions();
		// The first query runs only when the network is reported available; otherwise only the
		// locally saved data is on screen.
		if (checkNetState()) {
	    	showProgress(true);
	    	new SendDataTask("1").execute();
		}
	}
	
	private void setRadioGroup(){
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {        
	        public void onCheckedChanged(RadioGroup group, int checkedId)
	        {
	            // 获取变更后的选中项的ID
	            int radioButtonId = group.getCheckedRadioButtonId(); 
	            // 根据ID获取RadioButton的实例
	            RadioButton rb = (RadioButton)MyOrderActivity.this.findViewById(radioButtonId);
	            // The tag must be a String, or this cast throws inside the listener; each change
	            // of filter sends a new query with it.
	            ctype=(String)rb.getTag();
	            new SendDataTask("1").execute();
	        }
        });   
	}
	
	private void initImageOptions(){
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build(); 
	}
	
    private void setNewEvent(){
    	Button newOrder=(Button) findViewById(R.id.btn_new);
    	newOrder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(MyOrderActivity.this, ShopActivity.class);
	        	startActivityForResult(i,1);
	            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	    	    // This order screen is closed as soon as the shop screen is started.
	    	    MyOrderActivity.this.finish();
			}
		});
    }

	private void setItemClickEvent(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
		        // XListView puts a header row before the items, so the click position is one ahead
		        // of the row id; for example, the first order arrives as pos 1 with id 0 and
		        // becomes index 0 in rows.
		        if (pos > id) pos-=1;

				Intent i=new Intent(MyOrderActivity.this, AdviceReplyActivity.class);
				i.putExtra("id",rows.get(pos).get("id"));
				i.putExtra("title",rows.get(pos).get("title"));
				i.putExtra("content",rows.get(pos).get("content"));
				startActivityForResult(i,1);
	            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}});
	}

	/**
	 * Maps the task code to a request: 1 is query, 4 is cancel, 6 is payment success, 3 is repair
	 * and 5 is return. The code also becomes the message's what, so doResult can tell which reply
	 * it is handling.
	 */
	private void doTask(String opertype,String mobile,String orderid){
		JsonRequest request=null;
		if ("1".equals(opertype)){
			request=doQuery();
		}else if ("4".equals(opertype)){
			request=doCancel(mobile,orderid);
		}else if ("6".equals(opertype)){
			request=doPaySucc(mobile,orderid);
		}else if ("3".equals(opertype)){
			request=doModify(mobile,orderid);
		}else if ("5".equals(opertype)){
			request=doReturn(mobile,orderid);
	    } 
		Message mess = hand.obtainMessage();  
		mess.what = Integer.parseInt(opertype);
	    // For an unrecognised opertype no message is sent, so doResult does not run for it.
	    if (request==null){
	    	LogUtil.d("dotask in myorder","request null");
	    }else{
	    	String content=null;
	    	try {
	    		// A failed call leaves content null; doResult turns a null obj into a failure
	    		// dialog.
	    		content=sendRequestToMTServer(this, request);
			} catch (Exception e) {
				LogUtil.d("doquery",e);
			}
	    	mess.obj=content;
			hand.sendMessage(mess);
	    }
	}
	

    
	/**
	 * Action 1 fetches orders across a fixed, wide date range and narrows them only by the state
	 * filter, when one is set.
	 */
	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		req.put("cmd","56");
		req.put("action","1"); //查询
		req.put("cid",getApp().getCid());
		req.put("tid","0");
		req.put("datetime","2000-01-01");
		req.put("datetime1","2099-01-01");
		if (ctype!=null)
			req.put("state",ctype);
		return req;
	}
	
	/**
	 * The server opertype differs from the local task code: task "4" is sent as opertype "1".
	 * Likewise "6"→"4", "3"→"2" and "5"→"3".
	 */
	private JsonRequest doCancel(String mobile,String orderid){
		JsonRequest req = new JsonRequest();
		req.put("cmd","56");
		req.put("action","3"); //商品订单状态修改
		req.put("cid",getApp().getCid());
		req.put("tid","0");
		req.put("mobile",mobile);
		req.put("orderid",orderid);
		req.put("opertype","1");  //1取消,2要求返修,3要求退货,4支付成功
		return req;
	}

	private JsonRequest doPaySucc(String mobile,String orderid){
		JsonRequest req = new JsonRequest();
		req.put("cmd","56");
		req.put("action","3"); //商品订单状态修改
		req.put("cid",getApp().getCid());
		req.put("tid","0");
		req.put("mobile",mobile);
		req.put("orderid",orderid);
		req.put("opertype","4");  //1取消,2要求返修,3要求退货,4支付成功
		// Only the payment-success report carries a channel, the fixed PAY_CHANNEL_ZFB constant.
		req.put("channel",PAY_CHANNEL_ZFB);
		return req;
	}

	private JsonRequest doModify(String mobile,String orderid){
		JsonRequest req = new JsonRequest();
		req.put("cmd","56");
		req.put("action","3"); //商品订单状态修改
		req.put("cid",getApp().getCid());
		req.put("tid","0");
		req.put("mobile",mobile);
		req.put("orderid",orderid);
		req.put("opertype","2");  //1取消,2要求返修,3要求退货,4支付成功
		return req;
	}

	private JsonRequest doReturn(String mobile,String orderid){
		JsonRequest req = new JsonRequest();
		req.put("cmd","56");
		req.put("action","3"); //商品订单状态修改
		req.put("cid",getApp().getCid());
		req.put("tid","0");
		req.put("mobile",mobile);
		req.put("orderid",orderid);
		req.put("opertype","3");  //1取消,2要求返修,3要求退货,4支付成功
		return req;
	}
	

	/**
	 * The spinner and the list's refresh/load-more indicators are stopped first, so they end
	 * whatever the reply holds.
	 */
	private void doResult(Message msg) {
		showProgress(false);
        onLoad();
		// If the network is reported unavailable by the time the reply arrives, the reply is
		// dropped without any dialog.
		if(checkNetState()){
			if (msg.what==1){  //查询订单
		        if (msg.obj==null){
		        	showDialogOne(this,getString(R.string.prompt_message), getString(R.string.download_fail));
		        }else{
		        	String response=(String)msg.obj;
		        	showData(response);
		        } 
			}else if (msg.what==4||msg.what==6||msg.what==3||msg.what==5){  //取消、付款成功、返修或退货修改后，重新查询。
				if (msg.obj==null){
		        	showDialogOne(this,getString(R.string.prompt_message), getString(R.string.operation_failure));
		        }else{
		        	showProgress(true);
		        	new SendDataTask("1").execute();
		        }
			}
		}
	}
	
	/**
	 * Turns each body element into a row map and stores "productname" under "title". A missing
	 * required key, or a state outside 0..7, throws; the catch then drops only that row. A null
	 * array gives an empty list.
	 */
	public List<HashMap<String,String>> parseRows(JSONArray ja){
		List<HashMap<String,String>> listvalue=new ArrayList<HashMap<String,String>>();
		if (ja!=null){  
			// Indexed by the numeric state; for example, state "2" becomes the third label, shown
			// in the row's text under "states".
			String [] states={"未付款","已付款","已发货","完成","关闭","取消","返修","退货"};
	 		for (int i=0;i<ja.length();i++){
				try{
					JSONObject json=ja.getJSONObject(i);
					HashMap<String,String> hash=new HashMap<String,String>();
					hash.put("id", json.getString("id"));
					hash.put("orderid",json.getString("orderid"));
					hash.put("opertime",json.getString("opertime"));
					hash.put("title",json.getString("productname"));
					hash.put("mobile",json.getString("mobile"));
					hash.put("nums",json.getString("nums"));
					hash.put("price",json.getString("price"));
					hash.put("amount",json.getString("amount"));
					hash.put("color",json.getString("color"));
					hash.put("address",json.getString("address"));
					hash.put("name",json.getString("name"));
					hash.put("state",json.getString("state"));
					if (json.has("photourl"))
						hash.put("photourl",json.getString("photourl"));
					int state=Integer.parseInt(json.getString("state"));
					hash.put("states", states[state]);
					listvalue.add(hash);
				}catch(Exception ex){
					LogUtil.d("parseRows", ex);
				}
	 		}
	 			
	 		//sort
	 		if (!listvalue.isEmpty())
	 			Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
	                                public int compare(HashMap<String, String> object1,
	                                                HashMap<String, String> object2) {
	                                        // Arguments are reversed, so the largest opertime
	                                        // string comes first; newest first holds only while
	                                        // the server's time strings sort lexicographically in
	                                        // time order.
	                                        return object2.get("opertime").compareTo(
	                                                        object1.get("opertime"));
	                                }
	 			});
	 			return listvalue;
		}else{
			return listvalue;
		}
	}
	
	/**
	 * The adapter is built even for an empty list; then the list is hidden and a placeholder
	 * message is shown in its place.
	 */
	private void initList(){
        LogUtil.d("myorder", rows.size() + "");
		SimpleAdapter adapter = new OrderListAdapter(this,rows, R.layout.myorderitem, new String[]{"opertime"}, new int[]{R.id.tv_opertime});
		if (rows==null||rows.isEmpty())  {
			Util.setEmptyListItemVisible(this, getString(R.string.no_order_now_to_shopping));
			listView.setVisibility(View.INVISIBLE);
        } else {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_item).setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds each row from the maps in data, fills every view by hand and lets showButtonEvent
	 * choose which order actions the row offers.
	 */
	private final class OrderListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        private List<? extends Map<String, ?>> data;

        public OrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.data=data;
        }

        @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // New rows get their child views looked up once, and the ViewHolder is stored as
                // the view's tag for reuse.
                if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.myorderitem, parent, false);
                        holder = new ViewHolder();
                        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                        holder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
                        holder.pay = (TextView) convertView.findViewById(R.id.tv_pay);
                        holder.cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
                        holder.modify = (TextView) convertView.findViewById(R.id.tv_modify);
                        holder.returned = (TextView) convertView.findViewById(R.id.tv_return);
                        holder.ll_status= (LinearLayout) convertView.findViewById(R.id.ll_status);
                        convertView.setTag(holder);
                } else {
                        holder = (ViewHolder) convertView.getTag();
                        // Every recycled row clears the image loader's memory cache before the row
                        // is filled again.
                        imageLoader.clearMemoryCache();
                }

                holder.title.setText((String) data.get(position).get("title"));
                holder.price.setText("¥ " + (String) data.get(position).get("price"));
                String content =  getString(R.string.count) + data.get(position).get("nums")+CR
                		+ getString(R.string.money) + data.get(position).get("amount")+CR
                		+ getString(R.string.time_m) + data.get(position).get("opertime")+CR
                		+ getString(R.string.order_number) + data.get(position).get("orderid")+CR
                		+ getString(R.string.consignee) + data.get(position).get("name")+CR
                		+ getString(R.string.address) + data.get(position).get("address")+CR
                		+ getString(R.string.phone) + data.get(position).get("mobile")+CR
        		+ getString(R.string.state) + data.get(position).get("states");
                holder.content.setText(content);
                String state=(String) data.get(position).get("state");
                // The action bar is hidden for states 4 and 5, the last two of the first six
                // labels; showButtonEvent hides it for 1 and 3 as well.
                if ("4".equals(state)||"5".equals(state)){
                	holder.ll_status.setVisibility(View.GONE);
                }else{
                	holder.ll_status.setVisibility(View.VISIBLE);
                }
                if (data.get(position).containsKey("photourl")){
                	String url=(String) data.get(position).get("photourl");
                	// Only URLs starting with "http:" load an image and get a click listener; for
                	// any other URL, the icon and listener left by a recycled row stay in place.
                	if (url!=null&&url.startsWith("http:")){
                		showImage(convertView, R.id.iv_icon,url,options);
                		holder.image.setOnClickListener(new PictureClickListener(url));
                	}
                }
                // Gets the same state string used above to pick which action buttons are shown.
                showButtonEvent(holder,state,data.get(position));
                return convertView;
        }

        private class ViewHolder {
                public TextView title;
                public TextView content;
                public TextView price;
                public ImageView image;
                public TextView pay;
                public TextView cancel;
                public TextView modify;
                public TextView returned;
                public LinearLayout ll_status;
        }

	}
	
	/**
	 * Opens the full-size picture viewer for one order image, passing its URL and the "in" marker.
	 */
	class PictureClickListener implements View.OnClickListener {
		private String pictureurl=null;

		public PictureClickListener(String pictureurl) {
			this.pictureurl = pictureurl;
		}

		// 点击打开图片查看器
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyOrderActivity.this,PictureViewerActivity.class);
			intent.putExtra("url", pictureurl);
			intent.putExtra("inout", "in");
			startActivity(intent);
		}
	}

	
	/**
	 * Unpaid orders (0) get pay and cancel, and shipped orders (2) get repair and return. Paid (1)
	 * and completed (3) orders hide the whole action bar. Each visible button gets its own
	 * TVListener bound to this row's map.
	 */
	private void showButtonEvent(OrderListAdapter.ViewHolder holder,String state,Map<String, ?> row){
		Map<String, String> record=(Map<String, String>) row;
		// a reused row keeps the last order's actions: only this state's are shown
		holder.pay.setVisibility(View.GONE);
		holder.cancel.setVisibility(View.GONE);
		holder.modify.setVisibility(View.GONE);
		holder.returned.setVisibility(View.GONE);
		if ("0".equals(state)){   //未付款
			holder.pay.setVisibility(View.VISIBLE);
			holder.pay.setOnClickListener(new TVListener(record));
			holder.cancel.setVisibility(View.VISIBLE);
			holder.cancel.setOnClickListener(new TVListener(record));
		} if ("2".equals(state)){   //已发货
			holder.modify.setVisibility(View.VISIBLE);
			holder.modify.setOnClickListener(new TVListener(record));
			holder.returned.setVisibility(View.VISIBLE);
			holder.returned.setOnClickListener(new TVListener(record));
		} if ("1".equals(state)){   //已付款
			holder.ll_status.setVisibility(View.GONE);
		} if ("3".equals(state)){   //完成
			holder.ll_status.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void showData(String response){
		try{
			// Rows are rebuilt only for a reply with code "0" and a non-empty body; any other
			// reply, or bad JSON, leaves an empty list.
			JSONObject jo = new JSONObject(response);
			if (jo.has("code") && "0".equals(jo.getString("code")) && jo.has("body")
					&& jo.getJSONArray("body").length()>=1) { 
				JSONArray ja=jo.getJSONArray("body");
		 		rows=parseRows(ja);
		 		// Only a usable reply is saved, so an empty or failed reply does not overwrite the
		 		// last saved orders.
		 		saveToData(TAG,response);
			}else{
				rows=parseRows(null);
	        }
		}catch(Exception ex){
			rows=parseRows(null);
			LogUtil.d("showData", ex);
		}
		initList();
	}
	
	/**
	 * One listener class serves all four action buttons; the clicked view's numeric tag picks the
	 * action, and record is the order row it was built for.
	 */
	class TVListener implements View.OnClickListener{
		 private Map<String, String> record;
		 
		 public TVListener(Map<String, String> record){
			 this.record=record;
		 }
	 	@Override
    	public void onClick(View v) {
			// A tag that is missing or not a number throws here; a tag outside 1..4 does nothing.
			int tag=Integer.parseInt(v.getTag().toString());
			switch(tag){
			case 1:   //支付  去支付宝平台做支付
				MobclickAgent.onEvent(MyOrderActivity.this, UmengEventKey.my_order_pay);
				dopay();
    			break;
			case 2:   //取消订单
				MobclickAgent.onEvent(MyOrderActivity.this, UmengEventKey.my_order_cancel);
				cancelOrder();
    			break;
			case 3:   //要求返修
				MobclickAgent.onEvent(MyOrderActivity.this, UmengEventKey.my_order_rework);
				modifyOrder();
    			break;
			case 4:   //要求退货
				MobclickAgent.onEvent(MyOrderActivity.this, UmengEventKey.my_order_return);
				returnOrder();
    			break;
			}
		}

		private void dopay() {
			Intent i = new Intent(MyOrderActivity.this, ShopPayActivity.class);
			i.putExtra("productname",record.get("title"));
			// The description joins colour, count, consignee name, phone and address into one line
			// for the payment screen.
			i.putExtra("desc",record.get("color")+","+getString(R.string.count)+" "+record.get("nums")+" ("+record.get("name")+","+record.get("mobile")+","+record.get("address")+")");
			i.putExtra("amounts",record.get("amount"));
			i.putExtra("orderid",record.get("orderid"));
        	startActivityForResult(i,1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
		
		/**
		 * Cancel, repair and return differ only in their task code, and each passes the mobile and
		 * order id that the server needs.
		 */
		private void cancelOrder(){
			showProgress(true);
			SendDataTask sd=new SendDataTask("4");
			sd.setMobile(record.get("mobile"));
			sd.setOrderid(record.get("orderid"));
			sd.execute();
		}
		
		private void modifyOrder(){
			showProgress(true);
			SendDataTask sd=new SendDataTask("3");
			sd.setMobile(record.get("mobile"));
			sd.setOrderid(record.get("orderid"));
			sd.execute();
		}
		
		private void returnOrder(){
			showProgress(true);
			SendDataTask sd=new SendDataTask("5");
			sd.setMobile(record.get("mobile"));
			sd.setOrderid(record.get("orderid"));
			sd.execute();
		}
	};

	/**
	 * A result code of 1 from a started screen is taken as a paid order; its order id is reported
	 * with task "6", which then leads to a fresh query.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent  data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult","onActivityResult"+requestCode+","+resultCode);
		if (resultCode == 1){
			if (checkNetState()) {
		    	showProgress(true);
		    	SendDataTask sd=new SendDataTask("6");
		    	// Only the order id comes back in the result intent; mobile stays unset for this
		    	// task.
		    	sd.setOrderid(data.getStringExtra("orderid"));
		    	sd.execute();
			}
		}
	}
	

	/**
	 * Carries one task code and an optional mobile and order id; they must be set before execute,
	 * because doInBackground reads them on the worker thread.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		private String opertype;
		private String mobile;
		private String orderid;
		public SendDataTask(String opertype){
			this.opertype=opertype;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Exceptions are only logged; if one is thrown before the message is posted,
				// doResult never runs and the progress shown by the caller is not hidden.
				doTask(opertype,mobile,orderid);
			}catch(Exception ex){
				LogUtil.d("send", ex);
			}
			return null;
		}
		
		public void setOrderid(String orderid){
			this.orderid=orderid;
		}

		public void setMobile(String mobile){
			this.mobile=mobile;
		}
	}
	
	/**
	 * Ends both XListView indicators and sets the refresh time label to the "just now" text.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.just_now));
	}
	
	@Override
	public void onRefresh() {
		showProgress(true);
    	new SendDataTask("1").execute();
	}
	

	@Override
	public void onLoadMore() {
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics are paired with onPause and log one screen event on each resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.my_order);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
