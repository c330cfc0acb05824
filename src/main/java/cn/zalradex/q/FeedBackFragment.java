/*
 * Shows a pull-to-refresh list of QItem entries that the shared QKeyList caches under the key
 * "WenWen", reading the cache first and fetching over the network only when it is empty. A fetch
 * runs GetQlistRunnable on its own thread, and results and errors come back as Message objects to
 * mHandler on the main thread. mHandler closes the refresh dialog and passes each page to
 * prepareList, which replaces or extends the cached list before the adapter is notified. The
 * volatile updateING flag, set in updateNewQ and cleared by the handler, keeps to one fetch at a
 * time. onCreate must run before show or setTagName because it creates QLists and the adapter, and
 * initHandler in onResume must run before any fetch because updateNewQ posts to mHandler.
 */
package cn.zalradex.q;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalradex.ListCommunity;
import cn.zalradex.ListQItemAdapter;
import cn.zalradex.R;
import cn.zalradex.Threads.GetQlistRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.QTYPE;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends Fragment {

	private static final String TAG = "WenWenFragment";
	/**
	 * Static, so every instance shares it and the last onCreate to run decides which name
	 * initQtype sees.
	 */
	private static String fragmentName = null;
	/**
	 * Key under which this fragment's list is read from and saved to QKeyList.
	 */
	private String defaultName = "WenWen";//默认Tag
	protected static final String LinearLayout = null;
	private JDialog dialog;
	private ShowDialog sdialog;
	/**
	 * Category sent with each fetch and used for the cache lookup; it stays empty until setTagName
	 * or initTagName sets it.
	 */
	private String qCate = "";
	private Context mContext;
	public static ImageView imageThumbnails;
	/**
	 * Static and public, so all instances share it; the pull listeners skip fetching when it is
	 * HUODONG, and every GetQlistRunnable receives it.
	 */
	public static QTYPE CurrentQtype;
	private ListQItemAdapter mListQItemAdapter;
	private JImageLoader mImageLoader;
	
	private QKeyList QLists;
	private ToastNotice notice;
	private String hello;

	public JSession jsession;
	private Handler mHandler;
	private int userid = 0;
	/**
	 * Cookie sent with each fetch; re-read from JSession after each page arrives (codes 1 and 2).
	 */
	private static String Cookies = null;
	/**
	 * Volatile because the main-thread handler clears it while pull threads read it inside
	 * updateNewQ.
	 */
	private volatile boolean updateING = false;
	private String pDir = null;
	private String hDir = null;

	private ListView mListView;
	private int theOldestQId = 0;
	private long theOldestQ_Time = 0;
	private ListCommunity lc;
	
	private PullToRefreshListView listView;
	
	
	private RadioGroup radioType;
	private RadioGroup bbsTypeFooterRadio;
	private TextView editAnswer;
	
	/**
	 * Stores the name under the "Name" key that onCreate reads back; only "WenWen" makes initQtype
	 * choose QTYPE.WENWEN.
	 */
	public static FeedBackFragment newInstance(String str) {
		FeedBackFragment newFragment = new FeedBackFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Name", str);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	
	private Button btn_titlebar_back=null;
	private TextView text_titlebar_name=null;
	private ImageButton btn_titlebar_option=null;
	
	
	
	private String[] sRadioType=new String[]{};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments the name becomes empty, and initQtype then leaves CurrentQtype
		// unchanged.
		fragmentName = (args != null) ? args.getString("Name") : "";

		mContext = getActivity();
		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId();
		initQtype();
		
		QKeyList list = QLists;
		QLists = QKeyList.getInstance();
		// The adapter gets whatever list QKeyList returns for "WenWen" here; prepareList later
		// changes the list through getQListTmep and then calls notifyDataSetChanged.
		mListQItemAdapter = new ListQItemAdapter(mContext,
				QLists.getQListTmep(defaultName), userid, hDir, ModeType.CLASS_NAME.MYFEEDBACK);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Handler is built on each resume, and it must exist before show because updateNewQ
		// posts to it.
		initHandler();
		// Fetches only when nothing is cached under "WenWen", which equals defaultName; a
		// non-empty cache is shown as it is.
		if (QLists.getQListTmep("WenWen")==null ||  (QLists.getQListTmep("WenWen")!=null && QLists.getQListTmep("WenWen").size()<=0)) {
			show();
		}
		
	}

	public void initQtype(){
		if (fragmentName != null && fragmentName.length() != 0) {
			// Any other name leaves CurrentQtype as it was, which may be null.
			if (fragmentName.equals(defaultName)) {
				CurrentQtype = QTYPE.WENWEN;
				}
		}	
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container, false);
		
				
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The adapter is set on the inner ListView that PullToRefreshListView wraps.
		mListView = listView.getRefreshableView();
		mListView.setAdapter(mListQItemAdapter);
		
				
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// GetDataTask does no work, so the pull indicator closes as soon as its
				// onPostExecute runs, not when the data arrive.
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != QTYPE.HUODONG) {
					new Thread() {
						public void run() {
							try {
								// Waits 200 ms before fetching; updateNewQ is synchronized and
								// checks updateING, so repeated pulls start no second fetch while
								// one is running.
								Thread.sleep(200);
								updateNewQ(PULL_POSITION.TOP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != QTYPE.HUODONG) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(200);
								// A pull-up asks for older items, which prepareList appends.
								updateNewQ(PULL_POSITION.BOTTOM);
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

	/**
	 * Switches the category, reloads it through show (cache first, network only if empty) and
	 * redraws the list.
	 */
	public void setTagName(String Name) {
		qCate = Name;

		show();
		 mListQItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the category without loading anything, ready for a later show or fetch.
	 */
	public void initTagName(String Name) {
		qCate = Name;
	}

	public void show() {

		// Runs before the check so that the check sees whatever setQList left under defaultName.
		getCacheList(qCate);

		if (QLists.getQListTmep(defaultName) == null
				|| (QLists.getQListTmep(defaultName) != null && QLists
						.getQListTmep(defaultName).size() == 0)) {
			// A null list and an empty list both count as no cache and start a pull-down fetch.
			updateNewQ(PULL_POSITION.TOP);

		}

	}

	private void getCacheList(String cate) {
		QLists.setQList(defaultName,cate);
		if (QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size() > 0) {

		}
	}

	/**
	 * Codes: 1 newer page, 2 older page, 77 show the refresh dialog (arg1 1 top, 2 bottom), 110
	 * nothing more (arg2 48 newer, 80 older), 118 login timeout, 119 network error. Every message
	 * first closes the open dialog; every message but 77 also clears updateING.
	 */
	private void initHandler() {
		// Created without a Looper, so it handles messages on the thread that calls initHandler,
		// which is the main thread when onResume calls it; worker threads report through it.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				ArrayList listqiao = new ArrayList();
				// Code 77 only opens the dialog while the fetch is still running, so it must not
				// clear the flag.
				if (msg.what != 77) {
					updateING = false;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// sdialog is the dialog that showRefreshDialog opened; because it is dismissed
				// before the switch, case 77 opens a new one only after the old one is closed.
				if (sdialog != null) {
					sdialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					 // The page arrives as element 0 of the parcelable list stored under
					 // "msgData".
					 listqiao = lmsg.getParcelableArrayList("msgData");
					 List<QItem> l=(List<QItem>) listqiao.get(0);
					 int size=QLists.getQListTmep(defaultName).size();
					 if(size>0 && l.size()>0){
						 // If the first fetched QId equals the first cached QId, nothing new came:
						 // cached 9,8,7 and fetched 9,8,7 with arg2 48 shows the no-newer toast.
						 // The list is still replaced below.
						 if (l.get(0).getQId() == QLists.getQListTmep(defaultName).get(0).getQId()) 
						 {
							 if (msg.arg2 == 48) {
							 notice = new ToastNotice(mContext, msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
							 }
							 else if (msg.arg2 == 80) {
							 notice = new ToastNotice(mContext, msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
							 }
							 notice.Show();
						 }
					 }
					// Always TOP here, so the page replaces the cached list.
					prepareList((List<QItem>) listqiao.get(0),PULL_POSITION.TOP, lmsg.getString("CateName"));
					break;
				case 2: 
					Cookies = jsession.getCookie();
					 listqiao = lmsg.getParcelableArrayList("msgData");
					// An older page, appended after the current items.
					prepareList((List<QItem>) listqiao.get(0), PULL_POSITION.BOTTOM,lmsg.getString("CateName"));
					break;
				case 77:
					// arg1 1 means top; any other value means bottom.
					PULL_POSITION position = msg.arg1 == 1 ? PULL_POSITION.TOP
									: PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;				
				case 110:
					
					if (msg.arg2 == 48) {
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
					} else if (msg.arg2 == 80) {
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
			}
		};
	}

	/**
	 * 刷新问题列表
	 * 
	 * @param position
	 */
	protected synchronized void updateNewQ(PULL_POSITION position) {
		// Only one fetch at a time; updateING is cleared by the next message mHandler handles
		// other than 77.
		if (!updateING) {
			// Called from a pull thread, so the dialog is opened by posting code 77 to the
			// main-thread handler instead of directly.
			sendShowRefreshMsg(position);
			GetQlistRunnable updateqlists = null;
				switch (position) {
				// 下拉刷新（更新列表）
				case TOP:
					updateqlists = new GetQlistRunnable(Cookies, CurrentQtype,
							qCate, mHandler, PULL_POSITION.TOP, mContext);
					break;

				// 上拉刷新（加载列表）
				case BOTTOM:
					// Integer division drops the last three digits: an oldest time of 123456789 is
					// sent as 123456.
					theOldestQ_Time = QLists.getOldestQ_Time() / 1000;
					updateqlists = new GetQlistRunnable(Cookies,
							theOldestQ_Time, CurrentQtype, qCate, mHandler,
							PULL_POSITION.BOTTOM, mContext);
					break;
				default:
					break;
			
			
			}
			// Set before the thread starts, so a pull that arrives in the meantime already finds
			// the flag set.
			updateING = true;
			new Thread(updateqlists).start();
		}
	}

	private void sendShowRefreshMsg(PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		// Matches the arg1 decoding in handleMessage: 1 for top, 2 for bottom.
		msg.arg1 = position == PULL_POSITION.TOP ? 1 : 2;
		mHandler.sendMessage(msg);

	}

	private void showRefreshDialog(PULL_POSITION position) {
		// Top pulls get the REFRESH_TOP_TABBAR dialog; any other position gets
		// REFRESH_BOTTOM_NOBAR.
		DIALOG_TYPE type = position == PULL_POSITION.TOP ? DIALOG_TYPE.REFRESH_TOP_TABBAR
						: DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		// Kept in sdialog so the next handler message can dismiss it.
		sdialog = new ShowDialog(mContext, type, OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

	/**
	 * 接收更新过来的新的问题列表之后,先进行初步的处理,即：<br>
	 * 下拉刷新时用新列表替换内存列表，上拉加载时把新列表追加到末尾，然后保存。<br>
	 * 下拉刷新且无新数据时清空内存列表。
	 * 
	 * @param newlist
	 * @param position
	 *            （下拉刷新/上拉刷新了更多）
	 * @param cate
	 */
	private void prepareList(List<QItem> newlist, PULL_POSITION position,
			String cate) {
		int i, size;
		size = newlist.size();
		if (size > 0) {
			switch (position) {
			case TOP:
				// Both branches leave the list holding exactly the items of newlist.
				if (QLists.getQListTmep(defaultName).size() == 0) {
					QLists.getQListTmep(defaultName).addAll(newlist);
				} else {
					QLists.getQListTmep(defaultName).clear();
					QLists.getQListTmep(defaultName).addAll(newlist);
				}
				break;
			case BOTTOM:
				// Appends only to a list that already has items: 3 cached plus 2 fetched gives 5,
				// but an empty list stays empty and is still saved.
				if (QLists.getQListTmep(defaultName).size() > 0) {
					for (i = 0; i < size; i++) {
						QLists.getQListTmep(defaultName).add(newlist.get(i));

					}
				}

				break;
			}
			// Saves only when the page had items; an empty older page changes nothing.
			QLists.save(defaultName,cate, QLists.getQListTmep(defaultName));

		} else if (size == 0 && position == PULL_POSITION.TOP) {
			// An empty newer page empties the list but does not save it.
			QLists.getQListTmep(defaultName).clear();

		}

		// Runs in every case, so the view always shows the current list.
		mListQItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends the pull-to-refresh animation on the main thread: doInBackground returns at once, and
	 * onPostExecute calls onRefreshComplete on the view that started the task.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {


		private QTYPE Qtype;
		private PULL_POSITION Position;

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

			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
