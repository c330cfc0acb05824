/*
 * Supplies the cells of a grid of four add-to-message actions: a photo, taking a photo, a position
 * and a status. Each cell shows an icon and a label, both picked by index from mList and addWhat.
 * A tap on the icon posts a Message with what 100100 and arg1 from 1 to 4 to the handler passed
 * in, which carries out the action.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;

public class AddMoreMsgAdapter extends BaseAdapter {

	private Context mContext = null;
	private Handler mHandler = null;

	private int imgViewWidth = 0;
  
	private int count = 0;
	/**
	 * Labels in the same order as mList; getView indexes both by position, so the two arrays must
	 * keep the same length and order.
	 */
	private String[] addWhat = {};
	
    private ModeType.ADDMSG_TYPE[] mList = {ModeType.ADDMSG_TYPE.ADD_PIC,ModeType.ADDMSG_TYPE.ADD_VOICE,ModeType.ADDMSG_TYPE.ADD_POSITION,ModeType.ADDMSG_TYPE.ADD_STATUS};
	
	public AddMoreMsgAdapter(Context ctx,Handler handler) {
       
		mContext = ctx;
		mHandler = handler;
		
		addWhat = new String[] {
	    		mContext.getString(R.string.photo),
	    		mContext.getString(R.string.takephoto),
	    		mContext.getString(R.string.position),
	    		mContext.getString(R.string.status)
	    };	
		

	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		// No data objects back the cells; callers identify an action by its position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
             R.layout.item_grid_add_msgtype, parent, false);
        }
       ImageView imageView = (ImageView) convertView.findViewById(R.id.imgbutton);
       TextView aName = (TextView) convertView.findViewById(R.id.addwhat);
       
        
   		// Icon width is a fixed share of the screen width, and the height adds a density-scaled
   		// gap. Example: dmW 720 and density 2 give a width of 110 (720 / 6.5, truncated) and a
   		// height of 110 + 14 = 124.
   		float density = JSession.getInstance().getDensity();
   		int iconPadding = (int)(7*density);
    	int dmW = JSession.getInstance().getDMW();
   		int iconWidth = (int) (dmW/6.5);
   		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth+iconPadding); 
   		imageView.setLayoutParams(mLayoutParams);        
        

       if(mList.length > 0){
    	   
    	// position must be below the length of mList, which is four, the same value getCount
    	// returns.
    	ModeType.ADDMSG_TYPE type = mList[position];
    	switch (type) {
		case ADD_PIC:
            imageView.setImageResource(R.drawable.addfrom_album);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four cells send the same what, so the handler tells them apart by arg1
                // alone.
                Message msg = new Message();
                msg.what = 100100;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        });
			break;
		case ADD_VOICE:
            imageView.setImageResource(R.drawable.addfrom_camera);
	        
	        imageView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Message msg = new Message();
	                msg.what = 100100;
	                msg.arg1 = 2;
	                mHandler.sendMessage(msg);
	            }
	        });
			
			break;
		case ADD_POSITION:


            imageView.setImageResource(R.drawable.addposition);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 100100;
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
            }
        });
			
			break;
		case ADD_STATUS:

	        imageView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Message msg = new Message();
	                msg.what = 100100;
	                msg.arg1 = 4;
	                mHandler.sendMessage(msg);
	            }
	        });
			
            imageView.setImageResource(R.drawable.addstatus);
			break;

		}
    	
        aName.setText(addWhat[position]);
       }else{
    	   convertView = null;
       }
        return convertView;
        
	}

}
