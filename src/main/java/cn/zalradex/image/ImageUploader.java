/*
 * Uploads one local image file as a multipart/form-data POST on a background thread and reports
 * the server's JSON reply to a Handler. The CLASS_NAME given at construction picks the endpoint in
 * doInBackground. It also decides, in onPostExecute and sendMsg, which reply fields go into the
 * shared Bundle b and which message code is sent. doInBackground only sends the request, keeps the
 * first response line in sjson and returns "finished" or "error". onPostExecute parses that line,
 * requires an int "ret", and on ret 0 fills b before sendMsg attaches it to the message. Cookies
 * is static, so each construction overwrites the cookie header that any instance sends later.
 */
package cn.zalradex.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.ModeType;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader extends AsyncTask<Object, Integer, String> {
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	Map<String, String> params;
	private Context Ctx;
	private int userGender;
	private int userId,initMsgId;
	private ModeType.CLASS_NAME From;
	private int photoId,ret;
	private String createTime,URL;
	private int msgId;
	private Handler mHandler;
	private JSONObject resultJson;
	private JSONObject photoinfo;
	public static String newCookies;
	public static String Cookies;
	private String spFile;

	/**
	 * The endpoint strings start empty and are built only at the start of doInBackground, so they
	 * hold no URL before the task runs.
	 */
	private String MsgPostUrl = "";
	private String PhotoPostUrl = "";
	private String ChangeHead = "";
	private String ChangeAppBg = "";
	private String ChangeBlogHead = "";
	private String result = "error";
	/**
	 * FROM_CHANGE_BLOGHEAD and FROM_CHANGE_USERHEAD are the popType values HOME checks;
	 * FROM_ADDDIARY and FROM_ADDBBS feed the Type query value.
	 */
	private final int FROM_ADDDIARY = 1;
	private final  int FROM_ADDBBS = 5;
	private final int FROM_CHANGE_BLOGHEAD = 2;
	private final int FROM_CHANGE_USERHEAD = 3;
	
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();//小饼干
	private String sjson = null;
	/**
	 * Filled in onPostExecute and attached by sendMsg to every message, including failures that
	 * happen after some keys were already put.
	 */
	private Bundle b = new Bundle();
	private static final String TAG = "ImageUploader";
	
	private int popType;
	private int AlbumId = 0;//相册Id
	/**
	 * Only this constructor records gender, which chat and photo replies copy into the bundle;
	 * popType stays 0, so a HOME upload built here matches neither HOME endpoint.
	 */
	public ImageUploader(int initMsgId,String cookies,Handler handler,int gender,String spfile,ModeType.CLASS_NAME from) {
		popType = 0;
		mHandler = handler;
		Cookies = cookies;
		userGender = gender;
		spFile = spfile;
		From = from;
		this.initMsgId = initMsgId;
	}
	/**
	 * AlbumId is kept for LISTGALLERY, which appends it as a query parameter only when it is
	 * positive.
	 */
	public ImageUploader(String cookies,int albumId,Handler handler,String spfile,ModeType.CLASS_NAME from) {
		popType = 0;
		initMsgId = 0;
		mHandler = handler;
		Cookies = cookies;
		AlbumId = albumId;
		spFile = spfile;
		From = from;
	}
	public ImageUploader(String cookies,Handler handler,String spfile,ModeType.CLASS_NAME from) {
		popType = 0;
		initMsgId = 0;
		mHandler = handler;
		Cookies = cookies;
		spFile = spfile;
		From = from;
	}
	//带popType的
	public ImageUploader(String cookies,Handler handler,String spfile,ModeType.CLASS_NAME from, int poptype) {
		popType = 0;
		initMsgId = 0;
		mHandler = handler;
		Cookies = cookies;
		spFile = spfile;
		From = from;
		// popType is assigned last, replacing the 0 above; HOME uploads need 2 or 3 here to choose
		// an endpoint.
		popType = poptype;
	}

	/**
	 * searchChars is a regular expression, not a set of characters: the result is true when
	 * removing its matches shortens str, e.g. "abc" with "b" leaves "ac", length 2 against 3, so
	 * true.
	 */
	public boolean containsAny(String str, String searchChars) {
		return (str.length() == (str.replaceAll(searchChars, "")).length()) ? false: true;
	}

	/**
	 * Swallows close failures so cleanup in finally cannot replace the outcome already decided.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try { c.close(); } catch (Exception e) { }
	}

	
	@Override
	protected String doInBackground(Object... arg0) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		int bufferSize;
		// Lower bound, in bytes, for the buffer the file is read into.
		int maxBufferSize = 20*1024;
		String API_URL = "http://www.zalradex.com:80/m_a/v17/mbweb_a.php?";
		MsgPostUrl = API_URL + "c=UploadImgMsg";
		PhotoPostUrl = API_URL + "c=UploadImg";
		ChangeHead = API_URL + "c=ChangeIcon";
		ChangeAppBg = API_URL + "c=ChangeAppBg";
		ChangeBlogHead = API_URL + "c=ChangeLogo";
		FileInputStream fStream = null;
		BufferedReader reader = null;
		try {
		
				URL url = null;
				// Each From value picks an endpoint; LISTGALLERY may add AlbumId and ADDBBS adds
				// Type 5 to the query string.
				switch(From){
                case LISTMSG:
    				url =new URL(MsgPostUrl);  
    				break;
                case LISTGALLERY:
    				String s = "";
    				if(AlbumId > 0)
    					s = "&AlbumId=" + AlbumId ;
    				url =new URL(PhotoPostUrl + s);  
    				break;
                case HOME:
                	{
    				// A popType other than 2 or 3 leaves url null, so openConnection below throws
    				// and the catch reports "error".
    				switch(popType){
    				case FROM_CHANGE_BLOGHEAD:
    					url =new URL(ChangeBlogHead);
    					break;
    				case FROM_CHANGE_USERHEAD:
    					url =new URL(ChangeHead);
    					break;
    				}
    			}
    				break;
				case SETTING:
					url =new URL(ChangeHead);
					break;
				case ADDDIARY:
				{
					s = "&Type=" + String.valueOf(FROM_ADDDIARY);
					url =new URL(PhotoPostUrl);   
				}
				break;
				case JOINHUODONG:
				{
					s = "&Type=" + String.valueOf(FROM_ADDDIARY);
					url =new URL(PhotoPostUrl);   
				}
				break;
				case ADDBBS:
					s = "&Type=" + String.valueOf(FROM_ADDBBS);
					url =new URL(PhotoPostUrl + s); 
					break;
				case MODIFYAPPBG:
					url =new URL(ChangeAppBg);
					break;
				case EDITDIARY:
				{
					s = "&Type=" + String.valueOf(FROM_ADDDIARY);
					url =new URL(PhotoPostUrl);   
				}
				break;
				}
			
		    
			connection = (HttpURLConnection)url.openConnection();
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10*1000);
			connection.setReadTimeout(10*1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// This boundary must match the one written around the file part below, or the server
			// cannot split the body.
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary); 
			connection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/png,  image/jpeg,  image/pjpeg,  */*");   
			// Sends the static Cookies string from the most recent constructor call.
			connection.setRequestProperty("Cookie", Cookies);   
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0;Windows NT 6.1)");  

			connection.connect();
			// The connection is opened before the body stream is taken, and every part is written
			// in order before the response is read.
			outputStream=new DataOutputStream(connection.getOutputStream());
			Log.i(TAG, "spFile-----" + spFile);
			
			File file = new File(spFile);            // 要上传的文件
			fStream = new FileInputStream(file);   // 将文件读入到输入流

			String filename = file.getName();
			Log.i(TAG, "filename-----" + filename);
			// Part header: "--*****", a disposition naming the field upload_image with the file's
			// own name, the content type, then a blank line before the bytes.
			outputStream.writeBytes(twoHyphens + boundary + end);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"upload_image\";filename=\"" + filename + "\"" + end);
			outputStream.writeBytes("Content-Type:image/jpeg" + end);
			outputStream.writeBytes(end);

			byte[] buffer;
			int available = fStream.available();
			// The buffer holds at least 20 KB and at least the stream's available count, e.g. a 5
			// KB file gets 20480 bytes and a 50 KB file gets 51200.
			bufferSize = Math.max(available, maxBufferSize);
			buffer = new byte[bufferSize];

			// 一次读入整个文件
			int bytesRead = fStream.read(buffer, 0, bufferSize);
			// Only the bytes this single read returns are sent; an empty file reads -1 and sends
			// an empty part.
			if (bytesRead > 0){   // 将读入流中的文件数据写入到DataOutputStream
				outputStream.write(buffer, 0, bytesRead);  
			}  
			outputStream.writeBytes(end); 

			// The closing delimiter adds a trailing "--" after the boundary to end the body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// Only the first response line is kept, and any non-empty line counts as finished
			// before its JSON is checked.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			sjson = reader.readLine();
			if(sjson !=null && sjson.length() > 0)
				result = "finished";
			else
				result = "error";
			// The streams are closed here on success and again by closeQuietly in finally.
			reader.close();
			fStream.close();
			outputStream.flush();
			outputStream.close();		
		} 
		catch (Exception ex) {
			// A null url, a missing file, a timeout or any I/O failure all yield "error".
			Log.i(TAG, "异常-----" + ex.toString());			
			result = "error";
		}
		finally {
			closeQuietly(reader);
			closeQuietly(fStream);
			closeQuietly(outputStream);
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
}

		// 此方法在主线程执行；任务执行的结果作为此方法的参数返回
		@Override
		protected void onPostExecute(String result) {
			// result is always "finished" or "error" from doInBackground, so equals never sees
			// null here.
			if(result.equals("finished")){
				Log.i(TAG, "服务器返回的json：" +sjson);
				
				try {
					resultJson = new JSONObject(sjson);
					// Unparseable sjson or a missing or non-int ret is reported as 119.
					ret = resultJson.getInt("ret");					
				} catch (JSONException e) {
					sendMsg(119);
					return;
				}
				// A nonzero server ret goes straight to sendMsg, which knows 110, 118, 119 and
				// 130; any other code leaves what at 0.
				if(ret ==0){
					switch(From){
	                // Chat uploads store ChatLogId as msgId and Content as URL, and fix Type 2 and
	                // Status 1 instead of reading them.
	                case LISTMSG:
	    				try {
	    					photoinfo = resultJson.getJSONObject("Photos");
	    					b.putInt("msgId", photoinfo.getInt("ChatLogId"));
	    					b.putInt("userId", photoinfo.getInt("UserId"));
	    					b.putInt("photoId", photoinfo.getInt("PhotoId"));
	    					b.putInt("gender", userGender);
	    					b.putString("URL", photoinfo.getString("Content"));
	    					b.putString("CreateTime", photoinfo.getString("CreateTime"));
	    					b.putInt("Type", 2);
	    					b.putInt("Status", 1);
							this.sendMsg(0);
		
	    				} catch (JSONException e) {
	    					this.sendMsg(119);
	    					return;
	    				}
	    				break;
	                // Gallery, diary, event and forum uploads copy the same Photos fields under
	                // the same bundle keys.
	                case LISTGALLERY:
	                	try {
	    					photoinfo = resultJson.getJSONObject("Photos");
	    					b.putInt("userId", photoinfo.getInt("UserId"));
	    					b.putInt("PhotoId", photoinfo.getInt("PhotoId"));
	    					b.putInt("gender", userGender);
	    					b.putString("mURL", photoinfo.getString("mUrl"));
	    					b.putString("Content",photoinfo.getString("Content"));
	    					b.putString("rURL", photoinfo.getString("rUrl"));
	    					b.putInt("AlbumId", photoinfo.getInt("AlbumId"));
	    					b.putString("CreateTime", photoinfo.getString("CreateTime"));
	    					b.putInt("Type", photoinfo.getInt("Type"));
	    					b.putInt("Status", photoinfo.getInt("Status"));
	    					b.putInt("OpenComment", photoinfo.getInt("OpenComment"));
	    					b.putInt("CommentCnt", photoinfo.getInt("CommentCnt"));
	    					b.putInt("OpenView", photoinfo.getInt("OpenView"));
	    					b.putInt("From", photoinfo.getInt("From"));
	    					sendMsg(0);
			
	    				} catch (JSONException e) {
	    					sendMsg(119);
	    					return;
	    				}
	    				break;
	                case HOME:
	                	// HOME reads BlogId and Logo, or UserId and Head, from the top level of
	                	// the reply rather than from Photos.
	                	switch(popType){
	    				case FROM_CHANGE_BLOGHEAD:
	    					try {
	    						b.putInt("BlogId", resultJson.getInt("BlogId"));
	    						b.putString("Logo", resultJson.getString("Logo"));
	    						sendMsg(0);
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    						sendMsg(119);
	    						return;
	    					}
	    					break;
	    				case FROM_CHANGE_USERHEAD:
	    					try {
	    						b.putInt("userId", resultJson.getInt("UserId"));
	    						b.putString("Head", resultJson.getString("Head"));
		    					sendMsg(0);
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    						sendMsg(119);
	    						return;
	    					}		    					
	    					break;
	    					
		    			}
	    				break;
                	case EDITDIARY:
                	case ADDDIARY:
                    	try {
        					photoinfo = resultJson.getJSONObject("Photos");  
        					b.putInt("userId", photoinfo.getInt("UserId"));
        					b.putInt("PhotoId", photoinfo.getInt("PhotoId"));
        					b.putInt("gender", userGender);
        					b.putString("mURL", photoinfo.getString("mUrl"));
        					b.putString("Content",photoinfo.getString("Content"));
        					b.putString("rURL", photoinfo.getString("rUrl"));
        					b.putInt("AlbumId", photoinfo.getInt("AlbumId"));
        					b.putString("CreateTime", photoinfo.getString("CreateTime"));
        					b.putInt("Type", photoinfo.getInt("Type"));
        					b.putInt("Status", photoinfo.getInt("Status"));
        					b.putInt("OpenComment", photoinfo.getInt("OpenComment"));
        					b.putInt("CommentCnt", photoinfo.getInt("CommentCnt"));
        					b.putInt("OpenView", photoinfo.getInt("OpenView"));
        					b.putInt("From", photoinfo.getInt("From"));
        					sendMsg(0);
			
        				} catch (JSONException e) {
        					sendMsg(119);
        					return;
        				}
                		break;
                	case JOINHUODONG:
                    	try {
        					photoinfo = resultJson.getJSONObject("Photos");  
        					b.putInt("userId", photoinfo.getInt("UserId"));
        					b.putInt("PhotoId", photoinfo.getInt("PhotoId"));
        					b.putInt("gender", userGender);
        					b.putString("mURL", photoinfo.getString("mUrl"));
        					b.putString("Content",photoinfo.getString("Content"));
        					b.putString("rURL", photoinfo.getString("rUrl"));
        					b.putInt("AlbumId", photoinfo.getInt("AlbumId"));
        					b.putString("CreateTime", photoinfo.getString("CreateTime"));
        					b.putInt("Type", photoinfo.getInt("Type"));
        					b.putInt("Status", photoinfo.getInt("Status"));
        					b.putInt("OpenComment", photoinfo.getInt("OpenComment"));
        					b.putInt("CommentCnt", photoinfo.getInt("CommentCnt"));
        					b.putInt("OpenView", photoinfo.getInt("OpenView"));
        					b.putInt("From", photoinfo.getInt("From"));
        					sendMsg(0);
			
        				} catch (JSONException e) {
        					sendMsg(119);
        					return;
        				}
                		break;
	                // SETTING reads the same top-level fields as the user-head change.
	                case SETTING:
	                	try {
    						b.putInt("userId", resultJson.getInt("UserId"));
    						b.putString("Head", resultJson.getString("Head"));
	    					sendMsg(0);
    					} catch (JSONException e) {
    						e.printStackTrace();
    						sendMsg(119);
    						return;
    					}	
	                	break;
                	case ADDBBS:
                    	try {
        					photoinfo = resultJson.getJSONObject("Photos");  
        					b.putInt("userId", photoinfo.getInt("UserId"));
        					b.putInt("PhotoId", photoinfo.getInt("PhotoId"));
        					b.putInt("gender", userGender);
        					b.putString("mURL", photoinfo.getString("mUrl"));
        					b.putString("Content",photoinfo.getString("Content"));
        					b.putString("rURL", photoinfo.getString("rUrl"));
        					b.putInt("AlbumId", photoinfo.getInt("AlbumId"));
        					b.putString("CreateTime", photoinfo.getString("CreateTime"));
        					b.putInt("Type", photoinfo.getInt("Type"));
        					b.putInt("Status", photoinfo.getInt("Status"));
        					b.putInt("OpenComment", photoinfo.getInt("OpenComment"));
        					b.putInt("CommentCnt", photoinfo.getInt("CommentCnt"));
        					b.putInt("OpenView", photoinfo.getInt("OpenView"));
        					b.putInt("From", photoinfo.getInt("From"));
        					sendMsg(0);
			
        				} catch (JSONException e) {
        					sendMsg(119);
        					return;
        				}
	                	break;
	                // MODIFYAPPBG uses the keys UserId, mUrl and rUrl, cased differently from the
	                // gallery keys, and fixes Type 6.
	                case MODIFYAPPBG:
	                	try {
							photoinfo = resultJson.getJSONObject("Photos");
							b.putInt("PhotoId", photoinfo.getInt("PhotoId"));
							b.putInt("UserId", photoinfo.getInt("UserId"));
							b.putString("mUrl", photoinfo.getString("mUrl"));
							b.putString("rUrl", photoinfo.getString("rUrl"));
							b.putString("CreateTime", photoinfo.getString("CreateTime"));
							b.putInt("Type", 6);
	    					sendMsg(0);
						} catch (JSONException e) {
							e.printStackTrace();
							this.sendMsg(119);
							return;
						}

	                	break;
	    		}
				}else
					sendMsg(ret);
			}else
				this.sendMsg(119);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		
        /**
         * Builds a Cookie from an HttpResponse and calls its getCookies.
         */
        public void getCookies(HttpResponse response){
        	Cookie cookie = new Cookie(response);       	
        	cookie.getCookies();
        }
		/**
		 * Maps a code to msg.what: 0 becomes a success code chosen by From, and for HOME arg1
		 * carries popType; error codes pass through unchanged, with arg1 1116 added for LISTMSG on
		 * 118 or 119.
		 */
		public void sendMsg(int ret){
			Message msg = new Message();
	        switch(ret){
	        case 110:
	        	msg.what = 110;
	        	break;
	        case 119:
	        	msg.what = 119;
	        	if(From == ModeType.CLASS_NAME.LISTMSG)
	        		msg.arg1 = 1116;
	        	break;
	        case 118:
	        	msg.what = 118;
	        	if(From == ModeType.CLASS_NAME.LISTMSG)
	        		msg.arg1 = 1116;
	        	break;
	        case 130:
	        	msg.what = 130;
	        	break;
	        case 0:
        		switch(From){
                case LISTMSG:
                	msg.what = 1108;
                	break;
                case LISTGALLERY:
                	System.out.println("会到这里来的");
                	msg.what = 202;
                	break;
                case HOME:
                	msg.what = 205;
                	msg.arg1 = popType;
                	break;
	            case EDITDIARY:
	            case ADDDIARY:
	            	msg.what = 202;
	            	break;
	            case JOINHUODONG:
	            	msg.what = 202;
	            	break;
	            case SETTING:
	            	System.out.println("会到这里来的");
	            	msg.what = 203;
	            	break;
                case ADDBBS:
                	msg.what = 202;
                	break;
	            case MODIFYAPPBG:
	            	msg.what = 204;
	            	break;
	    		}
	        	break;
	        }
	        // The bundle rides on every message, so an error message can carry keys put before a
	        // JSON failure.
	        msg.setData(b);
	        // With no handler the message is built but never sent.
	        if (mHandler != null){
	        	Log.i(TAG, "ImageUploader-----mHandler.sendMessage之前,msg的what：" + msg.what);
	        	mHandler.sendMessage(msg);
	        }
		}
}
