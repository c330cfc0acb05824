/*
 * Shows the stored GIF emotion packs in a list whose rows can be dragged to reorder them. getData
 * reads the pipe-separated pack list from settings, seeding and saving "default|tusiji" when
 * nothing usable is stored, and getCName turns each listed pack after the first into a map of
 * title, info, image and name. MyAdapter draws those maps and loads each cover from the emotion
 * directory. onDrop moves a map within the same list the adapter reads from.
 */
package cn.zalradex.chat;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.EmotionItem;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.emotion.EmotionSave;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmotionOrderDrag extends ListActivity {
	
	private  MyAdapter adapter = null;
	private  ArrayList<Map<String, Object>> array;
	private Context mContext;
	public  String localEmotionsString = null;
	public String[] localEmotions =null;
	public List<EmotionItem> emotionItemList = new ArrayList<EmotionItem>();
	private String[] emotions=null;
	private String eDir =null;
	private Button save = null;
	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		this.setContentView(R.layout.activity_emotionorder);
		// getData must run before MyAdapter is built, because the adapter's constructor captures
		// array.
		array = getData();
		adapter = new MyAdapter();
		// getView prefixes every cover path with this directory, so it must be set before any row
		// is drawn.
		eDir = JSession.getInstance().getDir(6);
		Button save = (Button)findViewById(R.id.saveOrderButton);
		setListAdapter(adapter);
		
		// The layout's list is expected to be a ListViewInterceptor; registering onDrop is what
		// makes dragged rows actually move.
		ListViewInterceptor tlv = (ListViewInterceptor) getListView();
		tlv.setDropListener(onDrop);
		tlv.getAdapter();
		
		save.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Example: the stored value "default|tusiji|abc" gives emotions [default, tusiji, abc] and a
	 * list of maps for tusiji and abc. A non-empty value with no "|" becomes ["default"], which
	 * gives an empty list.
	 */
	private ArrayList<Map<String, Object>> getData() { 
		int size = 0;
		Bundle b = SettingKeyValue.loadSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF);
		if(b!=null){
			String emotionsList = b.getString(EmotionSave.EmotionGIF);
			if(emotionsList!=null&&emotionsList.length()>0){
				if(emotionsList.indexOf("|")!=-1){
					emotions = emotionsList.split("\\|");
				}else{
					emotions = new String[]{"default"};
				}
			}else{
				// An empty or missing value is written back as the two-pack default, so the next
				// load finds it.
				emotions = new String[]{"default","tusiji"};
				emotionsList = "default|tusiji";
				SettingKeyValue.saveSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF,emotionsList);
			}
		}else{
			emotions = new String[]{"default","tusiji"};
			String emotionsList = "default|tusiji";
			SettingKeyValue.saveSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF,emotionsList);
		}
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if(emotions != null){
			size = emotions.length;
			// The loop starts at index 1, so the first pack, "default" in the seeded list, never
			// gets a row.
			for (int i = 1; i<size ; i++) { 
					Map<String, Object> map = new HashMap<String, Object>(); 
					String name = emotions[i];
					map = getCName(name);
					list.add(map); 
			} 
		}
		return list; 
	}
	
	/**
	 * Returns a map with title = cname and info = description for the cached JSON object whose
	 * name equals eName. If no object matches, the map stays empty. If the cached string is null
	 * or at most 5 characters long, a fixed tusiji entry is returned. A JSONException, for example
	 * from an object that lacks one of the fields read below, ends the scan and keeps whatever was
	 * already put.
	 */
	private Map<String,Object> getCName(String eName){
		Map<String, Object> map = new HashMap<String, Object>(); 
		localEmotions = emotions;
		int lsize =0;
		lsize =localEmotions.length;
		Bundle cacheEmotionList = SettingKeyValue.loadSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF_LIST_STRING);
		String emotionListString = cacheEmotionList.getString(EmotionSave.EmotionGIF_LIST_STRING);
		if(emotionListString!=null&&emotionListString.length()>5){
			try {
				JSONArray ja = new JSONArray(emotionListString);
				int size = ja.length();
				if(ja!=null&&size>0){
					for(int i=0;i<size;i++){
						JSONObject jo = ja.getJSONObject(i);
						EmotionItem ei = new EmotionItem(jo.getInt("id"),jo.getInt("order"),1,jo.getString("name"),jo.getInt("num"),jo.getString("cover"),jo.getString("description"),jo.getString("cname"));
						if(lsize>0){
							for(int n=0;n<lsize;n++){
								if(eName.equals(ei.getEmotionName())){
										String cName = ei.getEmotionCName();
										String Description = ei.getEmotionDescription();
										map.put("title", cName); 
										map.put("info", Description); 
										map.put("img", R.drawable.jface_smile);
										map.put("name", eName);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
			}

		}else{
				map.put("title", "兔斯基"); 
				map.put("info", "最受欢迎的兔斯基表情"); 
				map.put("img", "tusiji_cover");
				map.put("name", "tusiji");
		}
		return map;
	}

	/**
	 * The adapter wraps the activity's own array, so remove and insert in onDrop change the list
	 * that getView indexes by position.
	 */
	class MyAdapter extends ArrayAdapter<Map<String, Object>> { 

		MyAdapter() { 
			super(EmotionOrderDrag.this, R.layout.item_emotionorder, array); 
		} 
		public  ArrayList<Map<String, Object>> getList(){
			return array;
		}
		public View getView(int position, View convertView, ViewGroup parent) { 
			View row = convertView; 
			if (row == null) { 
				LayoutInflater inflater = getLayoutInflater(); 
				row = inflater.inflate(R.layout.item_emotionorder, parent, false); 
			} 
			Map<String, Object> map = new HashMap<String, Object>(); 
			map = array.get(position);
			TextView label = (TextView) row.findViewById(R.id.title); 
			label.setText(map.get("title") == null ? "" : map.get("title").toString()); 

			TextView info = (TextView) row.findViewById(R.id.text); 
			info.setText(map.get("info") == null ? "" : map.get("info").toString()); 

			ImageView imageView = (ImageView) row.findViewById(R.id.icon_emotion); 
			if(map!=null){
				String eName = null;
				// A row with no name is treated as the tusiji pack when its cover is looked up.
				if(map.get("name")==null){
					eName = "tusiji";
				}else{
					eName = map.get("name").toString();
				}
				// The directory is concatenated with no separator, so eDir must end with one. For
				// example, "/e/" and "abc" give "/e/abc/abc_cover.png".
				String filePath = eDir+eName+"/"+eName+"_cover.png";
				if(imageView!=null&&filePath!=null){
			        try {
						File file = new File(filePath);
				        if(file.exists()){
				            Bitmap bm = BitmapFactory.decodeFile(filePath);
				            imageView.setImageBitmap(bm);
				        }else{
				        	// When the file is missing, only tusiji gets a bundled drawable. Other
				        	// rows keep whatever image the recycled view already showed.
				        	if(map.get("name").equals("tusiji")){
				        		imageView.setImageResource(R.drawable.tusiji_13_cover);
				        	}
				        }
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
			return(row);
		} 
	} 
	private ListViewInterceptor.DropListener onDrop=new ListViewInterceptor.DropListener() {
			// For [A,B,C] with from=0 and to=2, the remove gives [B,C] and the insert at 2 gives
			// [B,C,A].
			public void drop(int from, int to) {
		    	 Map<String, Object> item = (Map<String, Object>)adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
		    }
		  };
}
