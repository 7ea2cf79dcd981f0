/*
 * Robolectric tests of the shop: browsing categories and products page by page, search, outside
 * pages, placing orders, and the order list's pay, cancel, repair and return actions. Each test
 * logs in a new number, opens the shop and waits for the product grid to load. Orders go through
 * the order screen and then the pay screen, and each action is checked against the order state the
 * server records: "0" unpaid, "1" paid, "2" shipped, "5" cancelled, "6" repair and "7" return. A
 * payment succeeds only when PayChannel.setNextPaidForTest is called before the pay tap.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.drag;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.tapRow;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.MyOrderActivity;
import cc.leme.jf.client.ui.MySchoolActivity;
import cc.leme.jf.client.ui.OrderActivity;
import cc.leme.jf.client.ui.OutsideActivity;
import cc.leme.jf.client.ui.ShopActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torverel.mxopen.client.ui.PictureViewerActivity;
import com.torverel.mxopen.client.ui.ShopPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import payment.PayChannel;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShopTest {

	/**
	 * A fresh account means every order list starts empty for the test.
	 */
	private ShopActivity openShop() throws Exception {
		MySchoolActivity home = logIn(newNumber());
		tap(home, R.id.btn_shop);
		ShopActivity shop = follow(ShopActivity.class);
		GridView grid = grid(shop);
		// The adapter can still be null before the first page arrives, so it is checked for null
		// before its count.
		waitUntil("the products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return shop;
	}

	private static GridView grid(Activity shop) {
		// The grid sits inside the pull-to-refresh wrapper; getRefreshableView gives the inner
		// GridView that holds the products.
		return ((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	private static String title(GridView grid, int i) {
		// Each adapter item is a map of strings, and the product's title is read from its "title"
		// key.
		return ((HashMap<String, String>) grid.getAdapter().getItem(i)).get("title");
	}

	private OrderActivity orderFirstProduct(ShopActivity shop) {
		tapRow(grid(shop), 0);
		return follow(OrderActivity.class);
	}

	/**
	 * Fills in the count, consignee and address but leaves the phone as the form has it, then taps
	 * buy; the pay screen's intent carries the server's order id.
	 */
	private ShopPayActivity buy(OrderActivity order, String count) {
		type(order, R.id.et_nums, count);
		type(order, R.id.et_name, "王小明");
		type(order, R.id.et_address, "广州市天河区一号");
		tap(order, R.id.btn_buy);
		return follow(ShopPayActivity.class);
	}

	@Test
	public void shopShowsCategoriesAndProductsPageByPage() throws Exception {
		ShopActivity shop = openShop();
		ListView types = shop.findViewById(R.id.lv_type);
		// Three categories, the first being "all", and a first page of 4 products.
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("全部", ((TextView) types.getChildAt(0).findViewById(R.id.tv_shop_type)).getText().toString());
		GridView grid = grid(shop);
		assertEquals(4, grid.getAdapter().getCount());

		grid.setSelection(3);
		// Scrolling to the last item and waiting until its bottom fits inside the grid puts the
		// grid at its end, so the next upward drag loads more.
		waitUntil("the end of the grid", () -> grid.getLastVisiblePosition() == 3 && grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
		// a pull that finds no network ends, and the next one brings the page it missed
		AppDriver.withoutHttp(() -> {
			// A drag from 300 to 10 pulls upward at the end of the grid to load the next page;
			// without network, the footer label must go back to its idle text.
			drag(shop.findViewById(R.id.pull_refresh_grid), 300, 10);
			waitUntil("the pull to end", () -> label(shop, 2).startsWith("上拉加载更多"));
		});
		drag(shop.findViewById(R.id.pull_refresh_grid), 300, 10);
		// The next page adds two products, so 4 becomes 6.
		waitUntil("the next page", () -> grid.getAdapter().getCount() == 6);
		grid.setSelection(0);
		waitUntil("the top of the grid", () -> grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= 0);
		// A downward drag at the top refreshes and replaces the list with only the first page,
		// back to 4.
		drag(shop.findViewById(R.id.pull_refresh_grid), 40, 300);
		waitUntil("the first page again", () -> grid.getAdapter().getCount() == 4);
	}

	@Test
	public void categoriesSearchAndOutsidePages() throws Exception {
		ShopActivity shop = openShop();
		GridView grid = grid(shop);
		// Category row 2 shows three accessories, and the third is sold on an outside page.
		tapRow((ListView) shop.findViewById(R.id.lv_type), 2);
		waitUntil("the accessories", () -> grid.getAdapter().getCount() == 3);
		assertEquals("充电座 官方商城", title(grid, 2));

		// Tapping an outside product opens a web page instead of the order screen.
		tapRow(grid, 2);
		OutsideActivity outside = follow(OutsideActivity.class);
		WebView web = outside.findViewById(R.id.webview);
		assertEquals("http://www.shop.example/charger.html", shadowOf(web).getLastLoadedUrl());
		tap(outside, R.id.refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The shadow WebView has no history by default, so going back must be allowed before the
		// goBack button will call it.
		shadowOf(web).setCanGoBack(true);
		tap(outside, R.id.goBack);
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		type(shop, R.id.et_keywords, "长续航");
		// The search button is shown once keywords have been typed.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_search).getVisibility());
		tap(shop, R.id.iv_search);
		waitUntil("the search result", () -> grid.getAdapter().getCount() == 1);
		assertEquals("学生卡 长续航版", title(grid, 0));
		// a refresh keeps to the search, not to the type chosen before it, and the other way round
		refresh(shop);
		// The refresh keeps the single search result instead of the category chosen before it.
		assertEquals(1, grid.getAdapter().getCount());
		tapRow((ListView) shop.findViewById(R.id.lv_type), 2);
		waitUntil("the accessories", () -> grid.getAdapter().getCount() == 3);
		refresh(shop);
		// After the category is picked again, a refresh keeps its three items instead of the old
		// search.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** The text of the pull view's label: 0 above the grid, 2 below it. */
	private static String label(Activity shop, int at) {
		// Both casts assume the wrapper's children 0 and 2 are TextViews.
		return ((TextView) ((ViewGroup) shop.findViewById(R.id.pull_refresh_grid)).getChildAt(at)).getText().toString();
	}

	/** Pulls the grid down at its top and waits for the refresh to end. */
	private static void refresh(Activity shop) {
		drag(shop.findViewById(R.id.pull_refresh_grid), 40, 300);
		// The refresh is over once the header label shows its idle text again.
		waitUntil("the refresh", () -> label(shop, 0).startsWith("下拉刷新"));
	}

	@Test
	public void orderIsMarkedPaidOnlyWhenPaymentSucceeded() throws Exception {
		ShopActivity shop = openShop();
		tapRow((ListView) shop.findViewById(R.id.lv_type), 2);
		waitUntil("the accessories", () -> grid(shop).getAdapter().getCount() == 3);
		tapRow(grid(shop), 1);
		OrderActivity order = follow(OrderActivity.class);
		// Row 1 of the accessories is the product whose name is checked here.
		assertEquals("挂绳", ((TextView) order.findViewById(R.id.tv_productname)).getText().toString());
		ShopPayActivity pay = buy(order, "3");
		// Three items for a total of 29.70 puts the unit price at 9.90; the order screen pads the
		// amount with spaces, while the pay screen below uses one space.
		assertEquals("¥   29.70", ((TextView) order.findViewById(R.id.tv_amount)).getText().toString());
		String orderid = pay.getIntent().getStringExtra("orderid");
		assertEquals("¥ 29.70", ((TextView) pay.findViewById(R.id.tv_amount)).getText().toString());

		tap(pay, R.id.btn_pay);
		// Without the forced success, payment reports unpaid, the pay screen stays open and the
		// server keeps the order at "0".
		waitForToast(pay.getString(R.string.pay_unpaid));
		assertFalse(pay.isFinishing());
		assertEquals("0", server().orderState(orderid));

		PayChannel.setNextPaidForTest();
		tap(pay, R.id.btn_pay);
		// After the forced success, the pay result goes back to the order screen; the server then
		// marks the order "1" and the order screen closes.
		giveBack(order, pay);
		waitUntil("the order to be paid", () -> "1".equals(server().orderState(orderid)));
		waitUntil("the order screen to close", order::isFinishing);
	}

	@Test
	public void orderRefusesBlankFields() throws Exception {
		OrderActivity order = orderFirstProduct(openShop());
		// Each blank field gets its own toast, checked in form order: count, consignee (a single
		// space counts as blank), address, phone; no screen is started by any of them.
		type(order, R.id.et_nums, "");
		tap(order, R.id.btn_buy);
		waitForToast("请输入数量");
		type(order, R.id.et_nums, "1");
		type(order, R.id.et_name, " ");
		tap(order, R.id.btn_buy);
		waitForToast("请输入收货人");
		type(order, R.id.et_name, "王小明");
		type(order, R.id.et_address, "");
		tap(order, R.id.btn_buy);
		waitForToast("请输入地址");
		type(order, R.id.et_address, "广州");
		type(order, R.id.et_mobile, "");
		tap(order, R.id.btn_buy);
		waitForToast("请输入联系电话");
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	private MyOrderActivity myOrders() {
		// The order list is built directly rather than reached through the app's own navigation.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitUntil("the orders", () -> ((ListView) orders.findViewById(R.id.listview)).getAdapter() != null);
		return orders;
	}

	private static View row(MyOrderActivity orders, int i) {
		ListView list = orders.findViewById(R.id.listview);
		// The adapter holds one extra item before the orders and one after (hence the count - 2
		// checks), so order i sits at position i + 1; a new view is built each time, so it shows
		// the current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	@Test
	public void myOrdersPayCancelRepairAndReturn() throws Exception {
		ShopActivity shop = openShop();
		// Four orders for the first product, kept in order of creation, so ids[3] is the newest.
		String[] ids = new String[4];
		for (int i = 0; i < 4; i++) {
			OrderActivity order = orderFirstProduct(shop);
			ids[i] = buy(order, "1").getIntent().getStringExtra("orderid");
		}
		MyOrderActivity orders = myOrders();
		ListView list = orders.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount() - 2);

		// the newest unpaid order is first: cancel it, pay the next one
		row(orders, 0).findViewById(R.id.tv_cancel).performClick();
		waitUntil("the cancel", () -> "5".equals(server().orderState(ids[3])));
		// The unpaid list then holds the three orders that remain.
		waitUntil("the unpaid orders without it", () -> list.getAdapter().getCount() - 2 == 3);
		PayChannel.setNextPaidForTest();
		// With ids[3] cancelled, row 0 is now ids[2], the next newest, which is the one paid.
		row(orders, 0).findViewById(R.id.tv_pay).performClick();
		ShopPayActivity pay = follow(ShopPayActivity.class);
		tap(pay, R.id.btn_pay);
		giveBack(orders, pay);
		waitUntil("the payment", () -> "1".equals(server().orderState(ids[2])));

		// shipped orders offer repair and return
		server().shipOrder(ids[0]);
		server().shipOrder(ids[1]);
		tap(orders, R.id.rb_shipped);
		// The shipped tab lists ids[0] and ids[1], newest first, so row 0 is ids[1], which is sent
		// to repair.
		waitUntil("the shipped orders", () -> list.getAdapter().getCount() - 2 == 2);
		row(orders, 0).findViewById(R.id.tv_modify).performClick();
		waitUntil("the repair", () -> "6".equals(server().orderState(ids[1])));
		waitUntil("the list without it", () -> list.getAdapter().getCount() - 2 == 1);
		// After the repair leaves the list, the only shipped order is ids[0], which is returned.
		row(orders, 0).findViewById(R.id.tv_return).performClick();
		waitUntil("the return", () -> "7".equals(server().orderState(ids[0])));

		row(orders, 0);
		tap(orders, R.id.rb_all);
		// The all tab lists all four orders whatever their state.
		waitUntil("all orders", () -> list.getAdapter().getCount() - 2 == 4);
		row(orders, 0).findViewById(R.id.iv_icon).performClick();
		PictureViewerActivity picture = follow(PictureViewerActivity.class);
		// Tapping an order's product icon opens the picture viewer with that product's image URL.
		assertEquals("http://www.media-host.example/ad/logo.png", picture.getIntent().getStringExtra("url"));
	}

	@Test
	public void aReusedRowOffersOnlyItsOwnOrdersActions() throws Exception {
		ShopActivity shop = openShop();
		String shipped = buy(orderFirstProduct(shop), "1").getIntent().getStringExtra("orderid");
		String unpaid = buy(orderFirstProduct(shop), "1").getIntent().getStringExtra("orderid");
		server().shipOrder(shipped);
		MyOrderActivity orders = myOrders();
		ListView list = orders.findViewById(R.id.listview);
		tap(orders, R.id.rb_all);
		waitUntil("all orders", () -> list.getAdapter().getCount() - 2 == 2);
		// Positions 1 and 2 hold the two orders in an order the test does not assume; unpaidAt
		// finds the unpaid one, and 3 - unpaidAt gives the other (1 and 2 swap).
		int unpaidAt = unpaid.equals(((Map<?, ?>) list.getAdapter().getItem(1)).get("orderid")) ? 1 : 2;

		// the list hands the row it scrolled away on to the next order, as a ListView does
		View row = list.getAdapter().getView(unpaidAt, null, list);
		// The unpaid order's row is reused for the shipped order: pay and cancel must be hidden
		// and repair and return shown, so no visibility is carried over from the previous order.
		row = list.getAdapter().getView(3 - unpaidAt, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.tv_pay).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_modify).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_return).getVisibility());
		// Reusing the row again for the unpaid order must hide repair; its cancel then acts only
		// on that order, and the shipped one stays at "2".
		row = list.getAdapter().getView(unpaidAt, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.tv_modify).getVisibility());
		row.findViewById(R.id.tv_cancel).performClick();
		waitUntil("the cancel", () -> "5".equals(server().orderState(unpaid)));
		assertEquals("2", server().orderState(shipped));
		// The list reloads in the background, so both order positions are scanned until the unpaid
		// order shows the state "5".
		waitUntil("the list to show it", () -> {
			for (int i = 1; i <= 2; i++) {
				Map<?, ?> order = (Map<?, ?>) list.getAdapter().getItem(i);
				if (unpaid.equals(order.get("orderid")) && "5".equals(order.get("state"))) {
					return true;
				}
			}
			return false;
		});
	}
}
