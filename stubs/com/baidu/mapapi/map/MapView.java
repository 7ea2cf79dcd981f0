package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map view, a renderer that is not rebuilt here: it draws a plain
 * placeholder with the markers and the my-location circle, and a tap reaches the map-click
 * listener with the point under the finger, by a linear projection around the map's centre.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing, where the Baidu view shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	/**
	 * The lifecycle calls are empty here, where the Baidu view pauses, resumes and frees its
	 * renderer.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Degrees of longitude or latitude per pixel at the map's zoom level. */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
	}

	LatLng fromScreen(float x, float y) {
		LatLng c = map.getMapStatus().target;
		double d = degreesPerPixel();
		return new LatLng(c.latitude - (y - getHeight() / 2f) * d, c.longitude + (x - getWidth() / 2f) * d);
	}

	private float[] toScreen(double latitude, double longitude) {
		LatLng c = map.getMapStatus().target;
		double d = degreesPerPixel();
		return new float[] { (float) (getWidth() / 2f + (longitude - c.longitude) / d),
				(float) (getHeight() / 2f - (latitude - c.latitude) / d) };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
			map.click(fromScreen(event.getX(), event.getY()));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		paint.setColor(Color.rgb(0xC8, 0xD4, 0xC0));
		for (int i = 0; i < getWidth(); i += 64) {
			canvas.drawLine(i, 0, i, getHeight(), paint);
		}
		for (int i = 0; i < getHeight(); i += 64) {
			canvas.drawLine(0, i, getWidth(), i, paint);
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			float[] p = toScreen(data.latitude, data.longitude);
			// the accuracy circle in metres, about 111 km to a degree
			float radius = (float) (data.accuracy / 111000.0 / degreesPerPixel());
			paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(p[0], p[1], radius, paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(p[0], p[1], 8, paint);
		}
		paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				LatLng m = ((Marker) o).getPosition();
				float[] p = toScreen(m.latitude, m.longitude);
				// Every marker is a red dot whatever its icon, where the Baidu map draws the icon
				// image.
				canvas.drawCircle(p[0], p[1], 10, paint);
			}
		}
	}
}
