/*
 * Binds CommentItem records to list rows. Each item's type picks the plain or the photo row
 * layout. A ViewHolder stored as the row's tag caches the avatar, content, user-name and time
 * views, and setHolder fills them. Content text goes through HtmlEmote for emote rendering, and
 * the avatar is loaded through JImageLoader using hDir. Of the constructor's arguments, only the
 * list, the context and hdir are kept.
 */
package cn.zalradex.comment;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.CommentItem;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;

import java.util.List;

public class ListCommentItemAdapter extends BaseAdapter {

	private List<CommentItem> Commentlist;

	private LayoutInflater layoutInflater;

	private Context mContext;

	private JImageLoader mImageLoader;

	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_5 = 5;


	private String hDir = null;

	public ListCommentItemAdapter(Context context, List<CommentItem> commentlist,int post_id,int userid,int usergender,String pdir,String hdir) {
		Commentlist = commentlist;
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
		mImageLoader = new JImageLoader(context);
		hDir= hdir;
	}

	@Override
	public int getItemViewType(int position) {
		int t = Commentlist.get(position).getType();
		if(t==1){
			t = TYPE_1;
		}else if(t==2){
			t =TYPE_2;
		}else if(t==5){
			t=TYPE_5;
		}
		return t;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getCount() {
		return Commentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return Commentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final int type = getItemViewType(position);
		ViewHolder holder=null;
		if (view == null) {
			
			// Types 2 and 5 use the photo layout; types 1, 3 and all other values use the plain
			// comment layout.
			switch (type) {
			case 1:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_listcomment, null);
				break;
				
			case 2:
				view =  LayoutInflater.from(mContext).inflate(R.layout.item_listcomment_photo, null);
				break;

			case 3:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_listcomment, null);
				break;
				
			case 5:
				view =  LayoutInflater.from(mContext).inflate(R.layout.item_listcomment_photo, null);
				break;
			default:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_listcomment, null);
				break;
			}
			// New rows get a fresh holder. Recycled rows reuse the tagged one, which works because
			// rows are only recycled within the same view type, and so within the same layout.
			holder = initHolder(holder, view, type);
		}else{
			holder = (ViewHolder)view.getTag();
		}	
		setHolder(holder,position);
		return view;
	}
	/**
	 * 绑定相应的视图组件
	 */
	public ViewHolder initHolder(ViewHolder holder, View view,int Type) {
		// Any id missing from a layout leaves its field null, which is why setHolder checks each
		// view before writing to it.
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.imageHead = (ImageView)view.findViewById(R.id.imgHead);
		viewHolder.content = (TextView) view.findViewById(R.id.content);
		viewHolder.username = (TextView) view.findViewById(R.id.username);
		viewHolder.timehms = (TextView) view.findViewById(R.id.timehms);

		view.setTag(viewHolder);
		return viewHolder;
	}

	private void setHolder(ViewHolder holder,int position){
		CommentItem citem = (CommentItem)Commentlist.get(position);
		if(citem!=null){
			String content = citem.getContent();
			// A null content, user name or time leaves whatever text the recycled row already
			// showed.
			if(holder.content!=null&&content!=null){
				HtmlEmote htmle = new HtmlEmote();
				SpannableString contentemote = htmle.ContentsEmoteComment(content,mContext);
				holder.content.setText(contentemote);
			}
			String createtime = citem.getDate();
			String username = citem.getUserName();
			if (holder.username!=null&&username!=null) {// 显示用户名
				holder.username.setText(citem.getUserName());				
			}
			if(holder.timehms!=null&&createtime!=null){
				holder.timehms.setText(createtime);				
			}
			
			if(holder.imageHead!=null){
				// The loader receives the head value from the item, the target ImageView and hDir
				// as its directory.
				mImageLoader.loadBitmap(citem.getHead(), holder.imageHead,hDir);
			}
		}
	}
	static class ViewHolder {
		ImageView imageHead = null;
		TextView content = null;
		TextView username = null;
		TextView timehms = null;
	}
}
