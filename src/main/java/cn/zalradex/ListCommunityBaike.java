/*
 * Shows the community encyclopedia screen: a title bar with a back button, an add button and two
 * filter spinners, a one-page ViewPager with the encyclopedia fragment, a floating button that
 * opens the inventory screen, and an event banner fetched from the server. onCreate builds these
 * in a fixed order. The title bar comes first, because its last step, resetSpinner, uses the
 * spinners and the option button it looks up. The pager comes next and also creates the Handler
 * that the banner request's error path posts to. The Handler switches between three modes by
 * message code; resetSpinner sets what is visible in each mode, and that decides where gotoAdd
 * navigates. onDestroy stops the request queue and removes the floating window.
 */
package cn.zalradex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import cn.zalradex.daoju.InventoryActivity;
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
import cn.zalradex.q.BaikeFragment;
import cn.zalradex.q.QFragmentPagerAdapter;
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

public class ListCommunityBaike extends FragmentActivity {
	private static final String TAG = "ListCommunity";
	protected static final String LinearLayout = null;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	private TabPageIndicator mTabPageIndicator;
	private LinePageIndicator mLinePageIndicator;
	/**
	 * Static, so one value is shared by every instance of this screen and by any class that reads
	 * it.
	 */
	public static ModeType.QTYPE CurrentQtype;
	private BaikeFragment baikeFragment;
	private QKeyList QLists;
	private String qCate = "";
	private int userid = 0;
	private boolean updateING = false;
	private static String Cookies;
	public JSession jsession;
	static SpeexPlay splay = null;
	/**
	 * These static collections are created at class load and live as long as the process, so their
	 * entries outlast a recreated activity.
	 */
	public static HashMap<String, List<QItem>> map = new HashMap<String, List<QItem>>();
	public static List<QItem> qlistsTemp = new ArrayList<QItem>();
	private JDialog dialog;

	private String pDir = null;

	private Resources resources;

	/**
	 * Kept in fields so onDestroy can remove the floating window that showFloatView added; both
	 * stay null if showFloatView never ran.
	 */
	private WindowManager wm;
	private View view;
	/**
	 * Assigned by showEventBanner and stopped in onDestroy; null until the banner request is
	 * built.
	 */
	private RequestQueue requestQueue;

	private String hDir = null;

	/* 活动信息 */
	private EventItem event;

	/** 底部Tab 文字 */
	private TextView tvTabFriends;
	private TextView tvTabChat;
	private TextView tvTabActivity;
	private TextView tvTabGroups;

	/** 底部Tab图片 */
	private ImageView ivBottomLine;

	private Context mContext;

	private JImageLoader mImageLoader;

	private ListView mListView;

	private ListQItemAdapter mListQItemAdapter;

	public static ImageView imageThumbnails;

	private TextView editAnswer;

	private ToastNotice notice;

	private Handler mHandler;

	private WenWenFragment wenwenfragment;

	private Spinner tagSpinner_1;

	private Spinner tagSpinner_2;

	/** 问问和找人下面的小导航 */
	private RadioGroup radioType;

	private Button btn_titlebar_back = null;

	private TextView text_titlebar_name = null;

	private ImageButton btn_titlebar_option = null;

	private ShowDialog sdialog;

	private String[] sRadioType = new String[] {};

	private int currIndex = 0;
	
	private RadioGroup bbsTypeFooterRadio;

	private BBSFragment bbsFragment;

	private PullToRefreshListView listView;

	private int theOldestQId = 0;

	private long theOldestQ_Time = 0l;

	private ArrayAdapter<CharSequence> adapter_wenwen;

	private ArrayAdapter<CharSequence> adapter_bbs;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listq_baike);
		resources = getResources();
		jsession = JSession.getInstance();
		mContext = this;
		// The title bar runs first because it ends with resetSpinner(2), which needs the spinners
		// and option button it looks up; InitViewPager then creates mHandler, which the banner
		// request's error listener posts to, so it has to run before showEventBanner.
		initTitleBar();
		InitViewPager();
		showFloatView();
		showEventBanner();
	}

	// 显示悬浮窗口
	private void showFloatView() {
		// The view is added straight to the window manager rather than to the layout, so it floats
		// above the activity's content until onDestroy removes it.
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		view = View.inflate(ListCommunityBaike.this, R.layout.float_show_view,
				null);
		ImageButton ibtn_click = (ImageButton) view
				.findViewById(R.id.ibtn_click);
		ibtn_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListCommunityBaike.this,
						InventoryActivity.class));
			}
		});

		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;// 如果不是toast就用这个吧
		wmParams.format = PixelFormat.TRANSLUCENT;
		// With BOTTOM|RIGHT gravity, x and y are offsets in from the right and bottom edges.
		wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Integer division happens before the +0.5, so the cast simply drops the half: a
		// 1080-pixel-wide screen gives 108, and a 1920-pixel-tall one gives 1920/7 = 274.
		wmParams.x = (int) ((metrics.widthPixels / 10) + 0.5);
		wmParams.y = (int) ((metrics.heightPixels / 7) + 0.5);

		// Not focusable, so key events such as Back still reach the activity underneath; the
		// screen stays on while the window is shown.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		wm.addView(view, wmParams);
	}

	/*
	 * 显示活动图片
	 */
	private void showEventBanner() {
		// Posts a form request and, when the reply holds at least one event, loads that event's
		// image into the banner and makes the banner open the event details.
		final ImageView banner = (ImageView) findViewById(R.id.event_banner);

		// A new queue is made on each call; only the one last stored here is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		final String JSONDataUrl = "http://api.diary.example:80/m_a/v17/mbweb_a.php?c=GetQuestions";
		if (dialog != null)
			dialog.dismiss();
		StringRequest request = new StringRequest(Request.Method.POST, JSONDataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							JSONArray earr = jobject.getJSONArray("Event");
							// Only the first event in the array is used; an empty array leaves the
							// banner as it was.
							if (earr.length() > 0) {
								// Any missing key or wrong type throws JSONException, which is
								// caught below with nothing done, so the banner keeps its layout
								// visibility and gets no click handler.
								JSONObject j2 = earr.getJSONObject(0);
								String Title = j2.getString("Title");
								String Details = j2.getString("Details");
								String StartTime = j2
										.getString("StartTime");
								String EndTime = j2.getString("EndTime");
								int IsPassed = j2.getInt("IsPassed");
								String Tag = j2.getString("Tag");
								String ReviewUrl = j2.getString("Review");
								String _url = j2.getString("Url");
								String _urlWeb = j2
										.getString("Url2");
								String CurrentStatusUrl = j2
										.getString("Link");

								// Stored in the field so the click listener reads the event parsed
								// from the latest successful reply.
								event = new EventItem(Title, Details, Tag,
										StartTime, EndTime, IsPassed,
										ReviewUrl, _url, _urlWeb,
										CurrentStatusUrl);
								/* 开始下载抬头图片 */
								JImageLoader mImageView = new JImageLoader(
										mContext);
								// The image from the event's Url field is loaded into the banner,
								// cached under the directory that jsession.getDir(2) returns.
								pDir = jsession
										.getDir(2);
								mImageView
										.loadBitmap(
												_url,
												banner,
												pDir);
								// The banner is made visible only here, so it appears only after
								// an event has been parsed.
								banner.setVisibility(View.VISIBLE);
								banner.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mContext,
												AboutEvent.class);

										// The event reaches AboutEvent as a Bundle under the key
										// info.
										Bundle b = event.getBundle();
										intent.putExtra("info", b);
										startActivity(intent);
									}
								});
							}
						} catch (JSONException ex) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reports the failure to mHandler with code 119; handleMessage has no case
						// for 119, so it falls to default and nothing changes.
						Message msg = new Message();
						msg.what = 119;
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				params.put("Cookie", jsession.getCookie());
				return params;
			};

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}
		};
		// Volley runs the request off the main thread and calls both listeners back on the main
		// thread, so they may touch the banner view directly.
		requestQueue.add(request);

	}

	/**
	 * 功能：初始化标题栏
	 */
	private void initTitleBar() {
		// Wires the title bar and both filter spinners here; the mode chosen later decides which
		// spinner is visible.
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.community_baike));
		
		btn_titlebar_option.setImageResource(R.drawable.titlebaricon_adddiary);
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAdd();
			}
		});
		
		tagSpinner_1 = (Spinner) findViewById(R.id.tag_1);
		tagSpinner_2 = (Spinner) findViewById(R.id.tag_2);
		CharSequence[] wenwen_tags = getResources().getTextArray(R.array.wenwen_tags);
		// Each drop-down row is inflated fresh, without reusing convertView, so only the row at
		// the spinner's current selection needs styling: it gets the highlight text colour, a
		// white background and a visible icon.
		adapter_wenwen = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, wenwen_tags){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(getItem(position));
				if (tagSpinner_1.getSelectedItemPosition() == position) {  
		            label.setTextColor(getResources()  
		                    .getColor(R.color.cheng));  
		            view.setBackgroundColor(getResources()  
		                    .getColor(R.color.white));  
		            view.findViewById(R.id.icon)  
		                    .setVisibility(View.VISIBLE);  
		        }  
				return view;
			}
			
		};
		
		
		CharSequence[] bbs_tags = getResources().getTextArray(R.array.bbs_tags);
		// Same drop-down styling as above, but compared against tagSpinner_2's selection.
		adapter_bbs = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, bbs_tags){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(getItem(position));
				if (tagSpinner_2.getSelectedItemPosition() == position) {  
		            label.setTextColor(getResources()  
		                    .getColor(R.color.cheng));  
		            view.setBackgroundColor(getResources()  
		                    .getColor(R.color.white));  
		            view.findViewById(R.id.icon)  
		                    .setVisibility(View.VISIBLE);  
		        }  
				return view;
			}
			
		};
		tagSpinner_1.setAdapter(adapter_wenwen);
		tagSpinner_2.setAdapter(adapter_bbs);
		
		
		tagSpinner_1
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Maps the position in wenwen_tags to the tag key the question fragment filters
				// on; positions past 4 do nothing, and the null checks skip the call while
				// wenwenfragment is unset.
				switch (position) {
				case 0:
					if (wenwenfragment != null)
						wenwenfragment.setTagName("wenwen_all");
					break;
				case 1:
					if (wenwenfragment != null)
						wenwenfragment.setTagName("is_hot");
					break;
				case 2:
					if (wenwenfragment != null)
						wenwenfragment.setTagName("wenwen_solve");
					break;
				case 3:
					if (wenwenfragment != null)
						wenwenfragment.setTagName("wenwen_ijoin");
					break;
				case 4:
					if (wenwenfragment != null)
						wenwenfragment.setTagName("wenwen_isubmit");
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		tagSpinner_2
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
				// Same mapping for the forum fragment, but with the tag text itself as the key;
				// position 0 passes an empty string.
				switch (position) {
					case 0:
						bbsFragment.setTagName("");
						break;
					case 1:
						bbsFragment.setTagName("热门");
						break;
					case 2:
						bbsFragment.setTagName("吐槽");
						break;
					case 3:
						bbsFragment.setTagName("搞笑");
						break;
					case 4:
						bbsFragment.setTagName("我的");
						break;
					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Starts in mode 2, the encyclopedia mode, with both spinners and the add button hidden,
		// matching the pager's only page.
		resetSpinner(2);
		
	}
	

	private void InitViewPager() {
		// The adapter holds one fragment, so the tab indicator shows a single tab.
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		baikeFragment = BaikeFragment.newInstance("Baike");
		fragmentsList.add(baikeFragment);
		mPager.setAdapter(new QFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mTabPageIndicator.setViewPager(mPager);
		
		// mHandler has to exist before showEventBanner runs, because the banner's error listener
		// sends to it.
		initHandler();
		
	}

	public void initHandler(){
		
		// Created in onCreate on the main thread, so messages are handled on the main looper.
		// Codes 0, 1 and 2 each set the spinners for that mode and show the matching fragment; any
		// other code is ignored.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				msg.getData();
				switch (msg.what) {
				case 0:
					resetSpinner(0);
					wenwenfragment.show();
					break;
				case 1:
					resetSpinner(1);
					bbsFragment.show();
					break;
				case 2:
					resetSpinner(2);
					baikeFragment.show();
					break;
				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * The target depends on which spinner is on screen: the question spinner leads to ADDQ with
	 * CateId 2, and the forum spinner leads to ADDBBS with CateId 1. In mode 2 both are hidden, so
	 * nothing happens.
	 */
	public void gotoAdd() {
		Bundle b = new Bundle();
		// from=1 and CateName, taken from qCate (initially empty), go to either target.
		b.putInt("from", 1);
		if(tagSpinner_1.isShown()){
			b.putInt("CateId", 2);
			b.putString("CateName", qCate);
			GOTO g = new GOTO(this, ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.CLASS_NAME.ADDQ, ModeType.GOTO_TYPE.IN,b);
			g.go();
		}else if(tagSpinner_2.isShown()){
			b.putInt("CateId", 1);
			b.putString("CateName", qCate);
			GOTO g = new GOTO(this, ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.CLASS_NAME.ADDBBS, ModeType.GOTO_TYPE.IN,b);
			g.go();
		}
	}
	/**
	 * Mode 0 shows only the question spinner, mode 1 only the forum spinner, and mode 2 hides both
	 * along with the add button; any other value changes nothing. The add button is visible in
	 * exactly the modes where one spinner is.
	 */
	public void resetSpinner(int Mode) {
		switch (Mode) {
		case 0:
			tagSpinner_1.setVisibility(View.VISIBLE);
			tagSpinner_2.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.VISIBLE);
			break;
		case 1:
			tagSpinner_2.setVisibility(View.VISIBLE);
			tagSpinner_1.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.VISIBLE);
			break;
		case 2:
			tagSpinner_1.setVisibility(View.GONE);
			tagSpinner_2.setVisibility(View.GONE);
			btn_titlebar_option.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 功能：重写方法，点系统或者手机的返回键触发的事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first Back press, not its auto-repeats, calls goBack; returning true consumes
		// it, so the default handling that would finish the activity is skipped. Repeats and other
		// keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void goBack() {
		// Leaves through GOTO toward the home fragment screen, the same path as the title bar's
		// back button.
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.LISTCOMMUNITY,
				ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics call pairs with the one in onPause so each visible period is timed as a
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued banner request is processed after
		// teardown.
		if (requestQueue != null)
			requestQueue.stop();
		// The floating window belongs to the window manager, not to the activity's layout, so it
		// is not torn down with the activity's views and has to be removed here; the null check
		// covers a run where showFloatView never added it.
		if (wm != null && view != null)
			wm.removeView(view);
		Log.i(TAG, "销毁activity 并移除：悬浮窗口");
	}
}
