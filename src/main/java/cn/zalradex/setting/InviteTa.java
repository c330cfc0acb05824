/*
 * Collects an email address or a digit-only phone number and checks it on the main thread. It then
 * sends the value as the form field InviteEmail in a Volley POST that carries the session cookie.
 * The Volley callbacks turn the JSON ret code into a Message code and post it to mHandler: ret 0
 * becomes 1, any other ret is passed on as is, and a parse or network failure becomes 119.
 * mHandler closes the waiting dialog and then shows a success dialog or a toast. On success, the
 * value in the box is stored in the session, and the dialog's back button opens Setting.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.zalradex.Setting;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteTa extends Activity{
	
	private Context mContext;
	private EditText textTaEmailorTel;
	private TextView textTaEmailorTel_notice;
	private String Cookies=null;;
	private String TaTel = null;
	private Button btnInvite;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private JDialog dialog;
	private ToastNotice notice;
	private Handler mHandler;
	private  int BlogId;
	private JSession jsession;
	private RequestQueue requestQueue;
	
	/**
	 * The session values are read once here. jsession is a cast of the application context, so the
	 * application object must be a JSession. initHandler runs before the click listener is set, so
	 * mHandler exists before any callback can post to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = InviteTa.this;	
	  	setContentView(R.layout.activity_inviteta);
	  	jsession = (JSession)getApplicationContext();
	  	Cookies = jsession.getCookie();
	  	BlogId = jsession.getblogId();
	  	//初始化组件
	  	textTaEmailorTel = (EditText)findViewById(R.id.taemail);
	  	textTaEmailorTel_notice =(TextView)findViewById(R.id.taemail_notice);
	  	btnInvite = (Button)findViewById(R.id.modify_btn);
	  	//UI消息线程初始化
	  	initHandler();
	
	  	btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request starts only when checkValue returns true. When it returns false,
				// checkValue has already shown its own notice dialog.
				if (checkValue())
				{
			    	// The wait dialog is kept in the shared dialog field so that the handler can
			    	// close it when any result arrives.
			    	dialog = new JDialog(InviteTa.this,"", getString(R.string.invite_ta), 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
			 	   	dialog.show();

					// 1、获取Volley的请求队列                
			    	if (requestQueue == null) requestQueue = Volley.newRequestQueue(InviteTa.this);
			    	String JSONDataUrl = "http://www.app-host.example:80/m_a/v17/mbweb_a.php?c=invite";
			    	// The queue is created on the first click and reused for later invites.
			    	// onDestroy stops it.
			    	StringRequest request = new StringRequest(Request.Method.POST,JSONDataUrl,		    		  
			    		      new Response.Listener<String>() {	    		      
			    		          @Override
			    		          public void onResponse(String response) {
			    		        	  try {
			    		        		  JSONObject jsonObject = new JSONObject(response);
			    		        		  //控制信息
			    		        		  int ret = jsonObject.getInt("ret");
			    				          Message msg = new Message();
			    				          // ret 0 is changed to 1 because the handler treats code
			    				          // 1 as success. Other codes pass through: 118 shows the
			    				          // login-timeout toast, and an unknown code only closes
			    				          // the dialog.
			    				          if (ret == 0)
			    					      {
					    					msg.what = 1;
					    					mHandler.sendMessage(msg);
			    					      }
			    					      else
			    					      {
				    				          msg.what = ret;
				    						  mHandler.sendMessage(msg);
			    					      }
			    		        	  } catch (JSONException e) {
			    							e.printStackTrace();
			    							// A body that is not JSON, or that has no integer ret,
			    							// is reported as 119, the same code a network error
			    							// gets.
			    							mHandler.sendEmptyMessage(119);
			    				      }
			    		          }
			    		      }, new Response.ErrorListener() {
			    		          @Override
			    		          public void onErrorResponse(VolleyError error) {
			    		        	    Message msg = new Message();
			    		        	  	msg.what = 119;
			    			   		    mHandler.sendMessage(msg);
			    				        
			    		          }
			    		      }) {		    			
			    		    @Override
			    		    protected Map<String, String> getParams() {
			    		      Map<String, String> params = new HashMap<String, String>();		    		      
			    		      // The box is read when Volley builds the request body, not when the
			    		      // button is clicked.
			    		      params.put("InviteEmail", textTaEmailorTel.getText().toString());		    		      
			    		      return params;
			    		    }
			    		    
			    	        @Override  
			    	        public Map<String, String> getHeaders() throws AuthFailureError {   
			    	            Map<String, String> params = new HashMap<String, String>();   
			    	            params.put("Content-Type","application/x-www-form-urlencoded");   
			    	            // The cookie is read from the session again for each request; the
			    	            // Cookies copy taken in onCreate is not used here.
			    	            params.put("Cookie", jsession.getCookie());   
			    	            return params;  
			    	        }
			    		};
			    		
			     	   requestQueue.add(request);
			       	                	                  
					}
		    }
		   });	 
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
        btn_titlebar_back.setText(getString(R.string.invite_ta));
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
					
				// Every result first closes the current dialog, which is normally the wait dialog
				// shown by the click.
				if (dialog != null)
				{
					dialog.dismiss();
				}
				String dTitle = "";
				String dContent = "";
				
				switch(msg.what)
				{
				case 1:
					//初始化数据到内存中,并且把对方电话初始化为TaTel
					jsession.setTaTel(textTaEmailorTel.getText().toString());
					dTitle = getString(R.string.congratulations) + "," + getString(R.string.invite_success);
					dContent = getString(R.string.taemail_invitesuccess);
					dialog = new JDialog(InviteTa.this, dTitle, dContent, 0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							//回到设置主界面
							Intent intent = new Intent();
							intent.setClass(InviteTa.this, Setting.class);
							// Opens Setting with a slide animation, then finishes this screen so
							// that Back does not return to the invite form.
							startActivity(intent);
							overridePendingTransition(R.anim.push_rightout,R.anim.push_rightin);
							InviteTa.this.finish();
							}
					});
					dialog.show();
     
					break;
				case 118:
					// Code 118 comes from a server ret of 118 and shows the login-timeout toast
					// instead of a dialog.
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					//客户端服务端通讯例外
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				default:
					break;
				}
			}
		};
	}
	
		
/**
 * 校验邀请表单的值
 */
/**********************************************************************************/
private boolean checkValue() {
	boolean bValue = false;
	if (textTaEmailorTel.getText().length() == 0)
	{
		dialog = new JDialog(this, getResources().getString(
				R.string.notice_TITLE), getString(R.string.taemail_isnone), 0,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
				getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	} else if (isTelNo(textTaEmailorTel.getText().toString()))	
	{
		//验证通过处理
		bValue = true;
	} else if (!isEmail())	
	{
		dialog = new JDialog(this, getResources().getString(
				R.string.notice_TITLE),  getString(R.string.reg_HAVE_EMAIL_ERROR), 0,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
				getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	else
	{
		//验证通过处理
		bValue = true;
	}	
	return bValue;
}

/*判断是否是数字,不用这种方式*/
private boolean isTel(String str)
{
	// Scans from the last character down to the first and stops at the first non-digit. An empty
	// string returns true.
	boolean digit = true;  
	System.out.println("---------------");
	for (int i = str.length(); --i >= 0; ) {  
		if (!Character.isDigit(str.charAt(i))) {  
			digit = false;  
			break;  
			}  
	}
    return digit;
}

/* 表单验证前台部分--判断是电话号码*/
private boolean isTelNo(String str)
{
	// [0-9]* also matches an empty string. checkValue has already rejected empty input before it
	// calls this.
	Pattern pattern = Pattern.compile("[0-9]*");
	Matcher match = pattern.matcher(str);
	if (match.matches() == false)
	{
		return false;
	}
	return true;
}

/*表单验证前台部分--判断是邮箱地址*/
private boolean isEmail()
{
    String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    Pattern regex = Pattern.compile(check);
    Matcher matcher = regex.matcher(textTaEmailorTel.getText().toString());
    boolean isMatched = matcher.matches();
    return isMatched;
}

	public void initValueChange() {
		textTaEmailorTel.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sets the text color back to black on each edit.
				if ((textTaEmailorTel.getText() != null)|| (textTaEmailorTel.getText().length() > 0))
					textTaEmailorTel.setTextColor(getResources().getColor(R.color.black));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			public void afterTextChanged(Editable s) {}
		});
	}
	/* 返回键的监听--覆盖*/
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back-key event goes to goBack. Repeat events from a held key go to the
		// default handling.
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
		// The analytics resume and pause calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The dialog is closed here so it does not outlive the window. It is set to null so that a
		// late result finds no dialog to close.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null)
		{
			// Stops the queue's dispatcher threads when the screen is destroyed.
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
