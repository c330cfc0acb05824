/*
 * Lets the user set a blog domain. The box is prefilled from the session, and a preview shows the
 * typed domain followed by a dot and a fixed suffix. checkValue decides whether a submit goes
 * ahead; if so, ModifyRunnable sends the value on a new thread with the cookie taken in onCreate.
 * Results come back to mHandler on the main thread as Message codes. Code 1 stores the new domain
 * in the session and shows a success dialog; 103 and 127 show error dialogs, and 118 and 119 show
 * toasts. Cases that show a dialog skip it while the screen is finishing.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.ModifyRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

public class ModifyDomain extends Activity{
	
	private Context mContext;
	//创建组件
	private EditText textBlogDomain = null;
	private TextView textBlogDomain_notice = null;
	private TextView textBlogUrl = null;
	private String Cookies = null;
	private String BlogDomain = null;
	private Button btnModify;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private JDialog dialog;
	private ToastNotice notice;
	private Handler mHandler;
	private JSession jsession;
	
	/**
	 * mHandler is built by the no-argument Handler constructor here, on the main thread, so its
	 * handleMessage runs there even though ModifyRunnable runs on another thread.
	 */
	public void onCreate(Bundle savedInstanceState)
	  {
		  	super.onCreate(savedInstanceState);
			mContext = ModifyDomain.this;
		    setContentView(R.layout.activity_modifydomain);
		    jsession = (JSession)getApplicationContext();
		    Cookies = jsession.getCookie();
		    BlogDomain = jsession.getBlogDomain();

		    //初始化组件
		    textBlogDomain = (EditText)findViewById(R.id.blog_domain);
			textBlogDomain_notice = (TextView)findViewById(R.id.blog_domain_notice);
		    btnModify = (Button)findViewById(R.id.modify_btn);
		  	textBlogUrl = (TextView)findViewById(R.id.blog_url);
		    // When the session has no domain, the string blogdomain_isnone is put in the box as a
		    // placeholder. initFocusChange clears it when the box gains focus.
		    if (BlogDomain != null && BlogDomain.length() > 0)
			{
		    	textBlogDomain.setText(BlogDomain);
				textBlogUrl.setText(BlogDomain+ "." + getString(R.string.dejiluaicom));
			}
			else
				textBlogDomain.setText(getResources().getString(R.string.blogdomain_isnone));
		    //UI消息线程初始化
		    initHandler();
		  	btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkValue())
				{
					dialog = new JDialog(ModifyDomain.this,"", getString(R.string.modifying_domain), 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
					dialog.show();
					// 创建线程
					ModifyRunnable mModifyRunnable = new ModifyRunnable(Cookies,textBlogDomain.getText().toString(),
							ModeType.CLASS_NAME.MODIFYDOMAIN, mHandler);
				    // The runnable gets the cookie, the typed domain, a class tag and mHandler.
				    // The request runs off the main thread and reports back through mHandler.
				    new Thread(mModifyRunnable).start();
				}
		    }
		   });
	    //初始化焦点事件
		initFocusChange();
		initValueChange();
		initTitleBar();
	  }
        
	private void initTitleBar()
    {
        btn_titlebar_back =(Button)findViewById(R.id.titlebar_back);
        btn_titlebar_option = (ImageButton)findViewById(R.id.titlebar_option);
        btn_titlebar_back.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
            	goBack();
            }
        }));
        btn_titlebar_back.setText(getString(R.string.blogdomain_add));
    }
    
	private void goBack()
    {
		this.finish();
    }
    
    /*应用程序内部消息初始化*/
	private void initHandler()
    {
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{		
				if (dialog != null)
				{
					dialog.dismiss();
				}
				String dTitle = "";
				String dContent = "";
				
				switch(msg.what)
				{
				case 1:
					// The session is updated even when the screen is finishing, so a later
					// checkValue will see that a domain is already set.
					jsession.setBlogDomain(textBlogDomain.getText().toString());
					// A screen closed while the request ran takes no dialog.
					if (isFinishing()) break;
					dTitle = getString(R.string.congratulations) + "," + getString(R.string.setting_success);
					dContent = getString(R.string.your)  + getString(R.string.blogdomain) + getString(R.string.setting_success);
					dialog = new JDialog(ModifyDomain.this, dTitle, dContent, 0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);				
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							ModifyDomain.this.finish();
						}
					});	
					
					dialog.show();
				    break;
				// Code 103 shows the "domain already exists" error dialog; the screen stays open
				// so the user can try another value.
				case 103:
					if (isFinishing()) break;
					dTitle = getString(R.string.notice_TITLE);
					dContent = getString(R.string.blogdomain_isexist);
					dialog = new JDialog(ModifyDomain.this, dTitle, dContent, 0, ModeType.DIALOG_TYPE.ERROR_NOTICE);				
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				    break;
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					//客户端服务端通讯例外
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				// Code 127 shows the domain-format error dialog.
				case 127:
					if (isFinishing()) break;
					dTitle = getString(R.string.notice_TITLE);
					dContent = getString(R.string.blogdomain_formatiserror);
					dialog = new JDialog(ModifyDomain.this, dTitle, dContent, 0, ModeType.DIALOG_TYPE.ERROR_NOTICE);				
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				default:
					break;
				}
			}
		};
	}
	
/**
 * 校验域名表单的值
 */
/**********************************************************************************/
private boolean checkValue() {
	boolean bValue = false;
	// A stored domain of six or more characters blocks any change: the box is reset to the stored
	// value and an error dialog is shown. A shorter stored value falls through, so a stored
	// "abcde" (5 characters) can still be changed.
	if (jsession.getBlogDomain() != null && jsession.getBlogDomain().length() >= 6)
	{
		textBlogDomain.setText(jsession.getBlogDomain());
		dialog = new JDialog(ModifyDomain.this, getString(R.string.notice_TITLE), getString(R.string.blogdomain_isowneonedomain), 0, ModeType.DIALOG_TYPE.ERROR_NOTICE);
	    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				dialog.dismiss();
			}
	 });
	dialog.show();
	}
	else if (textBlogDomain.getText().length() == 0)
	{
		// Empty input is caught only after the stored-domain check, so a user who already has a
		// domain of six or more characters sees that notice instead.
		dialog = new JDialog(this, getString(R.string.notice_TITLE), getString(R.string.blogdomain_isnone), 0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	} 
	else if(textBlogDomain.getText().toString().equals(jsession.getBlogDomain()))
	{		
		// Submitting the stored domain unchanged is refused with a notice.
		dialog = new JDialog(ModifyDomain.this, getResources().getString(R.string.notice_TITLE), getString(R.string.blogdomain_issame), 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	else
	{
		bValue = true;
	}	
	return bValue;
}  

/**********************************************************************************/
//Edit的焦点事件,光标放到edit上时清空提示信息
/**********************************************************************************/
	public void initFocusChange()
	{
		textBlogDomain.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					// Only the exact placeholder string is cleared, so a domain already in the box
					// stays when the box gains focus.
					if (textBlogDomain.getText().toString().equals(getString(R.string.blogdomain_isnone)))
						textBlogDomain.setText("");				
					textBlogDomain.setTextColor(getResources().getColor(R.color.black));
					textBlogDomain_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					textBlogDomain_notice.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
	}

/**********************************************************************************/
//Edit的内容变化事件,同步更新博客地址
/**********************************************************************************/
	public void initValueChange()
	{
		textBlogDomain.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((textBlogDomain.getText().toString() != null)|| (textBlogDomain.getText().toString().length() > 0))
					textBlogDomain.setTextColor(getResources().getColor(R.color.black));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			// Runs after every edit, including the setText calls in onCreate and checkValue, so
			// the preview always follows the box. An empty box shows only the dot and the suffix.
			public void afterTextChanged(Editable s) {
				String temp = ((textBlogDomain.getText().toString() == null) ? "" : textBlogDomain
						.getText().toString());
				if (temp != null && temp.length() >= 0)				
					textBlogUrl.setText(textBlogDomain.getText().toString()
						+ "." + getString(R.string.dejiluaicom));
			}
		});
	}


        
	/* 返回键的监听--覆盖*/
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back-key event closes the screen. Repeat events go to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes any open dialog when the screen pauses and clears the field, so a later result
		// has no dialog to close.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
}
