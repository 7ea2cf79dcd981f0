/*
 * Keeps the local photo files of each card and of the account itself in step with their server
 * URLs. For each id, the URL last downloaded is stored in DBparam under the id itself. A download
 * happens when that stored URL differs from the current one or the file <id>.jpg is missing. The
 * image is first written to <id>t.jpg, and only after a full write is the URL stored and the temp
 * file moved onto the final name. A failed download therefore leaves the old photo and old URL, so
 * the next run tries again.
 */
package com.norneren.client.service.handle;

import android.content.Context;

import com.norneren.client.service.ChildBean;
import com.norneren.client.service.DBparam;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.ui.LemiApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RefreshPhotoHandle implements Runnable{
	/**
	 * 刷新头像线程
	 */
	private final String TAG = RefreshPhotoHandle.class.getSimpleName();
	private Context context;
	private String cid;
	private LemiApp lemiApp;
	public RefreshPhotoHandle(Context c, String cid, LemiApp lemiApp){
		this.context = c;
		this.cid = cid;
		this.lemiApp = lemiApp;
		LogUtil.d("lemi", "rph");
	}
	
	@Override
	public void run() {
		// Reads the list at run time, so it sees whatever RefreshChildrenHandle stored before
		// queuing this task.
		List<ChildBean> children = lemiApp.getChildren();
		if(children != null){
			for(ChildBean cb : children){
				downLoadPhoto(cb.getTid(), cb.getPhotourl());
			}
		}
		//自己
		downLoadPhoto(cid, lemiApp.getCphotourl());
	}
	
	/**
	 * 检查照片是否需要下载
	 * 如果照片文件不存在，下载照片，更新url
	 * 如果照片文件存在，检查url，如果url不同，下载头像
	 * 如果照片文件存在，url相同，什么都不做
	 * @param cid
	 * @param photourl
	 */
	private void downLoadPhoto(String cid, String photourl) {
		LogUtil.d(TAG, String.format("%s, %s", cid, photourl));
		if(cid == null || photourl == null){
			return;
		}
		String filename = lemiApp.getPHOTO_PATH() + "/" + cid + ".jpg";
		String tempfile = lemiApp.getPHOTO_PATH() + "/" + cid + "t.jpg";
		// Both paths must resolve to a file directly inside the photo directory; an id such as
		// "../x" or "a/b" makes the parent differ, and that entry is skipped.
		if(!isInPhotoDir(filename) || !isInPhotoDir(tempfile)){
			return;
		}
		// The default "" means an id seen for the first time counts as updated, unless its URL is
		// also "".
		String oldurl = DBparam.getParam(context, cid, "");
		boolean updated = !oldurl.equals(photourl);
		File file = new File(filename);
		if(updated || !file.exists()){
			boolean result = getbitmapAndwrite(photourl, tempfile);
			if(result){
				// The URL is stored only after the temp file is complete, so a broken download
				// never marks the photo as current.
				DBparam.saveParam(context, cid, photourl);
				moveFile(tempfile, filename);
			}
			LogUtil.d(TAG,"download "+tempfile+","+result);
		}
	}
	
	private boolean isInPhotoDir(String path) {
		try {
			File base = new File(lemiApp.getPHOTO_PATH() + "/").getCanonicalFile();
			File parent = new File(path).getCanonicalFile().getParentFile();
			return base.equals(parent);
		} catch (IOException e) {
			LogUtil.d(TAG, e);
			return false;
		}
	}
	
	private boolean getbitmapAndwrite(String imageUri, String filename){
		boolean result = true;
		// The text "null" comes from a JSON null read with optString; no request is made.
		if (imageUri == null || "null".equals(imageUri)) {
			return false;
		}
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			File cacheFile = new File(filename);
			// cache bitmap to disk
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			LogUtil.d("lemi", "write file to " + cacheFile.getCanonicalPath());
			byte[] buf = new byte[1024];
			// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the body.
			while (true) {
				int len = is.read(buf);
				if (len > 0) {
					bos.write(buf, 0, len);
				} else {
					break;
				}
			}
			is.close();
			bos.close();
		} catch (IOException e) {
			LogUtil.d("lemi", imageUri, e);
			LogUtil.d("mx", e);
			result = false;
		}
		
		return result;
	}
	
	private void moveFile(String sourcefile, String destfile) {
		File s = new File(sourcefile);
		File d = new File(destfile);
		// Nothing is moved when the temp file is missing. An existing target is deleted first, so
		// the rename does not meet a file already at that name.
		if(s.exists()){
			if(d.exists())
				d.delete();
			s.renameTo(new File(destfile));
			s.delete();
		}
	}

}
