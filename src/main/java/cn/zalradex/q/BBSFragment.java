/*
 * Shows a pull-to-refresh list of question items for the BBS category, backed by the shared
 * QKeyList cache under the key "BBS". A pull gesture, or an empty cache in show(), calls
 * updateNewQ, which posts a what-77 message to open a refresh dialog, sets the busy flag and runs
 * a GetQlistRunnable that is handed mHandler. The handler replaces the cached list on what 1,
 * appends to it on what 2, saves it and refreshes the adapter built in onCreate. mHandler is only
 * created in onResume, so no message is sent before then.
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

import cn.zalradex.ListBBSItemAdapter;
import cn.zalradex.R;
import cn.zalradex.Threads.GetQlistRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BBSFragment extends Fragment {
	private static final String TAG = "BBSFragment";
	protected static final String LinearLayout = null;
	private String fragmentName;
	private String defaultName = "BBS";
	private Context mContext;

	private QKeyList QLists;
	private static String Cookies;
	public static ModeType.QTYPE CurrentQtype;

	private String qCate = "";
	private int userid = 0;
	private ListBBSItemAdapter mListBBSItemAdapter;
	private ListView mListView;
	public static ImageView imageThumbnails;
	private volatile boolean updateING = false;
	private JImageLoader mImageLoader;
	private String pDir = null;
	private String hDir = null;
	private int theOldestQId = 0;
	private long theOldestQ_Time = 0;

	private RadioGroup bbsTypeFooterRadio;
	private RadioGroup radioType;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private String[] sRadioType = new String[0];

	private ToastNotice notice;

	private ShowDialog sdialog;

	private TextView editAnswer;
	private Handler mHandler;

	private JDialog dialog;

	public JSession jsession;

	/**
	 * The title is stored under "Name", which onCreate reads back; initQtype sets a type only when
	 * that name is "BBS".
	 */
	public static BBSFragment newInstance(String title) {
		BBSFragment f = new BBSFragment();
		Bundle args = new Bundle();
		args.putString("Name", title);
		f.setArguments(args);
		return f;
	}

	/**
	 * Session values (cookie, directories, user id) are read once here. The adapter is given the
	 * list that QLists returns for "BBS", and prepareList later changes that cached list in place
	 * before notifying the adapter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		this.fragmentName = (args != null ? args.getString("Name") : "");
		mContext = getActivity();
		jsession = JSession.getInstance();
		QLists = jsession.QLists;
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId();
		mListBBSItemAdapter = new ListBBSItemAdapter(mContext,
				QLists.getQListTmep(defaultName), userid, hDir, ModeType.CLASS_NAME.LISTCOMMUNITY);

	}

	public void onResume() {

		super.onResume();
		// initQtype must run before any fetch, because updateNewQ returns early while the static
		// CurrentQtype is still null. The handler is rebuilt on every resume.
		initQtype();
		initHandler();
	}

	/**
	 * CurrentQtype is static, so it is shared by every instance. A name other than "BBS" leaves it
	 * unchanged, possibly null, and then updateNewQ does nothing.
	 */
	public void initQtype() {
		if (this.fragmentName != null && this.fragmentName.length() != 0) {
			if (defaultName.equals(this.fragmentName)) {
				CurrentQtype = ModeType.QTYPE.BBS;
				qCate = "";
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container,
				false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView = listView.getRefreshableView();
		mListView.setAdapter(mListBBSItemAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// GetDataTask does no work in the background; it only ends the pull animation once
				// it has run.
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != ModeType.QTYPE.HUODONG) {
					// The fetch runs on its own thread after a 200 ms sleep and is skipped for the
					// HUODONG type. Because updateNewQ is synchronized and checks updateING, a
					// second pull made during a fetch is dropped.
					new Thread() {
						public void run() {
							try {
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
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != ModeType.QTYPE.HUODONG) {
					new Thread() {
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
	
	/**
	 * Switching the category reloads the cached list for it, fetches if that list is empty, then
	 * redraws.
	 */
	public void setTagName(String t){
		qCate = t;
		show();
		if(mListBBSItemAdapter!=null){
			mListBBSItemAdapter.notifyDataSetChanged();
		}
		
	}
	public void show(){
		getCacheList(qCate);
		// The cache for "BBS" is checked for null here, but the other methods call size() on it
		// directly.
		if (QLists.getQListTmep(defaultName) == null
				|| (QLists.getQListTmep(defaultName) != null && QLists
						.getQListTmep(defaultName).size() == 0)) 
			updateNewQ(ModeType.PULL_POSITION.TOP);
	}

	/**
	 * This falls back to the QKeyList singleton when no list holder is set. setQList then points
	 * the "BBS" list at the cache for category qName.
	 */
	private void getCacheList(String qName) {
	
		if (QLists == null) {
			QLists = QKeyList.getInstance();
		}
		if (QLists != null) {
			QLists.setQList(defaultName, qName);

			if (QLists.getQListTmep(defaultName) != null
					&& QLists.getQListTmep(defaultName).size() > 0) {
			}
		}

	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				List listqiao = new ArrayList();
				// Every message except 77 clears the busy flag, and every message closes any open
				// dialog before it is handled.
				if (msg.what != 77)
					updateING = false;
				if (dialog != null)
					dialog.dismiss();
				if (sdialog != null)
					sdialog.dismiss();
				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					listqiao = lmsg.getParcelableArrayList("msgData");
					// The first entry of the parcelable list "msgData" is itself the list of
					// items.
					List<QItem> l = (List<QItem>) listqiao.get(0);
					int size = QLists.getQListTmep(defaultName).size();
					// When the first new item has the same id as the first cached item, nothing
					// newer came back, and arg2 picks the toast: 48 gives NO_Q_NEWER and 80 gives
					// NO_Q_OLDER. For example, if both first ids are 5, the toast shows and the
					// list is still replaced below.
					if ((size > 0 && l.size() > 0
							&& l.get(0).getQId() == ((QItem) QLists.getQListTmep(defaultName)
									.get(0)).getQId())) {
						if (msg.arg2 == 48) {
							notice = new ToastNotice(mContext, msg.arg2,
									ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);

						} else if (msg.arg2 == 80) {
							notice = new ToastNotice(mContext, msg.arg2,
									ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);

						}
						notice.Show();

					}

					prepareList((List<QItem>) listqiao.get(0),
							ModeType.PULL_POSITION.TOP, lmsg.getString("CateName"));
					break;
				case 2:
					Cookies = jsession.getCookie();
					listqiao = lmsg.getParcelableArrayList("msgData");
					prepareList((List<QItem>) listqiao.get(0),
							ModeType.PULL_POSITION.BOTTOM, lmsg.getString("CateName"));

					break;
				case 77:
					// This decodes the arg1 value set in sendShowRefreshMsg: 1 means top, and
					// anything else means bottom.
					ModeType.PULL_POSITION Position = msg.arg1 == 1 ? ModeType.PULL_POSITION.TOP
							: ModeType.PULL_POSITION.BOTTOM;
					showRefreshDialog(Position);
					break;
				case 110:
					// As in case 1, only arg2 values 48 and 80 create a new toast; any other value
					// shows the previous notice again.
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

	protected synchronized void updateNewQ(ModeType.PULL_POSITION p) {
		// The check and the flag set below run inside the synchronized method, so only one fetch
		// starts at a time. The handler clears the flag on any message other than 77.
		if (updateING || CurrentQtype == null)
			return;

		GetQlistRunnable updateqlists = null;
		sendShowRefreshMsg(p);
		switch (p) {
		case TOP:
			updateqlists = new GetQlistRunnable(Cookies, CurrentQtype, qCate,
					mHandler, ModeType.PULL_POSITION.TOP
					, mContext);
			break;
		case BOTTOM:
			// The oldest cached time is divided by 1000 before it is passed on; for example,
			// 1500000 becomes 1500.
			theOldestQ_Time = QLists.getOldestQ_Time(defaultName) / 1000;
			updateqlists = new GetQlistRunnable(Cookies, theOldestQ_Time,
					CurrentQtype, qCate, mHandler,
					ModeType.PULL_POSITION.BOTTOM, mContext);
			break;
		}

		// The flag is set before the thread starts, so a call arriving while the fetch is running
		// returns at the guard.
		updateING = true;
		new Thread(updateqlists).start();
	}

	private void sendShowRefreshMsg(ModeType.PULL_POSITION p) {
		Message msg = new Message();
		msg.what = 77;
		// Encodes the position for case 77 in the handler: 1 for TOP and 2 for BOTTOM.
		msg.arg1 = (p == ModeType.PULL_POSITION.TOP ? 1 : 2);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	private void showRefreshDialog(ModeType.PULL_POSITION position) {
		// A top refresh uses the dialog with a tab bar, and a bottom refresh uses the one without.
		ModeType.DIALOG_TYPE type = position == ModeType.PULL_POSITION.TOP ? ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR
				: ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		sdialog = new ShowDialog(mContext, type, ModeType.OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

	/**
	 * A top result replaces the cached list and a bottom result is appended to it; either
	 * non-empty result is then saved under the category from the message. For example, 20 cached
	 * items plus a bottom result of 10 gives 30 saved items. An empty top result clears the cache
	 * without saving.
	 */
	private void prepareList(final List<QItem> newlist,
			final ModeType.PULL_POSITION p, final String Category) {

		int size = newlist.size();
		if (size > 0) {
			switch (p) {
			case TOP:
				// Both branches leave the cache holding exactly the new list; the clear only
				// matters when the cache was not empty.
				if (QLists.getQListTmep(defaultName).size() == 0) {
					QLists.getQListTmep(defaultName).addAll(
							newlist);
				} else {
					QLists.getQListTmep(defaultName).clear();
					QLists.getQListTmep(defaultName).addAll(
							newlist);
				}
				break;
			case BOTTOM:
				// Older items are appended only when the cache already has items; otherwise they
				// are dropped, though the save below still runs.
				if (QLists.getQListTmep(defaultName).size() > 0)
					for (int j = 0; j < size; j++)
						QLists.getQListTmep(defaultName).add(
								newlist.get(j));
				break;
			}
			 QLists.save(defaultName, Category, QLists.getQListTmep(defaultName));
		} else if (size == 0 && p == ModeType.PULL_POSITION.TOP) {
			QLists.getQListTmep(defaultName).clear();
		}
		
		// The adapter is refreshed in every case, including an empty bottom result that changed
		// nothing.
		mListBBSItemAdapter.notifyDataSetChanged();

	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * This task exists only so that onRefreshComplete runs on the main thread after the pull.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {


			return null;

		}

		private ModeType.QTYPE Qtype;
		private ModeType.PULL_POSITION Position;

		@Override
		protected void onPostExecute(Void result) {


			mRefreshedView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	/**
	 * This is assigned in onCreateView and wraps the plain ListView that the adapter is attached
	 * to.
	 */
	private PullToRefreshListView listView;
}
