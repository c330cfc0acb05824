/*
 * Uploads a recorded audio file in the background and reports the outcome to a Handler.
 * doInBackground POSTs the file as one multipart/form-data part named "data", with recordTime
 * appended to the query and the Cookie header set. It parses the first line of the reply as JSON;
 * on ret 0 it builds a type-3 MsgItem from the "OGG" object and sets SendFinish. onPostExecute
 * then sends message 1107 carrying that item and renames the file by its message id, or sends the
 * failure code with the file path. The fields ret and item carry results from the background step
 * to onPostExecute.
 */
package cn.zalradex.audio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.JSession;
import cn.zalradex.data.MsgItem;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class OggUploader extends AsyncTask<Object, Integer, Bundle>{

	private ProgressDialog dialog = null;
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	StringBuffer params = new StringBuffer();
	DataInputStream inputStream = null;
	private Bundle result = new Bundle();
	private String PostUrl = null;
	/**
	 * Multipart delimiters: each part opens with "--" + boundary + CRLF, and the body ends with
	 * "--" + boundary + "--" + CRLF; the same boundary goes in the Content-Type header.
	 */
	String end = "\r\n";  
	String twoHyphens = "--";  
	String boundary =   "*****";  
	public Handler mHandler;
	public String Cookies;
	public long recordTime;
	private String filePath;
	public String vDir;
	private int userId;
	/**
	 * Holds the server's ret or 119 on failure; onPostExecute uses it as Message.what when the
	 * upload did not finish.
	 */
	private int ret;
	public String newCookies;
	/**
	 * Set only when the server answers ret 0, and read only when SendFinish is true.
	 */
	public MsgItem item;
	private int blogId;
	private int userGender;
	private int initMsgId;

	public OggUploader(int userId,int blogId,String  Cookies,Handler mHandler,  String vPath, long recordTime)
	{
		this.mHandler = mHandler;
		this.userId = userId;
		this.Cookies = Cookies;
		this.recordTime = recordTime;
		// Target directory for the rename in onPostExecute.
		vDir = JSession.getInstance().getDir(3);
		this.blogId = blogId;
		PostUrl = "http://www.chatapp.example:80/m_a/v17/mbweb_a.php?c=UploadOGG&s=";
		this.filePath = vPath;
	}
	@Override
	protected Bundle doInBackground(Object... arg0) {
		FileInputStream fileInputStream = null;
		BufferedReader bre = null;
		try {
			// The file is copied in chunks of at most 20480 bytes.
			int maxBufferSize = 20 * 1024; 
			URL url = new URL(PostUrl + String.valueOf(recordTime));
			connection = (HttpURLConnection)url.openConnection();
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");  
			connection.setRequestProperty("Content-Type",  
			        "multipart/form-data;boundary=" + boundary);
			
			connection.setRequestProperty("Cookie", Cookies);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0;Windows NT 6.1)");

			// A connect failure only sets ret; execution goes on, and any exception from
			// getOutputStream falls into the outer catch, which also sets 119.
			try {
				connection.connect();
			} catch (Exception e) {
				ret = 119;
			}
			
			outputStream = new DataOutputStream(connection.getOutputStream());  
			String filename;
			// Only the last path element is sent as the part's filename.
			filename = new File(filePath).getName();
			outputStream.writeBytes(twoHyphens + boundary + end);  
		    outputStream.writeBytes("Content-Disposition: form-data; name=\"data\";filename=\""  
		            + filename + "\"" + end);  
		    outputStream.writeBytes("Content-Type:audio/ogg" + end);  
		    outputStream.writeBytes(end);  
			
			fileInputStream = new FileInputStream(new File(filePath));  
			
			int bytesAvailable = fileInputStream.available();  
			// A file reporting 50000 available bytes gets a 20480-byte buffer, and the loop reads
			// until read returns -1.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);  
			byte[] buffer = new byte[bufferSize];  
			
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
	          
            while(bytesRead>0){
            	outputStream.write(buffer, 0, bytesRead);
            	bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // Close the multipart body
            outputStream.writeBytes(end);  
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
            
            String sjson =null;
            bre = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first reply line is parsed; an empty reply makes readLine return null, and
            // the exception from toString lands in the outer catch as 119.
            sjson = bre.readLine().toString();
            if(sjson!=null){  
            	JSONObject resultJson = new JSONObject(sjson);
            	ret = resultJson.getInt("ret");
            	// On success the item uses the returned URL as content, ChatLogId as its id, and
            	// this user as sender.
            	if(ret==0){
            		JSONObject ogginfo = resultJson.getJSONObject("OGG");
            		String URL1 = ogginfo.getString("URL");
            		int msgId = ogginfo.getInt("ChatLogId");
            		String createTime = ogginfo.getString("CreateTime");
            		int puserId = userId;
            		int S = ogginfo.getInt("S");
            		int sStatus = 1;
            		item = new MsgItem(null, puserId, URL1,msgId, S, 3,createTime, sStatus, blogId);
            		result.putBoolean("SendFinish", true);
            	}else
            	{
            		// Any non-zero server code is replaced by 119, so the Handler sees one failure
            		// code.
            		ret = 119;
            		result.putBoolean("SendFinish", false);
            	}
            }  
            fileInputStream.close();  
            outputStream.flush();  
            outputStream.close();  
	          
		} catch (Exception e) {
			ret =119;
			result.putBoolean("SendFinish", false);
		} finally {
			// Cleanup runs on success and on failure; closing a stream that was already closed is
			// harmless here.
			closeQuietly(bre);
			closeQuietly(fileInputStream);
			closeQuietly(outputStream);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Ignores null and any close error so the finally block cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// A missing SendFinish reads as false and takes the failure branch.
		if(result.getBoolean("SendFinish")){
			msg.what = 1107;
			ArrayList listqiao = new ArrayList<MsgItem>();
			listqiao.add(item);
			b.putParcelableArrayList("msgVoc", listqiao);  
			File cfile = new File(filePath);
			// With msgId 42 the file becomes vDir + "42.ogg"; it is moved only if the source
			// exists and the target does not, so an existing file is kept.
			File newfile = new File(vDir + item.getMsgId() + ".ogg");				
			if (cfile.exists() && !newfile.exists()) {
				cfile.renameTo(newfile);
			}
		}else{
			// Failure message: what is ret, arg1 is 1115, and "vPath" carries the local file path.
			msg.what = ret;
			msg.arg1 =  1115;
			b.putString("vPath", filePath);
		}
		msg.setData(b);
		// With no Handler the result is dropped.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
       
	}

}
