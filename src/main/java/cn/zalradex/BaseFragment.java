/*
 * Snapshots the signed-in user's session from the JSession singleton into public fields during
 * onCreate, so subclasses can read them without querying the session themselves. The fields
 * include the cookie, user and viewed-user ids, avatar and blog values, screen density and four
 * media directories. Fragment lifecycle callbacks then drive the subclass hooks in a fixed order:
 * testOnCreate at the end of onCreate, initView for the view, and initData once the activity is
 * created. loadImageU displays a remote image with rounded corners and a fallback drawable.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ShowDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public abstract class BaseFragment extends Fragment {

    /**
     * Both context fields hold the hosting activity, assigned in onCreate, so they are null if
     * read before then.
     */
    public Context mContext;
    public Activity mActivity;
    public Fragment mFragment;
    public JSession jsession;
    public JDialog dialog;
    public ShowDialog sdialog;
    /**
     * These defaults only apply until onCreate overwrites them; later session changes are not seen
     * until the fragment is created again.
     */
    public String Cookies = null;
    public int userId = 0;
    public String userName;
    public int userStatus = 0;
    public int usergender = 0;
    private static final String TAG = "NoticeFragment";
    public String pDir = null;//图片包目录
    public String spDir = null;//音频包目录
    public String vDir = null;//视频包目录
    public String hDir = null;//用户头像包目录
    public String selfHead = null;//用户头像
    public String ta_head = null;//我正看的用户头像
    public int ta_id = 0;//我正看的用户id
    public int blog_id = 0;//我自己的blog_id
    public String BlogDomain;
    public float Dms;
    public String blogHead;
    public ImageLoader mImageLoader;//图片加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        mFragment = this;
        jsession = JSession.getInstance();
        mImageLoader = ImageLoader.getInstance();
        Cookies = jsession.getCookie();
        userId = jsession.getuserId();
        userName = jsession.getSelfName();
        userStatus = jsession.getUserStatus();
        usergender = jsession.getuserGender();
        selfHead = jsession.getSelfHead();
        ta_head = jsession.getTaHead();
        ta_id = jsession.gettaId();
        blog_id = jsession.getblogId();
        BlogDomain = jsession.getBlogDomain();
        userStatus = jsession.getUserStatus();
        Dms = jsession.getDensity();
        pDir = jsession.getDir(1);
        spDir = jsession.getDir(2);
        vDir = jsession.getDir(3);
        hDir = jsession.getDir(4);
        blogHead = jsession.getBlogLogo();
        // Runs after every session field is copied, so an override can rely on them.
        testOnCreate();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass gets only the inflater, not the container, and whatever it returns becomes
        // the fragment's view.
        View view = initView(inflater);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after the activity's onCreate, so an initData override can use both the views
        // from initView and the activity's state.
        initData();

    }

    public void initData() {
    }

    public void testOnCreate() {
    }

    public abstract View initView(LayoutInflater inflater);

    /**
     * Loads url into img, using dir when the image loader is set up.
     */
    public void loadImageU(String url, String dir, ImageView img) {
        // A null or empty url skips loading and leaves the ImageView unchanged.
        if (url != null && url.length() > 0) {

            //初始化ImageLoader
            jsession.initImageLoader(mContext, dir);
            //定义图片配置
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.nophoto)//图片加载失败
                    .resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)//设置加载图像的类型
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20)).build();

            //显示图片
            try {
                // The loader is set up with dir on each call before display. Options clear any old
                // image first, show nophoto on failure, cache on disk, decode as RGB_565 and draw
                // corners of radius 20.
                mImageLoader.displayImage(url, img, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // The view passed back is img, so the cast holds here.
                        ImageView mImageView = (ImageView) view;
                        mImageView.setImageResource(R.drawable.nophoto);

                        // Every failure type takes the default branch, so the reason does not
                        // change the result.
                        switch (failReason.getType()) {
                            default:
                                return;
                        }
                    }

                    // No extra work on success; the configured displayer draws the bitmap.
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }

                });
            } catch (OutOfMemoryError e) {
                // A decode that runs out of memory is only logged, so the fragment keeps running.
                e.printStackTrace();
            }
        }
    }
}
