/*
 * Builds a header view for a list, chosen by a mode type, and fills only the diary variant. For
 * that type it inflates the diary header layout, loads the blog logo from the session's URL, and
 * loads the saved cover image from the app background settings. If neither a setting nor a URL is
 * there, it shows the bundled head_home drawable. Other types yield an empty frame.
 */
package cn.zalradex.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.image.JImageLoader;

/**
 * Only this two-argument constructor exists, so the standard view constructors used by layout
 * inflation are absent.
 */
@SuppressLint("ViewConstructor")
public class HeaderLayout extends FrameLayout {
		private Context mContext;
		private View mHeaderView;
		private JImageLoader mImageLoader;
		private String bloglogo_url = null;
		/**小记封面对象*/
		private ImageView imgHomehead = null;
		/**logo对象*/
		private ImageView bloglogo = null;
		/**设置sp和hyperlink存储dir*/
		private String spDir;
		private String hDir;
		/**
		 * Covers the deprecated getDrawable(int) calls in the fallback branches below.
		 */
		@SuppressWarnings("deprecation")
		
		public HeaderLayout(Context context, ModeType.H_TYPE type) {
			super(context);
			//设置上下文
			mContext = context;
			//初始化session
			JSession jsession = (JSession) JSession.getInstance().getApplicationContext();
			// 初始化图片加载器
			mImageLoader = new JImageLoader(mContext);
			// Cover images are cached under spDir and the logo under hDir, matching their
			// loadBitmap calls.
			spDir = jsession.getDir(2);
			hDir = jsession.getDir(4);
			switch(type) {
			case DIARY:
				mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_listdiary_header, null);
				imgHomehead = (ImageView) mHeaderView.findViewById(R.id.head_img);
				//初始化logo并获取logo
				bloglogo = (ImageView) mHeaderView.findViewById(R.id.bloglogo);
				// Alpha 150 out of 255 makes the logo background partly transparent.
				bloglogo.getBackground().setAlpha(150);
				bloglogo_url = jsession.getBlogLogo();
				// A null URL or one of 10 characters or fewer is skipped, leaving the layout's own
				// logo image.
				if(bloglogo_url != null && bloglogo_url.length() > 10) {
					mImageLoader.loadBitmap(bloglogo_url, bloglogo, hDir);
				}	
				//获取小记封面并设置	
				Bundle bsetting = new Bundle();
				// The new Bundle above is discarded, since this result replaces it.
				bsetting = SettingKeyValue.getInstance().loadAppBg(mContext);
				if(bsetting != null) {
					String bg_rurl = bsetting.getString("bg_rurl");
					if(bg_rurl != null && bg_rurl.length() > 0) {
						mImageLoader.loadBitmap(bg_rurl, imgHomehead, spDir);	
					} else {
						Drawable arrowD = getResources().getDrawable(R.drawable.head_home);
						imgHomehead.setImageDrawable(arrowD);
					}
				} else {
					Drawable arrowD = getResources().getDrawable(R.drawable.head_home);
					imgHomehead.setImageDrawable(arrowD);
				}		
				// Zeroing both paddings lets the inflated header fill this frame edge to edge.
				mHeaderView.setPadding(0, 0, 0, 0);
				this.setPadding(0, 0, 0, 0);
				this.addView(mHeaderView);
				break;
			default:
				break;
			}
		}

}
