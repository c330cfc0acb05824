/*
 * Shows a single position received in the chat on a Baidu map, with its address as text; nothing
 * updates after onCreate. The map view is forwarded resume, pause and destroy by the lifecycle
 * methods. Back leaves to the chat through GOTO.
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows a position received in the chat: extras "PositionXY" ("lat---lng", GCJ-02) and "Addr".
 * The point is converted to BD-09 before the marker is placed.
 */
public class LookPosition extends Activity {
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getposition);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		BaiduMap map = mMapView.getMap();

		// The layout is shared with the live location screen, so its start, send and zoom controls
		// are hidden here.
		findViewById(R.id.positionStart).setVisibility(View.GONE);
		findViewById(R.id.positionSendDingwei).setVisibility(View.GONE);
		findViewById(R.id.position_ZoomR).setVisibility(View.GONE);
		findViewById(R.id.position_ZoomA).setVisibility(View.GONE);
		((TextView) findViewById(R.id.positionText)).setText(getIntent().getStringExtra("Addr"));

		// The extra must hold two decimals joined by "---", latitude first: "31.23---121.47" gives
		// parts ["31.23", "121.47"].
		String[] parts = getIntent().getStringExtra("PositionXY").split("---");
		// The stored point is GCJ-02 and the map draws BD-09, so it is converted before the marker
		// is added.
		LatLng point = BaiduConverter.bd_encrypt(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
		map.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_markself)));
		// Zoom is set first, and the next update centres the map on the marker.
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setText(getString(R.string.position));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.LOOKPOSITION, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key leaves, so GOTO runs once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
