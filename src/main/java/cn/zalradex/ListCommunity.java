/*
 * Shows a community screen with three swipeable tabs: questions, VIP and BBS. Each tab is a
 * fragment in a ViewPager, and a tab indicator drives it. onCreate sets up the title bar and tag
 * spinners, then the pager and the Handler, then requests an event banner through Volley. Page
 * changes and network errors are posted to the Handler, which switches the spinner and title-bar
 * button for the new tab and calls that fragment's show(). onResume asks the server for VIP status
 * only when none is cached, and onGetResult stores the answer.
 */
package cn.zalradex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.daoju.NetWorkTask;
import cn.zalradex.daoju.OnResultListener;
import cn.zalradex.daoju.Params;
import cn.zalradex.data.EventItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.q.AboutEvent;
import cn.zalradex.q.BBSFragment;
import cn.zalradex.q.QFragmentPagerAdapter;
import cn.zalradex.q.SerializableCache;
import cn.zalradex.q.VIPFragment;
import cn.zalradex.q.WenWenFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnResultListener so the VIP-status NetWorkTask started in onResume reports back to
 * onGetResult.
 */
public class ListCommunity extends FragmentActivity implements OnResultListener {

	public static ModeType.QTYPE CurrentQtype = null;
	protected static final String LinearLayout = null;
	
	private Handler mHandler;
	private PullToRefreshListView listView;
	private ListView mListView;
	private ShowDialog sdialog;
	private JDialog dialog;
	private static String Cookies;
	private ListQItemAdapter mListQItemAdapter;
	static SpeexPlay splay = null;
	
	private ViewPager mPager;
	private TabPageIndicator mTabPageIndicator;
	private LinePageIndicator mLinePageIndicator;
	private ArrayList<Fragment> fragmentsList;
	private WenWenFragment wenwenfragment;
	private VIPFragment VIPfragment;
	private BBSFragment bbsFragment;
	
	private ImageView ivBottomLine;
	private TextView editAnswer;
	private JImageLoader mImageLoader;
	public  static ImageView imageThumbnails;
	private String pDir =null;
	private String hDir =null;
	private Resources resources;
	public JSession jsession;
	private Context mContext;
	private RadioGroup radioType;
	private RadioGroup bbsTypeFooterRadio;
	private ToastNotice notice;
	private String qCate = "";
	private Spinner tagSpinner_1,tagSpinner_2;
	private ArrayAdapter<CharSequence> adapter_wenwen,adapter_bbs;
	private QKeyList QLists;
	private int userid = 0;
	private boolean updateING = false;
	private EventItem event;
	private RequestQueue requestQueue;

	/**
	 * These static lists are shared by every instance of this activity and by any class that reads
	 * them.
	 */
	public  static HashMap<String, List<QItem>> map = new HashMap<String, List<QItem>>();
	public static List<QItem> qlistsTemp = new ArrayList<QItem>();
	private static final String TAG = "ListCommunity";
	private int theOldestQId = 0;
	private long theOldestQ_Time = 0;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private String[] sRadioType = new String[]{};
	private TextView tvTabActivity;
	private TextView tvTabGroups;
	private TextView tvTabFriends;
	private TextView tvTabChat;
	private int currIndex = 0;

	/**
	 * The call order matters: initTitleBar calls resetSpinner and wires spinner listeners that
	 * reference the fragments, InitViewPager creates those fragments and mHandler, and
	 * showEventBanner's error path posts to mHandler, so it must run after the Handler exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_listq);

		resources = getResources();	
		jsession = JSession.getInstance();					
		mContext = this;

		initTitleBar();
		InitViewPager();
		showEventBanner();
	}

	/**
	 * Posts a form request for events and shows only the first event in the returned "Event" array
	 * as a clickable banner. An empty array or a JSONException leaves the banner untouched, and a
	 * Volley error becomes Handler message 119.
	 */
	private void showEventBanner() {
		final ImageView banner = (ImageView) findViewById(R.id.event_banner);
		
    	// The queue is kept in a field so onDestroy can stop it and no callback touches views
    	// after the activity is gone.
    	requestQueue = Volley.newRequestQueue(this);
		String JSONDataUrl = "http://www.community-app.example:80/m_a/v17/mbweb_a.php?c=GetQuestions";//activity ban url
    	System.out.println("--- whowevent ---");
    	if(dialog!=null){
    		dialog.dismiss();
    	}  
    	StringRequest request = new StringRequest(Request.Method.POST,JSONDataUrl,
    			new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					System.out.println("---||"+response);
					JSONObject json = new JSONObject(response);
					
					JSONArray earr=json.getJSONArray("Event");
					// Only index 0 is read, so any later events in the array are ignored.
					if(earr.length()>0){
						JSONObject jevent = earr.getJSONObject(0);
						String Title = jevent.getString("Title");
						String Details = jevent.getString("Details");
						String StartTime = jevent.getString("StartTime");
						String EndTime = jevent.getString("EndTime");
						int IsPassed = jevent.getInt("IsPassed");
						String Tag = jevent.getString("Tag");
						String ReviewUrl = jevent.getString("Review");
						String bannerUrl1 = jevent.getString("Url");
						String bannerUrl2 = jevent.getString("Url2");
						String CurrentStatusUrl = jevent.getString("Link");
						String detailLink = jevent.getString("DetailLink");
						
						event = new EventItem(Title, Details, Tag, StartTime, EndTime, IsPassed, ReviewUrl, bannerUrl1, bannerUrl2, CurrentStatusUrl,detailLink);
						// Storing the event in the session singleton makes it available beyond
						// this screen, while the click handler below uses the local copy's bundle.
						JSession.getInstance().setEvent(event);	
						
						JImageLoader mImageView = new JImageLoader(mContext);
			    		// The banner image is loaded from bannerUrl1 into the session directory
			    		// with key 2, and the view is made visible even before the bitmap arrives.
			    		pDir = jsession.getDir(2);
			    		mImageView.loadBitmap(bannerUrl1, banner, pDir);
			    		banner.setVisibility(View.VISIBLE);
			    		banner.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext,AboutEvent.class);
								Bundle b = event.getBundle();
								intent.putExtra("info",b);
								startActivity(intent);
							}
			    		});
					}
					
				} catch (JSONException e) {
				}
    			}}, 
    			new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						System.out.println("--- error Response" + error.toString());
				    	Message msg=new Message();
				    	// 119 is outside the page indexes 0 to 2 that the page listener posts, so
				    	// the Handler can tell a network error apart from a tab switch.
				    	msg.what=119; //network error with server
				    	mHandler.sendMessage(msg);
					}
    		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Cate", "活动");
				return params;
			}
			@Override
			 public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> params=new HashMap<String,String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("Cookie", jsession.getCookie());
				return params;
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Builds the back and add buttons and two tag spinners: tagSpinner_1 for the questions tab and
	 * tagSpinner_2 for the BBS tab. It ends with resetSpinner(0) so the first tab's controls are
	 * showing.
	 */
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.community));
		
		btn_titlebar_option.setImageResource(R.drawable.titlebaricon_adddiary);
		btn_titlebar_option.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoAdd();
			}
		});
		
		tagSpinner_1 = (Spinner) findViewById(R.id.tag_1);
		tagSpinner_2 = (Spinner) findViewById(R.id.tag_2);
		
		CharSequence[] wenwen_tags = getResources().getTextArray(R.array.wenwen_tags);
		adapter_wenwen = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,wenwen_tags){
		    @Override
		    public View getDropDownView(int position, View convertView,ViewGroup parent) {
			    View view = getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);
			    TextView label = (TextView) view.findViewById(R.id.label);
			    label.setText(getItem(position));
			    
			    if(tagSpinner_1.getSelectedItemPosition()==position){
				    label.setTextColor(getResources().getColor(R.color.cheng));
				    view.setBackgroundColor(getResources().getColor(R.color.white));
				    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			    }
			    return view;
		    }
		};
		CharSequence[] bbs_tags = getResources().getTextArray(R.array.bbs_tags);
		adapter_bbs = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,bbs_tags){
		    @Override
		    public View getDropDownView(int position, View convertView,ViewGroup parent) {
			    View view = getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);
			    TextView label = (TextView) view.findViewById(R.id.label);
			    label.setText(getItem(position));
			    
			    if(tagSpinner_2.getSelectedItemPosition()==position){
				    label.setTextColor(getResources().getColor(R.color.cheng));
				    view.setBackgroundColor(getResources().getColor(R.color.white));
				    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			    }
			    return view;
		    }
		};
		
		tagSpinner_1.setAdapter(adapter_wenwen);
		tagSpinner_2.setAdapter(adapter_bbs);
		tagSpinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each spinner position maps to a fixed tag key. For example, position 2 sets
				// "wenwen_solve". Positions above 4 change nothing, so extra entries added to the
				// wenwen_tags array would have no effect.
				switch(position){
					case 0: 
						if(wenwenfragment!=null)wenwenfragment.setTagName("wenwen_all");
						break;
					case 1:
						if(wenwenfragment!=null)wenwenfragment.setTagName("is_hot");
						break;
					case 2:
						if(wenwenfragment!=null)wenwenfragment.setTagName("wenwen_solve");
						break;
					case 3:
						if(wenwenfragment!=null)wenwenfragment.setTagName("wenwen_ijoin");
						break;
					case 4:
						if(wenwenfragment!=null)wenwenfragment.setTagName("wenwen_isubmit");
						break;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});
		
		tagSpinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the listener above, this one has no null check, so it depends on
				// InitViewPager having created bbsFragment before a selection arrives. Position 0
				// passes an empty tag.
				switch(position){
					case 0: bbsFragment.setTagName("");break;
					case 1: bbsFragment.setTagName("热门");break;
					case 2: bbsFragment.setTagName("吐槽");break;
					case 3: bbsFragment.setTagName("搞笑");break;
					case 4: bbsFragment.setTagName("我的");break;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
		resetSpinner(0);
	}

	/**
	 * The order the fragments are added sets the page indexes 0, 1 and 2, and the Handler and
	 * resetSpinner rely on that mapping.
	 */
	private void InitViewPager() {
		mPager = (ViewPager)findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		wenwenfragment = WenWenFragment.newInstance("WenWen");
		VIPfragment = VIPFragment.newInstance("VIP");
		bbsFragment = BBSFragment.newInstance("BBS");

		fragmentsList.add(wenwenfragment);
		fragmentsList.add(VIPfragment);
		fragmentsList.add(bbsFragment);
		mPager.setAdapter(new QFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

		mPager.setCurrentItem(0);
		
		// The listener is set on the indicator rather than the pager because the indicator takes
		// over the pager's page-change callback once setViewPager is called.
		mTabPageIndicator = (TabPageIndicator)findViewById(R.id.tab_indicator);
		mTabPageIndicator.setViewPager(mPager);
		
		initHandler();
		
		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Message msg=new Message(); 
				msg.what=position;
				// The tab switch is posted with a 500 ms delay. For example, swiping to BBS sends
				// what=2, and half a second later tagSpinner_2 and the add button appear and
				// bbsFragment.show() runs. Quick swipes therefore queue several messages, handled
				// in order.
				mHandler.sendMessageDelayed(msg, 500);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
    
	/**
	 * Must run before anything posts to mHandler, because both the page listener and the banner
	 * error listener send to this field.
	 */
	public void initHandler() {
    	mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			msg.getData();
	        
			switch(msg.what){
			case 0:
				resetSpinner(msg.what);
				wenwenfragment.show();
				break;
			case 1:
				resetSpinner(msg.what);
				VIPfragment.show();
				break;
			case 2:
				resetSpinner(msg.what);
				bbsFragment.show();
				break;
			case 119:
				notice = new ToastNotice(mContext,80,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR );
				notice.Show();
				break;
			}
		}
    	};
    }
	
	/**
	 * Picks the target screen from whichever spinner is visible: CateId 2 opens the question
	 * editor and CateId 1 opens the BBS editor. On the VIP tab both spinners are hidden, so
	 * nothing happens, and the add button is hidden there anyway. qCate is never changed in this
	 * class, so CateName is always empty.
	 */
	public void gotoAdd(){
		Bundle b = new Bundle();
		b.putInt("from",1);
		GOTO g = null;	
		if( tagSpinner_1.isShown()){	// add Q
			b.putInt("CateId", 2);
			b.putString("CateName",qCate);
			g = new GOTO(this,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.ADDQ,ModeType.GOTO_TYPE.IN,b);
			g.go();
		}else if(tagSpinner_2.isShown()){ // add bbs
			b.putInt("CateId", 1);
			b.putString("CateName",qCate);
			g = new GOTO(this,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.ADDBBS,ModeType.GOTO_TYPE.IN,b);
			g.go();
		}
	}
	
	/**
	 * Mode is the pager index. Any value other than 0, 1 or 2 leaves visibility unchanged.
	 */
	public void resetSpinner(int Mode){
		if(Mode==0)//问问
		{
			tagSpinner_1.setVisibility(View.VISIBLE);
			tagSpinner_2.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.VISIBLE);
		}else if(Mode==1)//VIP
		{
			tagSpinner_1.setVisibility(View.GONE);
			tagSpinner_2.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.GONE);
		}else if(Mode==2)//bbs
		{
			tagSpinner_2.setVisibility(View.VISIBLE);
			tagSpinner_1.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {	
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The "info" bundle from the launching intent, if present, is passed back to the home screen
	 * so that screen gets back the state it handed over.
	 */
	private void goBack() {
		Bundle b = getIntent().getBundleExtra("info");
		GOTO g = null;
		if(b!=null){
			g = new GOTO(this,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.HOME_FRAGMENT,ModeType.GOTO_TYPE.OUT,b);
		}else{
			g = new GOTO(this,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.HOME_FRAGMENT,ModeType.GOTO_TYPE.OUT);
		}
		g.go();
	}
	
    @Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);
        if(SerializableCache.loadVIPCache()==null){
			Params params = new Params();
			params.isShowProgress = false;
			params.url = "http://www.community-app.example/m_a/v17/mbweb_a.php?c=isvip";
			params.listener = ListCommunity.this;
			params.context = ListCommunity.this;
			new NetWorkTask().executeProxy(params);        
        }
    }
    
    @Override 
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);
    }
    
	@Override
	protected void onDestroy(){
		if(requestQueue!=null){
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onGetResult(Object result, int iError) {
		    if (iError == 0 && result != null) {
		    	String json = result.toString();
		        try {
		        	JSONObject jsonObject = new JSONObject(json);
					String ret = (String)jsonObject.get("ret");
					if("0".equals(ret)){
						String server_vip_tag = (String) jsonObject.get("vip");
						SerializableCache.saveVIPCache(server_vip_tag);
					}else{
						SerializableCache.saveVIPCache("0");
					}
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    } else {
		    	notice = new ToastNotice(mContext,80,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR );
        		notice.Show();
		    }
	}
}
