/*
 * Feeds a chat message list in which every known row is a ChatMsgView from the same layout. The
 * view type only separates rows by sender and message kind, so recycled rows return to rows of the
 * same kind. The constructor stores the list, ids and folders and overwrites static avatar fields
 * shared by every instance. getView creates and initialises a ChatMsgView once per new row with
 * the item, position and Handler, keeps it in a ViewHolder tag, and on every call, new or
 * recycled, refreshes it through setContent.
 */
package cn.zalradex;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zalradex.chat.ChatMsgView;
import cn.zalradex.data.MsgItem;

import java.util.List;

public class ListMSGItemAdapter extends BaseAdapter {
	
	private List<MsgItem> postlist;
	private int mCount;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private String[] statusDescription;
	private int[] statusResouce;
	private Handler mHandler;
	
	private String pDir = null;
	private String hDir = null;
	/**
	 * Static, so constructing another adapter replaces these values for all instances; sh and th
	 * hold the string lengths, or 0 when the string is null.
	 */
	private static String selfHead = null;
	private static String taHead = null;
	private int userId = 0;
	private static int sh = 0;
	private static int th = 0;
	private static boolean mBusy = false;
	
	private static final String TAG = "ListMSGItemAdapter";
	
	public ListMSGItemAdapter(Context context  
            , List<MsgItem> 
            postlist, int userid, String selfhead, String tahead, float dms, String pdir, String hdir, Handler handler){  
        mHandler = handler;        
        this.postlist = postlist;  
        this.layoutInflater = LayoutInflater.from(context);  
        // A snapshot taken at construction; getCount reads the list size live instead.
        mCount = postlist.size();
        mContext = context;
        selfHead = selfhead;
        taHead = tahead;
        sh = selfHead != null ? selfHead.length() : 0;
        th = taHead != null ? taHead.length() : 0;
        userId = userid;
        pDir = pdir;
        hDir = hdir;
        statusDescription = mContext.getResources().getStringArray(R.array.status_description);
        
	}
	
	/**
	 * Messages from userId keep their kind 1 to 6 as the type, others add 10, so kind 3 from the
	 * other side gives 13. Any other kind yields 0. The position must be within the list, since
	 * get() is called without a bound check.
	 */
	@Override
	public int getItemViewType(int position) {
		
		int type = 0;
		if(postlist != null) {
			int mtype = postlist.get(position).getType();
				if(userId == postlist.get(position).getUserId()) { 
					switch(mtype) {
					case 1:
						type = 1;
						break;
					case 2:
						type = 2;
						break;
					case 3:
						type = 3;
						break;
					case 4:
						type = 4;
						break;
					case 5:
						type = 5;
						break;
					case 6:
						type = 6;
						break;
	 				default:
						break;
					}
				}
				else {
					switch(mtype) {
					case 1:
						type = 11;
						break;
					case 2:
						type = 12;
						break;
					case 3:
						type = 13;
						break;
					case 4:
						type = 14;
						break;
					case 5:
						type = 15;
						break;
					case 6:
						type = 16;
						break;
	 				default:
						break;
					}
				}
		}
		
		return type;  
	}

	/**
	 * Larger than the highest type, 16, so every value from getItemViewType stays below the count.
	 */
	@Override
	public int getViewTypeCount() {
	  return 19;  
	}
	
	 @Override
	  public int getCount() {  
	    return postlist.size();  
	  }  
	 
	 @Override
	  public Object getItem(int position) {  
	    return postlist.get(position);  
	  }  
	  
	  @Override
	  public long getItemId(int position) {  
	    return position;  
	  }  

	  @Override
	  public View getView(final int position, View view, ViewGroup viewGroup) {
	    int type = getItemViewType(position);
	    ViewHolder holder = new ViewHolder();
	    if (view == null) {
	    	switch(type) {
	    	case 1:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 2:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 3:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 4:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 5:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 6:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 11:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 12:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 13:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 14:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 15:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	case 16:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
	    		break;
	    	default:
	    		// an unknown kind gets an empty row
	    		view = new View(mContext);
	    		break;
		    }
	    	if (view != null) {
	    		// A plain View has no child with this id, so for type 0 msgView stays null and the
	    		// row stays blank here and at the later setContent guard.
	    		holder.msgView = (ChatMsgView) view.findViewById(R.id.item_msg);
	    		if (holder.msgView != null)
	    			holder.msgView.init(postlist.get(position), position, mHandler);
	    		view.setTag(holder);
	    	}    	
	    } else {
	      holder = (ViewHolder) view.getTag();
	    }
	    
	    if(holder.msgView != null) {
	    	// Rebinds every time, since a recycled row's ChatMsgView still holds the message it
	    	// was created or last bound with.
	    	holder.msgView.setContent(postlist.get(position), position);
	    }
	    
	    return view;
	  }
	  
	// 定义ViewHolder对象  
	  class ViewHolder {  
	    ChatMsgView msgView;
	  } 
	
}
