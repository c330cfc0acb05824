/*
 * A fragment that shows a pull-to-refresh list of QItem entries kept in the shared QKeyList under
 * the key "Baike". onCreate reads cookie, directories and user id from the JSession singleton and
 * builds the adapter over the cached list; onResume sets the question type, creates the Handler
 * and then calls show, which loads the cache and fetches only when it is empty. A pull calls
 * updateNewBaike on a worker thread, which posts message 77 to open a refresh dialog and starts a
 * GetBaikelistRunnable. List data arriving at mHandler as message 1 or 2 goes through prepareList,
 * which replaces or appends to the cached list, saves it and refreshes the adapter. The updateING
 * flag keeps fetches from overlapping.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalradex.ListBaikeItemAdapter;
import cn.zalradex.R;
import cn.zalradex.Threads.GetBaikelistRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.QTYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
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

public class BaikeFragment extends Fragment {
	private String defaultName = "Baike";

	/* Session and Thread */
	private static String Cookies;
	/**
	 * Static, so it is shared by every instance; it is set only by initQtype, and while it is null
	 * updateNewBaike starts no fetch.
	 */
	public static QTYPE CurrentQtype;
	public JSession jsession;
	private Handler mHandler;
	/**
	 * Set to true in updateNewBaike just before the worker thread starts, and cleared on the main
	 * thread when the handler receives any message other than 77.
	 */
	private volatile boolean updateING = false;
	/* layout and view */
	private JDialog dialog;
	private ShowDialog sdialog;
	private ToastNotice notice;

	private QKeyList QLists;

	protected static final String LinearLayout = null;
	private RadioGroup radioType;
	private TextView editAnswer;
	private PullToRefreshListView listView;
	private ListView mListView;
	public static ImageView imageThumbnails;
	private JImageLoader mImageLoader;
	private Context mContext;
	private ListBaikeItemAdapter mListBaikeItemAdapter;
	private String qCate = "";
	private int userid = 0;
	private String pDir = null, hDir = null;
	private int theOldestQId = 0;
	/**
	 * Holds the oldest question id read from QLists for the last bottom fetch.
	 */
	private int Id = 0;

	private static final String TAG = "BaikeFragment";
	private String[] sRadioType = new String[] {};

	private String fragmentName;

	/**
	 * The name is stored under "Name"; initQtype selects the BAIKE type only when it equals
	 * defaultName, "Baike".
	 */
	public static BaikeFragment newInstance(String name) {
		BaikeFragment f = new BaikeFragment();

		Bundle args = new Bundle();
		args.putString("Name", name);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the name is "", so initQtype leaves CurrentQtype as it was.
		fragmentName = args != null ? args.getString("Name") : "";
		mContext = getActivity();
		jsession = JSession.getInstance();
		QLists = QKeyList.getInstance();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId();
		// prepareList changes this cached list in place with clear, addAll and add, then calls
		// notifyDataSetChanged.
		mListBaikeItemAdapter = new ListBaikeItemAdapter(mContext,
				QLists.getQListTmep(defaultName), userid, hDir);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler must exist before show runs, because show may call updateNewBaike, which
		// passes mHandler to the runnable and to sendShowRefreshMsg.
		initQtype();
		initHandler();
		this.show();
	}

	public void initQtype() {
		if (fragmentName != null && fragmentName.length() !=0 && defaultName.equals(fragmentName)) {
			CurrentQtype = QTYPE.BAIKE;
			qCate = "";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_community, container,
				false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView = listView.getRefreshableView();
		mListView.setAdapter(mListBaikeItemAdapter);

		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != QTYPE.HUODONG) {
					new Thread() {
						public void run() {
							try {
								// Waits 200 ms, then fetches from this worker thread;
								// updateNewBaike is synchronized, so pulls from several threads
								// take turns.
								sleep(200);
								updateNewBaike(PULL_POSITION.TOP);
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
				// Do work to refresh the list here.
				new GetDataTask(refreshView).execute();
				if (CurrentQtype != QTYPE.HUODONG) {
					new Thread() {
						public void run() {
							try {
								sleep(200);
								updateNewBaike(PULL_POSITION.BOTTOM);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}

			}
		});
		return view;

	}

	public void show() {
		getCacheList(qCate);

		// A network fetch happens only when the cached list is null or empty; otherwise the cache
		// is shown as is.
		if (QLists.getQListTmep(defaultName) == null
				|| (QLists.getQListTmep(defaultName) != null && QLists
						.getQListTmep(defaultName).size() == 0)) {

			updateNewBaike(PULL_POSITION.TOP);
		}

	}

	private void getCacheList(String cate) {

		QLists.setQList(defaultName, cate);
	
		if (QLists.getQListTmep(defaultName) != null
				&& QLists.getQListTmep(defaultName).size() > 0) {
		}

	}

	private void initHandler() {

		mHandler = new Handler() {

			@SuppressWarnings("null")
			@Override
			public void handleMessage(Message msg) {
				int size = 0;
				Bundle lmsg = msg.getData();
				List<QItem> l = null;
				ArrayList listqiao = new ArrayList<QItem>();
				// Every message other than 77 clears the busy flag. Every message dismisses any open
				// dialog.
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

				// The first item of the new list is compared with the first cached item; equal ids
				// mean nothing new, and arg2 of 48 or 80 picks the no-newer or no-older toast. The
				// list is still applied as a top refresh.
				case 1:
					Cookies = jsession.getCookie();
					listqiao = lmsg.getParcelableArrayList("msgData");
					l = (List<QItem>) listqiao.get(0);
					size = QLists.getQListTmep(defaultName).size();
					if (size > 0) {
						if ((l.size() > 0)
								&& (l.get(0).getQId() == QLists
										.getQListTmep(defaultName).get(0)
										.getQId())) {

							if (msg.arg2 == 48) {
								notice = new ToastNotice(mContext, msg.arg2,
										TOASTNOTICE_TYPE.NO_Q_NEWER);
							} else if (msg.arg2 == 80) {
								notice = new ToastNotice(mContext, msg.arg2,
										TOASTNOTICE_TYPE.NO_Q_OLDER);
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
					// Message 2 appends to the end of the cached list.
					prepareList((List<QItem>) listqiao.get(0), PULL_POSITION.BOTTOM,
							lmsg.getString("CateName"));
					break;
				case 77:
					PULL_POSITION position = null;
					// Decodes the arg1 values set in sendShowRefreshMsg: 1 for top, any other
					// value for bottom.
					if (msg.arg1 == 1) {
						position = PULL_POSITION.TOP;
					} else {
						position = PULL_POSITION.BOTTOM;
					}
					showRefreshDialog(position);
					break;
				case 110:
					if (msg.arg2 == 48) {
						notice = new ToastNotice(mContext, msg.arg2,
								TOASTNOTICE_TYPE.NO_Q_NEWER);
					} else if (msg.arg2 == 80) {
						notice = new ToastNotice(mContext, msg.arg2,
								TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(mContext, msg.arg2,
							TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext, msg.arg2,
							TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
			}

		};
	}

	protected synchronized void updateNewBaike(PULL_POSITION position) {
		// Calls made while a fetch is running or before a type is set are dropped without any
		// message.
		if (!updateING && CurrentQtype != null) {
			this.sendShowRefreshMsg(position);
			Runnable updateqlists = null;
			switch (position) {
			case TOP:
				updateqlists = new GetBaikelistRunnable(Cookies, CurrentQtype,
						qCate, mHandler, PULL_POSITION.TOP);
				break;
			case BOTTOM:
				// The oldest cached id is passed on with the BOTTOM position so that the fetch
				// returns items older than those shown.
				Id = QLists.getOldestQId();
				System.out.println(Id + " Id ");
				updateqlists = new GetBaikelistRunnable(Cookies, Id,
						CurrentQtype, qCate, mHandler, PULL_POSITION.BOTTOM);
				break;
			default:
				break;
			}
			// The flag is set before the thread starts, so a pull arriving at once is refused by
			// the check above.
			updateING = true;
			new Thread(updateqlists).start();
		}

	}

	private void sendShowRefreshMsg(PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		// TOP is sent as 1 and BOTTOM as 2; the handler's case 77 reads it back.
		msg.arg1 = (position == PULL_POSITION.TOP) ? 1 : 2;
		// Before initHandler has run nothing is sent, so no dialog opens.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	private void showRefreshDialog(PULL_POSITION position) {
		DIALOG_TYPE type = null;
		if (position == PULL_POSITION.TOP) {
			type = DIALOG_TYPE.REFRESH_TOP_TABBAR;
		} else {
			type = DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		}
		sdialog = new ShowDialog(mContext, type,
				ModeType.OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

	/**
	 * With TOP the cached list becomes exactly newlist; with BOTTOM newlist is appended, but only
	 * when the cache already has items. For example, 20 cached and 10 older items give 30, which
	 * are then saved under the key and category. An empty TOP result clears the cache, an empty
	 * BOTTOM result leaves it as it was, and neither is saved.
	 */
	private void prepareList(List<QItem> newlist, PULL_POSITION position,
			String cate) {
		int size = newlist.size();
		if (size > 0) {
			switch (position) {
			case TOP:
				// Both branches leave the list equal to newlist.
				if (QLists.getQListTmep(defaultName).size() == 0) {
					QLists.getQListTmep(defaultName).addAll(newlist);
				} else {
					QLists.getQListTmep(defaultName).clear();
					QLists.getQListTmep(defaultName).addAll(newlist);
				}

				break;
			case BOTTOM:
				if (QLists.getQListTmep(defaultName).size() > 0) {
					for (int i = 0; i < size; i++) {
						QLists.getQListTmep(defaultName).add(newlist.get(i));
					}
				}
				break;
			default:
				break;
			}

			QLists.save(defaultName, cate, QLists.getQListTmep(defaultName));

		} else {
			if (size == 0 && position == PULL_POSITION.TOP) {
				QLists.getQListTmep(defaultName).clear();
			}

		}
		// Runs in every case, including an empty result, so the view matches the cache.
		mListBaikeItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finishes the pull-to-refresh animation once the background step is done.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		private PULL_POSITION Position;
		private QTYPE Qtype;
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> mpullToRefreshView) {
			mRefreshedView = mpullToRefreshView;

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Returns at once; the task exists only to call onRefreshComplete on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			mRefreshedView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
