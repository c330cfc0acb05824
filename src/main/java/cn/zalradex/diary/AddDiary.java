/*
 * Runs the screen for writing a new diary entry: title and content fields plus three pop-up panels
 * for emoticons, weather icons and photos, of which at most one is visible at a time because each
 * show method hides the other two and the soft keyboard. Every change to either field is written
 * to a per-user SharedPreferences draft, which init() restores when the screen is created. Saving
 * strips and checks the text, joins the session's temporary photo ids, shows a wait dialog and
 * starts SendDiaryRunnable on a new thread with mHandler. All UI reactions, including validation
 * dialogs, weather picks, photo-source prompts and layout-resize events, go through mHandler as
 * message codes, and case 1 stores the returned diary locally and clears the draft.
 */
package cn.zalradex.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.ResizeLayout.ResizeLayout;
import cn.zalradex.Threads.SendDiaryRunnable;
import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.DefaultEmotePagerAdapter;
import cn.zalradex.emotion.EmotionParser;
import cn.zalradex.image.PhotoItemAdapter;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listeners, the handler and the adapters share state through these fields, so cWeather, Cookies
 * and the dialog references can change from several callbacks.
 */
public class AddDiary extends Activity {
    private ShowDialog sdialog;
    private JSession jsession;
    private Context mContext;
    private Handler mHandler;
    private EditText textContent;
    private EditText textTitle;
    private TextView textTitle_bg;
    private TextView textContent_bg;
    private ToastNotice notice;
    private JDialog dialog;
    private WeatherAdapter mWeatherAdapter; 
    private PhotoItemAdapter photosAdapter;
    private GridView weatherView;
    private GridView photosView;
    private String[] emotionTexts;
    private CirclePageIndicator circleIndicator_emote;
    private RelativeLayout addEmotePanel;
    private ViewPager Emotions;
    private DisplayMetrics dm;
    
    private Button btnAddPic;
    private Button btnAddFace;
    private Button btnAddWeather;
    
    /**
     * Copied from the session at creation and read again from the session when the handler
     * receives code 1.
     */
    private String Cookies=null;
    /**
     * BIGGER and SMALLER are the arg1 values of code 301 messages; a resize below the threshold
     * sends -1, which matches neither.
     */
    private final int BIGGER=1;
    private final int SMALLER=0;
    /**
     * Stays 0 until a weather icon is picked; code 9001 then maps drawables w_1 to w_8 onto 1 to
     * 8, and this value is sent with the diary.
     */
    private int cWeather=0;
    /**
     * Counts layout-resize callbacks; it is never reset, so only the first two callbacks of the
     * screen's life are skipped.
     */
    private int CountFocus=0;
    private int blogId=0;
    private int userId=0;
    private int userGender=0;
    private String spDir =null;
    private String pDir=null;
    /**
     * Placeholder item that sits at the end of the photo grid list after the picked photos.
     */
    private PhotoItem pi;
    private final int GET_IMAGE_VIA_CAMERA = 100;
    private final int GET_IMAGE_VIA_ALBUM = 99;
    private String Title=null;
    private String Content=null;
    /**
     * Backing list of the photo grid adapter; onNewIntent rebuilds it in place so the adapter
     * keeps the same list object.
     */
    private List<PhotoItem> listphotoTemp=new ArrayList<PhotoItem>();
    private Button btn_titlebar_back=null;
    private TextView text_titlebar_name=null;
    private Button btn_titlebar_option=null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddiary);
        
        mContext=this;

        pi=new PhotoItem(GET_IMAGE_VIA_ALBUM);
        // The application object is the JSession, which holds the login values and the temporary
        // diary photo list used by the whole screen.
        jsession=(JSession) getApplicationContext();
        Cookies=jsession.getCookie();
        blogId=jsession.getblogId();
        userId=jsession.getuserId();
        // Directory handed to ActivityResult when a camera or album result arrives.
        spDir=jsession.getDir(2);
        userGender=jsession.getuserGender();
        // Read by the resize listener to turn the 55 dp threshold into pixels.
        dm = getResources().getDisplayMetrics();
        
        textTitle=(EditText)findViewById(R.id.diary_title);
        textContent=(EditText)findViewById(R.id.diary_content);
        textContent.setFocusable(true);
        textTitle_bg=(TextView)findViewById(R.id.diary_title_bg);
        textContent_bg=(TextView)findViewById(R.id.diary_content_bg);
        
        btnAddPic=(Button)findViewById(R.id.btnAddPic);
        btnAddFace=(Button)findViewById(R.id.btnAddFace);
        btnAddWeather=(Button)findViewById(R.id.btnAddWeather);
        // Order matters: init() restores the draft before it attaches the text watchers, and
        // initHandler() must run before initWeather() and initPhotos() because both adapters take
        // mHandler when built. initButton() runs after initEmotion(), so its toggle listener on
        // btnAddFace is the one that stays in effect.
        init();
        initHandler();
        initWeather();
        initResize();
        initEmotion();
        initButton();
        initPhotos();
        initTitleBar();
    }
    
    private void initTitleBar(){
        btn_titlebar_back=(Button)findViewById(R.id.titlebar_back);
        btn_titlebar_option=(Button)findViewById(R.id.titlebar_option);
        
        btn_titlebar_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                goBack();
            }
             
        });
        
        // The back button carries the screen's label and the option button becomes Save.
        btn_titlebar_back.setText(getString(R.string.add_diary));
        btn_titlebar_option.setText(R.string.save);
        
        btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	

                // The stripped title is written back into the field, which fires the title watcher
                // and saves the draft; the content is sent as typed, with its whitespace.
                String title=replaceBlank(textTitle.getText().toString());
                textTitle.setText(title);
                String content=textContent.getText().toString();

                // On failure checkValue has already posted code 153 or 154, so nothing is sent and
                // no wait dialog appears.
                if(checkValue()){
                    String photo="";
                    // Joins the photo ids with commas and no trailing comma, e.g. ids 5, 8 and 9
                    // give "5,8,9"; an empty list gives "".
                    int size=jsession.getDiaryPicTemp().size();
                    for(int i=0;i<size;i++){
                        if(size==1 || i==size-1){
                            photo=photo+jsession.getDiaryPicTemp().get(i).getPhotoId();
                        }else{
                            photo=photo+jsession.getDiaryPicTemp().get(i).getPhotoId()+",";
                        }
                    }
                    // The wait dialog stays up until the handler gets any message other than 301.
                    dialog=
                            new JDialog(mContext,"",getString(R.string.diary_issaving),
                                    0,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
                    dialog.show();
                    
                    String tag="";
                    
                    SendDiaryRunnable sendDiary=
                            new SendDiaryRunnable(Cookies,blogId,title,content,
                                                  tag,photo,cWeather,userId,userGender,mHandler);
                    // The send runs off the UI thread; only mHandler, created on the UI thread,
                    // touches views afterwards.
                    new Thread(sendDiary).start();
                }
             
            }
               
           });
    }
    
    private void initEmotion() {
        circleIndicator_emote = (CirclePageIndicator) findViewById(R.id.circleindicator_emote);
        addEmotePanel = (RelativeLayout)findViewById(R.id.addEmotePanel);
        Emotions=(ViewPager)findViewById(R.id.EmoteViewPager);
        // The adapter is given textContent, so emoticons chosen in the pager go into the content
        // field.
        DefaultEmotePagerAdapter emotionAdapter = new DefaultEmotePagerAdapter(this, textContent);
        Emotions.setAdapter(emotionAdapter);
        circleIndicator_emote.setViewPager(Emotions);
        btnAddFace=(Button)findViewById(R.id.btnAddFace);
        // initButton() later sets another listener on the same button, which replaces this one.
        btnAddFace.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showEmotion(textContent);
                hideInput(textContent);
            }
            
        });
    }
    
    /**
     * Leaves for the diary list through GOTO; both the title-bar back button and the hardware back
     * key use this path.
     */
    private void goBack(){
        GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.ADDDIARY,ModeType.CLASS_NAME.LISTDIARY,ModeType.GOTO_TYPE.OUT);
        g.go();
    }
    
    /**
     * Content is checked before title, so when both are blank only the no-content message is
     * shown. Either failure also resets the title field to its stripped text, which rewrites the
     * draft through the title watcher.
     */
    private Boolean checkValue(){
        Boolean b=true;
        // Whitespace anywhere is removed before the checks, so a title of only spaces counts as
        // empty.
        Title=replaceBlank(textTitle.getText().toString());
        Content=replaceBlank(textContent.getText().toString());
        
        Message msg=new Message();
        if(Content.length()==0){
            msg.what=154;
            textTitle.setText(Title);
            b=false;
            mHandler.sendMessage(msg);
            return b;
        }
        if(Title.length()==0){
            msg.what=153;
            textTitle.setText("");
            b=false;
            mHandler.sendMessage(msg);
            return b;
        }
        
        return b;
    }
    
    
    private void initPhotos(){
        // The placeholder is added only when the list is empty, so it appears once.
        if(listphotoTemp.size()==0){listphotoTemp.add(pi);}
        photosAdapter=new PhotoItemAdapter(this,mHandler,listphotoTemp);
        photosView =(GridView)this.findViewById(R.id.photos);
        photosView.setAdapter(photosAdapter);
        btnAddPic.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       // Toggles on the grid's current visibility; showing it also closes the
                       // other panels.
                       if(!photosView.isShown()){
                            showPhotosView();
                       }else{
                            hidePhotosView();
                       }
                    }

                   
                });
    }
    
    private void initWeather(){
        // The adapter keeps mHandler so a tapped icon posts code 9001 back here.
        mWeatherAdapter = new WeatherAdapter(this,mHandler);
        weatherView =(GridView)this.findViewById(R.id.weatherview);
        weatherView.setAdapter(mWeatherAdapter);
    }
    
    private void initButton(){
        // Each button toggles its own panel; isShown() also returns false if any ancestor is
        // hidden.
        btnAddFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!addEmotePanel.isShown()){
                    showEmotion(v);
               }else{
                    hideEmotion();
               }
            }
        });
        
        btnAddWeather.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               if(!weatherView.isShown()){
                    showWeather(v);
               }else{
                    hideWeather();
               }
            }
           
        });
    }

    private void initHandler(){
        // Created with no Looper argument inside onCreate, so it runs on the UI thread and its
        // cases may change views even when messages come from the send thread.
        mHandler=new Handler(){
    
            @Override
            public void handleMessage(Message msg){
                // Code 301 comes from layout resizes, which can happen while a dialog is up; every
                // other code closes the wait and photo dialogs first.
                if(dialog!=null){
                    if(msg.what!=301){
                        dialog.dismiss();
                    }
                }
                if(sdialog!=null){
                    if(msg.what!=301){
                        sdialog.dismiss();
                    }
                }
                Bundle lmsg=msg.getData();
                switch(msg.what){
                   
                // Case 1: the first DiaryItem of the "msgData" list is inserted into the
                // "zalradex" database, then the draft, the fields and the session photos are
                // cleared and a success dialog is shown whose back button leaves for the diary
                // list.
                case 1:
                    Cookies=jsession.getCookie();
                    String dTitle=null;
                    String dContent=null;
                    ArrayList<DiaryItem> list=new ArrayList<DiaryItem>() ;
                    // getParcelableArrayList returns a new reference, so the list built on the
                    // line above is replaced.
                    list=lmsg.getParcelableArrayList("msgData");
                    DiaryItem diary=list.get(0);
                    DatabaseHelper db= new DatabaseHelper(mContext ,"zalradex");
                    db.insertDiaryInfo(diary);
                    db.close();
                    notice=new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.SUCCESS_ADDDIARY);
                    notice.Show();
                    // clearDraft empties both fields, which fires the watchers and saves an empty
                    // draft again.
                    clearDraft();
                    jsession.getDiaryPicTemp().clear();
                    dTitle=getString(R.string.congratulations)+","+getString(R.string.oprate_success);
                    dContent=getString(R.string.your)+ getString(R.string.diary_addsuccess);
                    dialog=
                            new JDialog(mContext,dTitle,dContent,
                                        0,ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            GOTO g=new GOTO(mContext,ModeType.CLASS_NAME.ADDDIARY,
                                    ModeType.CLASS_NAME.LISTDIARY,ModeType.GOTO_TYPE.OUT);
                            g.go();
                        }
                    });
                    
                    dialog.show();
                    break;
                // Cases 153 and 154 come from checkValue and show a one-button dialog naming the
                // missing title or missing content.
                case 153:
                    dialog=
                    new JDialog(mContext,getString(R.string.notice_TITLE),getString(R.string.diary_notitle),
                                0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                       
                    });
                    dialog.show();
                    break;
                case 154:
    
                    dialog=
                    new JDialog(mContext,getString(R.string.notice_TITLE),getString(R.string.diary_nocontent),
                                0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                        
                    });
                    dialog.show();
                    break;
                // Codes 119 and 118 only show a top toast and leave the draft untouched.
                case 119:
                    notice=new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
                    notice.Show();
                    break;
                case 118:
                    notice=new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
                    notice.Show();
                    break;
                // Opens the photo-source dialog; it is kept in sdialog so later messages and
                // onPause can close it.
                case 9000:
                    chosePhoto();
                    break;
                case 301:
                    // BIGGER always shows the title again. SMALLER hides it only if the title is
                    // not focused and twice its height exceeds the content height, e.g. title 60
                    // px and content 100 px gives 120 > 100, so the title goes.
                    if(msg.arg1==BIGGER){
                        textTitle.setVisibility(View.VISIBLE);
                        textTitle_bg.setVisibility(View.VISIBLE);
                    }else if(msg.arg1==SMALLER && !textTitle.isFocused() && (textTitle.getHeight()*2)>textContent.getHeight()){
                        textTitle.setVisibility(View.GONE);
                        textTitle_bg.setVisibility(View.GONE);
                    }
                    break;
                case 9001:
                    // arg1 is the picked drawable id; the weather button shows that icon and the
                    // grid closes before the id is mapped to 1 to 8. An id outside w_1 to w_8
                    // leaves cWeather unchanged.
                    btnAddWeather.setBackgroundResource(msg.arg1);
                    weatherView.setVisibility(View.GONE);
                    switch(msg.arg1){
                        case R.drawable.w_1:
                            cWeather=1;
                            break;
                        case R.drawable.w_2:
                            cWeather=2;
                            break;
                        case R.drawable.w_3:
                            cWeather=3;
                            break;
                        case R.drawable.w_4:
                            cWeather=4;
                            break;
                        case R.drawable.w_5:
                            cWeather=5;
                            break;
                        case R.drawable.w_6:
                            cWeather=6;
                            break;
                        case R.drawable.w_7:
                            cWeather=7;
                            break;
                        case R.drawable.w_8:
                            cWeather=8;
                            break;
                        default:break;
                    }
                    break;
                case 109:
                    // Case 109 shows a notice dialog; pressing its button also clears the draft,
                    // the fields and the session photos.
                    dialog=
                    new JDialog(mContext,getString(R.string.notice_TITLE),getString(R.string.diary_repert),
                                0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
                    dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            clearDraft();
                        }
                        
                    });
                    dialog.show();
                    break;
                }//end switch
            }
        };
    }
    
    private void showEmotion(View v){
        // Same pattern in all three show methods: hide the keyboard, show this panel, hide the
        // other two.
        hideInput(v);
        Emotions.setVisibility(View.VISIBLE);
        addEmotePanel.setVisibility(View.VISIBLE);
        btnAddFace.setBackgroundResource(R.drawable.add_face_focused);
        hideWeather();
        hidePhotosView();
    }
    
    private void showWeather(View v){
        hideInput(v);
        weatherView.setVisibility(View.VISIBLE);
        hideEmotion();
        hidePhotosView();
    }
    
    private void hideWeather(){
        weatherView.setVisibility(View.GONE);
    }
    
    /**
     * Also returns the face button to its normal icon, so the button reflects whether the panel is
     * open.
     */
    private void hideEmotion(){
        Emotions.setVisibility(View.GONE);
        addEmotePanel.setVisibility(View.GONE);
        btnAddFace.setBackgroundResource(R.drawable.add_face);
    }
    
    private void initResize(){
        
        // The ResizeLayout is the parent of the content background view, so the listener sees size
        // changes of the whole editing area, such as the keyboard opening.
        ResizeLayout layout = (ResizeLayout)findViewById(R.id.diary_content_bg).getParent();
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() { 
             @Override
             public void OnResize(int w, int h, int oldw, int oldh) { 
                 // -1 stays when the height changes by no more than the threshold in either
                 // direction.
                 int change = -1; 
                 // Converts 55 to pixels and truncates, e.g. scaledDensity 2.0 gives 55 × 2.0 +
                 // 1.5 = 111.5, so 111 px; a drop of more than 111 px counts as SMALLER.
                 int titleHeight=(int) (55 * dm.scaledDensity + 1.5f);//高度变化阈值为55dp
                 if (h < oldh - titleHeight) {
                     change = SMALLER;
                 } 
                 if (h > oldh + titleHeight) {
                     change = BIGGER;
                 } 
                 // CountFocus is 0 and 1 for the first two callbacks, so they post nothing; every
                 // later callback posts 301 even when change is -1.
                 if(CountFocus>1){
                     Message msg=new Message();
                     msg.what=301;
                     msg.arg1=change;
                     mHandler.sendMessage(msg);
                 }
                 CountFocus++;
             } 
        });
    }
    
    private void init(){
        Bundle b=new Bundle();
        Bundle Draft=getDraft();
        // getDraft supplies "" as the default, so t and c are never null here.
        String t=Draft.getString("title");
        String c=Draft.getString("content");
        // The watchers are not attached yet, so restoring the text does not save the draft again.
        if(t.length()>0){ 
            textTitle.setText(t);
            textTitle_bg.setText("");
        }
        if(c.length()>0){ 
            EmotionParser emotionParser= new EmotionParser(mContext);
            // The stored text is run through EmotionParser before display; saveDraft later stores
            // the field's plain toString() text.
            textContent.setText(emotionParser.replace(c));
            textContent.requestFocus();
            textContent_bg.setBackgroundResource(R.drawable.input_pressed);
            textContent_bg.setText("");
        }
        
        // Tapping the content closes all panels, highlights its background and hides the title
        // when the content area is less than twice the title's height.
        textContent.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                hideEmotion();
                hideWeather();
                hidePhotosView();
                textContent_bg.setBackgroundResource(R.drawable.input_pressed);
                textTitle_bg.setBackgroundResource(R.drawable.input_normal);
                
                if((textTitle.getHeight()*2)>textContent.getHeight()){
                    textTitle.setVisibility(View.GONE);
                    textTitle_bg.setVisibility(View.GONE);
                }
            }
            
           });
        textTitle.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                hideEmotion();
                hideWeather();
                hidePhotosView();
                textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
                textContent_bg.setBackgroundResource(R.drawable.input_normal);
            }
           });
        // Gaining focus repeats the click handling, so the panels close even when focus arrives
        // without a tap.
        textContent.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){
                    textContent_bg.setBackgroundResource(R.drawable.input_pressed);
                    textTitle_bg.setBackgroundResource(R.drawable.input_normal);
                    hideEmotion();
                    hideWeather();
                    hidePhotosView();
                    if((textTitle.getHeight()*2)>textContent.getHeight()){
                        textTitle.setVisibility(View.GONE);
                        textTitle_bg.setVisibility(View.GONE);
                    }
                }
            }
            
           });
        textTitle.setOnFocusChangeListener(new View.OnFocusChangeListener(){
 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){
                    textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
                    textContent_bg.setBackgroundResource(R.drawable.input_normal);
                    hideEmotion();
                    hideWeather();
                    hidePhotosView();
                }
            }
            
           });
        // On every change the grey hint in the background view is cleared or restored, and
        // afterTextChanged saves both fields, including changes made by setText.
        textTitle.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
               // The hint shows only while the field is empty; any text, even spaces, hides it.
               if(textTitle.getText()!=null && textTitle.getText().length()>0 ){
                   textTitle_bg.setText("");
               }else if(textTitle.getText()==null || textTitle.getText().length()==0){
                   textTitle_bg.setText(getResources().getString(R.string.diary_title_notice));
               }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {    
            }

            @Override
            public void afterTextChanged(Editable s) {
              saveDraft();
            }
            
        });
        textContent.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
               if(textContent.getText()!=null && textContent.getText().length()>0){
                   textContent_bg.setText("");
               }else if(textContent.getText()==null ||textContent.getText().length()==0){
                   textContent_bg.setText(getResources().getString(R.string.diary_content_notice));
               }
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
              saveDraft();
            }
            
        });
    }
    
    public boolean softInputShow(){
        // isActive() with no argument reports whether any view is active for the input method, not
        // whether the keyboard is visible.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        boolean isOpen=imm.isActive();
        return isOpen;
    }
    
    public void hideInput(View v){
        // Any view in this window gives the needed token, which is why showPhotosView passes
        // btnAddFace.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    public void saveDraft(){
        // One draft file per user. For example, userId 42 uses "zalradex_diarydraft_u42".
        SharedPreferences sharedPreferences = getSharedPreferences("zalradex_diarydraft_u"+userId,MODE_PRIVATE);  
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        // Stores the raw field text, whitespace included; the keys "title" and "content" are those
        // getDraft reads.
        editor.putString("title",textTitle.getText().toString()); 
        editor.putString("content",textContent.getText().toString()); 
        // commit() writes synchronously and is called on each keystroke through the watchers.
        editor.commit();//提交修改
    }
    
    public Bundle getDraft(){
    	Bundle b=new Bundle();
    	SharedPreferences sharedPreferences = 
    	                        getSharedPreferences("zalradex_diarydraft_u"+userId,MODE_PRIVATE); 
        // An empty string is the default for a missing key, so a first-time user restores nothing.
        String title = sharedPreferences.getString("title", "");
        String content = sharedPreferences.getString("content", "");
        b.putString("title", title);
        b.putString("content", content);
    	return b;
    }
    
    public void clearDraft(){
        SharedPreferences sharedPreferences = 
                                getSharedPreferences("zalradex_diarydraft_u"+userId,MODE_PRIVATE);  
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        // The keys are set to "" rather than removed, which getDraft reads the same as an absent
        // draft.
        editor.putString("title",""); 
        editor.putString("content",""); 
        editor.commit();//提交修改
        // Emptying the fields fires both watchers, each of which saves the now empty draft.
        if(textTitle!=null){textTitle.setText("");}
        if(textContent!=null){textContent.setText("");}
        // The session photo list is emptied too, so the next entry starts without the photos of
        // this one.
        if(jsession.getDiaryPicTemp()!=null){
            jsession.getDiaryPicTemp().clear();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Only the first back press is handled, and returning true keeps the default finish from
        // running; repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
          // Matches any whitespace anywhere, so "My  day\n" becomes "Myday"; a null input gives
          // "".
          Pattern p = Pattern.compile("\\s*|\t|\r|\n");//注意\\s里面 s 是小写
          Matcher m = p.matcher(str);
          dest = m.replaceAll("");
        }
        return dest;
    }
    
    public void chosePhoto(){
        // The dialog is started with this screen's class name so its choices return to this
        // screen.
        sdialog=new ShowDialog(mContext,ModeType.DIALOG_TYPE.TAKE_PHOTO,ModeType.CLASS_NAME.ADDDIARY);
        sdialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results go to ActivityResult together with the photo directory before
        // the normal handling.
        ActivityResult ar=new ActivityResult(mContext,ModeType.CLASS_NAME.ADDDIARY,spDir);
        ar.execResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both the grid list and the session photo list are emptied when the screen is destroyed.
        listphotoTemp.clear();
        jsession.getDiaryPicTemp().clear();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Dropping focus on resume means neither field keeps focus after another screen returns
        // here.
        if(textContent.isFocused()){
            textContent.clearFocus();
        }
        if(textTitle.isFocused()){
            textTitle.clearFocus();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Any open wait, notice or photo dialog is closed when the screen pauses.
        if(dialog!=null){
        	dialog.dismiss();
        }
        if(sdialog!=null){
        	sdialog.dismiss();
        }
    }

	@Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Stores the new intent so getIntent() on the next line returns it instead of the one that
        // created the screen.
        this.setIntent(intent);
        Bundle b=new Bundle();
        b=getIntent().getBundleExtra("info");
        // Only an "info" bundle with fromGetPhoto true refreshes the grid; other new intents
        // change nothing.
        if(b!=null && b.getBoolean("fromGetPhoto",false)){
            // Rebuilds the list as the session photos plus the placeholder last, e.g. 2 picked
            // photos give 3 grid cells.
            listphotoTemp.clear();
            listphotoTemp.addAll(jsession.getDiaryPicTemp());
            listphotoTemp.add(pi);
            photosAdapter.notifyDataSetChanged();
            showPhotosView();
        }

    }
    
    private void showPhotosView(){
        hideInput(btnAddFace);
        photosView.setVisibility(View.VISIBLE);
        hideEmotion();
        hideWeather();
    }
    
    private void hidePhotosView(){
        photosView.setVisibility(View.GONE);
    }
    
    /**
     * Grid adapter for the eight weather icons; a tap posts 9001 with the icon's drawable id, and
     * each cell is resized to a square after layout.
     */
    class WeatherAdapter extends BaseAdapter{
        private Handler mHandler;
        private int imgViewWidth=0;
        private int count=0; 
        /**
         * Order sets both the grid positions and, through the handler, the weather numbers 1 to 8.
         */
        private int[] wList={R.drawable.w_1,R.drawable.w_2,R.drawable.w_3,R.drawable.w_4,R.drawable.w_5,R.drawable.w_6,R.drawable.w_7,R.drawable.w_8};
        public WeatherAdapter(Context ctx,Handler handler){
            mHandler=handler;
        }
        @Override
        public int getCount() {
            return wList.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views are reused as they are; the listener and image below are set again on
            // every bind so they match the current position.
            if (convertView == null) {  // if it's not recycled, inflate a new one
                imageView =(ImageView) getLayoutInflater().inflate(R.layout.item_grid_weather,parent,false);
            } else {
                imageView = (ImageView) convertView;
            }
            // Each bind makes a new listener capturing this position, so a recycled cell posts its
            // current icon.
            imageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                   Message msg=new Message();
                   msg.what=9001;
                   msg.arg1=wList[position];
                   mHandler.sendMessage(msg);
                }
                
            });
            
            final ImageView view=imageView;
            ViewTreeObserver vto= imageView.getViewTreeObserver();
            // Runs once per listener, just before drawing, when the measured width is known.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                 
                @Override
                public boolean onPreDraw() {
                    // imgViewWidth is shared by every cell, so it holds the width of the last cell
                    // measured.
                    imgViewWidth = view.getMeasuredWidth(); 
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    // count is shared by all cells and grows only when a resize happens, so at
                    // most 13 resizes (8 + 5) occur over the adapter's life.
                    if(count<wList.length+5){
                        if(view.getHeight()!=imgViewWidth){
                            AbsListView.LayoutParams vl=new AbsListView.LayoutParams(imgViewWidth,imgViewWidth);
                            view.setLayoutParams(vl);
                            count++;
                        } 
                     }
                    // Returning true lets the current draw go ahead, with the new square size
                    // taking effect on the next layout.
                    return true;
                }
            });
            imageView.setImageResource(wList[position]);
            return imageView;
        }
        
    }
}
