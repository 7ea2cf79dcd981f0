/*
 * Shows a shop screen: a list of product types beside a pull-to-refresh grid of products, both
 * loaded as JSON over POST from one endpoint. onCreate loads the types first, and their success
 * handler starts the first product query, so products always follow types. Every product query
 * goes through fetchData and doQuery, which build the request from the current type or name filter
 * and the shared page number. showData merges each answer into mRowsTotal. The isFresh,
 * isDownFresh and isUpFresh flags are set by the pull gestures, read by doQuery to pick the page,
 * and cleared when the answer or error arrives.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends LemiActivity {
	public final static String TAG = "ShopActivity";
	/**
	 * Decides whether fetchTypeData stretches the loading view to fill the screen; nothing shown
	 * here sets it to false.
	 */
	private boolean isFirst = true;
	private ShopAdapter adapter;
	/**
	 * The current product filter. The search click clears type and a type click clears name, so at
	 * most one of the two is sent.
	 */
	private String name,type;
	private TypeAdapter mTypeAdapter;
	/**
	 * Type rows. The first is always the added "全部" row, followed by the server's types.
	 */
	protected List<HashMap<String, String>> mTypeRows;
	@ViewInject(R.id.pull_refresh_grid)
	private PullToRefreshGridView mGridView;
	@ViewInject(R.id.ly_loading)
	private View mLoadingView;
	@ViewInject(R.id.lv_type)
	private ListView mTypeListView;
	@ViewInject(R.id.et_keywords)
	private EditText mKeywords;
	
	@ViewInject(R.id.iv_search)
	private ImageView mSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_shopping);
		ViewUtils.inject(this);
		setBackEvent();
		mKeywords.addTextChangedListener(textWatcher);
		// mTypeRows is still null here; the rows are handed to this adapter later through bindData
		// in showTypeData.
		mTypeAdapter = new TypeAdapter(this, mTypeRows, R.layout.item_shop_type);
		adapter = new ShopAdapter(this,mRowsTotal,R.layout.shopitem);
		initIndicator();
		initRefreshListener();
		setTypeItemClickEvent();
		setItemClickEvent();
		// Without a network nothing is requested, so neither the type list nor the grid is filled.
		if (checkNetState()) {
			fetchTypeData();
		}
	}
	private TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        }
          
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
          
        @Override
        public void afterTextChanged(Editable s) {

            // The length is taken before trimming, so spaces alone still show the search icon,
            // while searchClick sends the trimmed text.
            if(mKeywords.getText().toString().length() > 0) {
                mSearch.setVisibility(View.VISIBLE);
            }else{
            	mSearch.setVisibility(View.GONE);
            }
        }
    };
	@OnClick(R.id.iv_search)
	public void searchClick(View view){
		// Page 1 makes showData replace the grid's rows instead of appending to them.
		mPageNum = 1;
		name = mKeywords.getText().toString().trim();
		// the search looks in every type, on later pages too
		type = null;
		fetchData(null,name);
		// Posted to the list's queue, so the highlight is cleared after the current event is
		// handled. This leaves no type row marked while a name search is shown.
		mTypeListView.post(new Runnable() {
            public void run() {
            	// only the rows on the screen have views
            	for(int i = 0;i<mTypeListView.getChildCount();i++){
            		TextView tv = (TextView) mTypeListView.getChildAt(i)
    						.findViewById(R.id.tv_shop_type);
					tv.setBackgroundResource(R.color.common_bg);
					tv.setTextColor(getResources().getColor(
							R.color.common_gray_title));
            	}
            }
        });
		
	}
	
	private void setTypeItemClickEvent() {
		mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// only the rows on the screen have views: child i shows the row at first visible + i
				for(int i = 0;i<parent.getChildCount();i++){
					TextView tv = (TextView) parent.getChildAt(i).findViewById(R.id.tv_shop_type);
					if(position == parent.getFirstVisiblePosition() + i){
						tv.setBackgroundResource(R.color.common_white);
						tv.setTextColor(getResources().getColor(R.color.red_light));
					}else{
						tv.setBackgroundResource(R.color.common_bg);
						tv.setTextColor(getResources().getColor(R.color.common_gray_title));
					}
				}
				// The row's id becomes the producttype filter. The "全部" row's id "0" is never
				// sent, because it is replaced by null just below.
				type = mTypeRows.get(position).get("id");
				// a type shows all its products, on later pages too
				name = null;
				if(mTypeRows.get(position).get("typename").equals("全部")){
					type = null;
				}
				// Resetting to page 1 makes showData clear the old type's products before adding
				// the new ones.
				mPageNum =1;
				fetchData(type,null);
			}
		});
	}
	
	private void fetchTypeData() {
		if (isFirst)
			mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// cmd 68 with action 2 asks for the type list. fetchData uses the same cmd with action 1
		// for products.
		final JSONObject jQuery = doTypeQuery().getJsonObject();
		LogUtil.d(TAG, jQuery.toString());
		MyRequest.requestPost("http://www.shop-api.example/jsonclient", jQuery, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						mLoadingView.setVisibility(View.GONE);
						showTypeData(response.toString());
						// Products are requested only after the types arrive, so a failed type
						// request leaves the grid empty until the user pulls to refresh.
						fetchData(type,name);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error.toString());
						mLoadingView.setVisibility(View.GONE);
					}
				});
	}
	
	private JsonRequest doTypeQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "68"); // 协议功能号
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());
		return req;
	}
	
	/**
	 * On a code other than "0", nothing changes. Any parse error is logged and swallowed.
	 */
	private void showTypeData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String code = jo.getString("code");
			if ("0".equals(code)) {
				// A missing or empty body still yields the list holding only the "全部" row.
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
					JSONArray ja = jo.getJSONArray("body");
					mTypeRows = parseTypeRows(ja);
				} else
					mTypeRows = parseTypeRows(null);

				mTypeAdapter.bindData(mTypeRows);
				mTypeListView.setAdapter(mTypeAdapter);
				// Posted so that it runs after the list has created its row views, because
				// getChildAt(0) has no view before layout. Child 0 is the "全部" row while the list
				// sits at the top.
				mTypeListView.post(new Runnable() {
                    public void run() {
						TextView tv = (TextView) mTypeListView
								.getChildAt(0).findViewById(R.id.tv_shop_type);
						tv.setBackgroundResource(R.color.common_white);
						tv.setTextColor(getResources().getColor(
								R.color.red_light));
                    }
                });
			}
		} catch (Exception ex) {
			LogUtil.d("showTypeData", ex);
		}
	}
	
	/**
	 * Builds the type rows with the "全部" entry first. An entry missing "id" or "typename" throws
	 * in getString and is skipped, so the returned list is never empty.
	 */
	public List<HashMap<String,String>> parseTypeRows(JSONArray ja){
		List<HashMap<String,String>> listvalue = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> firstMap = new HashMap<String, String>();
		firstMap.put("typename","全部");
		firstMap.put("id", "0");
		listvalue.add(firstMap);
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("typename",json.getString("typename"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}
		}
		return listvalue;
	}

	/**
	 * The flags set here tell doQuery which page to request, and tell showData or the error
	 * handler to end the refresh animation.
	 */
	private void initRefreshListener() {
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The header's last-updated label shows when this pull began, with abbreviated
				// date and time.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isFresh = true;
				isDownFresh = true;
				fetchData(type,name);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isFresh = true;
				isUpFresh = true;
				fetchData(type,name);
			}
		});
	}

	/**
	 * The first proxy covers only the top header (pull down); the second covers only the bottom
	 * footer (pull up). Each gets its own labels.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mGridView.getLoadingLayoutProxy(true,
				false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放立即刷新");

		ILoadingLayout endLabels = mGridView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放立即加载");
	}
	
	private void fetchData(String type,String name) {
		// Read before doQuery, which may advance mPageNum. For example, at page 3 a pull up
		// requests page 4; if that fails, the error handler puts mPageNum back to 3.
		final int page = mPageNum;
		final JSONObject jQuery = doQuery(type,name).getJsonObject();
		 LogUtil.d(TAG, jQuery.toString());
		MyRequest.requestPost("http://www.shop-api.example/jsonclient", jQuery, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showData(response.toString());
					}

					@Override
					public void onMyError(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						mGridView.setVisibility(View.VISIBLE);
						LogUtil.d(TAG, error);
						// the pull ends, and the page that did not come is asked for again next time
						mPageNum = page;
						if (isFresh) {
							mGridView.onRefreshComplete();
							isFresh = isDownFresh = isUpFresh = false;
						}
					}
				});
	}
	
	
	/**
	 * 商品分页查询
	 */
	private JsonRequest doQuery(String type, String name) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "68"); // 协议功能号
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		if(type != null)
			req.put("producttype", type);
		if(name != null)
			req.put("productname", name);
		// On a pull up, page 1 always moves to 2. A later page advances only if the last answer
		// had rows, so after an empty page the same page is asked for again.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (rows.size() == 0) {
				} else {
					mPageNum++;
				}
			}
		}
		// Checked after the pull-up step, so a pull down always asks for page 1.
		if(isDownFresh){
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}
	
	/**
	 * Turns a JSON array into product rows. Only "outsideurl" is optional; an entry missing any
	 * other key throws in getString and is skipped. A null array gives an empty list.
	 */
	public List<HashMap<String,String>> parseRows(JSONArray ja){
		
		List<HashMap<String,String>> listvalue = new ArrayList<HashMap<String,String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("title", json.getString("title"));
					hash.put("types",json.getString("types"));
					hash.put("content",json.getString("content"));
					hash.put("image", json.getString("image"));
					hash.put("color", json.getString("color"));
					hash.put("price", json.getString("price"));
					hash.put("urltype", json.getString("urltype"));
					if(json.has("outsideurl")){
						hash.put("outsideurl", json.getString("outsideurl"));
					}
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								// Ids are compared as strings, so "10" sorts before "9". The order
								// holds only within one page, since each page is sorted on its own
								// before it is appended.
								return object1.get("id").compareTo(object2.get("id"));
							}
						});

			}
			return listvalue;
		}
		return listvalue;
	
	}

	/**
	 * Fills one grid cell with title, price prefixed by "¥ ", and picture. Its item-click hook
	 * does nothing; clicks are handled in setItemClickEvent.
	 */
	private class ShopAdapter extends CommonAdapter<HashMap<String, String>> {

		public ShopAdapter(Context context,
				List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {
			helper.setText(R.id.tv_title,item.get("title"));
			helper.setText(R.id.tv_price,"¥ "+item.get("price"));
			// An image value of 10 characters or fewer counts as no image and shows the shop_bg
			// color instead.
			if (item.get("image") != null && (item.get("image")).length()>10) {
				helper.setImageByUrl(R.id.iv_picture,item.get("image"));
			} else
				helper.setImageResource(R.id.iv_picture,R.color.shop_bg);
		}

		@Override
		public void onItemClick(int rId, HashMap<String, String> data) {
			
		}

	}
	
	/**
	 * Only the type name is bound here; row highlighting is done by the type list's click listener
	 * and the posted runnables.
	 */
	private class TypeAdapter extends CommonAdapter<HashMap<String, String>> {

		public TypeAdapter(Context context,
				List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {
			helper.setText(R.id.tv_shop_type,item.get("typename"));
		}

		@Override
		public void onItemClick(int rId, HashMap<String, String> data) {
			
		}

	}
	
	private void initList() {
		// Tests rows, the last page, not mRowsTotal. It is called only for page 1, where both hold
		// the same rows.
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			mGridView.setVisibility(View.GONE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			final RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_list_item);
			empty.setVisibility(View.GONE);
		}

	}

	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String code = jo.getString("code");
			if ("0".equals(code)) {
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				} else
					rows = parseRows(null);
				if (rows != null) {
					// pos ends up as the row count before appending, which is the index of the
					// first new row. For example, 20 shown plus 10 new gives pos 20, and a pull up
					// then scrolls to row 20.
					pos = mRowsTotal.size();
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// For page 1 the adapter is set again and the empty-list placeholder is updated.
				// Later pages only grow the same list.
				if (mPageNum == 1) {
					mGridView.setAdapter(adapter);
					initList();
				}
				// On a code other than "0", this block is not reached and the refresh flags stay
				// set.
				if (isFresh) {
					mGridView.onRefreshComplete();
					if (isDownFresh) {
						mGridView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						mGridView.getRefreshableView().setSelection(pos);
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}
	
	private void setItemClickEvent() {
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						int position;
						// The index is pos, less one when pos is greater than id. The same index
						// is used both for mRowsTotal and for getItemAtPosition.
						if (pos > id)
							position = pos - 1;
						else
							position = pos;
						LogUtil.d("shop","tag clicked:"+view.getTag()+","+mRowsTotal.get(position).get("content"));
						@SuppressWarnings("unchecked")
						HashMap<String, String> hashMap = (HashMap<String, String>) parent
								.getItemAtPosition(position);
						// A urltype of "1" opens OutsideActivity with the row's outsideurl. When
						// the row has no such key, no screen opens.
						if(hashMap.get("urltype").equals("1")){
							Intent i = new Intent(ShopActivity.this, OutsideActivity.class);
							if(hashMap.containsKey("outsideurl")){
								if(hashMap.get("outsideurl") != null){
									i.putExtra("outsideurl", hashMap.get("outsideurl"));
									i.putExtra("mPageNum", mPageNum);
									startActivityForResult(i, 1);
									overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
								}else{
									Intent intent = new Intent(ShopActivity.this, OrderActivity.class);
									intent.putExtra("id",mRowsTotal.get(position).get("id"));
									intent.putExtra("title",mRowsTotal.get(position).get("title"));
									intent.putExtra("content",mRowsTotal.get(position).get("content"));
									intent.putExtra("color",mRowsTotal.get(position).get("color"));
									intent.putExtra("price",mRowsTotal.get(position).get("price"));
									intent.putExtra("image",mRowsTotal.get(position).get("image"));
									intent.putExtra("types",mRowsTotal.get(position).get("types"));
									intent.putExtra("mPageNum", mPageNum);
									startActivityForResult(i, 1);
									overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
								}
							}
						}else{
							// Any other urltype opens OrderActivity with the product's fields, and
							// mPageNum is passed so it can come back with the result.
							Intent i = new Intent(ShopActivity.this, OrderActivity.class);
							i.putExtra("id",mRowsTotal.get(position).get("id"));
							i.putExtra("title",mRowsTotal.get(position).get("title"));
							i.putExtra("content",mRowsTotal.get(position).get("content"));
							i.putExtra("color",mRowsTotal.get(position).get("color"));
							i.putExtra("price",mRowsTotal.get(position).get("price"));
							i.putExtra("image",mRowsTotal.get(position).get("image"));
							i.putExtra("types",mRowsTotal.get(position).get("types"));
							i.putExtra("mPageNum", mPageNum);
							startActivityForResult(i, 1);
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						}
					}
				});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carrying data restores the page number. A missing extra gives 0,
		// which doQuery never turns into 1 on its own.
		if(resultCode == 1){
			if(data != null){
				mPageNum = data.getIntExtra("mPageNum", 0);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records a page session and one discovery_shop event with the analytics
		// agent. onPause closes the session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.discovery_shop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
