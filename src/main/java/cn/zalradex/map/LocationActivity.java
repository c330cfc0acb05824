/*
 * Shows the user's own position live on a Baidu map. onCreate sets zoom 17, hides the send and
 * zoom controls, and sets up a LocationClient for GPS fixes in GCJ-02. The client runs only
 * between onResume and onPause. Each fix reaches myListener, which converts it to BD-09, replaces
 * the marker and pans the map there. Back, by key or title button, goes to the chat screen through
 * GOTO.
 */
package cn.zalradex.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.ModeType;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * The location map (GOTO's LOCATIONMAP): follows my own position on the map, nothing to send.
 * Going back returns to the chat.
 */
public class LocationActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private TextView mTv;

	/**
	 * Runs for every fix; a null fix is skipped and leaves the last marker in place.
	 */
	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// The fix is in GCJ-02, as set below, while the map draws BD-09, so the point is
			// converted before it is placed.
			LatLng point = BaiduConverter.bd_encrypt(location.getLatitude(), location.getLongitude());
			// Clearing first keeps a single marker on the map rather than one per fix.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_markself)));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
			// The text shows the raw GCJ-02 numbers, not the converted map point.
			mTv.setText(location.getLatitude() + "," + location.getLongitude());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getposition);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mTv = (TextView) findViewById(R.id.positionText);
		mTv.setText(getString(R.string.position_searching));
		findViewById(R.id.positionStart).setVisibility(View.GONE);
		findViewById(R.id.positionSendDingwei).setVisibility(View.GONE);
		findViewById(R.id.position_ZoomR).setVisibility(View.GONE);
		findViewById(R.id.position_ZoomA).setVisibility(View.GONE);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// This must match what onReceiveLocation assumes when it calls bd_encrypt.
		option.setCoorType("gcj02");
		// A scan span of 5000 ms asks for a fresh fix about every five seconds while the client
		// runs.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);

		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setText(getString(R.string.my_position));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.LOCATIONMAP, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key acts, so holding back opens the chat once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Location starts when the screen shows and stops in onPause, so no fixes are requested
		// while it is hidden.
		mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mLocClient.stop();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered before the map view is destroyed, so the client no longer
		// refers to it afterwards.
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
