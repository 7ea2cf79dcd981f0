/*
 * Shows a group's number and name from the launching intent and renders them as a QR code.
 * showBarcode encodes "id@name" with ZXing at 300 by 300 and copies the bit matrix into a bitmap
 * for the image view.
 */
package com.torverel.mxopen.client.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.util.Hashtable;

/**
 * @Description:邀请
 * @file InviteActivity.java
 */
public class InviteActivity extends LemiActivity {
	private String room_name;
	private String room_id;
	/**
	 * Used for both QR dimensions and for the pixel buffer size, 300 × 300 = 90000 ints.
	 */
	private int WIDTH = 300;// 300px

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		room_id = getIntent().getStringExtra("groupid");
		room_name = getIntent().getStringExtra("groupname");
		setItemText(R.id.tv_classid, getString(R.string.group_number)
				+ room_id);
		setItemText(R.id.tv_classname, getString(R.string.group_name)
				+ room_name);
		setBackEvent();
		showBarcode();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.linearLayoutmain);
		setGuestureEvent(this, R.id.scrollview);
	}

	/**
	 * 显示二维码
	 */
	private void showBarcode() {
		ImageView iv = (ImageView)findViewById(R.id.iv_classbarcode);
		try {
			QRCodeWriter writer = new QRCodeWriter();// 新建一个二维码类
			// A missing extra is concatenated as the text "null", e.g. no group name gives
			// "id@null".
			String text = room_id + "@" + room_name;
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH,
					WIDTH);
			LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 character set hint lets non-ASCII group names be encoded as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
			int[] pixels = new int[WIDTH * WIDTH];
			for (int y = 0; y < WIDTH; y++) {
				for (int x = 0; x < WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// The index is row-major, so x = 5, y = 2 lands at 2 × 300 + 5 = 605. Set
						// modules are opaque black and the others opaque white.
						pixels[y * WIDTH + x] = 0xff000000;
					} else {
						pixels[y * WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH,
					Bitmap.Config.ARGB_8888);
			// The stride equals the width because the buffer has no padding between rows.
			bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);
			iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			LogUtil.d("mx",e);
		}
	}
}
