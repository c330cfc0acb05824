/*
 * A fragment that shows a pull-to-refresh list of question items for one category and keeps it in
 * step with a list held by the QKeyList singleton under the key "WenWen". onCreate reads the
 * session and binds the adapter to that list, and onResume builds the Handler that every fetch
 * reports to. A pull, or an empty list, leads to updateNewQ, which posts a dialog message and
 * starts a GetQlistRunnable on a new thread. The messages that come back go through prepareList,
 * which edits the list, saves it to the cache and redraws the adapter. The updateING flag allows
 * one fetch at a time.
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

public class WenWenFragment extends Fragment {
	/********************“问问”列表fragment的逻辑代码******************************************************/
	private static final String TAG = "WenWenFragment";
	  protected static final String LinearLayout = null;
	  private String defaultName = "WenWen";
	  private ListQItemAdapter mListQItemAdapter;
	    private JDialog dialog;
		private Context mContext;
	    public JSession  jsession;
	    /**
	     * Static, so it is shared by every instance; the handler reloads it from the session
	     * whenever a result message arrives.
	     */
	    private static String Cookies;
	    private static String fragmentName=null;
	    /**
	     * Static and set only by initQtype when the name matches defaultName; otherwise it keeps
	     * whatever value it already had, possibly null.
	     */
	    public static ModeType.QTYPE CurrentQtype;
	    private String qCate = "";
	    private int userid =0;
	    /**
	     * Seconds, not milliseconds; set only for bottom pulls.
	     */
	    private long theOldestQ_Time=0L;
	    /**
	     * Volatile because it is read and written both on pull threads and on the UI thread.
	     */
	    private volatile boolean updateING=false;
	    private String pDir=null;  
	    private String hDir=null;
	    private QKeyList QLists;
	    public static ImageView imageThumbnails;
        private Handler mHandler;
        private PullToRefreshListView listView;
        private ListView mListView;
	    private ToastNotice notice;
	    private ShowDialog sdialog;
	    
	    /**
	     * The name is stored under "Name"; only "WenWen" binds the fragment to the WENWEN query
	     * type in initQtype.
	     */
	    public static WenWenFragment newInstance(String string) {
	    	   WenWenFragment newFragment = new WenWenFragment();
	        Bundle bundle = new Bundle();
	        bundle.putString("Name", string);
	        newFragment.setArguments(bundle);

	        return newFragment;
	

	    }  
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	// 从bundle中获取数据
	        Bundle bundle = getArguments();
	        // With no arguments the name becomes empty, so initQtype leaves the type and category
	        // unset. Because the field is static, the most recently created instance decides it.
	        fragmentName = bundle != null ? bundle.getString("Name") : "";
	    	mContext=this.getActivity();
	    	jsession=JSession.getInstance();
	       	Cookies=jsession.getCookie();
	       	pDir=jsession.getDir(1);
	       	hDir=jsession.getDir(4);
	       	userid=jsession.getuserId();
	       	initQtype();

	       	QLists=QKeyList.getInstance();
	       	// The adapter keeps the list object returned here. prepareList changes that object in
	       	// place with clear, addAll and add, then calls notifyDataSetChanged on this adapter.
	       	mListQItemAdapter = new ListQItemAdapter(mContext,QLists.getQListTmep(defaultName),userid,hDir,ModeType.CLASS_NAME.LISTCOMMUNITY);
	    }
	            

	    @Override
		public void onResume() {
	    	Log.i(TAG,"WENWEN----onResume");
	    	super.onResume();
	    	// A new Handler is made on every resume. Runnables started earlier still hold the old
	    	// one.
	    	initHandler();
	 		// A fetch starts only when the cached list is missing or empty, so a resume with data
	 		// already loaded does not hit the network.
	 		if(QLists.getQListTmep("WenWen")==null || (QLists.getQListTmep("WenWen").size()<=0)){
	 		show();
	    	}

		}

	  
	    public void initQtype() {
	    	// 如果传入的名字为defaultName，将此Fragment绑定到WENWEN类型的查询
	       if( fragmentName!=null && fragmentName.length()!=0 ){
	    	   if(fragmentName.equals(defaultName)){
	    		   CurrentQtype=ModeType.QTYPE.WENWEN;
		    	   // This is the default category; setTagName and initTagName replace it.
		    	   qCate="wenwen_all";
	    	   }
		   }
	    }
	           
	    @Override
	    public View onCreateView(LayoutInflater inflater,
	            ViewGroup container, Bundle savedInstanceState) {
	    	// 建立fragment的layout
	    	View View=inflater.inflate(R.layout.fragment_community, container,false);
	    	//下拉listView----------------------------------------------------------
	    	listView=(PullToRefreshListView)View.findViewById(R.id.listview);
	    	mListView=listView.getRefreshableView();
	    	mListView.setAdapter(mListQItemAdapter);
	    		    	
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// GetDataTask does nothing in the background. It only ends the pull animation,
					// which does not wait for the real fetch to finish.
					new GetDataTask(refreshView).execute();
					if(CurrentQtype!=ModeType.QTYPE.HUODONG){
						new Thread() {
							public void run() {
								try {
									// updateNewQ runs on this extra thread after the pause. It is
									// synchronized, so calls from several pulls take turns on the
									// updateING check.
									Thread.sleep(200);// 停200毫秒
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
					new GetDataTask(refreshView).execute();
					if(CurrentQtype!=ModeType.QTYPE.HUODONG){
						new Thread() {
							public void run() {
								try {
									Thread.sleep(200);// 停200毫秒
									updateNewQ(ModeType.PULL_POSITION.BOTTOM);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
	    //---------------------------------------------------------------------------	
        return View;
	    }
	        
	        
             // 设置qcate分类名称并刷新列表
	    		public void setTagName(String tagName)
	    		{
	    			qCate=tagName;
	    			// show reloads the cache for the new category and fetches from the top only if
	    			// that cache is empty.
	    			show();
	    			if(mListQItemAdapter!=null){
                         mListQItemAdapter.notifyDataSetChanged();
	    			}
	    		}
	    		
	    		public void initTagName(String tagName)
	    		{
	    			// Only stores the category; it is used by the next show or fetch.
	    			qCate=tagName;
	    		}
	    		
	       
	         public void show(){
	    	  getCacheList(qCate);
	    	  // Equivalent to "null or empty".
	    	  if((QLists.getQListTmep(defaultName)==null)||(QLists.getQListTmep(defaultName)!=null && QLists.getQListTmep(defaultName).size()==0)){
	    		  updateNewQ(ModeType.PULL_POSITION.TOP);
	    	   }
	    	}
	    	
	        //尝试获得缓存的Qlist
	    	 private  void getCacheList(String cate) {
	    		 if(QLists==null){
	    			 QLists=QKeyList.getInstance();
	    		 }
	    		if(QLists!=null){
	    			// Per the existing comment, this fills the temporary list for defaultName from
	    			// the cache of this category.
	    			QLists.setQList(defaultName,cate);//尝试获得缓存，并将缓存保存到QListTemp
	    			if(QLists.getQListTmep(defaultName)!=null && QLists.getQListTmep(defaultName).size()>0){
	    			}
	    		}
		    }
	    	 
		    private void initHandler() {
			// A Handler built without a Looper binds to the calling thread's looper. onResume runs
			// on the main thread, so list and dialog updates happen there.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					Bundle lmsg=msg.getData();
					ArrayList listqiao=new ArrayList();
					// 77 only opens the progress dialog. Every other code marks the fetch as
					// finished so the next pull can start.
					if(msg.what!=77){
						updateING=false;
					}
					// Each message closes any open dialog. For 77, the old one is closed before a
					// new one is shown.
					if(dialog!=null){
						dialog.dismiss();
					}
		        	if(sdialog!=null){
		        		sdialog.dismiss();
		        	}
	
					switch (msg.what) {
					case 1://刷新QALIST
						Cookies = jsession.getCookie();
						listqiao = lmsg.getParcelableArrayList("msgData");
						// The first element of the "msgData" list is the QItem list itself.
						List<QItem> l=(List<QItem>)listqiao.get(0);	
						int size=QLists.getQListTmep(defaultName).size();
						// If the first new item has the same id as the current first item, a toast
						// chosen by arg2 (48 or 80) is shown; the list is still replaced below.
						if(size>0 &&l.size()>0&&(l.get(0).getQId()==((QItem)QLists.getQListTmep(defaultName).get(0)).getQId())){ 
							if(msg.arg2 == 48){
								notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
							}else if(msg.arg2 == 80){
								notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
							}
							notice.Show();
							}
						prepareList((List<QItem>)listqiao.get(0),ModeType.PULL_POSITION.TOP,lmsg.getString("CateName"));
						break;
					case 2://追加QALIST
						Cookies = jsession.getCookie();
						listqiao = lmsg.getParcelableArrayList("msgData");
						prepareList((List<QItem>)listqiao.get(0),ModeType.PULL_POSITION.BOTTOM,lmsg.getString("CateName"));
						break;
		    		 case 77:
		    			 // arg1 of 1 means a top refresh and anything else a bottom one, matching
		    			 // sendShowRefreshMsg.
		    			 ModeType.PULL_POSITION position=msg.arg1==1?ModeType.PULL_POSITION.TOP:ModeType.PULL_POSITION.BOTTOM;
		    			 showRefreshDialog(position);
		    			 break;
						case 110:
							if(msg.arg2 == 48){
								notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
							}else if(msg.arg2 == 80){
								notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
							}
							notice.Show();
							break;
						case 118: //session 超时
				        	notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
				        	notice.Show();
							break;
				        case 119: //无网络连接
				        	notice=new ToastNotice(mContext,msg.arg2, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
				        	notice.Show();
							break;
					}
					
				};
			};
		}
		
		protected synchronized void updateNewQ(ModeType.PULL_POSITION position) {
			// updateING lets only one fetch run at a time. It is set just before the thread starts,
			// and handleMessage clears it on every message it handles except the dialog message 77.
			if (!updateING) {
				Log.i(TAG, "position-----" + position);
				// The 77 message is queued before the worker thread starts, so the dialog opens
				// before any result message is handled.
				sendShowRefreshMsg(position);
				
				//1、更新数据
				GetQlistRunnable updateqlists=null;
				switch(position){  
	                 case TOP:
	           		     updateqlists= new GetQlistRunnable(Cookies, CurrentQtype,qCate, mHandler,ModeType.PULL_POSITION.TOP,mContext);
	           		     break;
	                 case BOTTOM:
	                	 // Milliseconds become seconds by integer division, for example
	                	 // 1500000000123 becomes 1500000000.
	                	 theOldestQ_Time = QLists.getOldestQ_Time(defaultName)/1000;//底部Qlist请求时间，换算为秒
	                	 Log.i(TAG, "底部----请求的时间last_time：" + theOldestQ_Time);
	           		     updateqlists= new GetQlistRunnable(Cookies,theOldestQ_Time,CurrentQtype, qCate, mHandler,ModeType.PULL_POSITION.BOTTOM,mContext);
	           		     break;
	                 default:
	                	 break;
				}
				// The flag is set before the thread starts, so a second caller that gets the lock
				// next sees true and returns.
				updateING = true;
				new Thread(updateqlists).start();
			}
		}
		
		/**
		 * arg1 为1表示刷新第一页数据（对应顶部刷新）；2为下一页（对应底部刷新）
		 * @param position
		 */
		private void sendShowRefreshMsg(ModeType.PULL_POSITION position) {
			Message msg = new Message();
			msg.what = 77;
			msg.arg1 = position== ModeType.PULL_POSITION.TOP? 1 : 2;
			// Before onResume there is no handler, and the message is dropped.
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
		
		/**
		 * @param position  //1、更新数据 ----顶部   2、追加数据----底部
		 */
		private void showRefreshDialog(ModeType.PULL_POSITION position) {
			ModeType.DIALOG_TYPE type ;
			if (position == ModeType.PULL_POSITION.TOP) {
				type=ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR;
			} else {
				type = ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
			}
			Log.i(TAG, "dtype----" + type);
			sdialog = new ShowDialog(mContext, type, ModeType.OPTION_TYPE.REFRESH_Q);
			sdialog.show();
		}
		
		/**
		 * With new items, TOP replaces the list and BOTTOM appends to it, but only if the list
		 * already has items; then the result is cached under the category. With no items, TOP
		 * clears the list and BOTTOM leaves it as it is. For example, 20 items plus a bottom page
		 * of 10 gives 30, and those are saved.
		 */
		private void prepareList(List<QItem> newlist, ModeType.PULL_POSITION position,String cate) {
			int size = newlist.size();
			if (size > 0) {
				switch (position) {
				case TOP:
					// Both branches end with the list holding exactly newlist.
					if (QLists.getQListTmep(defaultName).size() == 0) {
						QLists.getQListTmep(defaultName).addAll(newlist);
					} else {
						QLists.getQListTmep(defaultName).clear();
						QLists.getQListTmep(defaultName).addAll(newlist);
					}
					break;
				case BOTTOM:
					if ((QLists.getQListTmep(defaultName).size() > 0)) {
						for (int i = 0; i < size; i++) {
							QLists.getQListTmep(defaultName).add(newlist.get(i));
						}
					}
					break;
				}
				QLists.save(defaultName,cate, QLists.getQListTmep(defaultName));//将QlistTemp缓存下来
				
			} else if ((size == 0) && (position == ModeType.PULL_POSITION.TOP)) {
				// An empty top result clears the list without saving, so the cache keeps its old
				// contents.
				QLists.getQListTmep(defaultName).clear();

			}
			
			mListQItemAdapter.notifyDataSetChanged();
		}

		/**
		 * Used only to end the pull animation: an empty background step followed by a callback on
		 * the UI thread.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, Void> {
			private ModeType.PULL_POSITION Position;
			private ModeType.QTYPE Qtype;
			PullToRefreshBase<?> mRefreshedView;
			
			public GetDataTask(PullToRefreshBase<?> refreshedView) {
				mRefreshedView = refreshedView;
			}

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
                // Runs on the UI thread after the empty background step, stopping the refresh
                // indicator.
                mRefreshedView.onRefreshComplete();
				super.onPostExecute(result);
			}
			
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}
