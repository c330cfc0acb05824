/*
 * Binds a list of QItem records to rows of an Android list, choosing one of several row layouts
 * per item and wiring taps to navigation. getItemViewType picks the row kind from the list mode
 * given to the constructor. getView inflates a layout for that kind once, caches its child views
 * in a ViewHolder stored as the view's tag, and calls setHolder to fill those views from the item
 * at that position on every bind. Taps go through gotodo to gotoEvent or gotoReadMore, which pack
 * the position into a Bundle and hand it to GOTO. Photo taps first replace the album list held by
 * the JSession singleton, then open the photo dialog.
 */
package cn.zalradex;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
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
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.QItem;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ListQItemAdapter extends BaseAdapter {
	private final static String TAG="ListQItemAdapter";
	private LayoutInflater layoutInflater;
	private List<QItem> qLists;
	private Context mContext;
	private int mCount;
	private JImageLoader mImageLoader = null;
	final int VIEW_TYPE = 6;
	/**
	 * Row kinds. In community mode these must match the values QItem.getType returns, and every
	 * kind used must stay below getViewTypeCount.
	 */
	final int TYPE_QITEM_BBS = 2;
	final int TYPE_QITEM_WENWEN = 1;
	final int TYPE_QITEM_VIP = 5;
	final int TYPE_3 = 3;
	final int TYPE_9 = 9;  
	/**
	 * Image cache directories passed to JImageLoader: hDir for avatars, pDir for single photos and
	 * event banners, spDir for the two- and three-photo thumbnails.
	 */
	private String hDir=null;
	private String pDir=null;
	private String spDir=null;
	/**
	 * List mode supplied by the caller; it decides the row kind in getItemViewType and which
	 * screen and "from" value the navigation methods use.
	 */
	private ModeType.CLASS_NAME Type;
	
	/**
	 * qlists must not be null, since its size is read here; the list is kept by reference, so
	 * getCount and setHolder see later changes to it.
	 */
	public ListQItemAdapter(final Context context, List<QItem> qlists,int userid,String hdir,ModeType.CLASS_NAME type) {
		qLists = qlists;
		layoutInflater = LayoutInflater.from(context);
		mCount = qlists.size();
		mContext = context;
		mImageLoader = new JImageLoader(context);
		hDir=hdir;
		// Both photo directories are read from the session singleton once, at construction, so
		// this adapter does not see a later change to them.
		pDir=JSession.getInstance().getDir(1);
		spDir=JSession.getInstance().getDir(2);
		Type=type;
	}
	
	/**
	 * Example: in MYFEEDBACK mode every row is kind 9 whatever the item holds; in a mode other
	 * than community or feedback every row is kind 0, which getView inflates with the BBS layout
	 * but setHolder binds only with the title.
	 */
	@Override  
    public int getItemViewType(int position) {  
        int qtype = qLists.get(position).getType();
        // only the community list uses the item's own type; feedback lists are always type 9
        if (Type != ModeType.CLASS_NAME.LISTCOMMUNITY) {
            if (Type == ModeType.CLASS_NAME.MYFEEDBACK) {
                qtype = TYPE_9;
            } else {
                qtype = 0;
            }
        }
        return qtype;
    }     
     
    @Override  
    public int getViewTypeCount() {  
        // Android requires each value from getItemViewType to lie between 0 and this count minus
        // one, so 12 covers kinds 0 to 11; an item type of 12 or more in community mode would fall
        // outside that range.
        return 12;  
    }  
    
    /**
     * Reads the live list size rather than the size captured in the constructor, and reports zero
     * for a null list.
     */
    public int getCount() {
		return (qLists != null) ? qLists.size() : 0;
	}
		 
	public Object getItem(int position) {
		return null;
	}
	
	/**
	 * Rows have no ids of their own, so the position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only a null convertView triggers inflation; Android recycles a view only into a row with the
	 * same getItemViewType value, so the holder tagged on a recycled view fits its kind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int TYPE = getItemViewType(position); 
		// This fresh holder is used only when inflating; on recycle it is replaced by the one
		// tagged on the view.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
				switch(TYPE){
				case TYPE_QITEM_WENWEN: //Q列表
					convertView = LayoutInflater.from(mContext).inflate( R.layout.item_listq, null);
					break;
				case TYPE_QITEM_BBS: //BBS列表
					convertView = LayoutInflater.from(mContext).inflate( R.layout.item_listbbs, null);
					break;
				case TYPE_QITEM_VIP: //VIP列表
					convertView = LayoutInflater.from(mContext).inflate( R.layout.item_listq, null);
					break;
				case TYPE_3: //活动列表
					convertView = LayoutInflater.from(mContext).inflate( R.layout.item_listhuodong, null);
					break;
					
				case TYPE_9:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listfeedback, null);
					break;
				default:
					convertView = LayoutInflater.from(mContext).inflate( R.layout.item_listbbs, null);
					break;
				}
				
				holder=initHolder(holder,convertView,TYPE,position);
			} else {
				 holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs on every call, fresh or recycled, so data and listeners are rewritten
			// for the current position.
			setHolder(holder, position,TYPE);
		return convertView;
	}
	
	/**
	 * A null url leaves the image view untouched, so a recycled row keeps the avatar it showed
	 * before.
	 */
	private void loadHead(ImageView img,String headurl){
		if(headurl!=null){
			mImageLoader.loadBitmap(headurl, img,hDir);
		}
	}
	
	/**
	 * Caches the child views of one inflated row; fields the row's kind does not use stay null,
	 * and setHolder checks some of them for null before use.
	 */
	static class ViewHolder {
		ImageView imageHead = null;
		TextView content = null;
		TextView title = null;
		TextView timehms= null;
		ImageView solveStatus=null;
		TextView answerCnt = null;
		TextView tags = null;
		RelativeLayout qSummery = null;
		LinearLayout price = null;
		TextView price_oil=null;
		TextView price_deposit=null;
		ImageView isHot = null;
		ImageView isNice = null;
		ImageView Banner=null;
		RelativeLayout infoPanel=null;
		ImageView ispassed=null;
		TextView name=null;
		ImageView img1=null;
		ImageView img2=null;
		ImageView img3=null;
		int position=0;
	}
	
	/**
	 * title and content are looked up for every kind; the rest depend on the kind, and kinds
	 * outside the listed cases, such as 0, get only those two.
	 */
	public ViewHolder initHolder( ViewHolder holder,View convertView,int TYPE, int position){
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.position=position;
		switch (TYPE) {
		case TYPE_QITEM_WENWEN:
		case TYPE_QITEM_VIP:
			holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.timehms= (TextView) convertView.findViewById(R.id.timehms);
			holder.answerCnt = (TextView) convertView.findViewById(R.id.answerCnt);
			holder.qSummery = (RelativeLayout) convertView.findViewById(R.id.qSummery);
			holder.isHot = (ImageView)convertView.findViewById(R.id.hot);
			holder.isNice = (ImageView)convertView.findViewById(R.id.nice);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.price=(LinearLayout)convertView.findViewById(R.id.pricePanel);
			holder.price_oil=(TextView)convertView.findViewById(R.id.qprice_oil);
			holder.price_deposit=(TextView)convertView.findViewById(R.id.qprice_deposit);
			holder.solveStatus=(ImageView)convertView.findViewById(R.id.solvestatus);
			holder.infoPanel=(RelativeLayout)convertView.findViewById(R.id.infoPanel);
			break;					
		case TYPE_QITEM_BBS:
			holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.timehms= (TextView) convertView.findViewById(R.id.timehms);
			holder.answerCnt = (TextView) convertView.findViewById(R.id.answerCnt);
			holder.qSummery = (RelativeLayout) convertView.findViewById(R.id.qSummery);
			holder.isHot = (ImageView)convertView.findViewById(R.id.hot);
			holder.isNice = (ImageView)convertView.findViewById(R.id.nice);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.img1=(ImageView)convertView.findViewById(R.id.img1);
			holder.img2=(ImageView)convertView.findViewById(R.id.img2);
			holder.img3=(ImageView)convertView.findViewById(R.id.img3);
			holder.infoPanel=(RelativeLayout)convertView.findViewById(R.id.infoPanel);
			break;					
		case TYPE_3:
			holder.Banner=(ImageView)convertView.findViewById(R.id.banner);
			holder.ispassed=(ImageView)convertView.findViewById(R.id.ispassed);
			break;
		case TYPE_9:
			holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.timehms= (TextView) convertView.findViewById(R.id.timehms);
			holder.answerCnt = (TextView) convertView.findViewById(R.id.answerCnt);
			holder.qSummery = (RelativeLayout) convertView.findViewById(R.id.qSummery);
			holder.isHot = (ImageView)convertView.findViewById(R.id.hot);
			holder.isNice = (ImageView)convertView.findViewById(R.id.nice);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.solveStatus=(ImageView)convertView.findViewById(R.id.solvestatus);
			break;
		default:
			break;
		} 
		// Storing the holder as the tag lets getView fetch it again when Android hands this view
		// back for reuse.
		convertView.setTag(holder);
		return holder;
	}
	/**
	 * Fills a row from qLists at position and sets its tap handlers. type must be the kind the
	 * holder was built for, since each case reads fields that only that kind's initHolder branch
	 * sets.
	 */
	private void setHolder(ViewHolder holder,final int position,final int type){
		// A null list or an out-of-range position leaves the row unchanged.
		if (qLists == null || qLists.size() <= position) {
			return;
		}
		final QItem qItem = qLists.get(position);
		String 	content=qItem.getDetail();
		String tmp;
		
		holder.title.setText(qItem.getTitle());
		SpannableString spanContent = qItem.getSpanContent();
		
		String name = "";
		
		// Items with cryptonym 1 show a fixed name string from resources instead of the username;
		// the name view exists only for kinds 1, 2, 5 and 9.
		if(qItem.getCryptonym()==1){
			name = mContext.getResources().getString(R.string.cryptonym);
		}else{
			name = qItem.getUsername();
		}
		if(holder.name!=null&&name!=null){
			holder.name.setText(name);
		}
		
		switch(type){
		case TYPE_QITEM_WENWEN: //Q列表
		case TYPE_QITEM_VIP:
			if(spanContent!=null){
				holder.content.setText(spanContent);
			}
			tmp=qItem.getDate();
			// isNotEmpty skips both a null and an empty date here, while the BBS and feedback
			// cases below skip only null.
			if(StringUtils.isNotEmpty(tmp)&&holder.timehms!=null){
				DateFormat df=new DateFormat(tmp);
				tmp=df.getStandardDate();
				holder.timehms.setText(tmp);
			}
			// For anonymous items the avatar depends on gender: 1 gives "boy", 2 gives "girl" and
			// any other value "C", each passed to loadHead as the url.
			if (qItem.getCryptonym() == 1) {
				if (qItem.getGender() == 1) {
					loadHead(holder.imageHead, "boy");
				} else if (qItem.getGender() == 2) {
					loadHead(holder.imageHead, "girl");
				} else if (qItem.getGender() == 0) {

				}
				// Anonymous items of any other gender get the "C" head.
				if (qItem.getGender() != 1 && qItem.getGender() != 2) {
					loadHead(holder.imageHead, "C");
				}
			} else {
				// Official accounts get the bundled drawable instead of a downloaded head.
				if(qItem.getIsOffical()==1){
					holder.imageHead.setImageResource(R.drawable.head_offical);
				}else{
					loadHead(holder.imageHead, qItem.getHead());
				}
			}
			// A count of 7 shows as " 7".
			tmp=" " + qItem.getCount();
			holder.answerCnt.setText(tmp);
			if (qItem.getIsHot() == 1) {
				holder.isHot.setVisibility(View.VISIBLE);
			} else {
				holder.isHot.setVisibility(View.GONE);
			}
			if (qItem.getIsWonderful() == 1) {
				holder.isNice.setVisibility(View.VISIBLE);
			} else {
				holder.isNice.setVisibility(View.GONE);
			}
			if(qItem.getStatus()==1){
				holder.solveStatus.setImageResource(R.drawable.icon_solve_green);
			}
			else {
				holder.solveStatus.setImageResource(R.drawable.icon_nosolve);
			}
			// Example: oil 5 and deposit 0 shows the panel with only the oil text "5"; if both are
			// 0 or below, the whole panel is hidden.
			int oil=qItem.getOil();
			int deposit=qItem.getDeposit();
			if(oil<=0&&deposit <=0){
				holder.price.setVisibility(View.GONE);
			}
			else{
				holder.price.setVisibility(View.VISIBLE);
				// Each price part is shown only when positive, and a hidden part's text is blanked
				// so a recycled row does not keep an old number.
				if(oil >0){
					holder.price_oil.setVisibility(View.VISIBLE);
					holder.price_oil.setText(String.valueOf(oil));
				}
				else {
					holder.price_oil.setVisibility(View.GONE);
					holder.price_oil.setText(String.valueOf(""));
				}
				if(deposit>0){
					holder.price_deposit.setVisibility(View.VISIBLE);
					holder.price_deposit.setText(String.valueOf(deposit));
				}
				else {
					holder.price_deposit.setVisibility(View.GONE);
					holder.price_deposit.setText("");
				}
			}
			break;
		case TYPE_QITEM_BBS:
			// BBS content is raw text that HtmlEmote converts into styled text, unlike kinds 1 and
			// 5, which use the item's prepared span.
			if(content!=null){
				HtmlEmote htmle = new HtmlEmote();
				SpannableString contentemote = htmle.ContentsHtmls(content,mContext);
				holder.content.setText(contentemote);
			}
			tmp=qItem.getDate();
			if(tmp!=null&&holder.timehms!=null){
				DateFormat df=new DateFormat(tmp);
				tmp=df.getStandardDate();
				holder.timehms.setText(tmp);
			}
			// Layout depends on the photo count: one photo spans the width, two sit side by side,
			// and three or more show the first three as squares.
			if(qItem.getPhotos()!=null){
				int psize=qItem.getPhotos().size();
				if(psize==1)
				{
					((PhotoItem) qItem.getPhotos().get(0)).getrUrl();
					String murl=((PhotoItem) qItem.getPhotos().get(0)).getmUrl();
					holder.img1.setImageDrawable(null);
					holder.img1.setVisibility(View.VISIBLE);
					holder.img2.setImageDrawable(null);
					holder.img3.setImageDrawable(null);
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
					// Example with screen width 1080 and density 3: 1080 - 120 = 960, so the photo
					// is 960 by 480.
					int width=JSession.getInstance().getDMW()-(int)(40*JSession.getInstance().getDensity());
					LinearLayout.LayoutParams rl=new LinearLayout.LayoutParams(width,width/2);
					holder.img1.setLayoutParams(rl);
					holder.img2.setLayoutParams(rl);
					// Single photos load into pDir; the two- and three-photo cases use spDir.
					mImageLoader.loadBitmap(murl, holder.img1,pDir);
					// This tap puts only the first photo into the session album, then opens the
					// viewer at index 0, with articlePosition carrying the row position and from
					// set to 4.
					holder.img1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							JSession.getInstance().getAlbumTemp().add(qItem.getPhotos().get(0));
							Bundle b=new Bundle();
							b.putInt("position", 0);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
				}
				else if(psize==0&&holder.img1!=null){
					// Unlike the other counts, this branch checks img1 for null before clearing.
					holder.img1.setImageDrawable(null);
					holder.img2.setImageDrawable(null);
					holder.img3.setImageDrawable(null);
					holder.img1.setVisibility(View.GONE);
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
				}
				else if(psize==2){
					String m1=((PhotoItem) qItem.getPhotos().get(0)).getmUrl();
					String m2=((PhotoItem) qItem.getPhotos().get(1)).getmUrl();
					holder.img1.setVisibility(View.VISIBLE);
					holder.img2.setVisibility(View.VISIBLE);
					holder.img3.setImageDrawable(null);
					holder.img3.setVisibility(View.GONE);
					// Example with width 1080 and density 3: 1080 - 135 = 945, height 945/2 -
					// 945/5 = 472 - 189 = 283 by integer division, so each photo is 472 by 283 and
					// the second is pushed right by a 15 pixel margin.
					int width=JSession.getInstance().getDMW()-(int)(45*JSession.getInstance().getDensity());
					int height=width/2-width/5;
					int marginleft=(int) (5*JSession.getInstance().getDensity());
					LinearLayout.LayoutParams rl=new LinearLayout.LayoutParams(width/2,height);
					LinearLayout.LayoutParams r2=new LinearLayout.LayoutParams(width/2,height);
					r2.setMargins(marginleft, 0, 0, 0);
					holder.img1.setLayoutParams(rl);
					holder.img2.setLayoutParams(r2);
					mImageLoader.loadBitmap(m1, holder.img1,spDir);
					mImageLoader.loadBitmap(m2, holder.img2,spDir);
					holder.img1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							// Multi-photo taps put the whole photo list into the album, and the
							// position key is the index of the tapped image.
							JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos());
							Bundle b=new Bundle();
							b.putInt("position", 0);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
					holder.img2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos());
							Bundle b=new Bundle();
							b.putInt("position", 1);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
				}
				else if(psize>=3)
				{
					String m1=((PhotoItem) qItem.getPhotos().get(0)).getmUrl();
					String m2=((PhotoItem) qItem.getPhotos().get(1)).getmUrl();
					String m3=((PhotoItem) qItem.getPhotos().get(2)).getmUrl();
					holder.img1.setVisibility(View.VISIBLE);
					holder.img2.setVisibility(View.VISIBLE);
					holder.img3.setVisibility(View.VISIBLE);
					// Example with width 1080 and density 3: 1080 - 120 = 960, so each square is
					// 960/4 = 240 pixels, with a 15 pixel left margin on the second and third.
					int width=JSession.getInstance().getDMW()-(int)(40*JSession.getInstance().getDensity());
					int marginleft=(int) (5*JSession.getInstance().getDensity());
					int height=width/4;
					LinearLayout.LayoutParams rl=new LinearLayout.LayoutParams(height,height);
					LinearLayout.LayoutParams r2=new LinearLayout.LayoutParams(height,height);
					r2.setMargins(marginleft, 0, 0, 0);
					holder.img1.setLayoutParams(rl);
					holder.img2.setLayoutParams(r2);
					// img2 and img3 share one LayoutParams object, so a later change to it affects
					// both.
					holder.img3.setLayoutParams(r2);
					mImageLoader.loadBitmap(m1, holder.img1,spDir);
					mImageLoader.loadBitmap(m2, holder.img2,spDir);
					mImageLoader.loadBitmap(m3, holder.img3,spDir);
					holder.img1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							// The album receives every photo, including any beyond the three
							// shown.
							JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos());
							Bundle b=new Bundle();
							b.putInt("position", 0);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
					holder.img2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos());
							Bundle b=new Bundle();
							b.putInt("position", 1);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
					holder.img3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSession.getInstance().getAlbumTemp().clear();
							JSession.getInstance().getAlbumTemp().addAll(qItem.getPhotos());
							Bundle b=new Bundle();
							b.putInt("position", 2);
							b.putInt("articlePosition", position);
							b.putInt("from", 4);
							GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
									ModeType.GOTO_TYPE.IN,b);
							g.go();
						}
					});
				}
			}
			else{
				// With no photo list at all, every image view is cleared and hidden, the same as a
				// count of zero.
				holder.img1.setImageDrawable(null);
				holder.img2.setImageDrawable(null);
				holder.img3.setImageDrawable(null);
				holder.img1.setVisibility(View.GONE);
				holder.img2.setVisibility(View.GONE);
				holder.img3.setVisibility(View.GONE);				
			}
			if (qItem.getCryptonym() == 1) {
				if (qItem.getGender() == 1) {
					loadHead(holder.imageHead, "boy");
				} else if (qItem.getGender() == 2) {
					loadHead(holder.imageHead, "girl");
				} else if (qItem.getGender() == 0) {

				}
				if (qItem.getGender() != 1 && qItem.getGender() != 2) {
					loadHead(holder.imageHead, "C");
				}
			} else {
				if(qItem.getIsOffical()==1){
					holder.imageHead.setImageResource(R.drawable.head_offical);
				}else{
					loadHead(holder.imageHead, qItem.getHead());
				}
			}
			tmp=" " + qItem.getCount();
			holder.answerCnt.setText(tmp);
			if (qItem.getIsHot() == 1) {
				holder.isHot.setVisibility(View.VISIBLE);
			} else {
				holder.isHot.setVisibility(View.GONE);
			}
			if (qItem.getIsWonderful() == 1) {
				holder.isNice.setVisibility(View.VISIBLE);
			} else {
				holder.isNice.setVisibility(View.GONE);
			}
			break;
		case TYPE_3:
			// Event rows load a banner from the item's URL into pDir, and the passed icon follows
			// the isPassed flag; a null URL leaves the old banner in a recycled row.
			String bannerurl=qItem.getURLhuodong();
			if(bannerurl!=null){
				mImageLoader.loadBitmap(bannerurl,holder.Banner,pDir);
			}
			if(qItem.getIsPassed()==1){
				holder.ispassed.setImageResource(R.drawable.icon_over_hd);
			}else{
				holder.ispassed.setImageResource(R.drawable.icon_noover_hd);
			}
			break;	
		case TYPE_9:
			if(content!=null){
				HtmlEmote htmle = new HtmlEmote();
				// Feedback content passes the session singleton to HtmlEmote where the BBS case
				// passes the adapter's context.
				SpannableString contentemote = htmle.ContentsHtmls(content,JSession.getInstance());
				holder.content.setText(contentemote);
			}
			tmp=qItem.getDate();
			if(tmp!=null&&holder.timehms!=null){
				DateFormat df=new DateFormat(tmp);
				tmp=df.getStandardDate();
				holder.timehms.setText(tmp);
			}
			if (qItem.getCryptonym() == 1) {
				if (qItem.getGender() == 1) {
					loadHead(holder.imageHead, "boy");
				} else if (qItem.getGender() == 2) {
					loadHead(holder.imageHead, "girl");
				} else if (qItem.getGender() == 0) {

				}
				if (qItem.getGender() != 1 && qItem.getGender() != 2) {
					loadHead(holder.imageHead, "C");
				}
			} else {
				// Feedback rows skip the official-account check and always load the item's head
				// url.
				loadHead(holder.imageHead, qItem.getHead());
			}
			tmp=" " + qItem.getCount();
			holder.answerCnt.setText(tmp);
			break;
		}
		// Listeners are set on each bind so the captured position and type follow the row now
		// shown; views missing from this kind's layout are null and skipped.
		if(holder.qSummery!=null){
			holder.qSummery.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {				
					gotodo(position,type);		
				}
			});
		}
		
		if(holder.Banner!=null){
			holder.Banner.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					gotodo(position,type);
				}
			});
		}
		
		if(holder.title!=null){
			holder.title.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					gotodo(position,type);
				}
				
			});
		}
		if(holder.content!=null){
			holder.content.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					gotodo(position,type);
				}
				
			});
		}
		if(holder.answerCnt!=null){
			holder.answerCnt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					gotodo(position,type);
				}
				
			});
		}
		// Returning false means these views do not consume the long press.
		if(holder.title!=null){
			holder.title.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
				
			});
		}
		
		if(holder.content!=null){
			holder.content.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
				
			});
		}
	}
	
	/**
	 * Event rows, kind 3, go to the event screen; every other kind goes to the question reader.
	 */
	private void gotodo(int position, int type) {
		if(type==TYPE_3){
			gotoEvent(position,type);
		}
		else { 
			gotoReadMore(position, type);
		}
	}

	/**
	 * Only community mode navigates; in any other mode go is never called. The bundle carries the
	 * position, from 1 and whether the event is marked passed.
	 */
	private void gotoEvent(int position, int type) {
		Bundle b=new Bundle();
		GOTO g=new GOTO();
		b.putInt("position", position);
		switch (Type) {
		case LISTCOMMUNITY:
			b.putInt("from",1);
			b.putBoolean("ispassed",qLists.get(position).getIsPassed()==1);
			g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.CLASS_NAME.READEVENT, 
					ModeType.GOTO_TYPE.IN, b);	
			g.go();
			break;
		default:
			break;
	}
		
	}

	/**
	 * The bundle holds the row position and its kind under "Type". from is 1 for the community
	 * list and 2 for feedback, and each mode names itself as the source screen.
	 */
	private void gotoReadMore(int position,int type) {
		Log.i(TAG,"position----"+position+"----数据集合里的type----"+type);
		Bundle b=new Bundle();
		GOTO g=new GOTO();
		b.putInt("position", position);
		b.putInt("Type", type);
		switch (Type) {
			case LISTCOMMUNITY:
					b.putInt("from",1); //设置FROM	
					Log.i(TAG,"from----");
					g=new GOTO(mContext,ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.CLASS_NAME.READQ, 
							 ModeType.GOTO_TYPE.IN, b);
				break;
			case MYFEEDBACK:
				b.putInt("from",2); 
				g=new GOTO(mContext,ModeType.CLASS_NAME.MYFEEDBACK, ModeType.CLASS_NAME.READQ, 
						ModeType.GOTO_TYPE.IN, b);		
				break;
			default:
				break;
		}
		// go runs for every mode, so a mode outside the two cases calls it on the GOTO built with
		// no arguments.
		g.go();
	}
}
