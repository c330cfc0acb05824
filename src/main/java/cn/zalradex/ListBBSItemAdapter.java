/*
 * Turns a list of QItem posts into list rows for either a community listing or a feedback listing.
 * getView inflates one row layout and has initHolder cache its subviews in a ViewHolder stored as
 * the view's tag. setHolder then fills each row with title, name, date, up to three photo
 * thumbnails sized from JSession's getDMW() and density, a head image, badges and click listeners.
 * Taps on a photo first reload JSession's shared album temp list and then open the photo viewer.
 * Taps on the text parts go through gotodo to gotoEvent or gotoReadMore, which build a Bundle and
 * hand it to GOTO. Both the row type and the navigation target depend on the Type passed to the
 * constructor.
 */
package cn.zalradex;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.data.DateFormat;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;
import cn.zalradex.image.JImageLoader;

import java.util.List;

public class ListBBSItemAdapter extends BaseAdapter 
{
	private static final String TAG = "ListBBSItemAdapter";
	/**
	 * Row type codes compared with getItemViewType results; TYPE_3 sends clicks to gotoEvent, and
	 * every MYFEEDBACK row reports TYPE_9.
	 */
	final int VIEW_TYPE  = 6;
	final int TYPE_2 = 2;
	final int TYPE_1 = 1;
	final int TYPE_3 = 3;
	final int TYPE_9 = 9;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private List<QItem> qLists;
	private int mCount;
	/**
	 * One loader shared by every row; each of the three directories below is passed as the third
	 * argument of loadBitmap, hDir for head images, pDir for single photos, spDir for two- or
	 * three-photo thumbnails.
	 */
	private JImageLoader mImageLoader = null;	
	private String hDir = null;		
	private String pDir = null;	
	private String spDir = null;		
	/**
	 * The screen this adapter serves; it decides both the row type and where a tap navigates.
	 */
	private ModeType.CLASS_NAME Type = null;
	public ListBBSItemAdapter(Context context,List<QItem> qlists,int userid,String hdir,ModeType.CLASS_NAME type)
	{
		qLists = qlists;
		layoutInflater = LayoutInflater.from(context);
		mCount = qlists.size();
		this.mContext = context;
		mImageLoader = new JImageLoader(context);		
		hDir = hdir;
		// The photo directories are read from JSession once, when the adapter is built, with keys
		// 1 and 2.
		pDir = JSession.getInstance().getDir(1);
		spDir = JSession.getInstance().getDir(2);
		Type = type;
	}
	
	/**
	 * Only LISTCOMMUNITY keeps the item's own type; MYFEEDBACK forces 9 and any other screen 0.
	 * Example: an item of type 3 gives 3 on LISTCOMMUNITY, so taps open an event, but 9 under
	 * MYFEEDBACK, so taps open the question reader.
	 */
	@Override
	public int getItemViewType(int position) {	
		int qtype = qLists.get(position).getType();
		if (Type !=
			ModeType.CLASS_NAME.LISTCOMMUNITY) {
			if (Type == 
					ModeType.CLASS_NAME.MYFEEDBACK) {
				qtype = TYPE_9;
			} else {
				qtype = 0;
			}
		}
		return qtype;
	}
	
	/**
	 * ListView needs every getItemViewType result to lie between 0 and this count minus one, so
	 * item types reported on LISTCOMMUNITY must stay below 12.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}
	
	
	@Override
	public int getCount() {
		// Reads the list size on each call, so later changes to the same list show after a data
		// change notice; a null list gives an empty list view.
		return  qLists!=null?qLists.size():0;
	}
	@Override
	public Object getItem(int position) {
		// Handlers do not go through this method; they capture the position and read qLists
		// directly.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {		
	    // Every type inflates the same item_listbbs layout, so a recycled view of any type already
	    // has the subviews the holder expects.
	    final int type = getItemViewType(position); 
		ViewHolder holder = new ViewHolder(); 
	    if (convertView == null) {	    	
	        switch (type) { 	 
	        	case TYPE_2:	            
	        		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listbbs, null);	         
	        		break; 	 
		        default: 
		        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listbbs, null);
		        	 break;
	         }    
	         // A holder is built only for a freshly inflated row; its position field keeps the
	         // position the row was first built for and is not updated when the row is reused.
	         holder = initHolder(holder,convertView,type,position); 
	         
	       }	
	       else 
	       { 
	           // Recycled rows depend on the tag set in initHolder.
	           holder = (ViewHolder) convertView.getTag(); 
	       } 
	        // Runs for new and recycled rows alike, so each bind overwrites the text, visibility,
	        // sizes and listeners left by the previous item.
	        setHolder(holder,position,type);
	       return convertView; 	    
	}
	/**
	 * A null url skips loading and leaves whatever image the view already held.
	 */
	private void loadHead (ImageView img,String headurl)
	{ 
		if(headurl!=null)
		{				
			mImageLoader.loadBitmap(headurl, img,hDir);		
		}	
	}
	/**
	 * Looks up each subview once per inflated row and stores the holder as the row's tag; holder
	 * fields not assigned here stay null, and setHolder's null checks skip them.
	 */
	public ViewHolder initHolder(ViewHolder holder,View convertView,int type,int position)
	{
		holder.content = (TextView) convertView  
		          .findViewById(R.id.content);  
		holder.title = (TextView) convertView  
				   .findViewById(R.id.title);
		holder.position = position;
		holder.imageHead = (ImageView) convertView  
		           .findViewById(R.id.imgHead);  
		holder.timehms = (TextView) convertView  
				   .findViewById(R.id.timehms);
		holder.answerCnt = (TextView) convertView  
				   .findViewById(R.id.answerCnt); 
		holder.qSummery = (RelativeLayout) convertView  
				   .findViewById(R.id.qSummery); 
		holder.isHot = (ImageView) convertView  			   			   
				   .findViewById(R.id.hot); 
		holder.isNice = (ImageView) convertView  			   			   
				   .findViewById(R.id.nice);
		holder.name = (TextView) convertView  			   			   
				   .findViewById(R.id.name);
		holder.img1 = (ImageView) convertView  			   			   
				   .findViewById(R.id.img1);
		holder.img2 = (ImageView) convertView  			   			   
				   .findViewById(R.id.img2);
		holder.img3 = (ImageView) convertView  			   			   
				   .findViewById(R.id.img3);
		holder.infoPanel = (RelativeLayout)convertView.findViewById(R.id.infoPanel);
		convertView.setTag(holder); 
		return holder;
	}
	private void setHolder(ViewHolder holder,final int position,final int type)
	{							
		// A position at or past the end of the list leaves the row untouched.
		if(qLists!=null&&qLists.size()>position)
	    {							
			final QItem qItem = qLists.get(position); 			
			SpannableString spanContent =qItem.getSpanContent();
			holder.title.setText(qItem.getTitle());	
			String name = qItem.getUsername();				
			// Posts flagged 1 show the cryptonym string resource instead of the username.
			if(qItem.getCryptonym()==1)//匿名
			{				
				name = mContext.getResources()
					.getString(R.string.cryptonym);
			}				
			// A null name is written as an empty string so a reused row does not keep the previous
			// poster's name.
			if(holder.name!=null&&name!=null)
			{
				holder.name.setText(name);			
			}		
			else if(holder.name!=null)
			{
				holder.name.setText("");
			}
			if(spanContent!=null)
			{
				holder.content.setText(spanContent);					
			}
			else
			{
				holder.content.setText("");
			}
			String	createtime =  qItem.getDate();
			// Dates are shown in the form returned by DateFormat.getStandardDate; a missing date
			// clears the field.
			if(createtime!=null&&holder.timehms!=null)
			{
				DateFormat df = new DateFormat(createtime);
				String timehms = df.getStandardDate();    
				holder.timehms.setText(timehms);
			}		
			else if(holder.timehms!=null)
			{
				holder.timehms.setText("");
			}
			// A null photo list hides all three image views, as does an empty one; otherwise the
			// photo count picks the layout.
			if(qItem.getPhotos()!=null)
			{
				int psize = qItem.getPhotos().size();
				if (psize == 1) {								
					qItem.getPhotos().get(0).getrUrl();
					String murl = qItem.getPhotos().get(0)
									.getmUrl();
					holder.img1.setImageDrawable(null);
					holder.img1.setVisibility(View.VISIBLE);
					holder.img2.setImageDrawable(null);
					holder.img3.setImageDrawable(null);
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
					// One photo spans getDMW() minus 40 times density, at half that height.
					// Example: getDMW() 1080 and density 3.0 give 1080 - 120 = 960 wide and 480
					// high.
					int width = JSession.getInstance().getDMW()
									   -(int)(40*JSession.getInstance()
												.getDensity());					
					LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
												       width, width/2);
					holder.img1.setLayoutParams(rl);
					holder.img2.setLayoutParams(rl);
					mImageLoader.loadBitmap(murl,
											holder.img1, 
											pDir);
					
					// A tap loads only the first photo into the shared album list and opens the
					// viewer at index 0. The list is cleared first so it holds nothing from an
					// earlier post.
					holder.img1.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							JSession.getInstance().getAlbumTemp().clear();
							JSession.getInstance().getAlbumTemp().add(qItem
									.getPhotos().get(0));
							Bundle b = new Bundle();
							b.putInt("position", 0);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g = new GOTO(mContext, 
									ModeType.CLASS_NAME.LISTCOMMUNITY,
									ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
						
						});	
					} 
				else if (psize == 0) {
						// An empty photo list clears and hides all three image views.
						if (holder.img1 != null) {
							holder.img1.setImageDrawable(null);
							holder.img2.setImageDrawable(null);
							holder.img3.setImageDrawable(null);
							
							holder.img1.setVisibility(View.GONE);
							holder.img2.setVisibility(View.GONE);
							holder.img3.setVisibility(View.GONE);
						}				
					} 
				else if (psize == 2) {								
						String m1 = qItem.getPhotos().get(0).getmUrl();
						String m2 = qItem.getPhotos().get(1).getmUrl();							
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setImageDrawable(null);
						holder.img3.setVisibility(View.GONE);
						// Two photos split getDMW() minus 45 times density. Example: 1080 and 3.0
						// give 945, so each image is 945/2 = 472 wide and 472 - 945/5 = 472 - 189
						// = 283 high, and the second one gets a left margin of 15.
						int width = JSession.getInstance().getDMW()								
											-(int)(45*JSession.getInstance().getDensity());
						int height = width/2-width/5;
						int marginleft = (int)(5*JSession.getInstance()
								.getDensity());				
						LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
														width/2, height);
						LinearLayout.LayoutParams r2 = new LinearLayout.LayoutParams(
														width/2, height);
						r2.setMargins(marginleft, 0, 0, 0);
						holder.img1.setLayoutParams(rl);
						holder.img2.setLayoutParams(r2);
						mImageLoader.loadBitmap(m1,
												holder.img1, 
												spDir);						
						mImageLoader.loadBitmap(m2,
												holder.img2, 
												spDir);	
						// Each tap copies the whole photo list and passes the tapped image's
						// index, 0 or 1, as "position".
						holder.img1.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								JSession.getInstance().getAlbumTemp().clear();
								JSession.getInstance().getAlbumTemp().addAll
												(qItem.getPhotos());
								Bundle b = new Bundle();
								b.putInt("position", 0);
								b.putInt("articlePosition", position);
								b.putInt("from", 4);
								GOTO g = new GOTO(mContext, 
										ModeType.CLASS_NAME.LISTCOMMUNITY,
										ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
										ModeType.GOTO_TYPE.IN,b);
								g.go();
							}
							
							});
						holder.img2.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								JSession.getInstance().getAlbumTemp().clear();
								JSession.getInstance().getAlbumTemp().addAll
								(qItem.getPhotos());
								Bundle b = new Bundle();
								b.putInt("position", 1);
								b.putInt("articlePosition", position);
								b.putInt("from", 4);
								GOTO g = new GOTO(mContext, 
										ModeType.CLASS_NAME.LISTCOMMUNITY,
										ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
										ModeType.GOTO_TYPE.IN,b);
								g.go();
							}
							
							});
						} else if (psize >= 3) {						
							// With three or more photos only the first three are shown, but a tap
							// copies every photo into the album list.
							String m1 = qItem.getPhotos().get(0).getmUrl();
							String m2 = qItem.getPhotos().get(1).getmUrl();
							String m3 = qItem.getPhotos().get(2).getmUrl();
							holder.img1.setVisibility(View.VISIBLE);
							holder.img2.setVisibility(View.VISIBLE);
							holder.img3.setVisibility(View.VISIBLE);
							// Three square thumbnails with a side of a quarter of getDMW() minus
							// 40 times density. Example: 1080 and 3.0 give 960, so each is 240 by
							// 240. img2 and img3 share the params object that carries the
							// 5-times-density left margin.
							int width = JSession.getInstance().getDMW()
										  -(int)(40
												 *JSession.getInstance().getDensity());
							int marginleft = (int)(5*JSession.getInstance()
													   .getDensity());
							int height = width/4;
							LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams (							
				                								height, height);	
							LinearLayout.LayoutParams r2 = new LinearLayout.LayoutParams (							
																height, height);
							r2.setMargins(marginleft, 0, 0, 0);
							holder.img1.setLayoutParams(rl);
							holder.img2.setLayoutParams(r2);
							holder.img3.setLayoutParams(r2);				
				
							mImageLoader.loadBitmap(m1,
													holder.img1, 
													spDir);						
							mImageLoader.loadBitmap(m2,
													holder.img2, 
													spDir);						
							mImageLoader.loadBitmap(m3,
													holder.img3, 
													spDir);
							// Each of the three taps passes its own index, 0, 1 or 2, with "from"
							// 4 and the row's list position.
							holder.img1.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									JSession.getInstance().getAlbumTemp().clear();
									JSession.getInstance().getAlbumTemp().addAll
									(qItem.getPhotos());
									Bundle b = new Bundle();
									b.putInt("position", 0);
									b.putInt("articlePosition", position);
									b.putInt("from", 4);
									GOTO g = new GOTO(mContext, 
											ModeType.CLASS_NAME.LISTCOMMUNITY
											,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
											ModeType.GOTO_TYPE.IN,b);
									g.go();
								}
								
								});
							holder.img2.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									JSession.getInstance().getAlbumTemp().clear();
									JSession.getInstance().getAlbumTemp().addAll
									(qItem.getPhotos());
									Bundle b = new Bundle();
									b.putInt("position", 1);
									b.putInt("articlePosition", position);
									b.putInt("from", 4);
									GOTO g = new GOTO(mContext, 
											ModeType.CLASS_NAME.LISTCOMMUNITY,
											ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
											ModeType.GOTO_TYPE.IN,b);
									g.go();
								}
								
								});
							holder.img3.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									JSession.getInstance().getAlbumTemp().clear();
									JSession.getInstance().getAlbumTemp().addAll
									(qItem.getPhotos());
									Bundle b = new Bundle();
									b.putInt("position", 2);
									b.putInt("articlePosition", position);
									b.putInt("from", 4);
									GOTO g = new GOTO(mContext, 
											ModeType.CLASS_NAME.LISTCOMMUNITY,
											ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
											ModeType.GOTO_TYPE.IN,b);
									g.go();
								}
								
								});
						}						
					} 
			else
				{
					// Reached when getPhotos() is null.
					holder.img1.setImageDrawable(null);
					holder.img2.setImageDrawable(null);
					holder.img3.setImageDrawable(null);
					
					holder.img1.setVisibility(View.GONE);
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
				}						
			
			 // Anonymous posts load a key chosen by gender (1 or 2), or key "C" for any other
			 // gender. Named posts load their own head url.
			 if(qItem.getCryptonym()==1)//匿名
				{
					 if(qItem.getGender()==1)
					 {
						 loadHead(holder.imageHead,"boy");
					 }
					 else if(qItem.getGender()==2)
					 {
						 loadHead(holder.imageHead,"girl");
					 }
					 else if(qItem.getGender()==0)
					 {
					 
					 }										
					 if(qItem.getGender()!=1&&qItem.getGender()!=2)
					 {
						 loadHead(holder.imageHead,"C");
					 }
				}
				else
				{ 
					loadHead(holder.imageHead,qItem.getHead());
				} 
			
			// The leading space separates the number from whatever precedes it in the layout.
			String commentCount = " "+qItem.getCount(); 			
			holder.answerCnt.setText(commentCount);			
				
			// Only a flag value of exactly 1 shows the hot badge; any other value hides it.
			if(qItem.getIsHot()==1)
			{
				holder.isHot.setVisibility(View.VISIBLE);
			}else
			{
				holder.isHot.setVisibility(View.GONE);
			}
			// The same rule as the hot flag applies to the wonderful flag and the nice badge.
			if(qItem.getIsWonderful()==1)
			{
				holder.isNice.setVisibility(View.VISIBLE);
			}else
			{
				holder.isNice.setVisibility(View.GONE);
			}
			// Each listener captures this bind's position and type, so rebinding a recycled row
			// points its taps at the new item.
			if(holder.qSummery!=null)
			{
				holder.qSummery.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						gotodo(position,type);			
					}
					
					});
			}
			if(holder.Banner!=null)
			{
				holder.Banner.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						gotodo(position,type);					
					}
					
					});
			}
			if(holder.title!=null)
			{
				holder.title.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						gotodo(position,type);					
					}
					
					});
			}
			if(holder.content!=null)
			{
				holder.content.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						gotodo(position,type);					
					}
					
					});
			}
			if(holder.answerCnt!=null)
			{
				holder.answerCnt.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						gotodo(position,type);					
					}
					
					});
			}
			if(holder.title!=null)
			{
				// Returning false leaves the long press unconsumed, so the view's default handling
				// still applies.
				holder.title.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						return false;	
					}
					
					});
			}
			if(holder.content!=null)
			{
				holder.content.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {	
						return false;	
					}							
				});
			}			
	    }
	}
	/**
	 * Type 3 can only come from a LISTCOMMUNITY row, since the other screens report 9 or 0.
	 */
	private void gotodo(int position,int type)
	{
		if(type==TYPE_3)
		{// event
			gotoEvent(position,type);
		}else
		{// question
			gotoReadMore(position,type);		
		}
		
	}
	/**
	 * Holds one row's subview references so rebinding avoids repeated findViewById calls.
	 */
	static class ViewHolder { 
		TextView content = null ;	
		
		TextView title = null ; 
		TextView timehms = null ;  
		ImageView solveStatus = null ;   
		ImageView imageHead = null ;      
		TextView answerCnt = null ;  
		TextView tags = null ;     
		RelativeLayout qSummery = null ;    
		LinearLayout price = null ;        
		TextView price_oil = null ;    
		TextView price_deposit = null ; 
		ImageView isHot = null;
		ImageView isNice = null;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView Banner = null ;	
		RelativeLayout infoPanel = null;
		ImageView ispassed = null;
		TextView name = null;
		int position;	
	}
	/**
	 * Navigates only on LISTCOMMUNITY; on any other screen nothing happens. The Bundle carries the
	 * list position, "from" 1, and "ispassed" true only when the item's flag equals 1.
	 */
	private void gotoEvent(int position,int type)
	{
		Bundle b = new Bundle();		
		GOTO g = new GOTO();
		b.putInt("position", position);		
		switch(Type)
		{			
		case LISTCOMMUNITY:
		{
			b.putInt("from", 1);	
			b.putBoolean("ispassed", qLists.get(position).getIsPassed()==1?true:false);	
			g = new GOTO(mContext,
				 		 ModeType.CLASS_NAME.LISTCOMMUNITY,
				 		 ModeType.CLASS_NAME.READEVENT,
				 		 ModeType.GOTO_TYPE.IN, b);	
			g.go();				
		}
			break;		
		default:
			break;
		}
	}	
	
	/**
	 * The Bundle carries the list position, the row type and a "from" code: 1 for LISTCOMMUNITY, 2
	 * for MYFEEDBACK. For any other screen, go() is called on the GOTO from the no-argument
	 * constructor.
	 */
	private void gotoReadMore(int position,int type)
	{
		Bundle b = new Bundle();		
		GOTO g = new GOTO();		
		b.putInt("position", position);		
		b.putInt("Type", type);			
		switch(Type)
		{	
			case LISTCOMMUNITY:
				b.putInt("from", 1);
				g = new GOTO(mContext,
					 		 ModeType.CLASS_NAME.LISTCOMMUNITY,
					 		 ModeType.CLASS_NAME.READQ,
					 		 ModeType.GOTO_TYPE.IN, b);
				break;	
			case MYFEEDBACK:
				b.putInt("from", 2);
				g = new GOTO(mContext,
						 	 ModeType.CLASS_NAME.MYFEEDBACK,
						 	 ModeType.CLASS_NAME.READQ,
						 	 ModeType.GOTO_TYPE.IN, b);
				break;	
			default:
				break;
		}
		g.go();
	}
}
