/*
 * Shows a Baidu map, follows the device position with a LocationClient and lets the user pick a
 * point, either from the first location fix or by tapping the map, then hands that point and its
 * reverse-geocoded address back to the message list screen. onCreate restores the last stored
 * point from the local database, setOption starts location updates, and init wires the map tap,
 * geocoder, start/stop, send, zoom and title bar handlers. Fixes and taps both set willSendLatLng
 * and start reverse geocoding, whose result lands in mTv, and the send button reads both together.
 * goBack and goResult stop location updates before navigating away.
 */
package cn.zalradex.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class GetPosition extends Activity{
	
	private Context mContext;
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private LocationClient mLocClient=null;
	private TextView mTv = null;
	public static Drawable marker;
	/**
	 * Starts true because setOption in onCreate already starts the client; the start button flips
	 * it on every press.
	 */
	private boolean mIsStart = true;
	/**
	 * Counts received fixes and is never reset, not even when the start button builds a new
	 * client.
	 */
	private int count = 0;
	private MyLocationData locData;
	private JSession jsession = null;
	private boolean sendING = false;
	/**
	 * Point the send button reports; it stays null until the first fix or a tap, and sending does
	 * nothing while it is null.
	 */
	private LatLng willSendLatLng;
	/**
	 * Set by a map tap and never cleared, so from then on fixes leave the picked point and its
	 * address text alone.
	 */
	private boolean mapPicked = false;
	
	public String Position = null;
	public double GPSpositionX = 0;
	public double GPSpositionY = 0;
	/**
	 * Zoom level used by the zoom buttons, kept between 4 and 19; init first shows the map at 17,
	 * not at this value.
	 */
	public int setZoom = 18;
	public MyLocationListenner myListener = null;
	public  int blogId = 0;
	public  int backCount = 0;
	public  String addr;
	
	private int userId;
	private int Gender;
	private String mData;
	
	private  boolean fromfinger  =  false;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	//按钮：开始定位、发送位置、放大地图、缩小地图
	private Button mStartBtn, mSendLocBtn;
	public  Button btnZoomin,btnZoomout;
	
	private JDialog dialog;
	private ToastNotice notice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getposition);
		mContext = this;
		
		jsession = JSession.getInstance();
		userId = jsession.getuserId();
		blogId = jsession.getblogId();
		Gender = jsession.getuserGender();
		
		marker = getResources().getDrawable(R.drawable.gps_markself);
		mMapView = (MapView)findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		
		// Shows the point saved by setLastGPSPoint as the own-location dot before any new fix
		// arrives; it is null when nothing was saved.
		LatLng location  = getLastGPSPoint();
        if (location != null) {
        	locData = new MyLocationData.Builder().accuracy(0)
        			.direction(100).latitude(location.latitude).longitude(location.longitude).build();
        	mBaiduMap.setMyLocationData(locData);
		}
        
        mStartBtn = (Button) findViewById(R.id.positionStart);
        mSendLocBtn = (Button)findViewById(R.id.positionSendDingwei);
        btnZoomin = (Button)findViewById(R.id.position_ZoomR);
        btnZoomout = (Button)findViewById(R.id.position_ZoomA);
        mTv = (TextView)findViewById(R.id.positionText);
        mTv.setText(getString(R.string.position_searching));
        mTv.getBackground().setAlpha(180);
        mStartBtn.getBackground().setAlpha(180);
        
		// Creates mLocClient, which the start, back and send paths all call, so it has to run
		// before any of them can fire.
		setOption();
		init();
		
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        if(mLocClient != null){
        }
    	mLocClient.stop();
    }
	
	//地图界面初始化
	private void init(){
		// The location listener also calls reverseGeoCode on this geocoder, so it is created
		// together with its result listener.
		mSearch = GeoCoder.newInstance();  
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latLng) {
				// Clearing first keeps just one marker on the map.
				mBaiduMap.clear();
				addOverlay(latLng);
				LatLng gcjLatLng = BaiduConverter.bd_decrypt(latLng.latitude, latLng.longitude);
				willSendLatLng = gcjLatLng;
				mapPicked = true;
				mTv.setText(getString(R.string.position_searching));
				// Geocodes the tapped map coordinate itself, not the converted point stored in
				// willSendLatLng.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
		});
		
        OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
        	  
            @Override  
            public void onGetGeoCodeResult(GeoCodeResult result) {  
            }  
      
            @Override  
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
                 
                if (result == null  
                    || result.error != SearchResult.ERRORNO.NO_ERROR) { 
                	Toast.makeText(GetPosition.this, getString(R.string.position_nosearching),
    	                    Toast.LENGTH_LONG).show();
                	return;
                }
                // The address replaces the searching text, which the send button checks to decide
                // whether an address has arrived.
                mTv.setText(result.getAddress());
            }  
        }; 
        
        mSearch.setOnGetGeoCodeResultListener(geoListener); 
        // Session point saved by setLastGPSPoint, so the marker comes back if this screen is
        // opened again in the same session.
        LatLng point = jsession.getLastlatlng();
        if (point != null) {
			mBaiduMap.clear();
			addOverlay(point);
		}
		
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!mIsStart) {
					// Builds a fresh client and listener; count keeps its value, so a restart does
					// not move the marker again.
					setOption();
					mLocClient.start();
					mStartBtn.setText(getResources().getText(R.string.stopGetPosition));
					mIsStart = true;
				}else{
					mLocClient.stop();
					mIsStart = false;
					mStartBtn.setText(getResources().getText(R.string.startGetPosition));
				}
			}
		});
		
		mSendLocBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sendING || willSendLatLng == null) {return;}
				// With a user id of 0 or less the press does nothing.
				if (userId > 0) {
					sendING = true;
					GPSpositionX = willSendLatLng.latitude;
					GPSpositionY = willSendLatLng.longitude;
					// For example 31.2 and 121.5 give "31.2---121.5", and with an address the
					// result becomes "31.2---121.5||<address>".
					Position = String.valueOf(GPSpositionX)+"---"+String.valueOf(GPSpositionY);
					String addrtext = (String)mTv.getText();
					String pContent;
					// While the lookup is still pending or has failed, the not-found text is sent
					// in place of the searching label.
					if (!addrtext.equals(getString(R.string.position_searching))) {
						pContent = (Position+"||"+addrtext);
					}else{
						pContent = (Position+"||"+getString(R.string.position_nosearching));
					}
					goResult(pContent);
				}
			}
		});
		
		btnZoomin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button lowers the level: from 18 the first press gives 17, and presses stop
				// changing it at 4.
				if (setZoom > 4) {
					setZoom --;
				}
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(setZoom));
			}
		});
		
		btnZoomout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button raises the level: from 18 the first press gives 19, and that is the
				// top.
				if (setZoom < 19) {
					setZoom ++;
				}
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(setZoom));
			}
		});
		
		initTitleBar();
    }
    
    private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		btn_titlebar_back.setText(getString(R.string.my_position));
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 释放地图资源
        mMapView.onDestroy();
        if (mSearch != null) {  
            mSearch.destroy();  
        }
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event is taken over; repeated events from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			flag = true;
			goBack();
		}
		return flag? flag:super.onKeyDown(keyCode, event);
	}
	
	public void goBack(){
		// Unregistering before leaving keeps fixes from reaching a listener whose screen is gone.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		backCount ++;
		GPSpositionX = 0;
		GPSpositionY = 0;
		sendING = false;
		Bundle b = new Bundle();
		b.putBoolean("fromGetPosition", true);
		GOTO g = new GOTO(this,ModeType.CLASS_NAME.GETPOSITION,ModeType.CLASS_NAME.LISTMSG,ModeType.GOTO_TYPE.OUT,b);
		g.go();
	}
	
	/**
	 * Does the same teardown as goBack, but also puts the "lat---lng||address" text into the
	 * bundle under positionString.
	 */
	public void goResult(String content){
		sendING = false;
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		backCount ++;
		GPSpositionX = 0;
		GPSpositionY = 0;
		Bundle b = new Bundle();
		b.putBoolean("fromGetPosition", true);
		b.putString("positionString", content);
		GOTO g = new GOTO(this,ModeType.CLASS_NAME.GETPOSITION,ModeType.CLASS_NAME.LISTMSG,ModeType.GOTO_TYPE.OUT,b);
		g.go();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			LatLng gcjLatLng = BaiduConverter.bd_encrypt(ll.latitude, ll.longitude);
			// count only grows, so only the first fix of this activity places the marker, picks
			// the point to send and is stored. Later fixes only move the view and refresh the
			// address. Once a tap has picked the point, fixes neither replace it nor its address.
			if (count == 0 && !mapPicked) {
				// The first fix stores the uncoverted ll to send, while the marker and the saved
				// point use the bd_encrypt result.
				willSendLatLng = ll;
				mBaiduMap.clear();
				addOverlay(gcjLatLng);
				setLastGPSPoint(gcjLatLng);
			}
					

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(gcjLatLng.latitude).longitude(gcjLatLng.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			moveTo(gcjLatLng);
			// Once a tap has picked a point, fixes stop geocoding so the tapped address stays in
			// mTv.
			if (!mapPicked)
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(gcjLatLng));
			count ++;
		}
	}
	
	public void setOption(){
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();  
		mLocClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// The client reports gcj02 coordinates, one fix every 5000 ms, with GPS turned on.
		option.setCoorType("gcj02");
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void moveTo(LatLng ll) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	 
	public void addOverlay(LatLng position){
		OverlayOptions options = new MarkerOptions()
				.position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_markself));
		mBaiduMap.addOverlay(options);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(position));
	}
	
	GeoCoder mSearch;
	
	/**
	 * Handed out by getHandler; every message clears sendING and dismisses the dialog if one
	 * exists.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sendING = false;
			Bundle lmsg;
			lmsg = msg.getData();
			if (dialog != null) {
				dialog.dismiss();
			}
			switch(msg.what){
			case 0:
				int bdX = lmsg.getInt("lat");
				int bdY = lmsg.getInt("lng");
				if (bdX>0) {
					// For example lat 39906000 gives (39906000 - 6000) / 1E6 = 39.9; any value of
					// 0 or below leaves the coordinates unchanged.
					GPSpositionX = (bdX-6000)/(1E6);
					GPSpositionY = (bdY-6500)/(1E6);
					mLocClient.stop();
				}
				break;
			default :
				break;
			}
		}
	};

	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Keeps the point in the session for this run and writes it as "lat---lng" into the
	 * user_position column of this user's row.
	 */
	public void setLastGPSPoint(LatLng lastGpsPoint) {
		jsession.setLastlatlng(lastGpsPoint);
		String position = String.valueOf(lastGpsPoint.latitude)+"---"
				+String.valueOf(lastGpsPoint.longitude);
		DatabaseHelper db = null;
		ContentValues cv = new ContentValues();
		cv.put("user_position", position);
		db = new DatabaseHelper(this, "zalradex");
		db.updateInt(cv, "user", "user_id",userId);
		db.close();
	}

	private LatLng getLastGPSPoint() {
		userId = jsession.getuserId();
		String[] Uids = {String.valueOf(userId)};
		DatabaseHelper dbHelper = new DatabaseHelper(this, "zalradex");
		String Lastposition = dbHelper.selectPosition("user", Uids);
		dbHelper.close();
		String[] parts;
		LatLng lng = null;
		if(Lastposition != null){
			// Expects the "lat---lng" form written by setLastGPSPoint; for example "31.2---121.5"
			// yields LatLng(31.2, 121.5).
			parts = Lastposition.split("---");
			lng = new LatLng(Double.parseDouble(parts[0]),Double.parseDouble(parts[1]));
		}
		return lng;
	}
}
