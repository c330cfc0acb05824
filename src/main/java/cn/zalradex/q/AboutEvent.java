/*
 * Shows the details of one event from the "info" bundle in its intent: banner, title, time span
 * and description. From here the user can open the event's current-status page, open its review
 * page from the title bar, or go to AddBBS to join. Each of these passes along the event's bundle
 * flagged "fromEvent". The status and review pages also get the session cookie and the URL taken
 * from the event.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.EventItem;
import cn.zalradex.data.JSession;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.webview.CurrentEvent;
import cn.zalradex.webview.ReviewEvent;

public class AboutEvent extends Activity{
	private Context mContext;
	//  titlebar_layout
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;
	//activity ui views
	private ImageView eventBanner;
	private TextView eventTitle;
	private TextView eventTime;
	private EditText eventDetail;
	private Button join;
	private Button currentEvent;
	//obtions
	private JImageLoader mImageloader;
	private JSession jsession;
	private EventItem event;
	private String cUrl;
	private String eUrl;
	/**
	 * The title bar is set up after the event fields, whether or not an event bundle was supplied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventabout);
		mContext = AboutEvent.this;
		mImageloader = new JImageLoader(mContext);
		jsession = JSession.getInstance();
		//UI get
		eventBanner = (ImageView)findViewById(R.id.event_banner);
		eventTitle = (TextView)findViewById(R.id.event_title);
		eventTime = (TextView)findViewById(R.id.event_time);
		eventDetail = (EditText)findViewById(R.id.event_detail);
		join = (Button)findViewById(R.id.event_join);
		currentEvent = (Button)findViewById(R.id.current_event);
		//get bundle
		Bundle b = getIntent().getBundleExtra("info");
		//set UI
		if(b != null) {
			event = new EventItem(b);
			// Both URLs are kept in fields so the click handlers below can read them later.
			eUrl = event.getReviewUrl();
			cUrl = event.getCurrentStatusUrl();
			eventTitle.setText(event.getTitle());
			eventTime.setText(event.getStartTime() + " ~ " + event.getEndTime());
			eventDetail.setText(event.getDetails());
			eventTitle.setText(event.getTitle());
			join.setText("我要参加");
			// The banner uses the same cache directory, getDir(2), as the header cover image.
			mImageloader.loadBitmap(event.getbannerUrl1(), eventBanner, jsession.getDir(2));
			currentEvent.setText(getString(R.string.current_event));
			currentEvent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,CurrentEvent.class);
					intent.putExtra("url", cUrl);
					intent.putExtra("cookies", jsession.getCookie());
					Bundle b = new Bundle();
					// The Bundle built on the line above is replaced by the event's own bundle,
					// which then gets the fromEvent flag before being passed on.
					b = event.getBundle();
					b.putBoolean("fromEvent", true);
					intent.putExtra("info", b);
					startActivity(intent);
				}
			});
			join.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, AddBBS.class);
					Bundle b = new Bundle();
					b = event.getBundle();
					b.putBoolean("fromEvent", true);
					intent.putExtra("info", b);
					startActivity(intent);
					// Finishing after AddBBS starts means pressing back from there does not return
					// to this screen.
					finish();
				}
			});
		}
		initTitleBar();
	}
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The back button's label shows the about-event title, so it doubles as the screen title.
		btn_titlebar_back.setText(getString(R.string.about_event));
		btn_titlebar_option.setText(getString(R.string.review_event));
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Guards the case where onCreate got no "info" bundle, so there is no event and no
				// review URL to open.
				if (event == null) {
					return;
				}
				Intent i = new Intent(mContext,ReviewEvent.class);
				i.putExtra("url", eUrl);
				i.putExtra("cookies", jsession.getCookie());
				Bundle b = new Bundle();
				b = event.getBundle();
				b.putBoolean("fromEvent", true);
				i.putExtra("info", b);
				startActivity(i);
			}
		});
}
	/**
	 * Closes this activity and returns to whatever started it.
	 */
	private void goBack() {
		finish();
	}
}
