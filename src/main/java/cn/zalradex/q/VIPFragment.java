/*
 * Shows a pull-to-refresh list of QItem entries for the VIP category, kept in the shared QKeyList
 * store under the key "VIP". Pulls and a resume with an empty list call updateNewQ, which queues a
 * show-refresh message and starts a GetQlistRunnable on a new thread with this fragment's Handler.
 * handleMessage runs on the main thread, dismisses open dialogs, shows notices and passes list
 * replies (codes 1 and 2) to prepareList. prepareList replaces the list on top pulls, appends on
 * bottom pulls, saves it by category and refreshes the adapter. The updateING flag lets one fetch
 * start at a time.
 */
package cn.zalradex.q;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zalradex.ListQItemAdapter;
import cn.zalradex.R;
import cn.zalradex.Threads.GetQlistRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VIPFragment extends Fragment {
	private static final String TAG = "VIPFragment";
	/**
	 * Static, so every instance shares the name last set in onCreate.
	 */
	private static String fragmentName = null;
	private Context mContext;
	private Handler mHandler;

	private ShowDialog sdialog;
	private JDialog dialog;
	private PullToRefreshListView listView;
	private ListView mListView;
	public static ImageView imageThumbnails = null;
	private ListQItemAdapter mListQItemAdapter;

	private ToastNotice notice;
	
	/**
	 * Key of this fragment's list in QKeyList, and the name that marks the VIP fragment in
	 * initQtype.
	 */
	private String defaultName = "VIP";
	/**
	 * Shared by all instances and reread from the session on each list reply.
	 */
	private static String Cookies;
	protected static final String LinearLayout = null;
	/**
	 * Set to VIP only when the fragment name equals defaultName; otherwise keeps its previous
	 * value.
	 */
	public static ModeType.QTYPE CurrentQtype;
	private String qCate = "";
	public JSession jsession;
	
	private int userid = 0;
	/**
	 * Set by whichever thread calls updateNewQ and cleared by the main-thread handler; volatile
	 * makes each change visible to the others.
	 */
	private volatile boolean updateING = false;
	private QKeyList QLists ;
	private String pDir = null;
	private String hDir = null;
	/**
	 * Seconds value of the oldest loaded item, sent as the cut-off for bottom pulls.
	 */
	private long theOldestQ_Time = 0;

	/**
	 * The name is stored under "Name", which onCreate reads back to choose the Qtype.
	 */
	public static VIPFragment newInstance(String name){
		VIPFragment newFragment = new VIPFragment();		//创建Fragment对象
		Bundle bundle = new Bundle();
		bundle.putString("Name", name);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();				//获取Fragment的Bundle数据
		fragmentName = mBundle!=null?mBundle.getString("Name"):"";
		mContext = getActivity();
		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = JSession.getInstance().getuserId();		//获取用户信息
		// Must run after fragmentName is set above.
		initQtype();
		QLists = QKeyList.getInstance();
		// The adapter gets the list from getQListTmep; prepareList edits the list that call
		// returns and then notifies the adapter.
		mListQItemAdapter = new ListQItemAdapter(mContext,QLists.getQListTmep(defaultName),userid,hDir,ModeType.CLASS_NAME.LISTCOMMUNITY);
	}
		//fragment生命周期 更新列表数据
	@Override
	public void onResume() {
		Log.i(TAG, "VIP----onResume");
		super.onResume();
		// A new Handler is made on each resume, so fetches started afterwards report to it.
		initHandler();
		// With nothing in memory, setTagName loads the cache and fetches from the top if it is
		// still empty.
		if (QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size() > 0) {
			Log.i(TAG, "VIP----保存数据的内存集合 非静态的 不为空 且有内容");
		}else{
			//注意此段代码 适用于mainactivity首次进入时，直接拉取VIP
			setTagName("promise");
		}

	}
		// 判断Fragment的名字 决定加载VIP专用数据还是Q广场使用数据
	public void initQtype(){
		if(fragmentName!= null && fragmentName.length() != 0){
			if(fragmentName.equals(defaultName)){//如果fragment为VIP界面选择 更新指定链接数据 
				CurrentQtype = ModeType.QTYPE.VIP;
				qCate = "promise";
			}
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container,false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView = listView.getRefreshableView();
		mListView.setAdapter(mListQItemAdapter);
		//监听下拉刷新数据和上拉加载数据
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	new GetDataTask(refreshView).execute();
            	// For the HUODONG type no fetch starts; GetDataTask still ends the refresh
            	// animation.
            	if(CurrentQtype != ModeType.QTYPE.HUODONG){
            		new Thread(){
            			@Override
            			public void run() {
            				try {
            					// The fetch starts 200 ms after the pull on its own thread.
            					Thread.sleep(200);
            					updateNewQ(ModeType.PULL_POSITION.TOP);
            				} catch (InterruptedException e) {
            					e.printStackTrace();
            				}
            			}
            		}.start();
            	}
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A bottom pull asks for items older than the oldest loaded one.
            	new GetDataTask(refreshView).execute();
            	if(CurrentQtype != ModeType.QTYPE.HUODONG){
            		new Thread(){
            			@Override
            			public void run() {
            				try {
            					Thread.sleep(200);
            					updateNewQ(ModeType.PULL_POSITION.BOTTOM);
            				} catch (InterruptedException e) {
            					e.printStackTrace();
            				}
            			}
            		}.start();
            	}
            }     
        });
		return view;
	}
	
	public void setTagName(String name){
		qCate = name;
		// show runs before the adapter is notified so the view reflects the cached list.
		show();
		if(mListQItemAdapter != null){
			mListQItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Changes the category without loading or fetching.
	 */
	public void initTagName(String name){
		qCate = name;
	}
	
	public void show(){
		getCacheList(qCate);
		// Reads as null, or non-null and empty, because && binds tighter than ||.
		if(QLists.getQListTmep(defaultName) == null || QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size() ==0){
			updateNewQ(ModeType.PULL_POSITION.TOP);
		}
	}

	private void getCacheList(String cate) {
		if(QLists == null){
			QLists = QKeyList.getInstance();
		}
		if(QLists != null){
			QLists.setQList(defaultName, cate);
			if(QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size()>0){}
		}
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				ArrayList qlitems = new ArrayList();
				// Every message except the show-refresh one clears updateING, and every message
				// dismisses open dialogs before being handled.
				if(msg.what != 0x4d){
					// The show-refresh message is queued by updateNewQ itself, so it must not
					// clear the flag of the fetch it announces.
					updateING = false;
				}
				if(dialog != null){
					dialog.dismiss();
				}
				if(sdialog != null){
					sdialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					List<QItem> l;
					qlitems = lmsg.getParcelableArrayList("msgData");
					// The first element of the parcelable list is itself the List of items.
					l = (List<QItem>) qlitems.get(0);
					int size = QLists.getQListTmep(defaultName).size();
					// A matching first id means no newer items arrived; arg2 0x30 selects the
					// no-newer notice and 0x50 the no-older one.
					if(size>0 && l.size()>0 &&  l.get(0).getQId() == ((QItem) QLists.getQListTmep(defaultName).get(0)).getQId()){
						if(msg.arg2 == 0x30){
							notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
						}else if(msg.arg2 == 0x50){
							notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
						}
						notice.Show();
					}
					// The list is still replaced after the notice is shown.
					prepareList((List<QItem>) qlitems.get(0),ModeType.PULL_POSITION.TOP,lmsg.getString("CateName"));
					break;
				case 2:
					Cookies = jsession.getCookie();
					qlitems = lmsg.getParcelableArrayList("msgData");
					prepareList((List<QItem>) qlitems.get(0),ModeType.PULL_POSITION.BOTTOM,lmsg.getString("CateName"));
					break;
				case 0x4d:
					// arg1 0x01 means top, as set by sendShowRefreshMsg; any other value means
					// bottom.
					ModeType.PULL_POSITION position = msg.arg1 == 0x01?ModeType.PULL_POSITION.TOP:ModeType.PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;
				case 0x6e:		//110
					if(msg.arg2 == 0x30){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
						
					}else if(msg.arg2 == 0x50){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
					break;
					//线程网络连接异常
				case 0x77:		//119
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
					//登录超时 Cookies错误 118
				case 0x76:
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				}
			}
		};
	}
	
	/**
	 * The flag is checked and set inside this synchronized method, so concurrent pull threads
	 * start at most one fetch.
	 */
	protected synchronized void updateNewQ(ModeType.PULL_POSITION position) {
		if(!updateING){
			sendShowRefreshMsg(position);
			GetQlistRunnable updateqlists = null;
			switch (position) {
			case TOP:
				updateqlists = new GetQlistRunnable(Cookies,CurrentQtype,qCate,mHandler,ModeType.PULL_POSITION.TOP,mContext);	
				break;
			case BOTTOM:
				// Divided by 1000, e.g. 1500000000000 becomes 1500000000.
				theOldestQ_Time = QLists.getOldestQ_Time(defaultName)/1000;
				Log.i(TAG, "底部----请求的时间last_time："+theOldestQ_Time);
				updateqlists = new GetQlistRunnable(Cookies,theOldestQ_Time,CurrentQtype,qCate,mHandler,ModeType.PULL_POSITION.BOTTOM,mContext);	
				break;
			}
			updateING = true;
			// The runnable runs off the main thread and gets mHandler for its replies.
			new Thread(updateqlists).start();
		}
	}
	
	private void sendShowRefreshMsg(ModeType.PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 0x4d;
		msg.arg1 = position==ModeType.PULL_POSITION.TOP?0x01:0x02;
		// Before onResume the handler is null and the message is dropped, while the fetch still
		// starts.
		if(mHandler != null)
			mHandler.sendMessage(msg);
	}
	
	private void showRefreshDialog(ModeType.PULL_POSITION position) {
		ModeType.DIALOG_TYPE type = position==ModeType.PULL_POSITION.TOP?ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR:ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		sdialog = new ShowDialog(mContext ,type,ModeType.OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

		/**
	 * 准备列表
	 * @param newlist 
	 * @param position TOP:表示置顶刷新；BOTTOM:表示拉动获取
	 */
	private void prepareList(final List<QItem> newlist,ModeType.PULL_POSITION position,final String cate){
		int size = newlist.size();
		if(size>0){
			switch (position) {
			case TOP:
				// Both branches leave the list equal to newlist; clearing matters only when it
				// already holds items.
				if(QLists.getQListTmep(defaultName).size() == 0){
					QLists.getQListTmep(defaultName).addAll(newlist);
				}else{
					QLists.getQListTmep(defaultName).clear();
					QLists.getQListTmep(defaultName).addAll(newlist);
				}
				break;
			case BOTTOM:
				// Bottom results are appended only when the list already holds items; otherwise
				// they are dropped.
				if(QLists.getQListTmep(defaultName).size()>0){
					for(int i=0 ;i<size;i++){
						QLists.getQListTmep(defaultName).add(newlist.get(i));
					}
				}
				break;
			}
			// Saved under the category from the reply message, not the current qCate.
			QLists.save(defaultName, cate, QLists.getQListTmep(defaultName));
		}else if(size==0 && position ==ModeType.PULL_POSITION.TOP){
			QLists.getQListTmep(defaultName).clear();
		}
		mListQItemAdapter.notifyDataSetChanged();	//更新ListView
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Does no background work; it lets the pull view finish its refresh state on the main thread,
	 * apart from the fetch thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		
		PullToRefreshBase<?> mRefreshedView;
		private ModeType.QTYPE Qtype;
		private ModeType.PULL_POSITION Position;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread right after the empty background step, whether or not the
			// fetch has returned.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
