package cn.zalradex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.SortByLogId;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.domain.NoticeLog;
import cn.zalradex.guideui.CacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notice tab: six categories, each with its count of unread logs from the local database.
 * New logs are fetched from the server (only those above the highest log id already stored) each
 * time the tab is shown and whenever a push asks for a refresh. A tapped row opens
 * NoticeItemActivity for its category.
 */
public class NoticeFragment extends BaseFragment {

	private static final String TAG = "NoticeFragment";
	private static final String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
	/**
	 * Row order of fragment_notice. These titles are also the keys NoticeItemActivity switches
	 * on, so they must stay exactly as written there.
	 */
	private static final String[] TITLES = { "小艾提醒", "日记消息", "社区消息", "备忘消息", "评论消息", "相册消息" };
	private static final int[] ROW_IDS = { R.id.nfi_offical, R.id.nfi_diary, R.id.nfi_community,
			R.id.nfi_note, R.id.nfi_comment, R.id.nfi_album };
	private NoticeFragmentItemView[] rows = new NoticeFragmentItemView[6];
	private Handler mHandler;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_notice, null, false);
		for (int i = 0; i < rows.length; i++) {
			final int index = i;
			rows[i] = (NoticeFragmentItemView) view.findViewById(ROW_IDS[i]);
			rows[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openItem(index);
				}
			});
		}
		return view;
	}

	@Override
	public void initData() {
		initHandler();
		// The notices are being looked at, so the tab badge and its saved count start again
		// from zero.
		((Home_Fragment_Activity) mActivity).tv_tab_notice_num.setVisibility(View.GONE);
		CacheUtils.putInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", 0);
		showNoReadNums();
		getDataUpdateView();
	}

	/**
	 * NoticeItemActivity sets isNeedFreshNotice when a notice was read there, so the counts are
	 * read again on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (jsession.isNeedFreshNotice) {
			jsession.isNeedFreshNotice = false;
			showNoReadNums();
		}
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showNoReadNums();
					break;
				default:
					break;
				}
			}
		};
	}

	private void openItem(int index) {
		Bundle b = new Bundle();
		b.putString("from", TAG);
		b.putString("title", TITLES[index]);
		b.putString("receive_id", String.valueOf(userId));
		Intent intent = new Intent(mContext, NoticeItemActivity.class);
		intent.putExtra("info", b);
		startActivityForResult(intent, 100);
		mActivity.overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
	}

	/**
	 * Counts the unread logs per row. A diary or photo comment belongs to its own category and to
	 * the comment row as well, the same way NoticeItemActivity lists them.
	 */
	private void showNoReadNums() {
		int[] nums = new int[rows.length];
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
		List<NoticeLog> logs = db.findAllNoReadLogs(String.valueOf(userId));
		db.close();
		for (NoticeLog log : logs) {
			switch (String.valueOf(log.getLog_type())) {
			case "100":
				nums[0]++;
				break;
			case "311":
				nums[1]++;
				break;
			case "400":
				nums[2]++;
				break;
			case "316":
				nums[3]++;
				break;
			case "3130":
				nums[5]++;
				break;
			default:
				break;
			}
			switch (String.valueOf(log.getSub_type())) {
			case "314":
			case "315":
			case "402":
			case "452":
				nums[4]++;
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < rows.length; i++) {
			TextView num = rows[i].getTv_header_notice_num();
			num.setText(String.valueOf(nums[i]));
			num.setVisibility(nums[i] > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Fetches the logs newer than any stored for this user (or for everyone, receive id 0), stores
	 * them in log id order and shows the counts again.
	 */
	public void getDataUpdateView() {
		final String receiveId = String.valueOf(userId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
				int maxLogId = Math.max(db.getMaxLogidFromTable(receiveId), db.getMaxLogidFromTable("0"));
				List<NoticeLog> logs = getLogs(maxLogId);
				if (logs != null && logs.size() > 0) {
					Collections.sort(logs, new SortByLogId());
					db.insertMultiLogs(logs);
				}
				db.close();
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * POST c=GetLogs with LogId, the highest log id stored. Returns null on a network or JSON
	 * error, or when ret is not 0.
	 */
	private List<NoticeLog> getLogs(int maxLogId) {
		HttpParams timeoutParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 20000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 20000);
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);
		HttpPost httpPost = new HttpPost(API_URL + "c=GetLogs");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("LogId", String.valueOf(maxLogId)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			if (Cookies != null)
				httpPost.setHeader("Cookie", Cookies);
			HttpResponse response = client.execute(httpPost);
			new Cookie(response).getCookies();
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;
			JSONObject json = new JSONObject(EntityUtils.toString(entity));
			if (json.getInt("ret") != 0)
				return null;
			JSONArray jlogs = json.getJSONArray("Logs");
			List<NoticeLog> logs = new ArrayList<NoticeLog>();
			for (int i = 0; i < jlogs.length(); i++) {
				JSONObject l = jlogs.getJSONObject(i);
				// log_type and sub_type are worked out from MsgType when the log is stored.
				logs.add(new NoticeLog(l.getString("LogId"), l.getString("FirstId"),
						l.getString("SecondId"), l.getString("ThirdId"), l.getString("MsgType"),
						"", "", "", l.optString("Title"), l.getString("Operate"),
						l.getString("UserId"), l.getString("ReceiveId"), l.getString("CreateTime"),
						l.getString("Status"), l.getString("Content"), "0"));
			}
			return logs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
