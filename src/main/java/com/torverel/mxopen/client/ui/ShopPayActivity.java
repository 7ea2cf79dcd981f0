/*
 * Fills the order's name, description and amount from the starting intent's extras. Pay calls
 * PayChannel.pay with the order id and the amount.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torverel.mxopen.client.R;

import payment.PayChannel;

/**
 * Pays an order through the payment channel: paid, it returns result 1 with the order's id;
 * otherwise the user is told and the order stays unpaid.
 */
public class ShopPayActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppay);
		setBackEvent();
		setItemText(R.id.tv_productname, getIntent().getStringExtra("productname"));
		setItemText(R.id.tv_desc, getIntent().getStringExtra("desc"));
		// The amount extra is shown as passed, with the currency sign in front; pay later gets the
		// same string.
		setItemText(R.id.tv_amount, "¥ " + getIntent().getStringExtra("amounts"));
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderid = getIntent().getStringExtra("orderid");
				// pay is called directly on the main thread, and its boolean decides the outcome;
				// false keeps the screen open so the user can tap again.
				if (PayChannel.pay(orderid, getIntent().getStringExtra("amounts"))) {
					showToast(ShopPayActivity.this, getString(R.string.pay_success));
					setResult(1, new Intent().putExtra("orderid", orderid));
					finish();
				} else {
					showToast(ShopPayActivity.this, getString(R.string.pay_unpaid));
				}
			}
		});
	}
}
