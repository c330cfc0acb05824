/*
 * Persists lists of QItem in SharedPreferences as Base64 text of Java object serialization, with a
 * save time used to expire them on load. saveQCache and loadQCache use one preference file per
 * category and tag, and loadQCache treats entries older than 48 hours as an empty list. A separate
 * fixed preference file holds a single VIP tag string that expires after 12 hours. qList2String
 * and String2qList convert between a list and its stored text, and both return null when the
 * stream fails.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.zalradex.data.JSession;
import cn.zalradex.data.QItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SerializableCache {
	public static void saveQCache(String cateName,String tagName, List<QItem> list){
		// Each category and tag pair gets its own preference file, e.g. cate "a" and tag "b" give
		// "zalradex_cache_q_a_b".
		String IdName = "zalradex_cache_q_"+cateName+"_"+tagName;
		SharedPreferences sp = JSession.getInstance().getSharedPreferences(IdName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editer = sp.edit();
		// Time is stored in seconds, so both loaders also compare in seconds.
		long cTime = System.currentTimeMillis()/1000;
		editer.putLong("save_time", cTime);
		
		String QlistString = qList2String(list);
		// When serialization fails the earlier save_list is kept, while save_time is still
		// updated.
		if(QlistString != null && QlistString.length() >0){
			editer.putString("save_list", QlistString);
		}
		// commit writes to disk synchronously on the calling thread.
		editer.commit();
	}
	/**
	 * 保存VIP
	 * @param tagName
	 */
	public static void saveVIPCache(String tagName){
		// The file name is fixed, so each call overwrites the single stored VIP tag.
		String IdName = "zalradex_cache_q_"+"vip"+"_"+"tag";
		SharedPreferences sp = JSession.getInstance().getSharedPreferences(IdName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editer = sp.edit();
		long cTime = System.currentTimeMillis()/1000;
		editer.putLong("save_time", cTime);
		editer.putString("save_vip_tag", tagName);
		editer.commit();
	}
	/**
	 * 提取vip缓存
	 * @return
	 */
	public static String loadVIPCache(){
		String IdName = "zalradex_cache_q_"+"vip"+"_"+"tag";
		SharedPreferences sp = JSession.getInstance().getSharedPreferences(IdName, Activity.MODE_PRIVATE);
		float hours;
		long cTime = System.currentTimeMillis()/1000;
		long ost = sp.getLong("save_time", 0);
		long df = cTime-ost;
		hours = df/(3600f);
		// With nothing saved, save_time defaults to 0 and the huge age returns null; a save 13
		// hours ago gives 46800/3600 = 13.0 > 12, also null.
		return hours>12?null:sp.getString("save_vip_tag", null);
	}
	
	public static List<QItem> loadQCache(String cateName,String tagName){
		List<QItem> save = new ArrayList<QItem>();
		String IdName = "zalradex_cache_q_"+cateName+"_"+tagName;
		SharedPreferences sp = JSession.getInstance().getSharedPreferences(IdName, Activity.MODE_PRIVATE);
		float hours;
		long cTime = System.currentTimeMillis()/1000;
		long ost = sp.getLong("save_time", 0);
		long df = cTime-ost;
		hours = df/(3600f);
		// Expired entries give an empty non-null list, e.g. df of 180000 seconds is 50 hours.
		if(hours>48){
			return save;
		}
		String QlistString = sp.getString("save_list", null);	
		if(QlistString != null){
			// String2qList returns null on a bad stream, so the result here can be null despite
			// the empty-list default.
			save = String2qList(QlistString);
		}
		return save;
	}
	/**
	 * 获取Q集合的ASCII码  方便存储
	 * @param qList 要序列化的Q合集
	 * @return	str串行化后的String
	 */
	public static String qList2String(List<QItem> qList){
		String str = null;
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(qList);
			// Base64.DEFAULT inserts line breaks, which decoding with the same flag accepts.
			str = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 序列化Q反序列合集
	 * @param qString  串行化后的String
	 * @return qList反序列化后的集合
	 */
	@SuppressWarnings("unchecked")
	public static List<QItem> String2qList(String qString){
		List<QItem> qList = null;
		try {
			byte[] mobileBytes = Base64.decode(qString.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// The cast is unchecked, so the element type is not verified until items are read.
			qList = (List<QItem>)objectInputStream.readObject();
			objectInputStream.close();
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		// Any read failure is swallowed and yields null.
		return qList;
	}
}
