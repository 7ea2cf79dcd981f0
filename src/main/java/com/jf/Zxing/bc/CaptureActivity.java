/*
 * The camera is opened in onResume and released in onPause, and the surface callback attaches it
 * to the preview view once the surface exists. Each frame arrives in onPreviewFrame and is decoded
 * with one shared reader. The first success sets the result and finishes the activity; frames with
 * no code are skipped.
 */
package com.jf.Zxing.bc;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.io.IOException;

/**
 * Scans a code with the camera: each preview frame is decoded with zxing, and the first decoded
 * text is returned with result code 111 as "content".
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "CaptureActivity";
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no id takes the first back-facing camera; a RuntimeException,
			// such as when the camera is busy, is only logged and leaves camera null.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			LogUtil.d(TAG, e);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback before release stops frames from arriving for a camera that is
			// gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The luminance source reads the first width×height bytes of the frame, its Y plane, over
		// the whole frame with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decodeWithState keeps the reader's settings across frames; the finally block resets
			// it after every attempt, found or not.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("content", result.getText());
			// 111 is the result code callers check, with the decoded text under "content".
			setResult(111, intent);
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: wait for the next one
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				// Attaches only when the camera opened; a null camera leaves the preview blank.
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			LogUtil.d(TAG, e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
