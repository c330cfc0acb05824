/*
 * Background task that POSTs a form body of Type=real and a photo id, with a caller-supplied
 * cookie, to an image endpoint, then parses the first response line as JSON to get the photo URL.
 * doInBackground stores a status code in the ret field, which onPostExecute reads on the main
 * thread. Code 119 means a network error or an empty reply; any other code is the server's "ret".
 * onPostExecute turns the result into one Message for the caller's Handler: 1 with "msgUrl", 118
 * or 119.
 */
package cn.zalradex.image;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取图片地址           
 *
 */
public class GetImageUrl extends AsyncTask<Object, Integer, String> {

	private ProgressDialog dialog = null;
	private int ret;
	private int photoId;
	private String photoUrl;
	private String result;
	private String filePath;

	/**
	 * Static, so every instance shares one value; each run overwrites Cookies.
	 */
	public static String newCookies;
	public static String Cookies;

	private Handler mHandler;

	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();

	Map<String, String> params;

	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;

	private String PostUrl = "http://api.host.example:80/m_a/v17/mbweb_a.php?c=Image";
	String end = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	// 这个方法自动接收一个数组类型的参数
	// 在这个方法中编写后台需要运行的代码，直接进行异步操作
	@Override
	protected String doInBackground(Object... args) {

		// Arguments must arrive in exactly this order and type (Integer, String, String, Handler),
		// or the casts throw ClassCastException.
		photoId = (Integer) args[0];
		Cookies = (String) args[1];
		filePath = (String) args[2];

		mHandler = (Handler) args[3];

		String stringjson = null;

		File file = new File(filePath);

		StringBuffer params = new StringBuffer();

		// For photoId 42 the body is "Type=real&PhotoId=42".
		params.append("Type").append("=").append("real").append("&")
				.append("PhotoId").append("=").append(photoId);

		byte[] bypes = params.toString().getBytes();

		try {

			URL url = new URL(PostUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;boundary=" + boundary);
			connection.setRequestProperty("Cookie", Cookies);

			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.write(bypes);
			outputStream.close();

			try {

				InputStream inputStream = connection.getInputStream();
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(inputStream));

				// Only the first line is read, so the whole JSON reply must arrive on a single
				// line.
				String line = bReader.readLine();
				bReader.close();

				if (line != null) {
					stringjson = line;
				} else {
					ret = 119;
				}

			} catch (Exception exception) {

				stringjson = null;
				result = null;
				ret = 119;
			}

		} catch (Exception ex) {

			ret = 119;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// 没有返回数据时不解析，保留已设置的返回码
		if (stringjson != null) {
			JSONObject resultjson = null;
			try {
				resultjson = new JSONObject(stringjson);

				ret = resultjson.getInt("ret");

				// ret 0 means success, and only then is the URL copied into result; any other
				// server code leaves result null.
				if (ret == 0) {

					photoUrl = resultjson.getString("URL");

					result = photoUrl;
				} else {
					photoUrl = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	// 此处在主线程中运行，可更新UI
	@Override
	protected void onPostExecute(String result) {

		Message msg = new Message();
		Bundle b = new Bundle();

		switch (ret) {

		case 0:

			// A success counts only if the URL is longer than 10 characters; otherwise the message
			// keeps what 0 and carries no data.
			if ((result != null) && (result.length() > 10)) {
				msg.what = 1;
				b.putString("msgUrl", result);
				msg.setData(b);
			}
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		}
		// Runs on the main thread, so the caller's Handler receives exactly one message per task.
		mHandler.sendMessage(msg);

	}
}
