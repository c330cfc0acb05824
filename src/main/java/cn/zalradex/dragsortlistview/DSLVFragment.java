/*
 * Shows the user's downloaded emotion packs as a drag-sortable list and saves the new order when a
 * row is dropped. The stored setting is a "|"-joined string of names. getData splits it into the
 * emotions array and builds one row map per name after the first, via getCName. setListAdapter
 * then hands that list to MyAdapter. onCreateView must run before onActivityCreated, because it
 * sets mContext and eDir, which getData, getCName and getView read. The drop listener edits the
 * adapter list and rewrites both emotions and the stored string, keeping the three in step.
 */
package cn.zalradex.dragsortlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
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

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSLVFragment extends ListFragment {

    @SuppressWarnings("unused")
	private static final String TAG = "DSLVFragment";

    private DragSortListView mDslv;
    private DragSortController mController;
    
    private Context mContext;
    
    /**
     * Created in setListAdapter, and the drop and remove listeners act on it, so they depend on
     * that call having run.
     */
    private MyAdapter adapter = null;
    
    public String localEmotionsString = null;
    public String[] localEmotions = null;
    
    public List<EmotionItem> emotionItemList =new ArrayList<EmotionItem>();
    
    /**
     * The full saved order of pack names; index 0 is never shown, so list row i matches emotions[i
     * + 1].
     */
    private String[] emotions=null;
    
    private String eDir = null;
    private Button save = null;
    
    public ArrayList<Map<String, Object>> getArray() {
		return array;
	}
    public MyAdapter getAdapter() {
		return adapter;
	}

	private ArrayList<Map<String, Object>> array = null;
	
	/**
	 * Reads the stored order and turns it into row maps. A missing or empty setting is replaced by
	 * "default|tusiji" and saved, which gives one tusiji row. A stored value without "|" becomes
	 * just {"default"}, which yields an empty list. Example: "default|a|b" gives emotions
	 * {default, a, b} and two rows, for a and b.
	 */
	private ArrayList<Map<String, Object>> getData() {

   		Bundle b = SettingKeyValue.loadSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF);
       	if (b!=null) {
   		    String emotionsList = b.getString(EmotionSave.EmotionGIF);
   		    System.out.println("读取出来的："+"-----getData()方法-----"+emotionsList);
   		    if ((emotionsList != null) && (emotionsList.length()>0)) {
   		    	if(emotionsList.indexOf("|")!=-1){
       		    	emotions = emotionsList.split("\\|");//符号"|"需要转义
   		    	}else{
   		    		emotions = new String[]{"default"};
   		    	}
   		    }else{
   		    	emotions = new String[]{"default","tusiji"};
   		    	String emotionsString = "default|tusiji";
   		    	SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF, emotionsString);
   		    }
       	}else{
          	emotions = new String[]{"default","tusiji"};
	    	String emotionsString = "default|tusiji";
	    	SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF, emotionsString);
       	}
       	       	
 	    ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 	    
	    String name = null;
	    if(emotions!=null){
	    	int size = emotions.length;
	 	    // Starting at 1 skips the first name, which keeps the offset of one between rows and
	 	    // emotions that drop relies on.
	 	    for (int i = 1; i < size; i++) {
	 	        Map<String, Object> map = new HashMap<String, Object>();
		        name = emotions[i];
		        map = getCName(name);
		        list.add(map);
	 	    }
	    }

	    
	    return list;
	}
	
	/**
	 * Builds the row map (title, info, img, name) for one pack name by looking it up in the cached
	 * JSON pack list.
	 */
	@SuppressWarnings("unused")
    private Map<String, Object> getCName(String eName) {

 		Map<String, Object> map = new HashMap<String,Object>();
    	String cName = null;
    	String Description = null;
    	//从缓存的表情列表里面得到cname
        localEmotions = emotions;//当前已经下载的表情列表
        int lsize = localEmotions.length;
        
	       	Bundle cacheEmotionList = SettingKeyValue.loadSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF_LIST_STRING);
	       	String emotionListString = cacheEmotionList.getString(EmotionSave.EmotionGIF_LIST_STRING);
	      	// A missing list, or one of five characters or fewer, counts as no cache, and the row
	      	// gets the fixed tusiji entry.
	      	if((emotionListString==null)||(emotionListString.length()<=5)){
	  			map.put("title", "兔斯基");
	  			map.put("info", "最受欢迎的兔斯基表情");
	  			map.put("img", "tusiji_cover");
	  			map.put("name", "tusiji");
	      	}else{
	      		try {
	  				JSONArray ja = new JSONArray(emotionListString);
	  				int size = ja.length();
	    		if (ja != null) {
					  if (size > 0) {
						  // Each JSON object must carry id, order, name, num, cover, description
						  // and cname. A missing key throws JSONException, which is swallowed, and
						  // the map is returned as it stood.
						  for(int i=0;i<size;i++){
							  JSONObject jo = ja.getJSONObject(i);
							  EmotionItem ei = new EmotionItem(jo.getInt("id"),jo.getInt("order"),1,
									  jo.getString("name"),jo.getInt("num"),
									  jo.getString("cover"),jo.getString("description"),
									  jo.getString("cname"));
				    	          if(lsize>0){
				    	        	  for(int n=0;n<lsize;n++){
				    	        		  // The map is filled only when the cached name equals
				    	        		  // eName; with no match the map comes back empty and the
				    	        		  // row shows blank text.
				    	        		  if(eName.equals(ei.getEmotionName())){
				    	      	    		  cName = ei.getEmotionCName();
						    	      	      Description = ei.getEmotionDescription();
				    	      	    		  map.put("title", cName);
				    	      	    		  map.put("info", Description);
				    	      	              map.put("img", R.drawable.jface_smile);
				    	      	    		  map.put("name", eName);
				    	        		  }

				    	        	  }
				    	          }
				    	      }
				     }
	    		}
	      		} catch (JSONException e) {
	  			}
	      	}
	      	
    	return map;
    }
    
    protected int getItemLayout() {
        // A removeMode of 0 selects the click-to-remove row layout, and any other value selects
        // the layout with a right-side drag handle. MyAdapter uses this both when it is built and
        // when it inflates rows.
        return removeMode == 0 ? R.layout.item_emotionorder_click : R.layout.item_emotionorder_right_handle;
    }

    /**
     * Header and footer counts travel in the arguments Bundle; onActivityCreated reads them back
     * with 0 as the default.
     */
    public static DSLVFragment newInstance(int headers, int footers) {
        DSLVFragment f = new DSLVFragment();

        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);

        return f;
    }
    
    public DragSortController getController() {
        return mController;
    }
    
    /**
     * Rebuilds array from storage and replaces the adapter, so the list shows the stored order as
     * of this call.
     */
    public void setListAdapter(){
             array = getData();
             
                adapter = new MyAdapter();
                setListAdapter(adapter);
    	
    }
    

    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    /**
     * removeEnabled, sortEnabled, dragStartMode and removeMode are read only here, so changing
     * them takes effect only when a controller is built again.
     */
    public DragSortController buildController(DragSortListView dslv) {
        // defaults are
        //   dragStartMode = onDown
        //   removeMode = fling
        DragSortController controller = new DragSortController(dslv);
        // Drags start from the view with id drag_handle, and click removal from click_remove,
        // inside each row layout.
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	mContext = getActivity();
    	
        Log.i(TAG, "到DSLVFragment的onCreateView了");
        View v = inflater.inflate(R.layout.activity_emotionorder_dslv, container, false);
        mDslv = (DragSortListView) v;
        Log.i(TAG, "过关了");
        mController = buildController(mDslv);
        // The same controller serves as float-view manager and touch listener, so it both draws
        // the dragged row and turns touches into drags. The layout root must itself be a
        // DragSortListView for the cast above to work.
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        
        eDir = JSession.getInstance().getDir(6);
        return mDslv;
    }
    

    @SuppressWarnings("rawtypes")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root inflated in onCreateView is the list itself, so the listeners attach to the
        // same list the controller was bound to.
        mDslv = (DragSortListView) getListView();
        
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        
        Bundle args = getArguments();
        int headers = 0;
        int footers = 0;
        if (args != null) {
            headers = args.getInt("headers", 0);
            footers = args.getInt("footers", 0);
        }

        for (int i = 0; i < headers; i++) {
            addHeader(getActivity(), mDslv);
        }

        for (int i = 0; i < footers; i++) {
            addFooter(getActivity(), mDslv);
        }
        // Runs last, after the listeners and any headers or footers are attached.
        setListAdapter();
    }

    public static void addHeader(Activity activity, DragSortListView dslv) {

    }

    public static void addFooter(Activity activity, DragSortListView dslv) {
        
    }
    

	/**
	 * A row adapter over array; getList and getView read the same list the superclass was given,
	 * so remove and insert show up there.
	 */
	class MyAdapter extends ArrayAdapter<Map<String, Object>> {

            MyAdapter() {
                super(getActivity(), getItemLayout(), array);
            }      
            
            public ArrayList<Map<String, Object>> getList(){
    			return array;
    			
            }
            
            @SuppressWarnings("unused")
			@Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View row = convertView;

                if (row == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    row = inflater.inflate(getItemLayout(), parent, false);
                }

    			Map<String, Object> map = new HashMap<String, Object>();
    			map = array.get(position);
    			
    			TextView label = (TextView) row.findViewById(R.id.title);
    			label.setText(map.get("title") != null ? map.get("title").toString() : "");

    			TextView info = (TextView) row.findViewById(R.id.text);
    			info.setText(map.get("info") != null ? map.get("info").toString() : "");

    			
    			ImageView imageView = (ImageView) row.findViewById(R.id.icon_emotion);

    			 //优先加载本地的表情封面图片
  		     	if (map!=null) {
  		     		String eName = null;
	  		     		if(map.get("name")!=null){
	  		     			eName = map.get("name").toString();
	  		     		}else{
	  		     			eName = "tusiji";
	  		     		}
	  		     	// Cover path example: eDir + "tusiji/tusiji_cover.png" for the name tusiji. A
	  		     	// file on disk takes priority; when none exists, only tusiji gets the bundled
	  		     	// cover resource.
	  		     	String filePath = eDir+eName+"/"+eName+"_cover.png";
	  		     	if (imageView!=null) {
	  		     	if (filePath!=null) {
	  		     		try {
	  		     			File file = new File(filePath);
	  		     			if (file.exists()) {
	  		     				Bitmap bm = BitmapFactory.decodeFile(filePath);
	  		     				imageView.setImageBitmap(bm);
	  		         		}else{
	  		         			if(map.get("name").equals("tusiji")){
  		         		   			imageView.setImageResource(R.drawable.tusiji_13_cover);
	  		         			}
	  		     		   }
	  		     		} catch (Exception e) {
	  		     			// Any failure while loading the cover is only printed, and the row is
	  		     			// still returned.
	  		     			e.printStackTrace();
	  		     		}
	  		     		}
	  		     	}
  		     	}
    			
                return row;
            }

        }

        
        private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
            @SuppressWarnings({ "unchecked", "null" })
			@Override
            public void drop(int from, int to) {
            	// Dropping a row on its own position changes nothing, so the saved order is not
            	// rewritten.
            	if (from != to) {
                	Map<String, Object> adapterItem = (Map<String, Object>) adapter.getItem(from);
                    adapter.remove(adapterItem);
                    adapter.insert(adapterItem, to);
                    System.out.println("开始拖拽：from"+from+"---to---"+to);
                
                  //列表第i项对应emotions[i+1]，emotions[0]不在列表中
                  String tempEmotions = "";
                  // Rebuilds the order string with the moved name placed after emotions[to + 1]
                  // when moving down, and before it when moving up. Example: with emotions
                  // {default, a, b, c}, a drop from 0 to 2 gives "default|b|c|a", and a drop from
                  // 2 to 0 gives "default|c|a|b". Each piece gets a leading "|", which
                  // substring(1) strips.
                  if (to>from) {
                	  for(int i=0;i<emotions.length;i++){
                          if(i != from+1){
                        	  if(i == to+1){
                        		  tempEmotions = tempEmotions + "|" + emotions[i] +"|"+ emotions[from+1];
                    		  }else{
                    			  tempEmotions = tempEmotions + "|" + emotions[i];
                    		  }
                          }
    	    		   	}
  				  }else{
                	  for(int i=0;i<emotions.length;i++){
                          if(i != from+1){
                        	  if(i == to+1){
                        		  tempEmotions = tempEmotions + "|" + emotions[from+1] + "|" + emotions[i];
                    		  }else{
                    			  tempEmotions = tempEmotions + "|" + emotions[i];
                    		  }
                          }
    	    		   	}
                  }

				  // The stored string and emotions are updated together, so the next drop computes
				  // its indexes from the new order.
				  SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF,tempEmotions.substring(1));
				      emotions = tempEmotions.substring(1).split("\\|");//符号"|"需要转义
           		 }
            }
           
        };

        private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
            @SuppressWarnings("unchecked")
			@Override
            public void remove(int which) {
            	adapter.remove(adapter.getItem(which));
            }
        };
}
