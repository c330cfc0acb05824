/*
 * Builds one of many app dialogs from a single class. The mode passed to a constructor decides, in
 * initDialog, which layout is inflated, how the window is placed and animated, and which enum tag
 * goes on each button or view. Callers reach those views afterwards through getButton and getView,
 * which search the inflated tree by tag. show starts the progress indicators of the waiting,
 * refresh and loading modes, and dismiss stops the spinner and the refresh rotations. In calendar
 * mode the class also keeps the shown month in fields that changeTime steps and getDate reads the
 * chosen day from.
 */
package cn.zalradex.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.zalradex.R;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.progress.ProgressWheel;
import cn.zalradex.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class JDialog extends Dialog {

	private static final String TAG = "JDialog";
	/**
	 * Set once by a constructor before initDialog runs; show and dismiss switch on the same value,
	 * so their cases must match the fields that initDialog filled for that mode.
	 */
	private ModeType.DIALOG_TYPE TYPE;
	int LayoutPosition;
	/**
	 * Body text for the text modes, the spinner label for WAIT_BIG_CIRCLE_TEXT, and a preset date
	 * string in CALENDAR mode.
	 */
	String Content;
	private String Title;
	/**
	 * btn1 to btn4 hold whichever buttons the current mode looked up; modes that look up none
	 * leave them null.
	 */
	private Button btn1=null;
	private Button btn2=null;
	private Button btn3=null;
	private Button btn4=null;
	
	/**
	 * Assigned only in CALENDAR mode, for stepping the month and year.
	 */
	private ImageButton btn01=null;
	private ImageButton btn02=null;
	private ImageButton btn03=null;
	private ImageButton btn04=null;
	
	/**
	 * Calendar header labels showing the year and the one-based month.
	 */
	private TextView textcYear=null;
	private TextView textcMonth=null;
	private TextView title=null;
	private TextView content=null;
	
	private ImageView img1=null;
	
	/**
	 * Rotated by animation in the wait, refresh and loading modes; stays null in the others.
	 */
	private ImageView progressbar=null;
	/**
	 * Text spinner, set only for WAIT_BIG_CIRCLE_TEXT and exposed by getProgressWheel.
	 */
	private ProgressWheel progressCircle=null;
	
	/**
	 * Loaded in initDialog but started in show, so the rotation begins when the dialog is shown
	 * rather than at construction.
	 */
	private Animation animation;
	/**
	 * Root of the inflated layout; every tag lookup searches it, and it stays null when the mode
	 * matches no case.
	 */
	private View diaView=null;
	
	private Window window=null;
	private Context Ctx;
	
	/**
	 * Constructor for modes that need only a body string; it applies the dialog_refresh theme and
	 * leaves Title null.
	 */
	public JDialog(Context ctx,String content,ModeType.DIALOG_TYPE type
			) {
		super(ctx,R.style.dialog_refresh);
		Content=content;
		TYPE=type;
		this.Ctx=ctx;
		initDialog();
	}
	
	/**
	 * Full constructor with a title, applying the dialog theme; initDialog runs here, so the tag
	 * lookups can be used right after construction.
	 */
	public JDialog(Context ctx,String title,String content, int position,ModeType.DIALOG_TYPE type
			) {
		super(ctx,R.style.dialog);
		LayoutPosition=position;
		Content=content;
		TYPE=type;
		Title=title;
		this.Ctx=ctx;
		initDialog();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	/**
	 * Inflates the mode's layout, tags its controls and configures the window. It is called from
	 * both constructors rather than from onCreate, so the content view exists as soon as the
	 * object does. Calling it again would inflate a fresh tree and replace the content view,
	 * dropping listeners attached to the old one.
	 */
	public void initDialog(){
	
		
		Log.i(TAG, "Dialog的类型-----"+TYPE);
		
		switch (TYPE) {
	
		case TAKE_PHOTO:
			diaView=View.inflate(Ctx, R.layout.dialog_takephoto,
					null);
			btn1 = (Button)diaView.findViewById(R.id.fromCamera);
			btn2 = (Button)diaView.findViewById(R.id.fromAlbum);
			btn3 = (Button)diaView.findViewById(R.id.returnButton);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNFROM_CAMERA);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNFROM_ALBUM);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			window=this.getWindow();
			// Anchored to the bottom at full screen width, with the height following the content.
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialoganim);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			break;

		case WAIT_BIG_CIRCLE_TEXT:
			diaView=View.inflate(Ctx,
					R.layout.dialog_waitbigcircle_text, null);
			progressCircle= (ProgressWheel) diaView.findViewById(R.id.progressLoading);
			// Cannot be dismissed by tapping outside; the spinner's text and start are deferred to
			// show.
			setCanceledOnTouchOutside(false);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			

			break;
			
			
			
		case WAIT_BIG_CIRCLE:
			diaView=View.inflate(Ctx,
					R.layout.dialog_waitbigcircle, null);
			progressbar=(ImageView) diaView.findViewById(R.id.circle_progress);
			setCanceledOnTouchOutside(false);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			
			animation = AnimationUtils.loadAnimation(Ctx,
					R.anim.waiting_slow);
			// The linear interpolator makes the loaded animation run at a constant rate instead of
			// easing in and out.
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			
			
			break;

		case ERROR_NOTICE:
			diaView=View.inflate(Ctx, R.layout.dialog_error,
					null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.back);
			title.setText(Title);
			content.setText(Content);
			// Tagging the body lets callers replace its text later through getView(CONTENT_VIEW).
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BACK);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;

		case SUCCESS_NOTICE:
			diaView=View.inflate(Ctx, R.layout.dialog_success,
					null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.back);
			title.setText(Title);
			content.setText(Content);
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BACK);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;

		case OPTION_REGISTER:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			btn2 = (Button) diaView.findViewById(R.id.btn2);
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.JUMPTO_LOGIN);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.FORCE_REGISTER);
			// The second button is tagged but hidden, leaving the login and cancel buttons
			// visible.
			btn2.setVisibility(View.GONE);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;

		case OPTION_CUSTOM_TWOBUTTON:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option_twobtn, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			// Here btn2 is the cancel view; this mode has a single action button.
			btn2 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			// Null is tested first, so length() is never called on null; an empty body is hidden
			// instead of leaving a blank gap.
			if(Content==null||Content.length()==0)
				content.setVisibility(View.GONE);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
			
		case OPTION_CUSTOM_TWOBUTTON_REDBUTTON:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option_redbutton, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			btn2 = (Button) diaView.findViewById(R.id.btn2);
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			btn2.setVisibility(View.GONE);
			
			
			title.setText(Title);
			// The body goes through HtmlEmote, which returns a SpannableString that the TextView
			// shows in place of the raw string.
			HtmlEmote htmle = new HtmlEmote();
			SpannableString contentemote = htmle.ContentsHtmls(
					Content,Ctx);
			
			content.setText(contentemote);
			
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			if(Content==null||Content.length()==0)
				content.setVisibility(View.GONE);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;	

		case OPTION_CUSTOM_THREEBUTTON:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			btn2 = (Button) diaView.findViewById(R.id.btn2);
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			if(Content==null||Content.length()==0)
				content.setVisibility(View.GONE);
			
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;

		case OPTION_CUSTOM_FOURBUTTON:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			btn2 = (Button) diaView.findViewById(R.id.btn2);
			// Of the modes sharing dialog_option, this is the one that also looks up btn3.
			btn3 = (Button) diaView.findViewById(R.id.btn3);
			btn4 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNTHREE);
			btn4.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			if(Content==null||Content.length()==0)
				content.setVisibility(View.GONE);
			
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;

		case OPTION_CUSTOM_ONEBUTTON:
			diaView=View.inflate(Ctx,
					R.layout.dialog_option, null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R.id.btn1);
			btn2 = (Button) diaView.findViewById(R.id.btn2);
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			
			
			// Both action buttons are hidden, leaving the cancel button as the action.
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			title.setText(Title);
			content.setText(Content);
			
			content.setTag(ModeType.DIALOG_VIEW.CONTENT_VIEW);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);

			if(Content==null||Content.length()==0)
				content.setVisibility(View.GONE);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		
		case CALENDAR:
			diaView=View.inflate(Ctx, R.layout.dialog_calendar,
					null);
			calendar=(CalendarPickerView) diaView.findViewById(R.id.calendar_view);		
			calendar.setTag(ModeType.DIALOG_VIEW.CALENDAR_VIEW);
			minDate = Calendar.getInstance();  
			maxDate = Calendar.getInstance(); 
			// selDate starts at the current moment; minDate and maxDate are reset below to bound
			// the shown month.
			selDate=Calendar.getInstance();
			
			// a preset date in Content selects its month, otherwise the current one
			if(!Content.equals("")&& Content.length()>8){
				
				
				// Content is parsed by DateFormat, and the year, month and day of the resulting
				// date become the shown month and the selection.
				DateFormat df =new DateFormat(Content);
				selDate.setTime(df.GetTheDate());

				maxYear = selDate.get(Calendar.YEAR);
				maxMonth = selDate.get(Calendar.MONTH);
				int day=selDate.get(Calendar.DAY_OF_MONTH);

				// A time of 00:00:01 keeps the selection strictly after minDate, which is midnight
				// on the 1st, even when the preset day is the 1st.
				selDate.set(maxYear,maxMonth,day,0,0,1);
				
			}
			else{
				maxYear = maxDate.get(Calendar.YEAR);
				maxMonth = maxDate.get(Calendar.MONTH);
				// With no preset, the current moment is selected and the current month is shown.
				selDate.setTime(new Date());
			}
			// Length of the shown month, for example 28 or 29 for February depending on the year.
			maxDateNum=selDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			// minDate becomes midnight on day 1 of the shown month.
			minDate.set(maxYear, maxMonth,1,0,0,0);
			// The hour overflows because Calendar is lenient. For a 30-day month, day 30 at
			// hour 24 rolls to 00:00 on the 1st of the next month. maxDateNum comes from selDate,
			// so it is the length of the month being shown.
			maxDate.set(maxYear, maxMonth,maxDateNum,24,0,0);
			
			
			// The picker is limited to the single shown month; moving to other months goes through
			// changeTime.
			calendar.init(selDate.getTime(), minDate.getTime(), maxDate.getTime());
			textcYear=(TextView) diaView.findViewById(R.id.cYear);
			textcMonth=(TextView) diaView.findViewById(R.id.cMonth);
			btn01=(ImageButton) diaView
					.findViewById(R.id.month_backward);
			btn02=(ImageButton) diaView
					.findViewById(R.id.month_forward);
			btn03=(ImageButton) diaView
					.findViewById(R.id.year_backward);
			btn04=(ImageButton) diaView
					.findViewById(R.id.year_forward);
			
			btn1=(Button) diaView
					.findViewById(R.id.confirm);
			
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn01.setTag(ModeType.CALENDAR_BTN_TYPE.MONTH_BACKWARD);
			btn02.setTag(ModeType.CALENDAR_BTN_TYPE.MONTH_FORWARD);
			btn03.setTag(ModeType.CALENDAR_BTN_TYPE.YEAR_BACKWARD);
			btn04.setTag(ModeType.CALENDAR_BTN_TYPE.YEAR_FORWARD);
			
			
			// Calendar months are zero-based, so an index of 2 is displayed as 3.
			textcMonth.setText(String.valueOf(maxMonth+1));
			textcYear.setText(String.valueOf(maxYear));
			
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		
		case TIMEPICKER:
			diaView=View.inflate(Ctx, R.layout.dialog_timepicker,
					null);
			title=(TextView) diaView.findViewById(R.id.title);
			btn1= (Button) diaView.findViewById(R.id.confirm);
			// The picker is kept only as a local; callers reach it through getView(TIMEPICKER).
			TimePicker timepicker=(TimePicker)diaView.findViewById(R.id.timepicker);
			// The title is tagged but not filled from Title, so its text is left to the layout or
			// to the caller.
			title.setTag(ModeType.DIALOG_VIEW.TITLE);
			timepicker.setTag(ModeType.DIALOG_VIEW.TIMEPICKER);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
			
		case OPTION_CUSTOM_TWOIMAGE_H:
			diaView=View.inflate(Ctx,R.layout.dialog_option_img, null);
			title=(TextView)diaView.findViewById(R.id.title);
			RelativeLayout btnR1=(RelativeLayout)diaView.findViewById(R.id.leftButton);
			RelativeLayout btnR2=(RelativeLayout)diaView.findViewById(R.id.rightButton);
			ImageView imgL=(ImageView)diaView.findViewById(R.id.leftImage);
			ImageView imgR=(ImageView)diaView.findViewById(R.id.rightImage);
			btn1=(Button)diaView.findViewById(R.id.cancel);
			// The two choices are RelativeLayouts carrying button tags, so they must be fetched
			// with getView(DIALOG_BUTTON_TYPE); getButton would cast them to Button and throw
			// ClassCastException.
			btnR1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNLEFT);
			btnR2.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNRIGHT);
			imgL.setTag(ModeType.DIALOG_VIEW.IMAGEVIEW_LEFT);
			imgR.setTag(ModeType.DIALOG_VIEW.IMAGEVIEW_RIGHT);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		
		case OPTION_WARNING:
			diaView=View.inflate(Ctx, R.layout.dialog_warning,
					null);
			title = (TextView) diaView.findViewById(R.id.title);
			content = (TextView) diaView.findViewById(R.id.content);
			btn1 = (Button) diaView.findViewById(R
					.id.btn1);	
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		 case OPTION_RESEND_MSG:
			diaView=View.inflate(Ctx, R.layout.dialog_option_twobtn,
					null);
			title=(TextView)diaView.findViewById(R.id.title);
			content=(TextView)diaView.findViewById(R.id.content);
			btn1=(Button) diaView.findViewById(R
					.id.btn1);
			btn3 = (Button) diaView.findViewById(R.id.cancel);
			title.setText(Title);
			content.setText(Content);
			// This mode reuses the two-button layout with the body hidden, so the title carries
			// the message.
			content.setVisibility(View.GONE);
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.RE_SEND);
			btn3.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		case CHOOSE_APPBG:
			diaView=View.inflate(Ctx, R.layout.dialog_choose_appbg,null);
			btn1=(Button) diaView.findViewById(R.id.btn1);
			btn2=(Button) diaView.findViewById(R.id.cancel);
			img1=(ImageView) diaView.findViewById(R.id.bgImage); 		
			btn1.setTag(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
			btn2.setTag(ModeType.DIALOG_BUTTON_TYPE.CANCEL);
			// Tagged so callers can set the background preview through getView(IMAGEBG).
			img1.setTag(ModeType.DIALOG_VIEW.IMAGEBG);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			break;
		case REFRESH_TOP:
			diaView=View.inflate(Ctx, R.layout.dialog_refresh_top,
					null);
			progressbar=(ImageView) diaView.findViewById(R.id.progressBar);
			progressbar.setTag(ModeType.DIALOG_VIEW.LOADING);
			this.setContentView(diaView);
			setCanceledOnTouchOutside(false);
			
			animation = AnimationUtils.loadAnimation(Ctx,R.anim.waiting_fast);
			LinearInterpolator lint = new LinearInterpolator();
			animation.setInterpolator(lint);
			
			// The window attributes are edited in place and written back with setAttributes, so
			// the top gravity and a dim amount of zero take effect; zero leaves the screen behind
			// undimmed.
			WindowManager.LayoutParams at=getWindow().getAttributes();
			at.gravity=Gravity.TOP;
			at.dimAmount=0.0f;
			
			window=this.getWindow();
			window.setAttributes(at);
			window.setWindowAnimations(R.style.dialog_refresh);
			break;
		case REFRESH_TOP_TABBAR:
			diaView=View.inflate(Ctx, R.layout.dialog_refresh_top_tabbar,
					null);
			progressbar=(ImageView) diaView.findViewById(R.id.progressBar);
			progressbar.setTag(ModeType.DIALOG_VIEW.LOADING);
			this.setContentView(diaView);
			setCanceledOnTouchOutside(false);
			
			animation = AnimationUtils.loadAnimation(Ctx,R.anim.waiting_fast);
			LinearInterpolator lintb = new LinearInterpolator();
			animation.setInterpolator(lintb);
			WindowManager.LayoutParams atb=getWindow().getAttributes();
			atb.gravity=Gravity.TOP;
			atb.dimAmount=0.0f;
			
			window=this.getWindow();
			window.setAttributes(atb);
			window.setWindowAnimations(R.style.dialog_refresh);
			break;	

		case REFRESH_BOTTOM:
			diaView=View.inflate(Ctx, R.layout.dialog_refresh_bottom,
					null);
			progressbar=(ImageView) diaView.findViewById(R.id.progressBar);
			progressbar.setTag(ModeType.DIALOG_VIEW.LOADING);
			this.setContentView(diaView);
			// Unlike the two top variants, the bottom refresh bars can be dismissed by tapping
			// outside.
			setCanceledOnTouchOutside(true);
			
			animation = AnimationUtils.loadAnimation(Ctx,R.anim.waiting_fast);
			LinearInterpolator linb = new LinearInterpolator();
			animation.setInterpolator(linb);
			WindowManager.LayoutParams ab=getWindow().getAttributes();
			ab.gravity=Gravity.BOTTOM;
			ab.dimAmount=0.0f;
			
			window=this.getWindow();
			window.setAttributes(ab);
			window.setWindowAnimations(R.style.dialog_refresh);
			break;		
		case REFRESH_BOTTOM_NOBAR:
			diaView=View.inflate(Ctx, R.layout.dialog_refresh_bottom_nobar,
					null);
			progressbar=(ImageView) diaView.findViewById(R.id.progressBar);
			progressbar.setTag(ModeType.DIALOG_VIEW.LOADING);
			this.setContentView(diaView);
			setCanceledOnTouchOutside(true);
			
			animation = AnimationUtils.loadAnimation(Ctx,R.anim.waiting_fast);
			LinearInterpolator linnb = new LinearInterpolator();
			animation.setInterpolator(linnb);
			WindowManager.LayoutParams anb=getWindow().getAttributes();
			anb.gravity=Gravity.BOTTOM;
			anb.dimAmount=0.0f;
			window=this.getWindow();
			window.setAttributes(anb);
			window.setWindowAnimations(R.style.dialog_refresh);
			break;	
		case LOADING_TEXT_ASIOS:
			diaView=View.inflate(Ctx, R.layout.dialog_loading_text_ios, null);
			progressbar=(ImageView) diaView.findViewById(R.id.circle_progress);
			title=(TextView)diaView.findViewById(R.id.title);
			// This loading mode shows Title as its label and rotates progressbar once show starts
			// the animation.
			title.setText(Title);
			setCanceledOnTouchOutside(false);
			this.setContentView(diaView);
			window=this.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialoganimfadein);
			
			animation = AnimationUtils.loadAnimation(Ctx,R.anim.waiting_fast);
			LinearInterpolator linnLoding = new LinearInterpolator();
			animation.setInterpolator(linnLoding);
			break;	
		// A mode with no case inflates nothing and leaves diaView null, so the lookup methods
		// would throw NullPointerException for it.
		default:
			break;
		}

	}
	/**
	 * Searches the inflated tree for the view carrying this calendar tag and casts it;
	 * findViewWithTag returns null when no view carries the tag.
	 */
	public ImageButton getButton(ModeType.CALENDAR_BTN_TYPE BTN)
	{
		ImageButton btnx=(ImageButton)this.diaView.findViewWithTag(BTN);
		return btnx;
	}
	/**
	 * Looks up the view tagged with this button type and casts it to Button; where the tag sits on
	 * a view that is not a Button, use getView(DIALOG_BUTTON_TYPE) instead.
	 */
	public Button getButton(ModeType.DIALOG_BUTTON_TYPE BTN){
		Button btnx=(Button)this.diaView.findViewWithTag(BTN);
		return btnx;
	}
	/**
	 * Returns the tagged view uncast, or null when the current mode tagged no such view; the
	 * caller casts it to the expected widget.
	 */
	public View getView(ModeType.DIALOG_VIEW VIEW){
		return this.diaView.findViewWithTag(VIEW);
	}
	public View getView(ModeType.DIALOG_BUTTON_TYPE BTN){
		return this.diaView.findViewWithTag(BTN);
	}
	
	
	/**
	 * Starts the progress indicator of the waiting, refresh and loading modes before showing, so
	 * showing a dismissed dialog again restarts it.
	 */
	@Override
	public void show() {
		switch (TYPE) {
	
		case WAIT_BIG_CIRCLE_TEXT:
				// A running spin is stopped and the count reset first, so a second show starts the
				// wheel fresh with Content as its label.
				if(progressCircle.isSpinning==true){
					progressCircle.stopSpinning();
				}
				progressCircle.resetCount();
				progressCircle.setText(Content);
				progressCircle.spin();
			break;
		case WAIT_BIG_CIRCLE:
			progressbar.startAnimation(animation);
			break;
		case REFRESH_TOP:
			progressbar.startAnimation(animation);
			break;
		case REFRESH_TOP_TABBAR:
			progressbar.startAnimation(animation);
			break;
		case REFRESH_BOTTOM:
			progressbar.startAnimation(animation);
			break;	
		case REFRESH_BOTTOM_NOBAR:
			progressbar.startAnimation(animation);
			break;
		case LOADING_TEXT_ASIOS:
			progressbar.startAnimation(animation);
			break;	
		default:
			break;
		}
		try{
			super.show();
		}catch (IllegalArgumentException|WindowManager.BadTokenException e){
			// the host window may no longer be valid
		}
	}
	/**
	 * Hides btn1, the first button the mode looked up, such as the back button for notices or
	 * confirm for the calendar; it needs a mode that assigned btn1.
	 */
	public void hideCopyButton(){
		this.btn1.setVisibility(View.GONE);
	}
	public void showCopyButton(){
		this.btn1.setVisibility(View.VISIBLE);
	}
	/**
	 * Non-null only in WAIT_BIG_CIRCLE_TEXT mode.
	 */
	public ProgressWheel getProgressWheel(){
		return this.progressCircle;
	}
	@Override
	public void dismiss() {

		// The spinner and the four refresh rotations are stopped before the window is dismissed.
		switch (this.TYPE) {
		
		case WAIT_BIG_CIRCLE_TEXT:
			if(progressCircle.isSpinning==true){
				progressCircle.stopSpinning();
			}
			break;
		case REFRESH_TOP:
			progressbar.clearAnimation();
			break;
		case REFRESH_TOP_TABBAR:
			progressbar.clearAnimation();
			break;
		case REFRESH_BOTTOM:
			progressbar.clearAnimation();
			break;	
		case REFRESH_BOTTOM_NOBAR:
			progressbar.clearAnimation();
			break;	
		default:break;
		}
		try{
			super.dismiss();
		}catch (IllegalArgumentException|WindowManager.BadTokenException e){
			// the host window may no longer be valid
		}

	}

	/**
	 * Calendar state shared by initDialog, changeTime and getDate; maxYear and maxMonth name the
	 * month on screen.
	 */
	private CalendarPickerView calendar=null;	
	private int maxYear;
	private int maxMonth;
	/**
	 * Day count of the shown month, used to place maxDate.
	 */
	private int maxDateNum;
	private int minMonth;
	private int minYear;

	private Calendar selDate;
	/**
	 * minDate is midnight on day 1 of the shown month and maxDate the first instant of the next
	 * month; together they bound the picker.
	 */
	private Calendar minDate=null;  
    private Calendar maxDate=null;  
    
    /**
     * Moves the shown month or year by one step and re-initialises the picker with the new range.
     * Month steps read the year and month back from minDate after the lenient set, so the fields
     * stay in range. Year steps keep the month and recompute only its length.
     */
    public void changeTime(ModeType.CALENDAR_BTN_TYPE type) {
		switch (type) {
		case MONTH_BACKWARD:
			// maxMonth can leave 0..11 here. Calendar.set rolls it over, so month -1 of year Y
			// becomes December of Y-1 in minDate, and maxMonth and maxYear are read back from it.
			this.maxMonth--;
			this.minDate.set(this.maxYear, maxMonth,1,0,0,0);
			this.maxYear=this.minDate.get(Calendar.YEAR);
			this.maxMonth=this.minDate.get(Calendar.MONTH);
			this.maxDateNum=this.minDate.getActualMaximum(Calendar.DAY_OF_MONTH);  
			this.maxDate.set(this.maxYear, maxMonth,this.maxDateNum,24,0,0);
		
			// Passing minDate as the selection selects the 1st of the new month.
			this.calendar.init(this.minDate.getTime(), this.minDate.getTime(), this.maxDate.getTime());
		
			this.textcYear.setText(String.valueOf(this.minDate.get(Calendar.YEAR)));
			this.textcMonth.setText(String.valueOf(this.minDate.get(Calendar.MONTH)+1));
		
			break;
		case MONTH_FORWARD:
			// Moving past December works the same way: month 12 rolls to month 0 of the next year,
			// which is read back below.
			this.maxMonth++;
			this.minDate.set(this.maxYear, this.maxMonth,1,0,0,0);
			this.maxYear=this.minDate.get(Calendar.YEAR);
			this.maxMonth=this.minDate.get(Calendar.MONTH);
			this.maxDateNum=this.minDate.getActualMaximum(Calendar.DAY_OF_MONTH);  
			this.maxDate.set(this.maxYear, this.maxMonth,this.maxDateNum,24,0,0);
			
			this.calendar.init(this.minDate.getTime(), this.minDate.getTime(), this.maxDate.getTime());

			this.textcYear.setText(String.valueOf(this.minDate.get(Calendar.YEAR)));
			this.textcMonth.setText(String.valueOf(this.minDate.get(Calendar.MONTH)+1));
			
			break;
		case YEAR_FORWARD:
			this.maxYear++;
			this.minDate.set(this.maxYear, this.maxMonth,1,0,0,0);
			// The month index is already in range, so only the day count needs recomputing;
			// February gives 29 in a leap year and 28 otherwise.
			this.maxDateNum=this.minDate.getActualMaximum(Calendar.DAY_OF_MONTH);  
			this.maxDate.set(this.maxYear, this.maxMonth,this.maxDateNum,24,0,0);
			
			this.calendar.init(this.minDate.getTime(), this.minDate.getTime(), this.maxDate.getTime());
			
			
			// The month label is not updated because year steps keep the month.
			this.textcYear.setText(String.valueOf(this.maxYear));
			break;
		case YEAR_BACKWARD:
			this.maxYear--;
			this.minDate.set(this.maxYear, this.maxMonth,1,0,0,0);
			this.maxDateNum=this.minDate.getActualMaximum(Calendar.DAY_OF_MONTH);  
			this.maxDate.set(this.maxYear, this.maxMonth,this.maxDateNum,24,0,0);

			this.calendar.init(this.minDate.getTime(), this.minDate.getTime(), this.maxDate.getTime());
			
			this.textcYear.setText(String.valueOf(this.maxYear));
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the picker's current selection through DateFormat; it needs CALENDAR mode, the only
	 * mode that sets calendar.
	 */
	public String getDate() {
		DateFormat date = new DateFormat(calendar
				.getSelectedDate());
		return date.GetDate();
	}
}
