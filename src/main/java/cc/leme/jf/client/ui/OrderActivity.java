/*
 * Shows one product passed in by launch extras, takes a quantity and delivery details, and places
 * the order in two server steps. The quantity field's watcher keeps the total display in step with
 * typing. The buy button validates the form, copies the entered values into fields and posts the
 * order. A success reply opens ShopPayActivity; when that screen returns result code 1 with an
 * order id, a second request marks the order paid, and the screen closes once that succeeds. The
 * delivery address is kept locally per cid, so the next order starts with it filled in.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.ShopPayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.BigDecimal;

import org.json.JSONObject;

public class OrderActivity extends LemiActivity {
    /**
     * Also the prefix of the local key that holds the last address, so changing its value loses
     * the saved addresses.
     */
    private String TAG = "OrderActivity";
    /**
     * Parsed once from the "price" extra and used only for the displayed totals; the amount sent
     * to the server is computed from the extra's text instead.
     */
    private float unitPrice;
    private EditText msgText;

    /**
     * These five fields are copies of the form taken when the buy button passes validation.
     * showData builds the payment description from them, so it shows the values at submit time,
     * not later edits.
     */
    private String mynums;
    private String myamounts;
    private String myname;
    private String myaddress;
    private String mymobile;
    private DisplayImageOptions options;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        ImageView back =(ImageView)this.findViewById(R.id.back);
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gives the caller result code 1 with this activity's own launch intent, the same
				// as the hardware back key in onKeyUp.
				setResult(1, getIntent());
				OrderActivity.this.finish();			
			}
		});
			
        setOrderEvent();

        setItemText(R.id.tv_productname, getIntent().getStringExtra("title"));
        setItemText(R.id.tv_func, getIntent().getStringExtra("content"));
        setItemText(R.id.tv_color, "颜色：" + getIntent().getStringExtra("color"));

        // The "price" extra must be a decimal string: a missing or non-numeric value throws here
        // and onCreate does not complete. "%7.2f" pads to seven characters, so 9.9 shows as "¥
        // 9.90".
        unitPrice = Float.parseFloat(getIntent().getStringExtra("price"));
        setItemText(R.id.tv_price, "¥ " + String.format("%7.2f", unitPrice));
        // Until a quantity is typed, the total shows the price of one unit.
        setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", unitPrice));

        msgText = (EditText)findViewById(R.id.et_nums);
        msgText.addTextChangedListener(textWatcher);

        // The phone field is prefilled with the cid, which changePayState also sends as the mobile
        // value.
        setEditText(R.id.et_mobile, getApp().getCid());
        setEditText(R.id.et_name, getApp().getMy().getUserName());

        // Reads back the address saved by the last submitted order for this cid; an empty result
        // leaves the layout's field as it is.
        String oldaddress = loadLocalData(TAG+"-addr-"+getApp().getCid(), "");
        if(oldaddress != null && oldaddress.length() > 0) {
            setEditText(R.id.et_address, oldaddress);
        }

        initImageOptions();

        String url = getIntent().getStringExtra("image");
        // Only values starting with "http:" are loaded; any other value, including one starting
        // with "https:", leaves the image view as laid out.
        if(url != null && url.startsWith("http:")) {
            View v = findViewById(R.id.iv_productpic);
            showImage(v, R.id.iv_productpic, url, options);
        }
    }

    private void setOrderEvent() {
        Button save = (Button)findViewById(R.id.btn_buy);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order quantity, name, address, phone, and only the first blank
                // field is reported.
                String nums = getEditText(R.id.et_nums);
                String name = getEditText(R.id.et_name);
                String address = getEditText(R.id.et_address);
                String mobile = getEditText(R.id.et_mobile);

                if(Util.isBlank(nums)) {
                    Util.toast("请输入数量");
                } else if(Util.isBlank(name)) {
                    Util.toast("请输入收货人");
                } else if(Util.isBlank(address)) {
                    Util.toast("请输入地址");
                } else if(Util.isBlank(mobile)) {
                    Util.toast("请输入联系电话");
                } else {
                    // With no network nothing more happens here; any message comes from
                    // checkNetState.
                    if(checkNetState()) {
                        if(nums.length() > 0) {
                            try {
                                // Non-digits or a value beyond int range throw
                                // NumberFormatException, which the catch below handles by
                                // resetting the field to "0".
                                int count = Integer.parseInt(nums);
                                float amount = count*unitPrice;
                                // Refreshes the total from the float product, e.g. a count of 3 at
                                // 9.9 shows "¥   29.70".
                                setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", amount));
                                mynums = nums;
                                // the amount is worked out from the price's own digits, so 3 x 9.90 is 29.70
                                myamounts = new BigDecimal(getIntent().getStringExtra("price")).multiply(new BigDecimal(count)).toPlainString();
                                myname = name;
                                mymobile = mobile;
                                myaddress = address;

                                // A zero or negative quantity such as "0" or "-2" stops here with
                                // the quantity prompt, so nothing is saved or sent.
                                if(amount > 0) {
                                    // The address is stored before the request goes out, so it is
                                    // kept even if the order then fails.
                                    saveToData(TAG+"-addr-"+getApp().getCid(), address);
                                    showProgress(true);
                                    saveOrder(nums, getIntent().getStringExtra("price"), myamounts, address, mobile, name);
                                } else {
                                    Util.toast("请输入数量");
                                }
                            } catch(Exception e) {
                                LogUtil.d("onsave", e);
                                setEditText(R.id.et_nums, "0");
                                setItemText(R.id.tv_amount, "¥ 0.00");
                                Util.toast("请输入数量");
                            }
                        } else {
                            Util.toast("请输入数量");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the body with doSave and queues a Volley POST on the app's shared queue. A reply goes
     * to showData, and a network or HTTP error gives a failure toast; both paths clear the
     * spinner.
     */
    private void saveOrder(String nums, String price, String amount,  String address, String mobile, String name) {
        JSONObject json = doSave(nums, price, amount, address, mobile, name).getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest request = new JsonObjectRequest("https://www.shop.example/smc/jsonclient", json,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        showData(response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
                        showProgress(false);
						LogUtil.d(TAG, error);
                        showToast(OrderActivity.this, "订单提交失败");
		            }
		        });
		getApp().addToRequestQueue(request);
    }

    /**
     * Same request pattern as saveOrder, but it sends changePayState's body and passes the reply
     * to doResult.
     */
    private void changeOrder(String orderid) {
        JSONObject json = changePayState(orderid).getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest request = new JsonObjectRequest("https://www.shop.example/smc/jsonclient", json,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        doResult(response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
                        showProgress(false);
						LogUtil.d(TAG, error);
                        showToast(OrderActivity.this, "订单付款失败");
		            }
		        });
		getApp().addToRequestQueue(request);
    }

    /**
     * Price is the raw extra text and amount is the BigDecimal product, so both reach the server
     * exactly as written; the product fields come from the same launch extras that onCreate
     * displays.
     */
    public JsonRequest doSave(String nums, String price, String amount, String address, String mobile, String name) {
        JsonRequest body = new JsonRequest();
        body.put("cmd", "56");
        body.put("action", "2");
        body.put("tid", "0");
        body.put("cid", getApp().getCid());

        body.put("mobile", mobile);
        body.put("nums", nums);
        body.put("price", price);
        body.put("amount", amount);

        body.put("productname", getIntent().getStringExtra("title"));
        body.put("model", getIntent().getStringExtra("types"));
        body.put("color", getIntent().getStringExtra("color"));
        body.put("photourl", getIntent().getStringExtra("image"));
        body.put("address", address);
        body.put("name", name);
        body.put("id", getApp().getMy().getId());
        return body;
    }

    protected void showData(JSONObject jo) {
        showProgress(false);
        try {
            // Only a "code" of "0" counts as success. Any other code, or a missing "code" or
            // "orderid" key (which makes getString throw), ends in the failure dialog.
            if("0".equals(jo.getString("code"))) {
                Toast.makeText(this, "订单提交成功", Toast.LENGTH_LONG).show();
                String orderid = jo.getString("orderid");
                Intent intent = new Intent(this, ShopPayActivity.class);
                intent.putExtra("productname", getIntent().getStringExtra("title"));
                // The lines are joined with "\n" for the payment screen and use the values saved
                // at submit time.
                String desc = "颜色:"+getIntent().getStringExtra("color")+"\n数量:"+mynums+"\n收货人:"+myname+"\n电话:"+mymobile+"\n地址:"+myaddress;
                intent.putExtra("desc", desc);
                intent.putExtra("amounts", myamounts);
                intent.putExtra("orderid", orderid);
                // onActivityResult does not check request code 1; it reacts only to the result
                // code.
                startActivityForResult(intent, 1);
                OrderActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            } else {
                showDialogOne(this, "提示信息", "订单提交失败");
            }
        } catch(Exception e) {
            LogUtil.d("lemi", "order", e);
            showDialogOne(this, "提示信息", "订单提交失败");
        }
    }

    private void doResult(JSONObject jo) {
        showProgress(false);
        try {
            // As in showData, only a "code" of "0" counts as success, and a missing key takes the
            // catch path to the same failure dialog.
            if("0".equals(jo.getString("code"))) {
                Toast.makeText(this, "订单支付成功", Toast.LENGTH_LONG).show();
                finish();
            } else {
                showDialogOne(this, "提示信息", "订单付款失败");
            }
        } catch(Exception e) {
            LogUtil.d("lemi", "order", e);
            showDialogOne(this, "提示信息", "订单付款失败");
        }
    }

    /**
     * Sends the same cmd as doSave with a different action, giving the order state "1" and a fixed
     * channel string. The mobile value is the cid, not the phone number typed into the form.
     */
    public JsonRequest changePayState(String orderid) {
        JsonRequest body = new JsonRequest();
        body.put("cmd", "56");
        body.put("action", "4");
        body.put("tid", "0");
        body.put("cid", getApp().getCid());

        body.put("state", "1");
        body.put("channel", "支付宝");
        body.put("mobile", getApp().getCid());
        body.put("orderid", orderid);
        return body;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns result code 1 with data starts the update; a missing orderid
        // extra is still passed on as null.
        if(1 == resultCode && data != null) {
            String orderid = data.getStringExtra("orderid");
            changeOrder(orderid);
        }
    }

    /**
     * Lets the image loader reuse memory and disk copies and apply EXIF rotation when it decodes
     * the product photo.
     */
    private void initImageOptions() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Recomputes only the displayed total on each edit. Empty text shows zero, and text that
        // fails to parse is replaced by "0" with a zero total. The submitted amount is worked out
        // again when the buy button is clicked.
        public void afterTextChanged(Editable s) {
            String nums = msgText.getText().toString();
            if(nums.length() > 0) {
                try {
                    int count = Integer.parseInt(nums);
                    float amount = count*unitPrice;
                    setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", amount));
                }catch(Exception e) {
                    LogUtil.d("order", e);
                    setEditText(R.id.et_nums, "0");
                    setItemText(R.id.tv_amount, "¥ 0.00");
                }
            } else {
                setItemText(R.id.tv_amount, "¥ 0.00");
            }
        }
    };
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and, like the back image, returns result code 1 and finishes;
		// every other key gets the base class handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(1, getIntent());
			OrderActivity.this.finish();	
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
    
}
