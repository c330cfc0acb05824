/*
 * Downloads one image over HTTP GET on a background thread into a local JPEG file and reports the
 * outcome to a Handler on the main thread. The constructor fixes the URL, the target path and the
 * handler. doInBackground streams the response body to disk and records success or failure in ret.
 * onPostExecute then turns ret, not the returned string, into a message.
 */
package cn.zalradex.image;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ImageDownloader  extends AsyncTask<Object, Integer, String> {
	private ProgressDialog dialog = null;
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	String end = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	Map<String, String> params;

	private int ret;
	private String filePath;
	private String photoUrl;
	private String spDir;
	private int photoId;
	private Handler mHandler;
	private String result;
	public static String newCookies;
	public static String Cookies;

	
	public ImageDownloader(ImageView imageview,String photourl,int photoid,String spdir,Handler handler) {
		spDir = spdir;
		photoId = photoid;
		// spDir is joined to the id with no separator added, so it must end with one: spDir
		// "/cache/" and photoId 42 give "/cache/42.jpg".
		filePath = spDir  + photoId + ".jpg";
		photoUrl = photourl;
		mHandler = handler;            
	}



	// 此方法在主线程执行；任务执行的结果作为此方法的参数返回
	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
        // Success sends what 3 with the photo id in the bundle; any failure sends 119 with no
        // data.
        if(ret==0){
        	Bundle b = new Bundle();
        	msg.what = 3;
            b.putInt("photoId", photoId); 
            msg.setData(b);
        }else{
        	msg.what = 119; 
        }
        mHandler.sendMessage(msg);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	// 此方法在另一个线程异步执行；把图片下载到本地文件
	@Override
	protected String doInBackground(Object... params) {
		try {
			//1.create connection
			if(photoUrl != null && photoUrl.length() > 10){
				URL url = new URL(photoUrl);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				InputStream is=null;
				FileOutputStream fos=null;
				try{
					conn.setConnectTimeout(25000);//设置连接服务器超时时间
					conn.setRequestMethod("GET");//设置请求方式
					conn.setDoInput(true);
					if(conn.getResponseCode() == 200){
						is=conn.getInputStream();
						fos=new FileOutputStream(filePath);
						byte[] buffer=new byte[1024];
						int len=-1;
						// Copies the body in 1 KB chunks until read returns -1 at end of stream.
						while((len=is.read(buffer))!=-1){
							fos.write(buffer, 0, len);
						}
						is.close();
						// Nulling the streams after closing keeps the finally block from closing
						// them again.
						is=null;
						fos.close();
						fos=null;
						File file = new File(filePath);
						// A file of ten bytes or less counts as a failed download even after a 200
						// response.
						if(file != null && file.length() > 10)
							ret = 0;
						else
							ret = 119;
					}else{
						ret = 119;
					}
				}finally{
					if(is != null){
						try{ is.close(); }catch(Exception ignored){}
					}
					if(fos != null){
						try{ fos.close(); }catch(Exception ignored){}
					}
					conn.disconnect();
				}
			}else{
				ret = 119;
			}
		}catch(Exception e){
			// Any exception, such as a malformed URL or an I/O error, maps to failure.
			ret = 119;
		}finally{
		}

		return result;
	}

}
