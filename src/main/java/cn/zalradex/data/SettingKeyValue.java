/*
 * Stores per-user app settings in an Android SharedPreferences file named after the user id that
 * JSession reports, and each save, load or clear method reads that id again when it runs. The
 * saveSetting overloads, one per value type (Boolean, String, boolean array, String array), each
 * pick a group of keys with a switch and commit it, while loadSetting copies the matching keys,
 * with defaults, into a new Bundle. The notice and privacy groups are also cached in the static
 * Bundles NoticeSet and PrivacySet. The getters fill these caches from loadSetting once, and the
 * Boolean saveSetting writes each change to both the file and the cached Bundle, so a getter must
 * have run before a single notice or privacy switch is saved. Favourite GIF emotion names are kept
 * as one '|'-joined string that addEmotionGif and delEmotionGif rewrite through the String
 * overload, and CacheAppBg_Custom copies photo entries from a JSON reply into the local database.
 */
package cn.zalradex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import java.util.Arrays;

import cn.zalradex.data.ModeType.SET_TYPE;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.EmotionSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载应用扩展设置（即应用通用设置）
 * 
 * 应用设置
 * 扩展设置：应用相关的一些属性设置项如：声音提示、振动提示、提示内容性质、当前显示的背景信息
 **/

public class SettingKeyValue {
	
	/**
	 * Lazily created single instance; volatile so that the double-checked locking in getInstance
	 * hands other threads a fully built object.
	 */
	private static volatile SettingKeyValue mSettingKeyValue = null;

	private SettingKeyValue() {

	}

	public static SettingKeyValue getInstance() {
		if (mSettingKeyValue == null) {
			// The second null check inside the lock stops a thread that waited on the lock from
			// creating another instance after the first thread already made one.
			synchronized (SettingKeyValue.class) {
				if (mSettingKeyValue == null) {
					mSettingKeyValue = new SettingKeyValue();
				}
			}
		}
		return mSettingKeyValue;
	}
	
	public static void LoadSetting(){
		
	}
	
	
	//用户信息与属性
	public static int  shake_mode=0;
	/**
	 * Set only by CacheAppBg and held in memory; it is never written to the preferences file.
	 */
	public static String Cache_AppBg=null;
	public static int Cache_AppBg_Page=0;
	public static String Cache_AppBg_Custom=null;
	public static int userId = 0;
	
	
	/**
	 * Cache of the notice switches, filled on first use by getNoticeSet and then updated by the
	 * Boolean saveSetting together with the file.
	 */
	public static Bundle NoticeSet=null;
	public static Bundle PrivacySet=null;
	
	
    public void CacheAppBg(String appbg){
    	Cache_AppBg = appbg;
    }
    
    /**
     * Expects a JSON object whose "Photos" array holds objects with PhotoId, UserId, CreateTime,
     * mUrl and rUrl. Each object becomes a PhotoItem tagged with the current blog id from JSession
     * and is inserted into the "zalradex" database. A missing key or a wrong type throws
     * JSONException, which is only printed, so photos before the bad entry stay inserted and the
     * remaining ones are skipped.
     */
    public void CacheAppBg_Custom(String appbg, Context mContext){
    	try {
			JSONObject resultJson=new JSONObject(appbg);
			JSONObject responseJson=new JSONObject();
			JSONArray requestArray=new JSONArray();
			requestArray=resultJson.getJSONArray("Photos");
			for (int i = 0; i < requestArray.length(); i++) {
				JSONObject photoinfo=(JSONObject)requestArray.get(i);
				
				PhotoItem pi = new PhotoItem(photoinfo.getInt("PhotoId"), "",photoinfo.getInt("UserId"),
						 0,1, photoinfo.getString("CreateTime"), 
						 photoinfo.getString("mUrl"), photoinfo.getString("rUrl"), JSession.getInstance().getblogId(),0,6,2);
				if(pi != null){
			       // A DatabaseHelper is opened and closed for each photo, so every insert is done
			       // on its own connection.
			       DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
			       db.insertPhotoInfo(pi);
			   	   db.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * value[0] is stored as bg_rurl and value[1] as bg_murl, so the array needs at least two
	 * elements.
	 */
	public void setAppBg(Context context,String[] value){
		saveSetting(context, SET_TYPE.APP_BG,value);
	}
	
	/**
	 * Each of the two URLs comes back as "" when nothing has been saved for the current user.
	 */
	public Bundle loadAppBg(Context context){
		return loadSetting(context, SET_TYPE.APP_BG);
	}
	
	
	//保存通知、隐私与锁屏相关的开关设置
	public void saveSetting(Context context,SET_TYPE settype,Boolean value) {
	         // The ten notice types and three privacy types update the cached Bundle as well as
	         // the file. The two lock types write only the file, under the keys passwordSetted and
	         // isLocking that loadSetting reads back. Any other type commits an empty edit.
	         userId = JSession.getInstance().getuserId();
			 // Each user has a separate preferences file named by user id, e.g. user 42 reads and
			 // writes "zalradex_setting_u42". The static userId is overwritten on every call.
			 SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_setting_u"+userId,
					Context.MODE_PRIVATE); 
			 Editor editor = sharedPreferences.edit();
			 switch(settype){
			    case NOTICE_OPENSOUND:
				    editor.putBoolean("NOTICE_OPENSOUND", value);
				    // Writing into the cached Bundle means later getNoticeSet calls see the change
				    // without rereading the file.
				    NoticeSet.putBoolean("NOTICE_OPENSOUND", value);
			    	break;
			    case NOTICE_OPENSHAKE:
			    	editor.putBoolean("NOTICE_OPENSHAKE", value);
			    	NoticeSet.putBoolean("NOTICE_OPENSHAKE", value);
			        break;
			    case NOTICE_PUSHMSG:
			    	editor.putBoolean("NOTICE_PUSHMSG", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHMSG", value);
			    	break;
			    case NOTICE_PUSHDIARYNEW:
			    	editor.putBoolean("NOTICE_PUSHDIARYNEW", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHDIARYNEW", value);
			        break;
			    case NOTICE_PUSHDIARYCOMMENT:
			    	editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHDIARYCOMMENT", value);
			        break;
			    case NOTICE_PUSHPHOTOCOMMENT:
			    	editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value);
			        break;
			    case NOTICE_PUSHPHOTONEW:
			    	editor.putBoolean("NOTICE_PUSHPHOTONEW", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHPHOTONEW", value);
			        break;
			    case NOTICE_PUSHQREPLY:
			    	editor.putBoolean("NOTICE_PUSHQREPLY", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHQREPLY", value);
			    	break;
			    case NOTICE_PUSHQCOMMENT:
			    	editor.putBoolean("NOTICE_PUSHQCOMMENT", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHQCOMMENT", value);
			        break;
			    case NOTICE_PUSHALBUMNEW:
			    	editor.putBoolean("NOTICE_PUSHALBUMNEW", value);
			    	NoticeSet.putBoolean("NOTICE_PUSHALBUMNEW", value);
			    	break;
			    case PRIVACY_OPENVIEW:
			    	editor.putBoolean("PRIVACY_OPENVIEW", value);
			    	// Privacy switches follow the same pattern as the notice ones, through the
			    	// PrivacySet cache filled by getPrivacySet.
			    	PrivacySet.putBoolean("PRIVACY_OPENVIEW", value);
			    	break;
			    case PRIVACY_OPENALBUM:
			    	editor.putBoolean("PRIVACY_OPENALBUM", value);
			    	PrivacySet.putBoolean("PRIVACY_OPENALBUM", value);
			    	break;
			    case PRIVACY_OPENCOMMENT:
			    	editor.putBoolean("PRIVACY_OPENCOMMENT", value);
			    	PrivacySet.putBoolean("PRIVACY_OPENCOMMENT", value);
			    	break;
			    case LOCK_PASSWORD_ISSET:
			    	editor.putBoolean("passwordSetted", value);
			    	break;
			    case LOCKING:
			    	editor.putBoolean("isLocking", value);
			    	break;
			    	
			    	 default:
			            break;
			 }
			 // commit writes synchronously, so the file is saved before the method returns.
			 editor.commit();
	}
	
	//保存字符串类型的设置：问题分类、手机号、锁屏密码、Gif表情
	public static void saveSetting(Context context,SET_TYPE settype,String value) {
			userId = JSession.getInstance().getuserId();
			SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_setting_u"+userId,
					Context.MODE_PRIVATE); 
			Editor editor = sharedPreferences.edit();
			 switch(settype){
			 	case CACHE_QCATE:
			 		editor.putString("qType", value);
		            break;
			 	case REMEMBER_TEL:
			 		editor.putString("uTel", value);
		            break;
			 	case LOCK_PWD:
			 		editor.putString("lockPwd", value);
		            break;
                case EMOTIONS_GIF:
                	editor.putString(EmotionSave.EmotionGIF, value);
          		    break;
                case EMOTIONS_GIF_LIST_STRING:
                	if( value != null){
                		editor.putString(EmotionSave.EmotionGIF_LIST_STRING, value);
                	}
                	
            		break;
			 default:
	            break;
			 }
			 editor.commit();
	}
	
	//初始化或保存通知与私密设置
	public static void saveSetting(Context context,SET_TYPE settype,boolean[] value) {
			userId = JSession.getInstance().getuserId();
			SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_setting_u"+userId,
					Context.MODE_PRIVATE); 
			Editor editor = sharedPreferences.edit();
			 switch(settype){
			 case NOTICE_INIT:
				    editor.putBoolean("NOTICE_OPENSOUND", value[0]);
				    editor.putBoolean("NOTICE_OPENSHAKE", value[0]);
				    editor.putBoolean("NOTICE_PUSHMSG", value[0]);
				    editor.putBoolean("NOTICE_PUSHDIARYNEW", value[0]);
				    editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value[0]);
				    editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value[0]);
				    editor.putBoolean("NOTICE_PUSHPHOTONEW", value[0]);
				    editor.putBoolean("NOTICE_PUSHQREPLY", value[0]);
				    editor.putBoolean("NOTICE_PUSHQCOMMENT", value[0]);
				    editor.putBoolean("NOTICE_PUSHALBUMNEW", value[0]);
				    editor.putBoolean("NOTICE_NOTSETUP", value[0]);
			        break;
			    case NOTICE_ALL:
			    	editor.putBoolean("NOTICE_OPENSOUND", value[0]);
			    	editor.putBoolean("NOTICE_OPENSHAKE", value[1]);
			    	editor.putBoolean("NOTICE_PUSHMSG", value[2]);
			    	editor.putBoolean("NOTICE_PUSHDIARYNEW", value[3]);
			    	editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value[4]);
			    	editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value[5]);
			    	editor.putBoolean("NOTICE_PUSHPHOTONEW", value[6]);
			    	editor.putBoolean("NOTICE_PUSHQREPLY", value[7]);
			    	editor.putBoolean("NOTICE_PUSHQCOMMENT", value[8]);
			    	editor.putBoolean("NOTICE_PUSHALBUMNEW", value[9]);
			        break;
			    case PRIVACY_INIT:
			    	editor.putBoolean("PRIVACY_OPENVIEW", value[0]);
			    	editor.putBoolean("PRIVACY_OPENALBUM", value[0]);
			    	editor.putBoolean("PRIVACY_OPENCOMMENT", value[0]);
			    	System.out.println(value[0]+"value[0]");
			    	editor.putBoolean("PRIVACY_NOTSETUP", value[0]);
			    	break;
			 }
			 editor.commit();
	}
	
	public static void saveSetting(Context context,SET_TYPE settype,String[] value) {
			userId = JSession.getInstance().getuserId();
			SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_setting_u"+userId,
					Context.MODE_PRIVATE); 
			Editor editor = sharedPreferences.edit();
			 switch(settype){
			 	case APP_BG:
			 		editor.putString("bg_rurl", value[0]);
			 		editor.putString("bg_murl", value[1]);
		            break;
			  }
			 
			 editor.commit();
	}
	
	/*删除保存的Gif表情名称(收藏表情)*/
	public static void delEmotionGif(Context context,String emotionName){
	       // loadSetting returns a new Bundle on every call, and the EMOTIONS_GIF string defaults
	       // to "", so the list is rebuilt from an empty string when nothing is stored.
	       Bundle b = loadSetting(context, SET_TYPE.EMOTIONS_GIF);
	       String newEmotions = null;
	       if(b != null){
	    	    String emotions = b.getString(EmotionSave.EmotionGIF);
	    	    // contains is a substring test. With "ab|cd" stored and "a" to delete, the test
	    	    // passes, the split finds no exact match, and the loop rebuilds "ab|cd" unchanged.
	    	    if(emotions != null && emotions.length() > 0 && emotions.contains(emotionName)){
	    	    	String[] allemotions = emotions.split("\\|");
	    	    	if(allemotions != null){
	    	    		System.out.println(allemotions.length+" lenght "+emotionName);
	    	    		int lenght = allemotions.length;
	    	    		// With several names, every name that does not equal emotionName is
	    	    		// rejoined with '|' in order, so "x|y|z" minus "y" gives "x|z", and every
	    	    		// copy of the name is dropped.
	    	    		if(lenght > 1){
	    	    			for(int i=0;i<lenght;i++){
	        	    			if(allemotions[i].equals(emotionName)){
                                     
	        	    			}else{
	        	    				if(newEmotions == null){
	        	    					newEmotions = allemotions[i];
	        	    				}else{
	        	    					newEmotions = newEmotions+"|"+allemotions[i];
	        	    				}
	        	    			}
	        	    		  }
	    	    			
	    	    		}else if(!allemotions[0].equals(emotionName)){
	    	    			 // A single stored name that only contains emotionName is kept. If the
	    	    			 // name equals emotionName, newEmotions stays null and null is saved.
	    	    			 newEmotions = emotions;
	    	    		}
	    	    	}
	    	    }else{
	    	    	// When the list is empty or does not contain the name, the stored string is
	    	    	// written back unchanged.
	    	    	newEmotions = emotions;
	    	    }
	    	    System.out.println(newEmotions+" -----");
	    	    saveSetting(context, SET_TYPE.EMOTIONS_GIF, newEmotions);
	        }
	}
	
	
	/*添加保存的Gif表情名称*/
	public static void addEmotionGif(Context context,String emotionName){
		
		   // Example: with "x|y" stored, adding "z" saves "x|y|z", while adding "y" saves "x|y"
		   // again; with nothing stored, the name alone is saved.
		   Bundle b = loadSetting(context, SET_TYPE.EMOTIONS_GIF);
	       if(b != null){
	    	    String emotions = b.getString(EmotionSave.EmotionGIF);
	    	    System.out.println("添加之前的-"+emotions+"----需要添加的-"+emotionName);
	    	    if(emotions != null && emotions.length() > 0){
	    	    	// A name already present in the stored list is not appended
	    	    	// again.
	    	    	if(!Arrays.asList(emotions.split("\\|")).contains(emotionName)){
		    	    	emotions = emotions+"|"+emotionName;
	    	    	}
	    	    }else{
	    	    	emotions = emotionName;
	    	    }
	    	    
	    	    System.out.println("添加之后的----"+emotions);
	    	    saveSetting(context, SET_TYPE.EMOTIONS_GIF, emotions);
	        }
	}
	
	/**
	 * Returns a new Bundle holding only the keys of the requested group, and a type not in the
	 * switch gives an empty Bundle. Missing strings read as "", missing lock flags as false, and
	 * missing notice and privacy switches as true.
	 */
	public static Bundle loadSetting(Context context,SET_TYPE settype) {
			 userId = JSession.getInstance().getuserId();
			 Bundle b = new Bundle();
	         SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_setting_u"+userId,
					Context.MODE_PRIVATE);
	         
	         switch(settype){
	            case LOCK_PASSWORD_ISSET:
	            	boolean isSet = sharedPreferences.getBoolean("passwordSetted", false);
	    			b.putBoolean("passwordSetted", isSet);
	            	break;
	            case LOCKING:
	            	boolean locking = sharedPreferences.getBoolean("isLocking", false);
	            	b.putBoolean("isLocking", locking);
	            	break;
	            case CACHE_QCATE:
	            	String qCate = sharedPreferences.getString("qType", "");
	            	b.putString("qType", qCate);
	            	break;
	            case REMEMBER_TEL:
	            	b.putString("uTel", sharedPreferences.getString("uTel", ""));
	            	break;
	            case LOCK_PWD:
	            	b.putString("lockPwd", sharedPreferences.getString("lockPwd", ""));
	            	break;
	            case EMOTIONS_GIF:
	            	b.putString(EmotionSave.EmotionGIF,sharedPreferences.getString(EmotionSave.EmotionGIF, ""));
	            	break;
	            case EMOTIONS_GIF_LIST_STRING:
	            	b.putString(EmotionSave.EmotionGIF_LIST_STRING,sharedPreferences.getString(EmotionSave.EmotionGIF_LIST_STRING, ""));
	            	break;
	            case NOTICE_ALL:
	            	b.putBoolean("NOTICE_OPENSOUND", sharedPreferences.getBoolean("NOTICE_OPENSOUND", true));
	            	b.putBoolean("NOTICE_OPENSHAKE", sharedPreferences.getBoolean("NOTICE_OPENSHAKE", true));
	            	b.putBoolean("NOTICE_PUSHMSG", sharedPreferences.getBoolean("NOTICE_PUSHMSG", true));
	            	b.putBoolean("NOTICE_PUSHDIARYNEW", sharedPreferences.getBoolean("NOTICE_PUSHDIARYNEW", true));
	            	b.putBoolean("NOTICE_PUSHDIARYCOMMENT", sharedPreferences.getBoolean("NOTICE_PUSHDIARYCOMMENT", true));
	            	b.putBoolean("NOTICE_PUSHPHOTOCOMMENT", sharedPreferences.getBoolean("NOTICE_PUSHPHOTOCOMMENT", true));
	            	b.putBoolean("NOTICE_PUSHPHOTONEW", sharedPreferences.getBoolean("NOTICE_PUSHPHOTONEW", true));
	            	b.putBoolean("NOTICE_PUSHQREPLY", sharedPreferences.getBoolean("NOTICE_PUSHQREPLY",true));
	            	b.putBoolean("NOTICE_PUSHQCOMMENT", sharedPreferences.getBoolean("NOTICE_PUSHQCOMMENT", true));
	            	b.putBoolean("NOTICE_PUSHALBUMNEW", sharedPreferences.getBoolean("NOTICE_PUSHALBUMNEW", true));
	            	boolean notsetup_n = sharedPreferences.getBoolean("NOTICE_NOTSETUP", false);
	            	// NOTICE_NOTSETUP is absent until the first NOTICE_ALL load. That load writes
	            	// all ten notice keys and the marker as true through NOTICE_INIT, which reads
	            	// only the first array element, so later loads skip this step.
	            	if(!notsetup_n){
	            		saveSetting(context, SET_TYPE.NOTICE_INIT, new boolean[]{true, false});
	            	}
	            	break;
	            case APP_BG:
	            	String title = sharedPreferences.getString("bg_rurl", "");
	            	String content = sharedPreferences.getString("bg_murl", "");
	            	b.putString("bg_rurl",title);
	            	b.putString("bg_murl",content);
	            	break;
	            case PRIVACY_ALL:
	            	b.putBoolean("PRIVACY_OPENVIEW", sharedPreferences.getBoolean("PRIVACY_OPENVIEW", true));
	            	b.putBoolean("PRIVACY_OPENALBUM", sharedPreferences.getBoolean("PRIVACY_OPENALBUM", true));
	            	b.putBoolean("PRIVACY_OPENCOMMENT", sharedPreferences.getBoolean("PRIVACY_OPENCOMMENT", true));
	            	boolean notsetup_p = sharedPreferences.getBoolean("PRIVACY_NOTSETUP",false);
	            	if(!notsetup_p){
	            		// On the first load PRIVACY_NOTSETUP is missing, so all three privacy keys
	            		// are written as true along with the marker, matching the true defaults
	            		// read above.
	            		saveSetting(context, SET_TYPE.PRIVACY_INIT, new boolean[]{true, false});
	            	}
	            	break;
			    }       	
			   
			 return b;
	}
	
	/**
	 * After the first call the same static Bundle is returned each time, so every caller shares
	 * one object.
	 */
	public Bundle getNoticeSet(Context context){
			if(NoticeSet != null){
				return NoticeSet;
			}else{
				NoticeSet = loadSetting(context, SET_TYPE.NOTICE_ALL);  
				return NoticeSet;
			}	
	}
	/**
	 * Works like getNoticeSet, but for the three privacy switches.
	 */
	public Bundle getPrivacySet(Context context){
		if(PrivacySet != null){
			return PrivacySet;
		}else{
			PrivacySet = loadSetting(context, SET_TYPE.PRIVACY_ALL);
			return PrivacySet;
		}	
	}
	
	
	/**
	 * Works on the per-user diary draft file rather than the settings file, setting its title and
	 * content to empty strings; any other keys in that file are left alone.
	 */
	public void clearSetting(Context context) {
		userId = JSession.getInstance().getuserId();
		SharedPreferences sharedPreferences = context.getSharedPreferences("zalradex_diarydraft_u"+userId,
				Context.MODE_PRIVATE); 
		Editor editor = sharedPreferences.edit();
		editor.putString("title", "");
		editor.putString("content", "");		
		editor.commit();		
	}

}
