package com.torverel.mxopen.client.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureViewerActivity extends LemiActivity {

	private DisplayImageOptions options;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictureviewer);
		initImageOptions();
		
		setBackEvent();

		new ImageTask().execute();
		setImageEvent();
	}

	private void setImageEvent() {
		final ImageView imgView = (ImageView) findViewById(R.id.pictureviewer);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imgView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
					imgView.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		});
	}

	private class ImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showPicture();
		}
	}

	private void showPicture() {
		String url = this.getIntent().getStringExtra("url");
		LogUtil.d("msg", "url_picture_view" + ":" + url);
		// A missing extra and the literal string "null" both leave the view empty.
		if (url != null && !"null".equals(url)) {

			ImageView imageView = (ImageView) findViewById(R.id.pictureviewer);

			if (url != null && url.startsWith("http")) {
				ImageLoader.getInstance().displayImage(url, imageView,
						options);

			} else {
				ImageLoader.getInstance().displayImage("file://"+url, imageView);
			}

		}

	}

	private void initImageOptions() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the shared ImageLoader's pending loads once the screen is left.
		imageLoader.stop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key finishes the screen and clears ImageLoader's memory cache, and
		// returning true consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			imageLoader.clearMemoryCache();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
