/*
 * Builds one row of a notice list by inflating fragment_notice_item into this RelativeLayout and
 * keeping references to its header image, title, description, date and count views. The
 * three-argument constructor does the work: initView runs first, and then, when the view comes
 * from XML, custom attributes read by raw name from the res-auto namespace set the header image,
 * the title, and whether the description and date are shown. The getters let callers fill the
 * child views later.
 */
package cn.zalradex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName NoticeFragmentItemView
 * @Description 消息中心fragmentview
 */
public class NoticeFragmentItemView extends RelativeLayout {

    private static final String TAG = "NoticeFragmentItemView";

    private ImageView iv_header;
    private TextView tv_title;
    private TextView tv_notice_desc;
    private TextView tv_date;
    private TextView tv_header_notice_num;
    private Context mContext;

    /**
     * Chains to the XML constructor with null attributes, so attribute handling is skipped.
     */
    public NoticeFragmentItemView(Context context) {
        this(context, null);
    }

    public NoticeFragmentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeFragmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The children must exist before the attributes are applied, because the attribute code
        // writes into them.
        initView();

        // 代码中创建时没有XML属性
        if (attrs == null) {
            // When created from code, the row keeps the layout's own defaults for the image, title
            // and visibility.
            return;
        }
        
        //拿到XML布局文件的属性值
        int headerDrawable = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "headerDrawable", 0);
        String nfi_title = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "nfi_title");
        boolean desc_IsShow = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "desc_IsShow", false);
        boolean date_IsShow = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "date_IsShow", false);
        
        //加载属性值
        iv_header.setImageResource(headerDrawable);
        tv_title.setText(nfi_title);
        
		// Description and date are hidden with GONE unless their attribute is true, so they take
		// no space in the row.
		if (desc_IsShow) {
			tv_notice_desc.setVisibility(VISIBLE);
		} else {
			tv_notice_desc.setVisibility(GONE);
		}
        
        if (date_IsShow) {
			tv_date.setVisibility(VISIBLE);
		} else {
			tv_date.setVisibility(GONE);
		}
        
    }

    /**
     * @Title: initView
     * @Description: 实例化子控件
     */
    private void initView() {
        // Inflating with this as the root attaches the layout's views as children, which
        // findViewById then searches.
        View.inflate(mContext, R.layout.fragment_notice_item, this);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_notice_desc = (TextView) findViewById(R.id.tv_notice_desc);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_header_notice_num = (TextView) findViewById(R.id.tv_header_notice_num);
    }



    /**
     * The setters replace only the stored reference; the inflated child stays in the layout.
     */
    public void setTv_date(TextView tv_date) {
        this.tv_date = tv_date;
    }


    public TextView getTv_header_notice_num() {
		return tv_header_notice_num;
	}

	public void setTv_header_notice_num(TextView tv_header_notice_num) {
		this.tv_header_notice_num = tv_header_notice_num;
	}

	public ImageView getIv_header() {
        return iv_header;
    }

    public void setIv_header(ImageView iv_header) {
        this.iv_header = iv_header;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public void setTv_title(TextView tv_title) {
        this.tv_title = tv_title;
    }

    public TextView getTv_notice_desc() {
        return tv_notice_desc;
    }

    public void setTv_notice_desc(TextView tv_notice_desc) {
        this.tv_notice_desc = tv_notice_desc;
    }

    public TextView getTv_date() {
        return tv_date;
    }

	/**
	 * Assigns the same field as setTv_date.
	 */
	public void setTv_data(TextView tv_date) {
		this.tv_date = tv_date;
	}

}
