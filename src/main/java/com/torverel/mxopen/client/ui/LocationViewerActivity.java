/*
 * Shows a single position on a Baidu map, taken from the latitude and longitude strings in the
 * starting Intent, and labels it with the "owner" extra. onCreate first builds the map and sets
 * the zoom in setMapEvent, then adds a marker and centres the map on the point. Resume and destroy
 * events are passed on to the MapView.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

public class LocationViewerActivity extends LemiActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationviewer);
        // setMapEvent has to run before the marker code, because it is what assigns mBaiduMap and
        // mMapView.
        this.setMapEvent();
        this.setBackEvent();
        TextView owner = (TextView) this.findViewById(R.id.owner);
        owner.setText(this.getIntent().getStringExtra("owner"));
        // Both coordinates arrive as string extras, so the caller must supply each one as a
        // parseable number; a missing or non-numeric extra makes Double.valueOf throw before the
        // map is touched.
        double latitude = Double.valueOf(this.getIntent().getStringExtra("latitude"));
        double longitude = Double.valueOf(this.getIntent().getStringExtra("longitude"));
        // A zero in either coordinate counts as "no position". For example, latitude 0 with
        // longitude 114.3 still skips the marker, and the map stays wherever setMapEvent left it.
        if (latitude != 0 && longitude != 0) {
            LatLng point = new LatLng(latitude, longitude);
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_locate_mapmark_current);
            // build MarkerOption ，display a maker
            OverlayOptions item = new MarkerOptions().position(point)
                    .icon(bitmap);
            // add Maker to Mapview
            mBaiduMap.addOverlay(item);
            // center the map on the point
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(point);
            // Only the centre changes here; the zoom of 14 set in setMapEvent is kept.
            mBaiduMap.setMapStatus(u);
        } else {
            LogUtil.d("locationview", "xy is 0");
        }
    }

    private void setMapEvent() {
        // Map initatialization
        mMapView = (MapView) this.findViewById(R.id.bmapsView);
        // mBaiduMap is the controller used for every overlay and status change in this class.
        mBaiduMap = mMapView.getMap();
        // set to zoom 14
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The MapView follows the activity's lifecycle by having onResume and onDestroy forwarded
        // to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Mapview onDestroy when Activity ondestory
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public LemiApp getApp() {
        return (LemiApp) this.getApplication();
    }
}
