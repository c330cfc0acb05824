/*
 * Shows the list for the "Find" key, fetched as QTYPE.BAIKE, using the same cycle as
 * FeedBackFragment: updateNewQ posts code 77 and runs GetQlistRunnable on a new thread, and
 * mHandler on the main thread closes the dialog and passes pages to prepareList. The adapter and
 * prepareList work on QKeyList.getQList(), while show checks getQListTmep("Find"). Every onResume
 * re-runs initQtype, initHandler and show. No pull listener is registered, so a fetch starts only
 * from show. Messages are dropped once the fragment has no activity, and onDestroy removes any
 * pending messages.
 */
package cn.zalradex.q;

import android.content.Context;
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
import android.widget.RadioGroup;
import android.widget.TextView;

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
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment{
	private static final String TAG = "BBSFragment";
	/**
	 * Kept per instance here, unlike the static field in FeedBackFragment.
	 */
	private String fragmentName = null;
	/**
	 * Key used for the cache check and for saving.
	 */
	private String defaultName="Find";//默认Tag
	protected static final String LinearLayout = null;
	private JDialog dialog;
	private ShowDialog sdialog;
	private String qCate = "";
	private Context mContext;
	private List<QItem> list=new ArrayList<QItem>();
	public static ImageView imageThumbnails;
	 
	private PullToRefreshListView mListView;
	/**
	 * Static and public; updateNewQ starts no fetch while it is null, and within this class only
	 * initQtype sets it.
	 */
	public static QTYPE CurrentQtype;
	private ListQItemAdapter mListQItemAdapter;
	private JImageLoader mImageLoader;

	private QKeyList QLists;
	private ToastNotice notice;

	public JSession jsession;
	private Handler mHandler;
	private int userid = 0;
	private static String Cookies = null;
	/**
	 * Volatile because the main-thread handler clears it while updateNewQ reads it.
	 */
	private volatile boolean updateING = false;
	private String pDir = null;
	private String hDir = null;
	
	private int theOldestQId = 0;
	private long theOldestQ_Time = 0;
	private PullToRefreshListView listView;

	private RadioGroup radioType;
	private RadioGroup bbsTypeFooterRadio;
	private TextView editAnswer;

	/**
	 * Pass "Find" so that initQtype sets BAIKE and fetches can run.
	 */
	public static FindFragment newInstance(String str) {
		FindFragment newFragment = new FindFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Name", str);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	private String[] sRadioType = new String[] {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// No arguments gives an empty name, which initQtype ignores.
		fragmentName = (args != null) ? args.getString("Name") : "";

		mContext = getActivity();
		jsession = JSession.getInstance();
		QLists = QKeyList.getInstance();
		
		
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId();
		// Bound to getQList(), the list that prepareList edits, not the list that show checks
		// under "Find".
		mListQItemAdapter=new ListQItemAdapter(mContext, QLists.getQList(), userid, hDir, ModeType.CLASS_NAME.LISTCOMMUNITY);
						
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so qCate is reset to empty each time the name is "Find".
		initQtype();
		initHandler();
		// Reloads on each resume and fetches only when the "Find" list is null or empty.
		show();

	}

	public void initQtype() {
		if (fragmentName != null && fragmentName.length() != 0) {
			if (defaultName.equals(fragmentName)) {
				CurrentQtype = QTYPE.BAIKE;
				qCate = "";
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container,
				false);
	
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		// Set on the PullToRefreshListView itself; no refresh listener is attached, so pulling
		// starts no fetch.
		mListView.setAdapter(mListQItemAdapter);

		return view;
	}

	private void show() {

		getCacheList(qCate);

		// A null list and an empty list both start a pull-down fetch.
		if (QLists.getQListTmep(defaultName) == null
				|| (QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size() == 0)) {
			updateNewQ(PULL_POSITION.TOP);
		}

	}

	private void getCacheList(String cate) {
		QLists.setQList(defaultName, cate);
		if (QLists.getQListTmep(defaultName) != null && QLists.getQListTmep(defaultName).size() > 0) {

		}
	}

	@SuppressWarnings("unchecked")
	private void initHandler() {
		// The codes match FeedBackFragment: 1 newer page, 2 older page, 77 refresh dialog, 110 no
		// more (arg2 48 newer, 80 older), 118 login timeout, 119 network error. Each one first
		// closes the dialog, and each one except 77 clears updateING.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Once the fragment has no activity the message is ignored entirely, so updateING
				// and the dialogs are left untouched.
				if (getActivity() == null) {
					return;
				}
				Bundle lmsg = msg.getData();
				ArrayList listqiao = new ArrayList();
				if (msg.what != 77) {
					updateING = false;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				if (sdialog != null) {
					sdialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					 listqiao = lmsg.getParcelableArrayList("msgData");
					 List<QItem> l=(List<QItem>) listqiao.get(0);
					 // Compares against getQList(), the list that the adapter shows.
					 int size=QLists.getQList().size();
					 if(size>0 && l.size()>0){
						 // The same first QId as the cached head means nothing newer came; the
						 // toast is shown, yet the page still replaces the list below.
						 if (l.get(0).getQId() == QLists.getQList().get(0).getQId()) 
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
					prepareList((List<QItem>) listqiao.get(0), PULL_POSITION.TOP,
							lmsg.getString("CateName"));
					break;
				case 2:
					Cookies = jsession.getCookie();
					 listqiao = lmsg.getParcelableArrayList("msgData");
					// Older items are appended only if the list already has some.
					prepareList((List<QItem>) listqiao.get(0), PULL_POSITION.BOTTOM,
							lmsg.getString("CateName"));
					break;
				case 77:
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
		// Also requires CurrentQtype; with no type set, no dialog or thread is started.
		if (!updateING && CurrentQtype != null) {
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
					// Integer division: 123456789 becomes 123456.
					theOldestQ_Time = QLists.getOldestQ_Time() / 1000;
					updateqlists = new GetQlistRunnable(Cookies,
							theOldestQ_Time, CurrentQtype, qCate, mHandler,
							PULL_POSITION.BOTTOM, mContext);
					break;
				default:
					break;
			}
			// Set before the thread starts, so a second call made in the meantime returns at once.
			updateING = true;
			new Thread(updateqlists).start();
		}
	}

	private void sendShowRefreshMsg(PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		msg.arg1 = position == PULL_POSITION.TOP ? 1 : 2;
		mHandler.sendMessage(msg);

	}

	private void showRefreshDialog(PULL_POSITION position) {
		DIALOG_TYPE type = position == PULL_POSITION.TOP ? DIALOG_TYPE.REFRESH_TOP_TABBAR
				: DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		// Stored so that the handler can dismiss it when the reply arrives.
		sdialog = new ShowDialog(mContext, type, OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

	private void prepareList(List<QItem> newlist, PULL_POSITION position,String cate) {
		int i, size;
		size = newlist.size();
		if (size > 0) {
			switch (position) {
			case TOP:
				// Either branch leaves the list holding exactly the items of newlist.
				if (QLists.getQList().size() == 0) {
					QLists.getQList().addAll(newlist);
				} else {
					QLists.getQList().clear();
					QLists.getQList().addAll(newlist);
				}
				break;
			case BOTTOM:
				// Nothing is appended to an empty list, though it is still saved.
				if (QLists.getQList().size() > 0) {
					for (i = 0; i < size; i++) {
						QLists.getQList().add(newlist.get(i));

					}
				}

				break;

			}

			// Saved under "Find" only for pages that had items.
			QLists.save(defaultName, cate, QLists.getQList());

		} else if (size == 0 && position == PULL_POSITION.TOP) {
			QLists.getQList().clear();

		}

		mListQItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// A null token removes every pending message and callback, so a reply posted after
			// destruction is never handled.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
