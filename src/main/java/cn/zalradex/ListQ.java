/*
 * Shows a pull-to-refresh list of forum posts in one of three categories (WENWEN, BBS, HUODONG),
 * each with its own row of sub-tabs that pick a filter string sent to the server. The chosen
 * category is read from and written back to PreferenceStore under CACHE_QCATE, so it survives a
 * restart. loadPage runs a ListLoader on a new thread and hands it the handler. Static helpers
 * such as startRefresh, updateList and resetLoading take the activity as an argument and merge
 * results into the shared ListCache item list that the adapter shows. The loading flag blocks a
 * second request until resetLoading clears it.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalradex.arcmenu.ArcMenu;
import cn.zalradex.audio.SoundPlayer;
import cn.zalradex.data.ActionType;
import cn.zalradex.data.CacheKey;
import cn.zalradex.data.CallbackHelper;
import cn.zalradex.data.Direction;
import cn.zalradex.data.ForumType;
import cn.zalradex.data.HomeNavigator;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ListCache;
import cn.zalradex.data.ListItem;
import cn.zalradex.data.LoadDirection;
import cn.zalradex.data.LoadingDialog;
import cn.zalradex.data.PreferenceStore;
import cn.zalradex.data.RefreshStyle;
import cn.zalradex.data.RefreshTarget;
import cn.zalradex.data.RefreshTask;
import cn.zalradex.image.ImageLoader;
import cn.zalradex.net.ListLoader;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ListQ extends Activity{
	
	/**
	 * Set to the activity itself in onCreate and used for preference access, inflation and
	 * RefreshTask.
	 */
	Context context;

	TextView titleView = null;
	private Button backButton = null;
	private ImageButton actionButton = null;
	
	/**
	 * Created by startRefresh and cancelled in onDestroy if one exists.
	 */
	RefreshTask refreshTask;

	// 滑动刷新ListView
	private PullToRefreshListView pullListView;
	private ListView listView;
	ListQAdapter listAdapter;
	LoadingDialog loadingDialog; 
	
	static SoundPlayer soundPlayer = null;

	public JSession session; 
	CallbackHelper callbackHelper;
	ListCache listCache;
	
	private ImageLoader imageLoader;

	/**
	 * Static, so filterForIndex can read it without an instance and its value outlives a single
	 * activity.
	 */
	public static ForumType qType; 
	/**
	 * Both the filter sent to the server and the ListCache key for the current sub-tab; for BBS an
	 * empty string selects all posts.
	 */
	String currentFilter = "";
	
	static String baseUrl;	
	private int userId = 0;
	/**
	 * Set by loadPage once its thread starts and cleared only by resetLoading.
	 */
	boolean loading = false;
    private String tokenA = null;
    private String tokenB = null;
    
	private int pageNo = 0;
	/**
	 * Seconds, not milliseconds: a cached last time of 1500000000123 ms becomes 1500000000.
	 */
	private long lastTime = 0;
	
	private Handler handler;
	
    /**
     * Each entry becomes one arc menu item, and its array index is passed to ArcItemClickListener.
     */
    static final int tabIconResIds[] = {
	    R.drawable.btn_sfriend,
	    R.drawable.btn_lifewhisper,
	    R.drawable.btn_guide,
	    R.drawable.btn_settings,
	    R.drawable.btn_friends,
	    R.drawable.btn_new,
    };
    
    /**
     * In BBS the labels double as filter strings (see filterForIndex).
     */
    String subTabNames[] = {};
    private ArcMenu arcMenu;
    private RadioGroup categoryGroup;
    RadioGroup subTabGroup;
    
    protected static final String emptyTag = null;


    private void initCategoryGroup() {
    	
    	Bundle data = new Bundle();
    	// A missing or empty saved value falls back to WENWEN with the "wenwen_all" filter.
    	Bundle cacheData = PreferenceStore.getInstance().load(context,  CacheKey.CACHE_QCATE);    	
    	String q = cacheData.getString("qType");
    	if(q == null || q.length() == 0) {
    		qType = ForumType.WENWEN;
    		currentFilter = "wenwen_all";	
    	}
    	else if(q.equals("huodong")) {
    		qType = ForumType.HUODONG;
    		currentFilter = getString(R.string.qpub);	    		
    		
    	}
    	else if(q.equals("bbs")) {
    		// BBS keeps whatever currentFilter already held.
    		qType = ForumType.BBS;
    		
    	}
    	else if(q.equals("wenwen")) {
    		qType = ForumType.WENWEN;
    		currentFilter = "wenwen_all";
    	}
    	
    	categoryGroup = (RadioGroup)findViewById(R.id.category_tabs_group);
    	
    	// Child 1 is the BBS button and child 2 the HUODONG button; WENWEN keeps the checked state
    	// the layout gives it.
    	switch(qType) {
	    	case HUODONG: 
	    		RadioButton selectedRadio = (RadioButton)categoryGroup.getChildAt(2);
	    		selectedRadio.setChecked(true);
	    		break;
	    	case BBS: 
	    		RadioButton selectedRadio2 = (RadioButton)categoryGroup.getChildAt(1);
	    		selectedRadio2.setChecked(true);
	    		break;
	    	case WENWEN: 
	    		break;
    	}
    	
    	categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ForumType newType = null;
				String q = null;				
				RadioButton tab = (RadioButton)findViewById(checkedId);
    	    	// A ForumType tag is read first, but the switch below overrides it for the three
    	    	// known button ids.
    	    	Object tagObj = tab.getTag();	    	    		
    	    	if(tagObj != null) {
    	    		if(tagObj instanceof ForumType) {
    	    			newType = (ForumType)tagObj;    	    	    	
    	    		}
    	    	}
				switch(checkedId) {    	    	
					case R.id.cate_huodong : {
   	    					newType = ForumType.HUODONG;
   	    					q = "huodong";
   	    					currentFilter = getString(R.string.qpub);
   	    				}
   	    				break;
   	    			case R.id.cate_bbs : {
   	    				newType = ForumType.BBS;
   	    				q = "bbs";
   	    				currentFilter = "";
   	    			}
   	    				break;
   	    			case R.id.cate_wenwen : {
   	    				newType = ForumType.WENWEN;
   	    				q = "wenwen";
   	    				currentFilter = "wenwen_all";
   	    			}
   	    				break;    	    			
				}
				
				// Picking the category that is already active does nothing, so there is no reload
				// and no save.
				if(newType.equals(qType)) return;
				
				qType = newType;
				// Loads or restores data for the new category's default filter, then rebuilds the
				// sub-tabs so the first one is checked.
				applyFilter(currentFilter);
				buildSubTabs();    
				
				PreferenceStore.getInstance().save(context, CacheKey.CACHE_QCATE, q);				
			}        		
    	});
    	
    }
    
    /**
     * 应用分类过滤
     */
    final void applyFilter(String filter) {
    	// 重新加载
    	if(listCache.getCached(filter) == null || listCache.getCached(filter).size() <= 0) {
    		// A filter with no cached list, or an empty one, is fetched from the top; otherwise
    		// its cached items are copied back into the shared list.
    		loadPage(LoadDirection.TOP);
    	}
    	// 应用缓存
    	else {
    		listCache.restore(filter);
    		listAdapter.notifyDataSetChanged();
    	}
    	
    	// 保存当前分类
    	String q = null;
    	switch(qType) {
    		case BBS:
    			q = "bbs";
    			break;
    		case HUODONG:
    			q = "huodong";
    			break;
    		case WENWEN:
    			q = "wenwen";
    			break;
    	}
    	// Saves the category on every filter change, including sub-tab changes within the same
    	// category.
    	PreferenceStore.getInstance().save(this.context, CacheKey.CACHE_QCATE, q);
    }
    
    /**
     * 返回首页
     */
    final void returnHome() {
    	
    	// Runs from the back key and leaves this list for the home screen.
    	HomeNavigator navigator = new HomeNavigator(this, ActionType.LISTQ, ActionType.HOME, Direction.OUT);
    	navigator.navigate();      	
    }
    
    /**
     * 检查现有的数据是否被回收了，如果已被回收则重新加载
     */
    private void refreshIfEmpty() {
    	
    	// If applyFilter has already started a load, loading is true and the check below does not
    	// start a second one.
    	applyFilter(currentFilter);
    	 
    	// Covers a filter whose cache exists but whose restored shared list is still empty.
    	if(listCache.getItems().size() == 0 && !loading) {
    		loadPage(LoadDirection.TOP);
    	}	
    }    
    
    /**
     * 根据不同的分类编辑显示子分类按钮
     */
    final void buildSubTabs() {
    	switch(qType){
    		case BBS : {
    			subTabNames = new String[]{getString(R.string.qall), getString(R.string.qbom), getString(R.string.qinfo),
    					getString(R.string.qfoot), getString(R.string.qillus) , getString(R.string.qmine)
    					};
    		}
    			break;
    		case WENWEN : {
    			subTabNames = new String[]{getString(R.string.qall), getString(R.string.qcoll), getString(R.string.qpro),
    					getString(R.string.qhelp), getString(R.string.qmine) 
    					};
    		}
    			break;    		
    		case HUODONG : {
    			subTabNames = new String[]{getString(R.string.qpub)};
    		}
    			break;   		
    	}
    	
    	// Old buttons are dropped first so switching categories does not stack the rows.
    	subTabGroup.removeAllViews();
    	for(int i = 0; i < subTabNames.length; i ++) {
    		RadioButton tabView = (RadioButton)LayoutInflater.from(context).inflate(R.layout.qcate_button, null);
    		tabView.setText(subTabNames[i]);
    		// The tag is the position that filterForIndex maps to a filter.
    		tabView.setTag(i);
    		if(i == 0) {
    			tabView.setChecked(true);
    		}
    		tabView.setOnClickListener(new SubTabClickListener(this));
    		subTabGroup.addView(tabView);
    	}    	
    }   
    
    protected final void loadPage(LoadDirection direction) {
    	// A load already in flight makes further calls return with no effect.
    	if(loading) return;
    	
    	// 发送开始加载事件
    	Message msg = new Message();
    	// The handler receives what 77 with arg1 1 for a top load and 2 for a bottom load.
    	msg.what = 77;
    	msg.arg1 = (direction == LoadDirection.TOP) ? 1 : 2;
    	this.handler.sendMessage(msg);
    	
    	ListLoader task = null;
    	switch(direction){
    		case TOP: {
    			//去Server要最新的数据
    			task = new ListLoader(baseUrl, qType, currentFilter, handler, direction);
    			break;
    		}    		
    		case BOTTOM: {
    			// A bottom load sends the time of the cached list's last entry so the server
    			// returns older posts.
    			lastTime = listCache.getLastTime()/1000;
    			//去Server要更早的数据
    			task = new ListLoader(baseUrl, lastTime, qType, currentFilter, handler, direction);
    			break;
    		}		
    	}
    	//启动异步线程获取数据
    	new Thread(task).start();
    	// The flag is set right after the thread starts and is never reset here; the result path
    	// must call resetLoading.
    	loading = true;
    }
    
    /**
     * 子分类按钮对应的过滤条件
     */
    static String filterForIndex(ListQ activity, int index) {
    	String filter = null;
    	// WENWEN maps indexes 0 to 4 to fixed filter names, and any other index returns null.
    	if(qType == ForumType.WENWEN) {
    		switch(index) {
    			case 0:
    				filter = "wenwen_all";
    				break;
    			case 1:
    				filter = "wenwen_solve";
    				break;
    			case 2:
    				filter = "wenwen_nosolve";
    				break;
    			case 3:
    				filter = "wenwen_ijoin";
    				break;
    			case 4:
    				filter = "wenwen_isubmit";
    				break;
    			default:
    				break;
    		}
    	}
    	else if(qType == ForumType.BBS) {
    		// BBS index 0 gives "" (all), and any other index uses the tab label, e.g. index 2
    		// gives the qinfo string.
    		filter = index == 0 ? "" : activity.subTabNames[index];
    	}
    	else if(qType == ForumType.HUODONG) {
    		// HUODONG has one sub-tab and ignores the index.
    		filter = activity.getString(R.string.qpub);
    	}
    	return filter;
    }
    
    /**
     * 启动刷新提示
     */
    static void startRefresh(ListQ activity, LoadDirection direction) {
    	// A top load shows the tab-bar style and any other direction the bottom style without a
    	// bar.
    	RefreshStyle style = direction == LoadDirection.TOP ? RefreshStyle.REFRESH_TOP_TABBAR
    			: RefreshStyle.REFRESH_BOTTOM_NOBAR;
    	activity.refreshTask = new RefreshTask(activity.context, style, RefreshTarget.REFRESH_Q);
    	activity.refreshTask.start();
    }
    
    /**
     * 将加载到的数据合并到列表并缓存到当前分类
     */
    static void updateList(ListQ activity, List list, LoadDirection direction, String filter) {
    	int size = list.size();
    	if(size > 0) {
    		switch(direction) {
    			case TOP:
    				// A top load replaces the shared list with the new page.
    				if(ListCache.getItems().size() == 0) {
    					ListCache.getItems().addAll(list);
    					break;
    				}
    				ListCache.getItems().clear();
    				ListCache.getItems().addAll(list);
    				break;
    			case BOTTOM:
    				// A bottom load appends only when items already exist, e.g. 20 cached plus 10
    				// loaded gives 30; into an empty list it adds nothing.
    				if(ListCache.getItems().size() > 0) {
    					for(int i = 0; i < size; i++) {
    						ListCache.getItems().add((ListItem) list.get(i));
    					}
    				}
    				break;
    			default:
    				break;
    		}
    		// The shared list object itself is stored under the filter, not a separate copy.
    		ListCache.put(filter, ListCache.getItems());
    	}
    	else if(size == 0 && direction == LoadDirection.TOP) {
    		ListCache.getItems().clear();
    	}
    	activity.listAdapter.notifyDataSetChanged();
    }
    
    /**
     * 返回列表中第一个状态为0的条目的键值，没有则返回null
     */
    static String firstPendingKey(ListQ activity) {
    	// Linear scan in list order; the first item with status 0 wins.
    	for(int i = 0; i < ListCache.getItems().size(); i++) {
    		if(((ListItem) ListCache.getItems().get(i)).getStatus() == 0) {
    			return ((ListItem) ListCache.getItems().get(i)).getKey();
    		}
    	}
    	return null;
    }
    
    static void resetLoading(ListQ activity) {
    	activity.loading = false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        
        this.imageLoader = new ImageLoader(this);
        
        // Session values are read once here, and baseUrl is static, so it is shared with later
        // instances.
        this.session = JSession.getInstance();
        this.listCache = ListCache.getInstance();
        this.baseUrl = JSession.getBaseUrl();
        this.tokenA = this.session.getInfo(1);
        this.tokenB = this.session.getInfo(4);
        this.userId = JSession.getUserId();
                
        setContentView(R.layout.itembomqlist_list);
        getWindow().setBackgroundDrawable(null);
        
        pullListView = (PullToRefreshListView) findViewById(R.id.messageQlist);
        
        // The adapter wraps the shared cache list, so updateList changes show up after
        // notifyDataSetChanged.
        listAdapter = new ListQAdapter(this, listCache.getItems(),  tokenB , ActionType.LISTQ);
        
        // Must run before buildSubTabs, which switches on the qType set here.
        this.initCategoryGroup();
        
        this.arcMenu = (ArcMenu)findViewById(R.id.arc_menu);
        // Must be found before buildSubTabs, which fills this group.
        this.subTabGroup = (RadioGroup)findViewById(R.id.subtab_tabs_group);
        
        this.buildSubTabs();
        
        for(int i = 0, len = tabIconResIds.length; i < len; i++) {
        	ImageView item = new ImageView(this);
        	item.setImageResource(tabIconResIds[i]);
        	this.arcMenu.a(item, new ArcItemClickListener(this, i));
        }
        
        // Must exist before refreshIfEmpty, because loadPage sends its start message through it.
        this.handler = new ListQHandler(this);
        
        this.refreshIfEmpty();
        
        // title
        this.backButton = (Button) findViewById(R.id.qback);
        this.titleView = (TextView) findViewById(R.id.qtitle);
        this.actionButton = (ImageButton) findViewById(R.id.qabtn);
        
        // Qback 返回上页
        backButton.setOnClickListener(new BackClickListener(this));
        
        // Qtitle
        if(qType == ForumType.HUODONG){        	
        	// The title follows the category restored by initCategoryGroup.
        	titleView.setText(getString(R.string.qpub));
        }
    	else if(qType == ForumType.BBS){    		
    		titleView.setText(getString(R.string.qbbs));
    	}
    	else if(qType == ForumType.WENWEN){
    		titleView.setText(getString(R.string.qwenwen));
    	}
                
        // Qabtn
        actionButton.setImageResource(R.drawable.feed_flash);
        actionButton.setOnClickListener(new AddClickListener(this));
              
        // Pull gestures go to RefreshListener, which is given this activity.
        pullListView.a(new RefreshListener(this));
        
        // The adapter and long-click listener go on the inner ListView that the pull wrapper
        // holds.
        listView = (ListView) pullListView.i();
        listView.setAdapter(listAdapter);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();    
        // Clears the shared list so the next instance finds it empty and reloads.
        listCache.getItems().clear();
        
        if(loadingDialog != null) {
        	loadingDialog.dismiss();
        }        
        
        if(refreshTask != null) {
        	refreshTask.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	// Only the first back press goes home; repeats of a held key fall through to the default
    	// handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
    		this.returnHome();
    		return true;
    	}
    	else {
			return super.onKeyDown(keyCode, event);
		}     	
    }

    @Override
    public void onNewIntent (Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so getIntent below returns the new one.
    	setIntent(intent);
    	
    	Bundle data = new Bundle();
    	Bundle extraData = this.getIntent().getBundleExtra("info");
    	
    	//成功添加后刷新列表
        if(extraData != null && extraData.getBoolean("addSuccess", false) && pullListView != null) {
        	// Only redraws from the current list and does not fetch again.
        	listAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    /** 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	   	
    	super.onResume();
    	MobclickAgent.onResume(this);
    	
    	// Gets the cache again if the field is null.
    	if(listCache == null) {
    		listCache = ListCache.getInstance();
    	}
    	
    	
    	// initCategoryGroup may reset currentFilter to a category default, so the sub-tab filter
    	// is saved and put back.
    	String filter = currentFilter;
    	this.initCategoryGroup();
    	currentFilter = filter;
		//根据是否清除了session数据而决定是否需要重新加载    	
    	if(listCache.getItems() == null || listCache.getItems().size() == 0) {
    		refreshIfEmpty();
    	}
    }
}
