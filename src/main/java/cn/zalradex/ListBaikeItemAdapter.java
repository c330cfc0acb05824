/*
 * Binds a list of QItem records to rows inflated from item_listbaike and shows each row's title,
 * emoticon-rendered detail text, comment count and up to three photo thumbnails. getView reuses
 * recycled rows through a ViewHolder kept in the view tag, then setHolder rebinds every field and
 * listener for the current position. Screen width, density and the image cache directories come
 * from the JSession singleton, and photo taps also write the tapped item's photos into JSession's
 * shared album-temp list before opening the photo dialog. Taps on the title, detail, summary area
 * or comment count go through gotodo to gotoReadMore, which opens the reading screen with the row
 * position.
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

import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.QItem;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;

import java.util.List;

public class ListBaikeItemAdapter extends BaseAdapter {
	private List<QItem> qLists;
	private LayoutInflater layoutInflater;
	private int mCount;
	private JImageLoader mImageLoader = null;
	
	final int VIEW_TYPE = 6;
	final int TYPE_2 = 2 ;
	final int TYPE_1 = 1 ;
	final int TYPE_3 = 3 ;
	final int TYPE_9 = 9 ;
	private Context mContext;
    private String hDir = null ;
    private String pDir = null ;
    private String spDir = null ;
    

	/**
	 * Stores the list by reference, so getCount reflects later changes to it; hdir is used only
	 * for head images, getDir(1) for the single large photo and getDir(2) for the smaller two- and
	 * three-photo thumbnails.
	 */
	public ListBaikeItemAdapter(Context context, List<QItem> qlists , int userid , String hdir ) {
		this.qLists = qlists;
		layoutInflater = LayoutInflater.from(context);
		mCount = qlists.size();
		this.mContext = context;
		mImageLoader = new JImageLoader(context);
    	this.hDir = hdir ;
    	this.pDir  = JSession.getInstance().getDir(1);
    	this.spDir = JSession.getInstance().getDir(2);

	}

 
	/**
	 * Every row reports type 0, so setHolder's switch always takes its default branch.
	 */
	public int getItemViewType(int position) {
		return 0 ;
	}
	
	@Override
	public int getViewTypeCount() {
		return 12;
	}

 
	@Override
	public int getCount() {
		// Reads the list size on each call and gives 0 for a null list, so the adapter can be
		// built on a list that is later emptied.
		return qLists!=null?qLists.size():0;
	}

    
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final int type = getItemViewType(position);
		ViewHolder holder = new ViewHolder();
  		if (view == null) {
  			view = LayoutInflater.from(mContext).inflate(R.layout.item_listbaike, null);
  			holder = initHolder(holder , view , type , position);
  		}else{
  			holder=(ViewHolder)view.getTag();
  		}

 		setHolder(holder , position , type);
		return view;

  	
  	}
	
	
	/**
	 * A null URL is skipped and leaves whatever image the view already shows; otherwise the loader
	 * fetches into hDir.
	 */
	private void loadHead(ImageView img,String headurl) {
		if(headurl!=null)
		mImageLoader.loadBitmap(headurl, img ,  hDir) ;
	}
	
	
	/**
	 * Caches the child views looked up by initHolder; fields that initHolder does not assign stay
	 * null.
	 */
	static class  ViewHolder {
		
		TextView content = null;
		TextView title = null;
	    TextView timehms = null;
	    ImageView solveStatus = null;
	    TextView answerCnt = null;
		TextView tags = null;
		RelativeLayout qSummery = null;
		LinearLayout price = null;
		TextView price_oil = null;
		TextView price_deposit = null;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView Banner = null;
		ImageView ispassed = null;
		TextView name = null;
		int position ;
	}

	/**
	 * Each lookup depends on ids in item_listbaike, and setTag must come last so getView can read
	 * a fully filled holder back from recycled views.
	 */
	public ViewHolder initHolder(ViewHolder holder ,View view , final int type , int position ) {
			holder.content = (TextView) view.findViewById(R.id.content);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.position = position ;
   		    holder.timehms = (TextView) view.findViewById(R.id.timehms);
   		    holder.answerCnt = (TextView) view.findViewById(R.id.answerCnt);
   		    holder.qSummery = (RelativeLayout) view.findViewById(R.id.qSummery);
           	holder.name = (TextView)view.findViewById(R.id.name);
   		    holder.img1 = (ImageView) view.findViewById(R.id.img1);
   		    holder.img2 = (ImageView) view.findViewById(R.id.img2);
   		    holder.img3 = (ImageView) view.findViewById(R.id.img3);
            view.setTag(holder);
            return holder ;
	}
	
		
	/**
	 * Every branch below resets the image drawables, visibility and click listeners it touches,
	 * because the holder may still hold values from the row this view showed before.
	 */
	private void setHolder(ViewHolder holder , final int position , final int type) {

			// A position at or beyond the list size returns without binding anything.
			if(qLists==null||qLists.size()<=position) return ;
			
			// qItem and position are final so the click listeners created below capture the item
			// bound in this call, not a later one.
			final QItem qItem = qLists.get(position);

 			String content = qItem.getDetail() ;
   		    holder.title.setText(qItem.getTitle());
            
            // Detail text goes through HtmlEmote to build a SpannableString with emoticons; a null
            // detail clears the view instead of leaving recycled text.
            if (content != null) {
            	HtmlEmote htmle = new HtmlEmote() ;
            	SpannableString contentemote = htmle.ContentsHtmls(content, mContext);
            	holder.content.setText(contentemote) ;
            } else {
            	holder.content.setText("") ;
            }
 		    
            
            if (qItem.getDate() != null && holder.timehms!= null) {
            }
                    
            if(qItem.getPhotos()!=null ) {
            
            	      int psize = qItem.getPhotos().size();
            	      // One photo is shown wide at half its width; for a 1080 px screen at density
            	      // 3, width is 1080 - 120 = 960 and the image is 960 by 480.
            	      if(psize==1){
          	               ((PhotoItem)qItem.getPhotos().get(0)).getrUrl() ;
          	               final String murl=((PhotoItem)qItem.getPhotos().get(0)).getmUrl() ;
                	       // The drawables are cleared before loading so a recycled row does not
                	       // briefly show the previous row's picture.
                	       holder.img1.setImageDrawable(null);
                	       holder.img1.setVisibility(View.VISIBLE);
                	       holder.img2.setImageDrawable(null);
                	       holder.img3.setImageDrawable(null);
                	       holder.img2.setVisibility(View.GONE);
                	       holder.img3.setVisibility(View.GONE);
                    	   int width = JSession.getInstance().getDMW() - (int)( 40* JSession.getInstance().getDensity());
             		       LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams( width, width/2 );
             		       holder.img1.setLayoutParams(rl);
                	       // The single large photo is cached in pDir, unlike the multi-photo
                	       // cases which use spDir.
                	       mImageLoader.loadBitmap(murl, holder.img1 , pDir);
             	    	   holder.img1.setOnClickListener(new View.OnClickListener() {
             					@Override
             					public void onClick(View v) {
                   					// The album list is shared session state, so it is cleared and
                   					// refilled with this item's photo right before the dialog
                   					// opens; the dialog is told to start at index 0.
                   					JSession.getInstance().getAlbumTemp().clear() ;
                   					JSession.getInstance().getAlbumTemp().add((PhotoItem)qItem.getPhotos().get(0)) ;

                    				Bundle b = new Bundle() ;
             	 					b.putInt("position", 0) ;
             						b.putInt("articlePosition", position) ;
             						// The from value 10 marks photo-dialog launches from this
             						// list, while reading-screen launches pass 1.
             						b.putInt("from", 10);
             						GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
             					    g.go() ;   
             					}
             		    	 });
            	 } else if (psize==0 && holder.img1!=null) {
        	       holder.img1.setImageDrawable(null);
        	       holder.img2.setImageDrawable(null);
        	       holder.img3.setImageDrawable(null);
            	   holder.img1.setVisibility(View.GONE);
            	   holder.img2.setVisibility(View.GONE);
            	   holder.img3.setVisibility(View.GONE);
            	} else if (psize==2) {
      	             String m1=((PhotoItem)qItem.getPhotos().get(0)).getmUrl() ;
       	             String m2=((PhotoItem)qItem.getPhotos().get(1)).getmUrl() ;
        	   		 holder.img1.setVisibility(View.VISIBLE);
            	     holder.img2.setVisibility(View.VISIBLE);
             	     holder.img3.setImageDrawable(null);
           	         holder.img3.setVisibility(View.GONE);
           	         // Two photos share the width minus 45 dp; at 1080 px and density 3 width is
           	         // 945, each image 945/2 = 472 wide and 472 - 189 = 283 tall, with a 15 px
           	         // left margin on the second.
           	         int width = JSession.getInstance().getDMW() - (int)( 45* JSession.getInstance().getDensity());
           	         int height = width/2 - width/5 ;
           	         int marginleft =  (int) (5* JSession.getInstance().getDensity());
           	      	 LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams( width/2 , height);
           	    	 LinearLayout.LayoutParams  r2 = new LinearLayout.LayoutParams( width/2 , height );
           	    	 r2.setMargins(marginleft, 0, 0, 0);
           	      	 holder.img1.setLayoutParams(rl);
           	      	 holder.img2.setLayoutParams(r2);
           	         mImageLoader.loadBitmap(m1, holder.img1 , spDir);
           	         mImageLoader.loadBitmap(m2, holder.img2 , spDir);
           	         
                	 holder.img1.setOnClickListener(new View.OnClickListener() {
             					@Override
             					public void onClick(View v) {
             					    JSession.getInstance().getAlbumTemp().clear() ;
                   					// Both thumbnails load the full photo list into the album;
                   					// only the start index (0 or 1) differs between the two
                   					// listeners.
                   					JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos()) ;

         							Bundle b = new Bundle() ;
 	    							b.putInt("position", 0) ;
        							b.putInt("articlePosition", position) ;
        							b.putInt("from", 10);
        							GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
        						    g.go() ;  
             					}
             		    	 });
                       
                	 holder.img2.setOnClickListener(new View.OnClickListener() {
             					@Override
             					public void onClick(View v) {
             					    JSession.getInstance().getAlbumTemp().clear() ;
                  					JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos()) ;

       							    Bundle b = new Bundle() ;
       	     						b.putInt("position", 1) ;
       								b.putInt("articlePosition", position) ;
       								b.putInt("from", 10);
       								GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
       							    g.go() ;                          
        						
        						}
             		    	 });

                  	} else if(  psize >= 3 ){

            	     String m1=((PhotoItem)qItem.getPhotos().get(0)).getmUrl() ;
            	     String m2=((PhotoItem)qItem.getPhotos().get(1)).getmUrl() ;
            	     String m3=((PhotoItem)qItem.getPhotos().get(2)).getmUrl() ;

        			 holder.img1.setVisibility(View.VISIBLE);
                	 holder.img2.setVisibility(View.VISIBLE);
                	 holder.img3.setVisibility(View.VISIBLE);

            	     int width = JSession.getInstance().getDMW() - (int)( 40* JSession.getInstance().getDensity());
            	
               	     int marginleft =  (int) (5* JSession.getInstance().getDensity());
               	     // Three square thumbnails use a quarter of the width minus 40 dp; at 1080 px
               	     // and density 3 that is 960 / 4 = 240 px a side, with 15 px left margins.
               	     int height = width/4 ;
            	 	 LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams( height, height);
         	    	 LinearLayout.LayoutParams  r2 = new LinearLayout.LayoutParams( height, height );
         	    	 r2.setMargins(marginleft, 0, 0, 0);
         	         holder.img1.setLayoutParams(rl);
         	      	 holder.img2.setLayoutParams(r2);
         	      	 // img2 and img3 share the same LayoutParams object, so both get the same size
         	      	 // and margin.
         	      	 holder.img3.setLayoutParams(r2);
            		 mImageLoader.loadBitmap(m1, holder.img1 , spDir);
         	         mImageLoader.loadBitmap(m2, holder.img2 , spDir);
         	         mImageLoader.loadBitmap(m3, holder.img3 , spDir);
         	         
                	 holder.img1.setOnClickListener(new View.OnClickListener() {
          					@Override
          					public void onClick(View v) {
                				JSession.getInstance().getAlbumTemp().clear() ;
                				JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos()) ;
  				            	Bundle b = new Bundle() ;
   	 					        b.putInt("position", 0) ;
  						        b.putInt("articlePosition", position) ;
  						        b.putInt("from", 10);
  						        GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
  					            g.go() ;                          
  					        }
         		    	 });
                       
                	 holder.img2.setOnClickListener(new View.OnClickListener() {
          					@Override
          					public void onClick(View v) {
                				JSession.getInstance().getAlbumTemp().clear() ;
                				JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos()) ;

                    			Bundle b = new Bundle() ;
	    						b.putInt("position", 1) ;
   							    b.putInt("articlePosition", position) ;
  							    b.putInt("from", 10);
  							    GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
  						        g.go() ;                          
    						
    						}
         		    	 });
                	 
                	 // The start index 2 tells the dialog to open on the third photo of the list
                	 // loaded into the album.
                	 holder.img3.setOnClickListener(new View.OnClickListener() {
          					@Override
          					public void onClick(View v) {
                				JSession.getInstance().getAlbumTemp().clear() ;
                				JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos()) ;
                   				
                   				Bundle b = new Bundle() ;
	    						b.putInt("position", 2) ;
   							    b.putInt("articlePosition", position) ;
  							    b.putInt("from", 10);
  							    GOTO g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG , ModeType.GOTO_TYPE.IN  ,b ) ;
  						        g.go() ;                          
    						
    						}
         		    	 });
                	 
                     }
            } else {
                   	  holder.img1.setImageDrawable(null);
                 	  holder.img2.setImageDrawable(null);
             	      holder.img3.setImageDrawable(null);
             	      holder.img1.setVisibility(View.GONE);
             	      holder.img2.setVisibility(View.GONE);
             	      holder.img3.setVisibility(View.GONE);
            }

   		    // The count is concatenated after a leading space, so a null count object would show
   		    // as the text null rather than fail.
   		    String commentCount=" "+qItem.getCount();
            holder.answerCnt.setText(commentCount);


            switch(type) {
            
            // Case 2 falls through to default, so every type binds the same listeners.
            case 2 :           
            default :
            if (  holder.qSummery != null ) {
            	 // All four areas route to gotodo with the same position and type, giving the row
            	 // one shared tap target; each null check allows layouts that lack that view.
            	 holder.qSummery.setOnClickListener(new View.OnClickListener() {
     				@Override
     				public void onClick(View v) {
       					gotodo(position , type) ;
     				}
     		     });
             }
            if (  holder.title != null ) {
          	  holder.title.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
    					gotodo(position , type) ;
  					}
  		     });
             }
            if (  holder.content!= null ) {
     	        holder.content.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
     					gotodo(position , type) ;
   				}
   		     });
            }
            if (  holder.answerCnt!= null ) {
     	        holder.answerCnt.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
     					gotodo(position , type) ;
   				}
   		     });
            }

    
            if (  holder.title != null ) {
          	  // Returning false leaves the long press unconsumed, so the view's normal long-press
          	  // handling still runs.
          	  holder.title.setOnLongClickListener(new View.OnLongClickListener() {
 				@Override
 				public boolean onLongClick(View v) {
 					return false;
  					}
  		     });
             }
            if (  holder.content!= null ) {
     	        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
 				@Override
 				public boolean onLongClick(View v) {
	
  					return false;
  			  }
   		     });
            }
            break ;
            }
	}
		
		/**
		 * Forwards to gotoReadMore unchanged, giving the click listeners a single entry point.
		 */
		private void gotodo( int position ,  int type ){
						    gotoReadMore(position, type) ;
		}
		/**
		 * The bundle carries the list position and row type under Position and Type keys with from
		 * set to 1, and GOTO opens the READBAIKE screen from the LISTCOMMUNITY screen with mode
		 * IN.
		 */
		private void gotoReadMore(int position , int type) {
			Bundle b = new Bundle() ;
			GOTO g = new GOTO() ;
			b.putInt("position", position);
			b.putInt("Type", type) ;
			b.putInt("from", 1);
			g = new GOTO( mContext,ModeType.CLASS_NAME.LISTCOMMUNITY , ModeType.CLASS_NAME.READBAIKE , ModeType.GOTO_TYPE.IN  ,b ) ;
			g.go() ;
			
		}


}
