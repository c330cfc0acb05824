/*
 * Lets the user choose the app background from two grids: a paged grid of official images and a
 * grid of at most three images the user uploaded. loadAllbg fills both grids. It takes official
 * pages from a cached JSON string or from a GetAppBgRunnable thread, and custom images from local
 * "photos" rows of type 6, refreshed from the server. Every thread reply reaches mHandler, which
 * passes the JSON to preparePhotolist. That method picks the target grid from the first item's
 * user id. Tapping a cell previews it and saves it as the background. Long-pressing an uploaded
 * cell deletes it through a confirm dialog, and the handler later removes the row.
 */
package cn.zalradex.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetAppBgRunnable;
import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.AppBgItem;
import cn.zalradex.data.Del;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.image.JImageLoader;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAppBg extends Activity {
	
	private Context mContext = null;
	/**
	 * Values compared with the "from" int of the "info" extra; they decide where goBack and
	 * goBack_success navigate.
	 */
	private final int FROM_HOME = 1;
	private final int FROM_HOME_FRAGMENT = 11;
	private final int FROM_SETTING = 2;
	private final int FROM_CROPIMAGE = 3;
	/**
	 * Stays 0 when the intent has no "info" bundle. No case in goBack or goBack_success matches 0,
	 * so no navigation happens.
	 */
	private int From = 0;	
	private int BlogId = 0;
	private int UserId = 0;
	/**
	 * Page count from the last official reply; decodeJson rebuilds the page buttons when the
	 * RadioGroup has fewer children than this.
	 */
	private int TotalPage = 0;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	
	private GridView gridView_offical = null;
	private GridView gridView_custom = null;
	private RadioGroup pagepanel = null;
	public static final int MODIFY_APPBG_RESULT_CODE = 8888;
	
	/**
	 * These two lists are the same objects the adapters render, so they are changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<AppBgItem> listoffical = new ArrayList<AppBgItem>();
	private List<AppBgItem> listcustom = new ArrayList<AppBgItem>();
	
	/**
	 * Current official page, 1-based; it matches the tag of the checked page button.
	 */
	private int Page = 1;
	
	private Handler mHandler = null;
	
	private JImageLoader mImageLoader = null;
	
	private ImageAdapter mImageAdapter_offical = null;
	private ImageAdapter mImageAdapter_custom = null;
	
	private JSession jsession = null;
	private String Cookies = null;
	private ToastNotice notice = null;
	
	private ShowDialog sdialog = null;
	private JDialog dialog = null;
	/**
	 * pDir holds the grid thumbnails (mUrl) and spDir the full previews (rUrl); spDir is also
	 * passed to ActivityResult.
	 */
	private String pDir = null;
	private String spDir = null;
	private boolean updateING = false;

	private ImageView dialog_imagebg = null; 
	
	private ImageButton btnAddBg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyappbg);
		mContext = this;	
		// Resumes the page that onDestroy stored in the static Cache_AppBg_Page, so reopening
		// shows the same official page.
		if(SettingKeyValue.Cache_AppBg_Page > 0)	
			Page = SettingKeyValue.Cache_AppBg_Page;
		
		jsession = JSession.getInstance();
		BlogId = jsession.getblogId();
	    UserId = jsession.getuserId();
		Cookies = jsession.getCookie();
		
		pDir = jsession.getDir(1);
		spDir = jsession.getDir(2);
		mImageLoader = new JImageLoader(mContext);
		
		mImageAdapter_offical = new ImageAdapter(this,listoffical);
		mImageAdapter_custom = new ImageAdapter(this,listcustom);
		
		gridView_offical = (GridView) findViewById(R.id.offical_bg);
		gridView_custom = (GridView) findViewById(R.id.custom_bg);	
		
		pagepanel = (RadioGroup) findViewById(R.id.officalpages);
		
		gridView_offical.setAdapter(mImageAdapter_offical);
		gridView_custom.setAdapter(mImageAdapter_custom);
		btnAddBg = (ImageButton) findViewById(R.id.add_bg);
		btnAddBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A count above 2 means three uploads already exist, so only a toast is shown
				// instead of the photo dialog.
				if(gridView_custom.getAdapter() !=null && gridView_custom.getAdapter().getCount() > 2 ) {
					notice = new ToastNotice(mContext,Gravity.TOP, ModeType.TOASTNOTICE_TYPE.ONLY_UPLOAD_THREE);
					notice.Show();
				}
				else
				{
					sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.TAKE_PHOTO,ModeType.CLASS_NAME.MODIFYAPPBG);			
					sdialog.show();
				}				
			}
			
		});
		initExtras();
		initTitleBar();
		// initHandler must run before initList, because loadAllbg hands mHandler to the fetch
		// threads.
		initHandler();
		initList();
	}	
	
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{		
		mHandler =new Handler(){
			public void handleMessage(Message msg){
				// Any reply ends the wait, so every message first closes the progress or confirm
				// dialogs.
				if(sdialog != null)
					sdialog.dismiss();
				if(dialog != null)
					dialog.dismiss();
				
				updateING = false;
				
				
				Bundle lmsg = msg.getData();
				switch(msg.what){
				// what 1 carries a JSON page under "msgData"; the cookie is re-read in case the
				// session was renewed.
				case 1:
					Cookies = jsession.getCookie();
					String jsonbg = lmsg.getString("msgData");
					preparePhotolist(jsonbg);
					
					break;
				case 9999:
				{
					// After a server delete, arg2 holds the adapter position that
					// showDeleteConfirm passed on.
					int dPosition = msg.arg2;
					DelItem(dPosition);
					sdialog = new ShowDialog(mContext,ModeType.DIALOG_TYPE.SUCCESS_NOTICE,ModeType.OPTION_TYPE.DEL_PHOTO);			
					sdialog.show();	
				}
					break;
					
				case 119:
					notice = new ToastNotice(mContext,Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
				break;
			
				case 118:
					notice = new ToastNotice(mContext,Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();	
				break;					
				}
			}
		};		
	}
	
	
	/**
	 * Decides the target grid from the first item only. A user id of 0 marks official images, and
	 * anything else marks the user's uploads. An empty or unparsable reply changes nothing.
	 */
	private void preparePhotolist(String jsonbg)
	{
		List<AppBgItem> listp = new ArrayList<AppBgItem>();
		listp = decodeJson(jsonbg);		
		if(listp != null && listp.size() > 0)
		{
			int uid = listp.get(0).getUserId();
			if(uid == 0)
			{
				listoffical.clear();
				listoffical.addAll(listp);
				mImageAdapter_offical.notifyDataSetChanged();
				
				int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
				float dms = this.getResources().getDisplayMetrics().density;	
				
				// Sizes the grid to fit all its rows at four square cells per row. For example, at
				// 1080 px, 10 items give 10 % 4 = 2, so there are 3 rows of 270 px and the grid is
				// 810 px tall.
				int ervergridlength = displayWidth/4;		
				int gridlength = 0;
				if(listp.size()%4 ==0)
					gridlength = listp.size()/4*ervergridlength;
				else
					gridlength = (listp.size()/4+1)*ervergridlength;
			
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						displayWidth, gridlength);
				params.addRule(RelativeLayout.BELOW, R.id.officalpage_scroll);
				params.topMargin = 10;
				params.leftMargin = 0;
				gridView_offical.setLayoutParams(params);
				// Only official replies are cached here; loadAllbg reuses this string while the
				// requested page equals Page.
				SettingKeyValue.getInstance().CacheAppBg(jsonbg);
			}
			else
			{
				// Skips the rebuild when the server returns as many uploads as are already shown.
				if((listp.size()>0 && mImageAdapter_custom.getCount() ==0) || (listp.size() != mImageAdapter_custom.getCount()))
				updateCustomViews(listp);
				SettingKeyValue.getInstance().CacheAppBg_Custom(jsonbg,mContext);
			}
		}
	}
	
	/**
	 * An empty list leaves the items unchanged but still applies the layout, so the custom grid
	 * has a size before any data arrives.
	 */
	private void updateCustomViews(List<AppBgItem> listp)
	{
		if(listp !=null && listp.size() >0) {			
			listcustom.clear();
			listcustom.addAll(listp);
			mImageAdapter_custom.notifyDataSetChanged();	
		}	
		
		int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
		float dms = this.getResources().getDisplayMetrics().density;	

		// The grid is one row of three cells, each a quarter of the screen width, minus a 5 dp
		// margin. For example, at 1080 px and density 2 it is 810 − 10 = 800 px wide and 270 px
		// tall.
		int gridlength = displayWidth/4;			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)(gridlength*3 - 5*dms), 
				gridlength);
		params.addRule(RelativeLayout.BELOW, R.id.offical_custom);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);   
		params.leftMargin = (int)(5*dms);
		gridView_custom.setLayoutParams(params);	
	}
	
	private List<AppBgItem> decodeJson(String jsonbg)
	{	
		List<AppBgItem> list = new ArrayList<AppBgItem>();
		try {
			JSONObject json = new JSONObject(jsonbg);
			JSONArray photos = json.getJSONArray("Photos");
			// Reading TotalPage comes before the photo loop. If parsing fails later, the list
			// returned holds only the items added before the error.
			TotalPage = json.getInt("TotalPage");
			if(pagepanel.getChildCount() < TotalPage)
				setPage(TotalPage);			
			for(int i = 0;i < photos.length();i++){ 
				 JSONObject j = (JSONObject) photos.get(i); 
				 int photo_id = j.getInt("PhotoId");
				 String rUrl = j.getString("rUrl");
				 String mUrl = j.getString("mUrl");
				 String create_time = j.getString("CreateTime");
				 int user_id = j.getInt("UserId");
				 // Every item gets type 6, the same type loadAllbg queries in the photos table.
				 int type = 6; 
				 AppBgItem item = new AppBgItem(photo_id,user_id,create_time,mUrl,rUrl,type);
				 list.add(item);
			 } 		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void setPage(int tPage)
	{	
		TotalPage = tPage;
		if(TotalPage >=1)
		{
			FrameLayout.LayoutParams hl = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			hl.gravity = Gravity.RIGHT;
		
			pagepanel.setLayoutParams(hl);
			// Existing buttons are dropped so a larger TotalPage does not duplicate them.
			pagepanel.removeAllViews();
			
			for(int i=0;i<TotalPage;i++)
			{
				RadioButton btn = new RadioButton(this);
				btn.setText(String.valueOf(i+1));
				btn.setBackgroundResource(R.drawable.btn_page_appbg);
				// Only the button for the current Page starts checked; tags are 1-based page
				// numbers, used later by findViewWithTag.
				if(i==Page-1)
					btn.setChecked(true);
				btn.setButtonDrawable(R.drawable.blankimg);
				btn.setPadding(20, 10, 20, 10);
				btn.setTextSize(16);
				btn.setTextColor(getResources().getColor(R.color.white));
				RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
				rl.setMargins(10, 0, 10, 0);
				btn.setLayoutParams(rl);
				btn.setTag(i+1);
				btn.setOnClickListener(new OnClickListener(){
	
					public void onClick(View v) {
						int currentPage = 0;
						currentPage = (Integer)v.getTag();
						// Page still holds the previous page here, because loadAllbg only updates
						// it at its end. That is why the old button can be found by its tag and
						// unchecked.
						if(currentPage != Page)
						{
							RadioButton r = (RadioButton)pagepanel.findViewWithTag(Page);
							r.setChecked(false);
						}
						RadioButton p = (RadioButton)v;
						p.setChecked(true);					
						loadAllbg(currentPage);					
					}});
				pagepanel.addView(btn);
			}
			pagepanel.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void initList()
	{
		loadAllbg(Page);
	}


	private void initTitleBar()
	{
		btn_titlebar_back = (Button)findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton)findViewById(R.id.titlebar_option);	
		btn_titlebar_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}});
		btn_titlebar_back.setText(getString(R.string.setting_modifyappbg));	
	}
	
	private void initExtras()
	{
		Bundle b = new Bundle();
		// The "info" bundle holds the caller code under "from"; without it From keeps 0.
		b = getIntent().getBundleExtra("info");
		if(b !=null)
		{
			From = b.getInt("from");
		}
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		Bundle b = new Bundle();
		b = getIntent().getBundleExtra("info");
	
		// Only a crop result with a nonzero PhotoId adds a cell. The new upload is appended to the
		// custom grid without a server round trip.
		if(b != null && b.getInt("from") == FROM_CROPIMAGE && b.getInt("PhotoId") !=0)
		{
			AppBgItem abi = new AppBgItem(b.getInt("PhotoId")
					, b.getInt("UserId"), b.getString("CreateTime")
					, b.getString("mUrl"), b.getString("rUrl")
					, 6);
			List<AppBgItem> listtemp = new ArrayList<AppBgItem>();
			listtemp.addAll(listcustom);
			listtemp.add(abi);
			listcustom.clear();
			listcustom.addAll(listtemp);
			mImageAdapter_custom.notifyDataSetChanged();		
		}		
	}
	
	/**
	 * Loads both grids for one official page. The official data is served from the cache only when
	 * a cached string exists and page equals the current Page. Otherwise a thread fetches that
	 * page with user id 0. Page is assigned at the end, so during the call it still holds the
	 * previous page.
	 */
	public void loadAllbg(int page)
	{
		SettingKeyValue skv = SettingKeyValue.getInstance();
		String cache_appbg = skv.Cache_AppBg;
		
		if(cache_appbg == null || page != Page)
		{
			GetAppBgRunnable mGetAppBgRunnable = new GetAppBgRunnable(Cookies,page,0,mHandler); 
			Thread t = new Thread(mGetAppBgRunnable);
			t.start();
		}
		else
		{
			preparePhotolist(cache_appbg);
		}
		
		DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
		String[] columnName = new String[]{"user_id","type","status"};
		// Selects this user's type-6 rows with status 1; rows marked −1 by DelItem are excluded.
		String[] values = new String[]{String.valueOf(UserId),"6","1"};
		String[] oprates = new String[]{"=","=","="};
		
		List<PhotoItem> list_photo = db.selectPhotoInfo("photos",columnName,values,null,oprates);
		db.close();
		List<AppBgItem> list_bg = new ArrayList<AppBgItem>();			
		
		// With no local rows, the grid gets its empty layout and the uploads are fetched from the
		// server (page 0, this user's id).
		if(list_photo == null || (list_photo!=null && list_photo.size()==0)){
			updateCustomViews(list_bg);
			GetAppBgRunnable mGetAppBgRunnable = new GetAppBgRunnable(Cookies,0,UserId,mHandler);
			Thread t = new Thread(mGetAppBgRunnable);
			t.start();
		}
		else if(list_photo.size() > 0 && list_photo.size() <=3 )
		{
			for(int i=0;i<list_photo.size();i++)
			{
				AppBgItem abi = new AppBgItem(list_photo.get(i).getPhotoId()
						,this.UserId
						,list_photo.get(i).getDate()
						,list_photo.get(i).getmUrl()
						,list_photo.get(i).getrUrl()
						,6);
				list_bg.add(abi);
			}
			updateCustomViews(list_bg);
			GetAppBgRunnable mGetAppBgRunnable = new GetAppBgRunnable(Cookies,0,UserId,mHandler); 
			Thread t = new Thread(mGetAppBgRunnable);
			t.start();
		}
		
		Page = page;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are passed to the superclass, so one press navigates once.
		if (( keyCode == KeyEvent.KEYCODE_BACK )
				&& (event.getRepeatCount() == 0)) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Same routes as goBack, except that a caller from the home fragment also receives
	 * MODIFY_APPBG_RESULT_CODE, marking that a background was set.
	 */
	private void goBack_success()
	{
		GOTO g = new GOTO();		
		switch(From)
		{
			case FROM_HOME_FRAGMENT:
				setResult(MODIFY_APPBG_RESULT_CODE);
				finish();
				break;
			case FROM_HOME:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.HOME,ModeType.GOTO_TYPE.OUT);
				g.go();
				break;
			case FROM_SETTING:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.SETTING,ModeType.GOTO_TYPE.OUT);
				g.go();		
				break;
			case FROM_CROPIMAGE:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.HOME,ModeType.GOTO_TYPE.OUT);
				g.go();
				break;							
		}
	}
	
	private void goBack()
	{
		GOTO g = new GOTO();
		
		switch(From)
		{
			case FROM_HOME_FRAGMENT:
				finish();
				break;
			case FROM_HOME:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.HOME,ModeType.GOTO_TYPE.OUT);
				g.go();
				break;
			case FROM_SETTING:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.SETTING,ModeType.GOTO_TYPE.OUT);
				g.go();		
				break;
			case FROM_CROPIMAGE:
				g = new GOTO(mContext,ModeType.CLASS_NAME.MODIFYAPPBG,ModeType.CLASS_NAME.HOME,ModeType.GOTO_TYPE.OUT);
				g.go();
				break;							
		}
	}
	
	/**
	 * Del gets mHandler and the list position. The wait dialog shown here is closed by the handler
	 * on its next message of any kind.
	 */
	public void showDeleteConfirm(int deleteId,int position)
	{
		 dialog = new JDialog(this,getString(R.string.del_confirm_title),
				 getString(R.string.del_confirm_content),0,ModeType.DIALOG_TYPE.OPTION_WARNING
				);
		 
		 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM)
		 .setText(getString(R.string.confirm)+getString(R.string.del));
		 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM)
		 .setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				Del del = new Del(3,deleteId,mHandler,position);
				del.Do();
				dialog.dismiss();
				sdialog = new ShowDialog(mContext,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,ModeType.OPTION_TYPE.DEL_PHOTO);			
				sdialog.show();
			}});
		 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
		 .setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		 dialog.show();		 
	}
	
	/**
	 * The local row is marked status −1 instead of being removed. loadAllbg selects only status 1,
	 * so the photo no longer appears. The list entry is removed after the update, because the
	 * position is used to find the photo id.
	 */
	private void DelItem(int dPosition)
	{
		DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
		ContentValues cv = new ContentValues();
		cv.put("status", -1);		
		db.update(cv, "photos", "photo_id", listcustom.get(dPosition).getPhotoId());
		db.close();		
		listcustom.remove(dPosition);
		mImageAdapter_custom.notifyDataSetChanged();
	}
	
	/**
	 * Wraps the list given to it directly, so changes to listoffical or listcustom show after
	 * notifyDataSetChanged. getItem returns null, and callers use the position instead.
	 */
	public class ImageAdapter extends BaseAdapter {
		private JImageLoader imageLoader = null;
		private List<AppBgItem> ListBGs = new ArrayList<AppBgItem>();
		private int imgViewWidth = 0;
		private int count = 0;

		public ImageAdapter(Context ctx, List<AppBgItem> list) {
			this.ListBGs = list;
			imageLoader = new JImageLoader(ctx);
		}

		@Override
		public int getCount() {
			return ListBGs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView)getLayoutInflater().inflate(
						R.layout.item_grid_appbg, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}
			if(imageView !=null)
			{
				// Tapping a cell opens a preview with the large image (rUrl). Confirming stores
				// the rUrl and mUrl pair as the background, then leaves through goBack_success
				// only if loadAppBg then returns a non-null value.
				imageView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog = new JDialog(mContext,"","",0,ModeType.DIALOG_TYPE.CHOOSE_APPBG);
						dialog_imagebg = (ImageView)dialog.getView(ModeType.DIALOG_VIEW.IMAGEBG);
						mImageLoader.loadBitmap(ListBGs.get(position).getrUrl(),dialog_imagebg,spDir);
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE)
						.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								String[] values = new String[2];
								values[0] = ListBGs.get(position).getrUrl();
								values[1] = ListBGs.get(position).getmUrl();
								SettingKeyValue.getInstance().setAppBg(mContext,values);
								dialog.dismiss();
								if(SettingKeyValue.getInstance().loadAppBg(mContext)!=null)
								goBack_success();
							}
							
						});
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
						.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}});
						dialog.show();		
					}});
				// only user-uploaded backgrounds can be deleted
				if(ListBGs.get(position).getUserId() >0)
				imageView.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						final AppBgItem item = ListBGs.get(position);
						dialog = new JDialog(ModifyAppBg.this,getString(R.string.notice_option_TITLE),"",1,ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.del));
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								showDeleteConfirm(item.getPhotoId(),position);
							}
						});
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}});
						dialog.show();						
						return true;
					}	
				});
				// Makes each cell square once it is measured. The listener removes itself first,
				// so it runs only once per registration. count limits the resizes for each adapter
				// to listoffical.size() + 5.
				ViewTreeObserver vto = imageView.getViewTreeObserver();
				if (vto != null) {
					final ImageView view = imageView;
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							view.getViewTreeObserver().removeOnPreDrawListener(this);
							imgViewWidth = view.getMeasuredWidth();
							if ((count < (listoffical.size() + 5))
									&& (view.getHeight() != imgViewWidth)) {
								view.setLayoutParams(new AbsListView.LayoutParams(
										imgViewWidth, imgViewWidth));
								count++;
							}
							return true;
						}
					});
				}
			}
			

			// Grid cells show the medium image (mUrl) cached under pDir.
			if (ListBGs.size() > 0)
				imageLoader.loadBitmap(ListBGs.get(position).getmUrl(),
						imageView,pDir);
			else
				imageView = null;
			return imageView;
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the current page in a static field so that the next onCreate starts from it.
		SettingKeyValue.Cache_AppBg_Page = Page;
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// The session cookie may have changed while another screen was in front, so it is re-read
		// before the next fetch.
		Cookies = JSession.getInstance().getCookie();
	}


	@Override
	protected void onResume() {
		super.onResume();	
		Cookies = JSession.getInstance().getCookie();
	    MobclickAgent.onResume(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResult ar = new ActivityResult(mContext, ModeType.CLASS_NAME.MODIFYAPPBG,spDir);
		// The photo and crop results for this screen are handled by ActivityResult, using spDir.
		ar.execResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
		// Open dialogs are dismissed and nulled on pause, so a later handler message finds nothing
		// to dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if(sdialog != null)
		{
			sdialog.dismiss();
			sdialog = null;
		}
	}
	
}
