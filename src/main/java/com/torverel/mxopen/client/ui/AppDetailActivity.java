/*
 * Shows one app's detail page built wholly from intent extras: a logo and a screenshot loaded
 * through Universal Image Loader, plus title, size, download count, description, version,
 * requirement and company text. The fixed labels come from string resources and are put in front
 * of the matching extras. On back, the loader is stopped, or the activity is finished and the
 * loader's memory cache is cleared.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import android.widget.LinearLayout;

import com.torverel.mxopen.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppDetailActivity extends LemiActivity{
	private  ImageLoader   imageLoader = ImageLoader.getInstance();
	private  DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.appdetail);
		
		this.setBackEvent();
		this.setGuestureEvent(this, R.id.parentframe);
		this.initImageOptions();
		
		this.initData();
	}
	private void initImageOptions() {
		// The same options are used for both images, caching each in memory and on disk and
		// following EXIF data such as rotation.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	private void initData() {
		LinearLayout parentframe = (LinearLayout) this.findViewById(R.id.parentframe);
		
		// The logo and screenshot extras are image URIs passed to showImage with the shared
		// options.
		this.showImage(parentframe, R.id.iv_logo, this.getIntent().getStringExtra("logo"), options);
		
		this.setItemText(R.id.tv_title, this.getIntent().getStringExtra("title"));
		this.setItemText(R.id.tv_size, this.getIntent().getStringExtra("appsize"));
		this.setItemText(R.id.tv_counts, this.getString(R.string.download_time_m) + this.getIntent().getStringExtra("downloadcount"));
		
		this.setItemText(R.id.tv_content, this.getIntent().getStringExtra("content"));
		
		this.showImage(parentframe, R.id.iv_images, this.getIntent().getStringExtra("images"), options);
		
		this.setItemText(R.id.tv_appversion, this.getString(R.string.software_version) + this.getIntent().getStringExtra("appversion"));
		this.setItemText(R.id.tv_apprequire, this.getString(R.string.software_environment) + this.getIntent().getStringExtra("apprequire"));
		this.setItemText(R.id.tv_company, this.getString(R.string.software_auther) + this.getIntent().getStringExtra("company"));
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
		boolean handled = false;  
		// Back is handled here and returns true; all other keys go to the default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode){  
			this.finish();  
			imageLoader.clearMemoryCache();
			handled = true;  
		}else{  
			handled = super.onKeyUp(keyCode, event);  
		}  
		return handled;  
	}  
}
