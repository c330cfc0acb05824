/*
 * Runs the chat screen between the user and one partner. Messages live in the static listTemp and
 * are shown through ListMSGItemAdapter inside a pull-to-refresh list. The user can compose text,
 * emotion, voice, photo, location and status messages here. Entries come either from the local
 * database through getMsgDBlist or from the server through UpdateMSGRunnable on a worker thread,
 * and both paths meet in mHandler, which merges, sorts and redraws on the main thread. mHandler is
 * also saved in the JSession singleton and passed to the recorder, player, panel adapters and
 * server thread. Every message it handles clears the sendING and updateING flags that block
 * repeated sends and refreshes.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.Threads.UpdateMSGRunnable;
import cn.zalradex.audio.PcmRecorder;
import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByMsgId;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.AddMoreMsgAdapter;
import cn.zalradex.emotion.EmotionKeyboardView;
import cn.zalradex.emotion.MyStatusAdapter;
import cn.zalradex.image.pick.SelectPhotoActivity;
import cn.zalradex.popmenu.MenuItem;
import cn.zalradex.popmenu.PopupMenu;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Many fields are static, so helpers such as hideAddmore, getNewestMsgId and prepareList act on
 * the views and list that the most recent onCreate assigned.
 */
public class ListMSG extends Activity {
    private static final String TAG = "ListMSG";
    private Button btnSend, btnAdd, btnAddFace, btnKeyboard, btnAddVoice, btnVoice, btnSendVoice, btnReVoice, btnPlayVoice;
    private static PullToRefreshListView mListView;
    private static ListView listView;
    private static EditText editMsg;
    private static int usergender;
    private static ProgressBar picProgressBar;
    private static TextView voiceSecond;
    /**
     * showAddmore and hideAddmore also write this flag, and the plus button, the face button and
     * the edit box read it to decide whether to open or close the plus panel.
     */
    private static Boolean isClickBtnAdd = false;// 判断添加菜单按钮是否点击过
    /**
     * Screen density read from the session and handed to the list adapter.
     */
    private float Dms;
    private AudioManager audio = null;// 音频对象
    private ImageView vocImageView, vocbg;// 录音时音频的波

    private RelativeLayout textSendView, useVoicePanel, addStatusPanel;
    private EmotionKeyboardView emotionKeyboard;// 表情面板
    private ViewPager statusViewPager = null;
    private CirclePageIndicator circleIndicator_status;
    private static GridView gridAddMore;
    private static RelativeLayout addMore;
    /**
     * The recorder is given this directory, and both playback and sendVoice use the fixed file
     * vDir + "current.ogg" inside it.
     */
    private static String vDir;// 存放录制语音的目录

    private static int currentSentId;
    /**
     * recordTime holds the rounded-up seconds of the last accepted recording and is stored in the
     * voice MsgItem. blogId limits every database query in this class to this conversation.
     */
    private int recordTime, userId = 0, blogId;
    /**
     * Press and release times of the talk button, used to measure a recording's length.
     */
    private long lastTimeMillis, currentTimeMillis;
    private boolean RecordIng = false;// true表示正在录音
    private boolean isplayVoice = false;// 是否正在播放语音
    private String selfhead, ta_head, pDir, spDir, hDir;
    private Context mContext;
    private int ta_id = 0;
    private JDialog dialog;
    private ShowDialog sdialog;
    private PopupMenu menu;
    public static JSession jsession;
    static SpeexPlay splay = null;
    private static final Object mutex = new Object();
    private static String Cookies;
    private static ListMSGItemAdapter listMSGItemAdapter;
    /**
     * Request codes for startActivityForResult; onActivityResult passes them on to ActivityResult
     * unchanged.
     */
    private final int GET_IMAGE_VIA_CAMERA = 100;
    private final int GET_IMAGE_VIA_ALBUM = 99;
    private Handler mHandler;
    private ToastNotice notice;

    /**
     * After each merge the list is re-sorted with SortByMsgId, and the code treats index 0 as the
     * oldest entry and the last index as the newest.
     */
    private static List<MsgItem> listTemp = new ArrayList<MsgItem>();// 专门存放消息的列表
    /**
     * sendING blocks another send until mHandler handles its next message of any kind; updateING
     * does the same for updateMsgs.
     */
    private boolean sendING = false, updateING = false;
    private RelativeLayout system_notice;// 系统提示栏
    // 标题栏部分
    private Button btn_titlebar_back = null;
    private TextView text_titlebar_name = null;
    private ImageButton btn_titlebar_option = null;
    /**
     * textSendViewHeight is the one-line height of the input bar that resetTextSendView restores.
     * textSendViewLineCount is the line count the bar was last sized for, and it is 0 before any
     * text is typed.
     */
    private int textSendViewHeight = 0, textSendViewLineCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmsg);
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        mContext = this;

        // The handler must exist before the session, list and widgets are set up, because
        // getMsgfromServer, the emotion keyboard and the panel adapters all receive mHandler.
        initHandler();

        jsession = JSession.getInstance();
        jsession.startPushWork();
        getUserinfo();
        // initList replaces listTemp with a new list, so the adapter below must be built
        // afterwards to bind to that same object. A server reply posted to mHandler runs on the
        // main thread only after onCreate returns, and by then the adapter exists.
        initList();

        Dms = jsession.getDensity();
        initTitleBar();

        mListView = (PullToRefreshListView) findViewById(R.id.listMsgView);
        // The pull-to-refresh wrapper holds an inner ListView, and the adapter and click listener
        // are attached to that inner view.
        listView = mListView.getRefreshableView();

        listMSGItemAdapter = new ListMSGItemAdapter(this, listTemp, userId, selfhead, ta_head, Dms, pDir, hDir, mHandler);
        listView.setAdapter(listMSGItemAdapter);

        init();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i(TAG, "onPullDownToRefresh");
                // GetDataTask only ends the pull animation. The actual load is message 11001,
                // posted 300 ms later, which asks updateMsgs for older entries.
                new GetDataTask(refreshView).execute();
                if (mHandler != null) {
                    Message msgGet = new Message();
                    // 下拉:取较早的消息
                    msgGet.what = 11001;
                    mHandler.sendMessageDelayed(msgGet, 300);
                }
                // The next message mHandler handles dismisses this dialog, because every message
                // first dismisses sdialog; case 11001 then opens a fresh top refresh dialog.
                showRefreshDialog(ModeType.PULL_POSITION.TOP);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i(TAG, "onPullUpToRefresh---获取最新的消息");
                // Pulling up posts 11000 to load newer entries from the bottom. Unlike pulling
                // down, no dialog is shown here; the handler opens one when 11000 arrives.
                new GetDataTask(refreshView).execute();
                if (mHandler != null) {
                    Message msgGet = new Message();
                    // 上拉:取最新的消息
                    msgGet.what = 11000;
                    mHandler.sendMessageDelayed(msgGet, 300);
                }
            }
        });

        // listview监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any row closes whichever panel or soft keyboard is open on top of the
                // list.
                closeKeyboard();
            }
        });
    }

    private void initExtra() {
        Bundle b = getIntent().getBundleExtra("info");
        if (b != null) {
            b.getString("from");
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
        btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
        btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        btn_titlebar_back.setText(getString(R.string.bechatting));
    }

    /**
     * 回退到首页
     */
    private void goBack() {
        // When the launch intent carries an "info" bundle, it is passed on to the home screen;
        // otherwise GOTO is built without extras. Both paths leave with GOTO_TYPE.OUT.
        Bundle b = getIntent().getBundleExtra("info");
        GOTO g ;
        if(b != null){
            g = new GOTO(mContext,
                ModeType.CLASS_NAME.LISTMSG,
                ModeType.CLASS_NAME.HOME_FRAGMENT,
                ModeType.GOTO_TYPE.OUT,
                b);
        }else{
            g = new GOTO(mContext,
                    ModeType.CLASS_NAME.LISTMSG,
                    ModeType.CLASS_NAME.HOME_FRAGMENT,
                    ModeType.GOTO_TYPE.OUT);
            
        }
        
    
    
    g.go();
    }

    /**
     * 初始化消息列表
     */
    private void initList() {
        // 对方尚未注册时显示提示栏
        if (jsession.getBlogStatus() == -99) {
            system_notice = (RelativeLayout) findViewById(R.id.system_notice);
            TextView ns_title = (TextView) system_notice.findViewById(R.id.notice_title);
            TextView ns_content = (TextView) system_notice.findViewById(R.id.notice_content);
            Button ns_btn1 = (Button) system_notice.findViewById(R.id.notice_btn1);
            ns_title.setText(getString(R.string.notice_yourhoney_notreg_title));
            ns_content.setVisibility(View.GONE);
            ns_btn1.setText(getString(R.string.notice_btn_inviteTa));
            system_notice.setVisibility(View.VISIBLE);
            // Inviting goes through checkBlogStatus, which does nothing while a send is pending.
            ns_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBlogStatus();
                }
            });
        }

        // The rows read from the database are cleared right away, so the list starts empty. It is
        // filled when the server reply for msgid 0 is handled in mHandler.
        listTemp = getMsgDBlist(ModeType.PULL_POSITION.BOTTOM, 0);
        listTemp.clear();
        getMsgfromServer(ModeType.PULL_POSITION.BOTTOM, 0);
    }

    /**
     * 跳转到邀请Ta的页面
     */
    private void checkBlogStatus() {
        // The invite page opens only when sendING is false, that is, after mHandler has handled a
        // message since the last send.
        if (!sendING) {
            GOTO g = new GOTO(mContext,
                    ModeType.CLASS_NAME.LISTMSG,
                    ModeType.CLASS_NAME.INVITE_TA,
                    ModeType.GOTO_TYPE.IN);
            g.go();
        }
    }

    /**
     * 初始化用户信息
     */
    private void getUserinfo() {
        userId = jsession.getuserId();
        // When the session has no user id yet, the session is asked to load user info from the
        // database. All the remaining fields are read from the session after that call.
        if (userId == 0) {
            jsession.getUsersInfoFromDB();
        }
        usergender = jsession.getuserGender();
        selfhead = jsession.getSelfHead();
        blogId = jsession.getblogId();
        ta_head = jsession.getTaHead();
        ta_id = jsession.gettaId();
        Cookies = jsession.getCookie();
        // The numbered directories are used elsewhere: vDir holds recorded voice, spDir is the
        // folder the camera writes into and is passed to ActivityResult, and pDir and hDir go to
        // the list adapter.
        pDir = jsession.getDir(1);
        spDir = jsession.getDir(2);
        vDir = jsession.getDir(3);
        hDir = jsession.getDir(4);
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // The handler is bound to the thread that creates it, the main thread in onCreate, so
        // worker threads change views only by posting messages here.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message, whatever its code, first closes open dialogs and clears sendING
                // and updateING, so any reply unlocks the next send or refresh.
                if (sdialog != null) {
                    sdialog.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                updateING = false;
                sendING = false;
                System.out.println("----msg.wat --- = " + msg.what);
                Bundle lmsg = msg.getData();
                switch (msg.what) {
                    case 1:
                        // 从服务器取到的消息
                        if (msg.arg1 == 11) {
                            Log.i(TAG, "handler回调：what---1-----arg1----11");
                            Cookies = jsession.getCookie();
                            // The server list arrives as element 0 of the parcelable list stored
                            // under "msgData". It is written to the database before prepareList
                            // merges it into listTemp, so a later updateMsgs can find it locally.
                            ArrayList listqiao = lmsg.getParcelableArrayList("msgData");
                            List<MsgItem> list = new ArrayList<MsgItem>();
                            list = (List) listqiao.get(0);
                            if (list != null) {
                                DatabaseHelper dbMsgHelper = new DatabaseHelper(ListMSG.this, "zalradex");
                                dbMsgHelper.prepareMsgInfo(list);
                                dbMsgHelper.close();
                                prepareList(list);
                            }
                        }
                        Log.i(TAG, "handler里msg.what==1：00000000000000000000000000");

                        // Re-setting the adapter redraws the list for both sources. When arg1 is
                        // 22, updateMsgs has already merged the rows, so only this redraw is left.
                        // arg2 48 marks a pull from the top, so the view jumps to row 0, where the
                        // older entries now sit.
                        listView.setAdapter(listMSGItemAdapter);
                        if (msg.arg2 == 48) {
                            listView.setSelection(0);
                        }
                        break;
                    // 发送状态
                    case 9:
                        // arg1 carries the drawable id of the status picked in the status panel;
                        // sendStatus turns it into a status number.
                        sendStatus(msg.arg1);
                        break;

                    // 更新音量条
                    case 10:
                        // voice_1 is set first, so a level outside 0 to 3 still shows the lowest
                        // bar image.
                        vocImageView.setBackgroundResource(R.drawable.voice_1);
                        int mVolumn = lmsg.getInt("msgVolumn");
                        setVolumn(mVolumn);
                        break;
                    // 录音结束
                    case 7777:
                        // RecordIng is cleared here rather than when the button is released, so a
                        // new press is ignored until the recorder reports that it has finished.
                        RecordIng = false;
                        break;

                    // 发送语音(成功)
                    case 1107:
                        Cookies = jsession.getCookie();
                        useVoicePanel.setVisibility(View.GONE);
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG);
                        notice.Show();
                        break;
                    // 发送状态(成功)
                    case 1110:
                        Cookies = jsession.getCookie();
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDSTATUS);
                        notice.Show();
                        break;
                    // 发送文字消息(成功)
                    case 1101:
                        Cookies = jsession.getCookie();
                        // After a text is sent, the input is emptied and the bar returns to its
                        // one-line height.
                        resetTextSendView();
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG);
                        notice.Show();
                        break;
                    // 表情 gif
                    case 1111:
                        // The emotion keyboard's choice arrives as a name under "eName" and is
                        // sent as a gif message.
                        if (lmsg != null) {
                            String emotion_text = lmsg.getString("eName");
                            sendGifMsg(emotion_text);
                        }
                        break;
                    // 发送图片(成功)
                    case 1109:
                        Cookies = jsession.getCookie();
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG);
                        notice.Show();
                        break;

                    // Refreshes the cookie and shows the same send-success notice as case 1109.
                    case 1119:
                        Cookies = jsession.getCookie();
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG);
                        notice.Show();
                        break;
                    // 更新消息列表
                    case 2110:
                        // Loads newer entries like a pull-up, but without showing the refresh
                        // dialog.
                        updateMsgs(ModeType.PULL_POSITION.BOTTOM);
                        break;
                    case 11000:
                        updateMsgs(ModeType.PULL_POSITION.BOTTOM);
                        showRefreshDialog(ModeType.PULL_POSITION.BOTTOM);
                        break;
                    case 11001:
                        updateMsgs(ModeType.PULL_POSITION.TOP);
                        showRefreshDialog(ModeType.PULL_POSITION.TOP);
                        break;
                    case 1130:
                        closeKeyboard();
                        break;
                    // 对方已激活
                    case 20:
                        // Once the partner is active, the session's blog status is set to 1 and
                        // the notice bar shown by initList is hidden.
                        notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.TASUCCESEACTIVED);
                        notice.Show();
                        jsession.setBlogStatus(1);
                        system_notice.setVisibility(View.GONE);
                        break;
                    // 对方仍未激活
                    case 19:
                        notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.STILLNOTACTIVED);
                        notice.Show();
                        break;
                    // 表示没有较早的历史记录
                    case 110:
                        // The notice that there are no older messages appears only for a top pull
                        // (arg2 48); the bottom value 80 shows nothing.
                        if (msg.arg2 == 48) {
                            notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_MSG_OLDER);
                            notice.Show();
                            break;
                        }
                        if (msg.arg2 == 80) {

                        }
                        break;
                    case 118:
                        notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
                        notice.Show();
                        break;
                    // 发送时网络错误
                    case 119:
                        notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
                        notice.Show();

                        // arg1 says which send failed. A failed text puts the input bar back to
                        // its empty one-line state, a failed voice closes the voice panel, and any
                        // other value only shows the network notice.
                        switch (msg.arg1) {
                            // 发送文字消息(失败)
                            case 1114:
                                resetTextSendView();
                                break;
                            // 发送语音(失败)
                            case 1115:
                                useVoicePanel.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    // 语音播放结束
                    case 1105:
                        // Playback has ended, so the play button and playSpeexVoice may start a
                        // new playback.
                        isplayVoice = false;
                        break;
                    case 9998:
                        sdialog = new ShowDialog(mContext,
                                ModeType.DIALOG_TYPE.ERROR_NOTICE,
                                ModeType.OPTION_TYPE.DEL_MSG);
                        sdialog.show();
                        break;
                    case 9999:
                        // arg2 is the list index to delete. DelItem marks the row in the database
                        // and removes it from listTemp before the success dialog opens.
                        int dPosition = msg.arg2;
                        DelItem(dPosition);
                        sdialog = new ShowDialog(mContext,
                                ModeType.DIALOG_TYPE.SUCCESS_NOTICE,
                                ModeType.OPTION_TYPE.DEL_MSG);
                        sdialog.show();
                        break;

                    // 加号面板的选项
                    case 100100:
                        // arg1 is the plus-panel option: 1 opens the album, 2 the camera, 3 the
                        // location page, and 4 toggles the status panel and closes the plus panel.
                        switch (msg.arg1) {
                            case 1:
                                AddPhotoFromAlbum();
                                break;
                            case 2:
                                Log.i(TAG, "从照相机获取");
                                AddPhotoFromCamera();
                                break;
                            case 3:
                                LocationPosition();
                                break;
                            case 4:
                                if (addStatusPanel.isShown()) {
                                    hideStatusPanel();
                                } else {
                                    showStatusPanel();
                                }
                                hideAddmore();
                                break;
                        }
                        break;
                }
            }

            /**
             * 根据返回值设置音量大小
             *
             * @param mVolumn
             */
            private void setVolumn(int mVolumn) {
                // Levels 0 to 3 map to voice_1 through voice_4; for example, level 2 shows
                // voice_3.
                switch (mVolumn) {
                    case 0:
                        vocImageView.setBackgroundResource(R.drawable.voice_1);
                        break;
                    case 1:
                        vocImageView.setBackgroundResource(R.drawable.voice_2);
                        break;
                    case 2:
                        vocImageView.setBackgroundResource(R.drawable.voice_3);
                        break;
                    case 3:
                        vocImageView.setBackgroundResource(R.drawable.voice_4);
                        break;
                }
            }
        };
        // 保存Handler到jsession
        JSession.getInstance().saveMsgHandler(mHandler);
    }

    /**
     * 跳转到获取地理位置的页面
     */
    private void LocationPosition() {
        // onNewIntent sends an address when its bundle carries fromGetPosition and a non-null
        // positionString.
        GOTO g = new GOTO(this,
                ModeType.CLASS_NAME.LISTMSG,
                ModeType.CLASS_NAME.GETPOSITION,
                ModeType.GOTO_TYPE.IN);
        g.go();
    }

    // 初始化控件
    private void init() {
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnSend = (Button) findViewById(R.id.btnSend);
        editMsg = (EditText) findViewById(R.id.editMessage);
        btnAddFace = (Button) findViewById(R.id.btnAddFace);
        addMore = (RelativeLayout) findViewById(R.id.addMore);
        gridAddMore = (GridView) findViewById(R.id.gridAddMore);
        btnKeyboard = (Button) findViewById(R.id.btntokeyboard);
        btnAddVoice = (Button) findViewById(R.id.btnAddVoice);
        btnVoice = (Button) findViewById(R.id.btnvoice);
        useVoicePanel = (RelativeLayout) findViewById(R.id.usethevoice);
        btnPlayVoice = (Button) findViewById(R.id.btnVPlay);
        btnReVoice = (Button) findViewById(R.id.btnVBack);
        btnSendVoice = (Button) findViewById(R.id.btnSendvoice);
        voiceSecond = (TextView) findViewById(R.id.voiceSecond);// 录音时间秒数
        addStatusPanel = (RelativeLayout) findViewById(R.id.addStatusPanel);
        // 状态面板的下拉小圆点
        circleIndicator_status = (CirclePageIndicator) findViewById(R.id.circleindicator_status);
        // 表情面板
        emotionKeyboard = (EmotionKeyboardView) findViewById(R.id.emotionKeyboard);
        // The emotion keyboard receives mHandler and the edit box; the handler's case 1111 sends a
        // gif by its emotion name.
        emotionKeyboard.init(mHandler, 1, editMsg);
        // 状态面板
        statusViewPager = (ViewPager) findViewById(R.id.addStatus);
        // MyStatusAdapter receives mHandler, and case 9 in the handler turns a status drawable id
        // into a status message.
        MyStatusAdapter statusAdapter = new MyStatusAdapter(mContext, mHandler);
        statusViewPager.setAdapter(statusAdapter);
        circleIndicator_status.setViewPager(statusViewPager);
        textSendView = (RelativeLayout) findViewById(R.id.textSendView);
        vocbg = (ImageView) findViewById(R.id.voicebg);

        vocImageView = (ImageView) findViewById(R.id.loading_load_ImageView);
        // 加号的数据
        AddMoreMsgAdapter mAddMoreMsgAdapter = new AddMoreMsgAdapter(mContext, mHandler);
        // AddMoreMsgAdapter receives mHandler, and case 100100 dispatches the grid options by
        // arg1.
        gridAddMore.setAdapter(mAddMoreMsgAdapter);
        // 消息编辑框获得焦点
        editMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the emotion panel, plus panel and status panel all close, so only the
                // soft keyboard sits over the list.
                if (hasFocus) {
                    if (emotionKeyboard.isShown()) {
                        hideEmotions();
                    }
                    if (isClickBtnAdd) {
                        hideAddmore();
                        isClickBtnAdd = false;
                    }
                    hideStatusPanel();
                }
            }
        });
        // 编辑框单击
        editMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionKeyboard.isShown()) {
                    hideEmotions();
                }
                if (isClickBtnAdd) {
                    hideAddmore();
                    isClickBtnAdd = false;
                }
                hideStatusPanel();
            }
        });

        if (textSendView != null) {
            // The bar's layout height at start-up is kept as the one-line baseline for
            // resetTextSendView.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textSendView.getLayoutParams();
            textSendViewHeight = lp.height;
        }

        // 编辑框输入内容
        editMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text swaps the plus button for the send button; empty text swaps them back.
                if (editMsg.getText().toString() != null && editMsg.getText().toString().length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textSendView.getLayoutParams();
                    int changeHeight = 0;
                    // At one line, one line height is removed only if the bar was sized for two
                    // lines, and the result becomes the new baseline. Going from 0 or 1 line
                    // leaves the height unchanged; going from 2 lines to 1 shrinks the bar by
                    // getLineHeight.
                    if (editMsg.getLineCount() == 1) {
                        if (textSendViewLineCount == 2) {
                            lp.height = lp.height - editMsg.getLineHeight();
                        }
                        textSendViewHeight = lp.height;
                        textSendViewLineCount = 1;
                    }

                    // 最多随行数增高到4行
                    if (editMsg.getLineCount() > 1 && editMsg.getLineCount() <= 4) {
                        // Each edit moves the height one line toward the new count: going from 2
                        // to 3 lines adds getLineHeight, and going from 3 to 2 removes it. At 5 or
                        // more lines neither branch runs, so the bar stays at its 4-line height
                        // and the stored count stays 4.
                        if (editMsg.getLineCount() < textSendViewLineCount) {
                            changeHeight = -editMsg.getLineHeight();
                        } else if (editMsg.getLineCount() > textSendViewLineCount) {
                            changeHeight = editMsg.getLineHeight();
                        }
                        lp.height += changeHeight;
                        textSendViewLineCount = editMsg.getLineCount();
                    }
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }
        });

        // 添加语音
        btnAddVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to voice mode: the plus and emotion panels close, and the edit row
                // gives way to the keyboard toggle and the hold-to-talk button.
                hideAddmore();
                hideEmotions();
                hideEditpanel();
            }
        });

        // 切换键盘
        btnKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from voice mode to the text row; the panels stay as they are.
                showEditpanel();
            }
        });

        // 播放语音
        btnPlayVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the last recording, current.ogg in vDir; only one playback runs until
                // message 1105 clears isplayVoice.
                if (!isplayVoice) {
                    isplayVoice = true;
                    splay = new SpeexPlay(vDir + "current.ogg", mHandler);
                    splay.startPlay();
                }
            }
        });

        // 重录语音
        btnReVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the review panel lets the user press to talk again.
                useVoicePanel.setVisibility(View.GONE);
            }
        });

        // 发送语音
        btnSendVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice is queued only when no other send is pending.
                if (!sendING) {
                    sendVoice();
                }
            }
        });

        // 按住说话
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            // 录音机对象
            PcmRecorder recordrunnable = new PcmRecorder(mHandler, vDir);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press wraps the same PcmRecorder in a new Thread, which is started
                        // only when no recording is in progress.
                        Thread th = new Thread(recordrunnable);
                        if (!RecordIng) {
                            lastTimeMillis = System.currentTimeMillis();
                            recordTime = 0;
                            btnVoice.setText(getResources().getString(R.string.release_to_send));
                            th.start();
                            recordrunnable.setRecording(true);
                            vocImageView.setVisibility(View.VISIBLE);
                            vocbg.setVisibility(View.VISIBLE);
                            RecordIng = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (RecordIng) {
                            currentTimeMillis = System.currentTimeMillis();
                            // Elapsed time in seconds as a float: for example, 2300 ms gives 2.3,
                            // and recordTime keeps the whole part, 2.
                            float recordMS = (currentTimeMillis - lastTimeMillis) / 1000F;
                            recordTime = (int) recordMS;
                            btnVoice.setText(getResources().getString(R.string.press_to_talk));
                            recordrunnable.setRecording(false);
                            vocbg.setVisibility(View.GONE);
                            vocImageView.setVisibility(View.GONE);
                            // 录音时间过短
                            if (recordMS < 0.6) {
                                notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.VOICE_TIMETOOSHORT);
                                notice.Show();
                            } else {
                                // 不做四舍五入处理,直接加1,不满1秒按1秒
                                recordTime = recordTime + 1;
                                // So 2.3 s shows 3秒 and 0.7 s shows 1秒. The panel then offers to
                                // play, re-record or send current.ogg.
                                useVoicePanel.setVisibility(View.VISIBLE);
                                voiceSecond.setText(String.valueOf(recordTime) + "秒");
                            }
                        }
                        break;
                }
                // Returning true consumes the whole gesture, so this listener also receives the
                // ACTION_UP or ACTION_CANCEL that stops the recording.
                return true;
            }
        });

        // 插入表情
        btnAddFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face button toggles the emotion panel. Opening it also closes the plus
                // panel, the soft keyboard and the status panel.
                if (isClickBtnAdd) {
                    hideAddmore();
                }
                if (emotionKeyboard.isShown()) {
                    // 若当前状态是显示则隐藏
                    hideEmotions();
                } else {
                    hideInput();
                    showEmotions();
                    hideStatusPanel();
                }
            }
        });

        // 添加额外组件
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press opens the plus panel and brings back the edit row in case voice
                // mode was active, closing the keyboard, emotion panel and status panel. A second
                // press closes the plus panel.
                if (!isClickBtnAdd) {
                    hideInput();
                    hideEmotions();
                    showAddmore();
                    hideStatusPanel();
                    showEditpanel();
                    isClickBtnAdd = true;
                } else {
                    hideEmotions();
                    hideAddmore();
                    isClickBtnAdd = false;
                }
            }
        });

        // 发送按钮
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String c = editMsg.getText().toString();

                // Empty input shows a short toast. Non-empty input is ignored while another send
                // is pending.
                if (c.equals("")) {
                    Toast.makeText(ListMSG.this, getString(R.string.msg_tooless), Toast.LENGTH_SHORT).show();
                } else {
                    if (!sendING) {
                        sendTextMsg(c);
                    }
                }
            }
        });
    }

    /*
     * 重置发送文字域
     */
    public void resetTextSendView() {
        // Clearing the text fires afterTextChanged, which brings back the plus button. The height
        // is then reset to the stored baseline.
        editMsg.setText("");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textSendView.getLayoutParams();
        lp.height = textSendViewHeight;
        textSendViewLineCount = 1;
    }

    /*
     * 播放语音
     */
    public void playSpeexVoice(String vdir) {
        // Plays any voice file, such as one tapped in the list. Only one playback runs at a time
        // until message 1105 arrives.
        if (!isplayVoice) {
            isplayVoice = true;
            splay = new SpeexPlay(vdir, mHandler);
            splay.startPlay();
        }
    }

    public static void setprogress(int progress) {
        picProgressBar.setProgress(progress);
    }

    /*
     * 隐藏表情面板
     */
    public void hideEmotions() {
        btnAddFace.setBackgroundResource(R.drawable.add_face);
        emotionKeyboard.setVisibility(View.GONE);
    }

    /*
     * 隐藏编辑区域
     */
    public void hideEditpanel() {
        btnAddFace.setVisibility(View.GONE);
        editMsg.setVisibility(View.GONE);
        btnKeyboard.setVisibility(View.VISIBLE);
        btnVoice.setVisibility(View.VISIBLE);
    }

    /*
     * 显示编辑区域
     */
    public void showEditpanel() {
        btnAddFace.setVisibility(View.VISIBLE);
        editMsg.setVisibility(View.VISIBLE);
        btnKeyboard.setVisibility(View.GONE);
        btnVoice.setVisibility(View.GONE);
    }

    /*
     * 显示表情面板
     */
    public void showEmotions() {
        btnAddFace.setBackgroundResource(R.drawable.add_face_focused);
        emotionKeyboard.setVisibility(View.VISIBLE);
    }

    /*
     * 显示扩展面板
     */
    public void showAddmore() {
        addMore.setVisibility(View.VISIBLE);
        gridAddMore.setVisibility(View.VISIBLE);
        isClickBtnAdd = true;
    }

    /*
     * 隐藏扩展面板
     */
    public static void hideAddmore() {
        // Because it is static, this method can be called without an instance; it acts on the
        // views set by the last onCreate.
        addMore.setVisibility(View.GONE);
        gridAddMore.setVisibility(View.GONE);
        isClickBtnAdd = false;
    }

    /*
     * 显示状态面板
     */
    public void showStatusPanel() {
        addStatusPanel.setVisibility(View.VISIBLE);
        statusViewPager.setVisibility(View.VISIBLE);
    }

    /*
     * 隐藏状态面板
     */
    public void hideStatusPanel() {
        addStatusPanel.setVisibility(View.GONE);
        statusViewPager.setVisibility(View.GONE);
    }

    /*
     * 隐藏输入法
     */
    public void hideInput() {
        // Hides the soft keyboard using the edit box's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
    }

    /*
     * 统计本地数据库中符合条件的消息数
     */
    public int countMsgDBsize(String type, int msgid) {
        DatabaseHelper db = new DatabaseHelper(this, "zalradex");
        String[] cn1 = { "blog_id", "msgid", "status" };
        String[] vs = { String.valueOf(blogId), String.valueOf(msgid), String.valueOf(1) };
        // type is the comparison applied to msgid, so the count covers rows with blog_id = blogId,
        // msgid <type> msgid and status = 1. For example, ">" with msgid 0 counts every status-1
        // row of this blog with an id above 0.
        String[] op = { "=", type, "=" };
        
        int c = db.getCount("msgs", cn1, vs, op);
        db.close();
        return c;
    }

    // 从本地数据库中取
    public List<MsgItem> getMsgDBlist(ModeType.PULL_POSITION position, int msgid) {
        String op; 
        // A top pull reads ids below msgid (older entries); a bottom pull reads ids above it
        // (newer entries).
        if (position == ModeType.PULL_POSITION.TOP) {
            op = "<";
        } else {
            op = ">";
        }

        int c = countMsgDBsize(op, msgid);
        int l;
        if (c >= 10) {
            // For ten or more matches, l comes to c - 10. For example, c = 25 gives (2 - 1) * 10 +
            // 5 = 15, and the limit "15,10" reads rows 15 to 24, the last ten in the order
            // selectMsgInfo returns them.
            l = (c / 10 - 1) * 10 + c % 10;
        } else {
            // With fewer than ten matches all of them are read, from offset 0.
            l = 0;
        }
        // The limit takes the form "offset,count", so at most ten rows are read.
        String limit = l + ",10";
        List<MsgItem> list = new ArrayList<MsgItem>();

        DatabaseHelper db = new DatabaseHelper(this, "zalradex");
        String[] cns = { "blog_id", "status", "msgid" };
        String[] cvs = { String.valueOf(blogId), "1", String.valueOf(msgid) };
        String[] ops = { "=", "=", op };
        // The select uses the same three conditions as countMsgDBsize, so the offset matches the
        // counted rows.
        list = db.selectMsgInfo("msgs", cns, cvs, limit, ops);
        db.close();

        return list;
    }

    private void getMsgfromServer(ModeType.PULL_POSITION position, int msgid) {
        System.out.println("---- updatemsgs --");
        // Runs the server fetch on a new thread with the current cookie, paging id, user, blog and
        // gender; its result is handled in mHandler.
        UpdateMSGRunnable updatemsgs = new UpdateMSGRunnable(Cookies,
                msgid,
                userId,
                blogId,
                usergender,
                mHandler,
                position);
        new Thread(updatemsgs).start();
    }

    /**
     * 获取最新消息ID
     *
     * @return
     */
    public static int getNewestMsgId() {
        // Returns the id of the last entry, or 0 when the list is empty.
        int s = listTemp.size();

        return s > 0 ? listTemp.get(s - 1).getMsgId() : 0;
    }

    /**
     * 获取最早消息ID
     *
     * @return
     */
    public int getOldestMsgId() {
        // Returns the id of the first entry, or 0 when the list is empty.
        int s = listTemp.size();
        return s > 0 ? listTemp.get(0).getMsgId() : 0;
    }

    public void setListMsgCache() {
        // Hands listTemp to the session after each send method adds an entry.
        jsession.setlistMsgarr(listTemp);
    }

    protected void updateMsgs(ModeType.PULL_POSITION position) {
        // Skipped while a refresh is running; the next message handled by mHandler clears
        // updateING.
        if (!updateING) {
            updateING = true;
            int msgid = 0;
            int size = listTemp.size();
            // With an empty list msgid stays 0: a bottom refresh then reads up to ten local rows
            // with positive ids, and a top refresh asks for ids below 0.
            if (size >0) {
                // 根据下拉/上拉
                if (position == ModeType.PULL_POSITION.BOTTOM) {
                    msgid = getNewestMsgId();
                } else {
                    msgid = getOldestMsgId();
                }
            }

            // The session's list serves as a working buffer and is first filled with the database
            // page beyond msgid.
            jsession.getlistMsgarr().clear();
            jsession.getlistMsgarr().addAll(getMsgDBlist(position, msgid));

            Log.i(TAG, "到这里来更新了size----" + jsession.getlistMsgarr().size());
            if (jsession.getlistMsgarr().size() == 0) {
                Log.i(TAG, "到这里来更新了position----" + position + "----msgid" + msgid);
                // No local rows beyond msgid, so the same position and id are requested from the
                // server.
                getMsgfromServer(position, msgid);
            } else {// 本地数据库有数据
                // Local rows are merged with the shown ones, sorted and copied back into listTemp.
                // Message 1 with arg1 22 then redraws, with arg2 set to 48 for a top pull and 80
                // otherwise.
                jsession.getlistMsgarr().addAll(listTemp);
                Collections.sort(jsession.getlistMsgarr(), new SortByMsgId());
                listTemp.clear();
                listTemp.addAll(jsession.getlistMsgarr());

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 22;// 来自本地数据库
                msg.arg2 = position == ModeType.PULL_POSITION.TOP ? 48 : 80;
                mHandler.sendMessage(msg);
            }
        }
    }

    private static void prepareList(List<MsgItem> newlist) {
        List<MsgItem> listT = new ArrayList<MsgItem>();
        // The received list itself takes the current entries, is sorted and then copied into
        // listTemp, so the caller's list is changed. listTemp keeps the same object, so the
        // adapter still sees it.
        listT = newlist;
        listT.addAll(listTemp);

        Collections.sort(listT, new SortByMsgId());
        listTemp.clear();
        listTemp.addAll(listT);
        listMSGItemAdapter.notifyDataSetChanged();
    }

    /**
     * 发送表情消息
     *
     * @param mcontent 表情名
     */

    public void sendGifMsg(String mcontent) {
        System.out.println("----" + mcontent);
        sendING = true;
        String username = jsession.getSelfName();
        // The new entry takes the newest id plus one, for example 58 after 57, or 1 when the list
        // is empty. It is shown at once and cached in the session.
        int msgId = getNewestMsgId() + 1;
        MsgItem msg = new MsgItem(username, msgId,
                userId, mcontent, 0,
                6, blogId);
        Log.i(TAG, "100000000000000000000000000000003");
        listTemp.add(msg);
        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 加入文字消息到list里，准备由后台发送
     *
     * @param mcontent 内容
     */

    public void sendTextMsg(String mcontent) {
        sendING = true;
        String username = jsession.getSelfName();
        // 取当前最大的消息id加一
        int msgId = getNewestMsgId() + 1;
        // Same pattern as sendGifMsg, but with the text as content and the type code this method
        // passes.
        MsgItem msg = new MsgItem(username, msgId,
                userId, mcontent, 0,
                1, blogId);
        Log.i(TAG, "100000000000000000000000000000004");
        listTemp.add(msg);
        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 加入语音消息到list里，准备由后台发送
     */

    public void sendVoice() {
        sendING = true;
        String username = jsession.getSelfName();
        int msgId = getNewestMsgId() + 1;

        // The voice entry points at the fixed recording file and carries recordTime from the last
        // accepted release.
        String vPath = vDir + "current.ogg";
        MsgItem msg = new MsgItem(username, msgId, vPath,
                userId, recordTime, 0,
                3, blogId);
        Log.i(TAG, "100000000000000000000000000000005");
        listTemp.add(msg);
        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 加入图片消息到list里，准备由后台发送
     *
     * @param tumbUrl
     * @param fileUrl
     */

    public void sendPhoto(String tumbUrl, String fileUrl) {
        Log.i(TAG, "sendPhoto:" + tumbUrl + "----" + fileUrl);
        sendING = true;
        String username = jsession.getSelfName();
        int msgId = getNewestMsgId() + 1;
        Log.i(TAG, "之前----消息id：" + msgId);
        // msg is the entry shown in the list and queued for upload. item, built below, is the
        // database row, whose content joins both paths as "thumb||file".
        MsgItem msg = new MsgItem(username, msgId,
                userId, tumbUrl, fileUrl, 0,
                2, blogId);
        // 存入数据库
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The creation time is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time
        // zone.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        int mgender = JSession.getInstance().getuserGender();
        String createTime = formatter.format(curDate);
        
        MsgItem item = new MsgItem(
                username,
                userId, tumbUrl + "||" + fileUrl, createTime, msgId, mgender, 0,
                2, 0, blogId, 119);
        DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
        db.insertMsgInfo(item);
        db.close();

        Log.i(TAG, "100000000000000000000000000000006");
        listTemp.add(msg);
        // The same MsgItem object sits in listTemp and in the session's upload queue.
        JSession.getInstance().getUpLoadAllPictures().add(msg);

        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 加入状态到list里，准备由后台发送
     *
     * @param statusid 状态图片的资源id
     */
    public void sendStatus(int statusid) {
        sendING = true;
        
        int Status = -1;
        // Maps the chosen drawable to a status number, which also indexes
        // R.array.status_description. For example, status_angry gives 8, and the content becomes
        // "8||" followed by entry 8 of that array.
        switch (statusid) {
            case R.drawable.status_angry:
                Status = 8;
                break;
            case R.drawable.status_at_office:
                Status = 1;
                break;
            case R.drawable.status_at_school:
                Status = 4;
                break;
            case R.drawable.status_bathing:
                Status = 11;
                break;
            case R.drawable.status_good_morning:
                Status = 14;
                break;
            case R.drawable.status_good_night:
                Status = 15;
                break;
            case R.drawable.status_have_meal:
                Status = 2;
                break;
            case R.drawable.status_hungry:
                Status = 9;
                break;
            case R.drawable.status_in_meeting:
                Status = 3;
                break;
            case R.drawable.status_missing_you:
                Status = 0;
                break;
            case R.drawable.status_on_road:
                Status = 5;
                break;
            case R.drawable.status_play_game:
                Status = 6;
                break;
            case R.drawable.status_poop:
                Status = 12;
                break;
            case R.drawable.status_shopping:
                Status = 10;
                break;
            case R.drawable.status_sports:
                Status = 13;
                break;
            case R.drawable.status_watch_tv:
                Status = 7;
                break;
        }

        String username = jsession.getSelfName();
        String myMsg = String.valueOf(Status);
        String body = getResources().getTextArray(R.array.status_description)[Status].toString();
        String content = myMsg + "||" + body;
        int msgId = getNewestMsgId() + 1;
        MsgItem msg = new MsgItem(username, msgId,
                userId, content, 0,
                5, blogId);
        Log.i(TAG, "100000000000000000000000000000007");
        listTemp.add(msg);
        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 加入地址到list里，准备由后台发送
     *
     * @param content
     */
    public void sendAddress(String content) {
        Log.i(TAG, "发送的位置：" + content);

        // Unlike the other send methods, this one does not set sendING; the entry is added and
        // cached the same way.
        String username = jsession.getSelfName();
        int msgId = getNewestMsgId() + 1;
        MsgItem msg = new MsgItem(username, msgId,
                userId, content, 0,
                4, blogId);
        Log.i(TAG, "100000000000000000000000000000008");
        listTemp.add(msg);
        listMSGItemAdapter.notifyDataSetChanged();
        setListMsgCache();
    }

    /**
     * 返回ListMSG的Handler
     *
     * @return
     */
    public Handler getHandler() {
        // Gives callers the handler created in initHandler, the same one saved in the session.
        return mHandler;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            Log.i(TAG, "data为空");
        } else {
            Log.i(TAG, "data不为空");
        }
        // Camera and album results are passed to ActivityResult together with spDir, the folder
        // where the camera writes current.jpg.
        ActivityResult ar = new ActivityResult(mContext,
                ModeType.CLASS_NAME.LISTMSG, spDir);
        ar.execResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean Result = true;
        // Only the first back press acts here; repeats of a held back key fall through to
        // super.onKeyDown. Back closes the first open panel, in the order emotions, status, plus,
        // and leaves the screen when none is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 表情面板优先级高
            if (emotionKeyboard.isShown()) {
                emotionKeyboard.setVisibility(View.GONE);
            } else if (addStatusPanel.isShown()) {
                addStatusPanel.setVisibility(View.GONE);
            } else if (addMore.isShown()) {
                hideAddmore();
            } else {
                goBack();
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys adjust the music stream with the system volume UI shown and consume
            // the event.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 记录按下menu键的时间
            JSession.pressTime = System.currentTimeMillis();
            // Opening the options menu leads to onMenuOpened, which shows the custom popup.
            super.openOptionsMenu();
        } else {
            Result = super.onKeyDown(keyCode, event);
        }
        return Result;
    }

    /**
     * 弹菜单
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menuxx) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.popup_menu_speaktoearphone, null);
        // Any earlier popup is dismissed, and a new one is built on each open.
        if (menu != null) {
            menu.dismiss();
        }
        menu = new PopupMenu(this, ModeType.PopType.LISTMSG_BOTTOM);// 弹框样式

        // 弹框点击事件处理
        menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case CHANGE_PHONE:
                        JSession.setPlayVoiceMode(ModeType.VOC_PLAYMODE.PHONE);
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SETTING_ISPHONE);
                        notice.Show();
                        break;
                    case CHANGE_SPEAKER:
                        JSession.setPlayVoiceMode(ModeType.VOC_PLAYMODE.SPEAKER);
                        notice = new ToastNotice(mContext, Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.SETTING_ISSPEAKER);
                        notice.Show();
                        break;
                }
            }
        });

        // 弹出框内容
        switch (jsession.getPlayVoiceMode()) {
            // Only the mode opposite to the current one is offered: phone mode shows a switch to
            // speaker, and speaker mode shows a switch to phone.
            case PHONE:
                menu.add(ModeType.POPMENU_BUTTON_TYPE.CHANGE_SPEAKER, R.string.voc_speaker).setIcon(getResources().getDrawable(R.drawable.popmenu_speak_off));
                break;
            case SPEAKER:
                menu.add(ModeType.POPMENU_BUTTON_TYPE.CHANGE_PHONE, R.string.voc_phone).setIcon(getResources().getDrawable(R.drawable.popmenu_speak_on));
                break;
        }
        menu.show(v);
        return false;
    }

    public void closeKeyboard() {
        // Only the first visible layer closes, in the order plus, emotions, status; the soft
        // keyboard is hidden only when none of them is open.
        if (addMore.isShown()) {
            hideAddmore();
        } else if (emotionKeyboard.isShown()) {
            hideEmotions();
        } else if (addStatusPanel.isShown()) {
            hideStatusPanel();
        } else {
            hideInput();
        }
    }

    public List<MsgItem> getList() {
        // Returns the live list object, so changes made through it show up in the adapter.
        return listTemp;
    }

    public void getPush() {
        if (listMSGItemAdapter != null) {
            listMSGItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public int getGender() {
        return usergender;
    }

    // 删除数据
    private void DelItem(int dPosition) {
        DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
        ContentValues cv = new ContentValues();
        cv.put("status", -1);
        // The row is kept in the database with status -1. Every query here filters on status = 1,
        // so it will not load again.
        db.update(cv, "msgs", "msgid", listTemp.get(dPosition).getMsgId());
        db.close();
        listTemp.remove(dPosition);

        listView.setAdapter(listMSGItemAdapter);
        // Selects the row above the deleted one, or row 0 when the first row was deleted.
        listView.setSelection(dPosition > 0 ? (dPosition - 1) : dPosition);
    }

    /**
     * 显示“正在刷新”对话框
     */
    private void showRefreshDialog(ModeType.PULL_POSITION position) {
        // A top pull shows the top refresh dialog, and any other position shows the bottom one.
        ModeType.DIALOG_TYPE type = (position == ModeType.PULL_POSITION.TOP) ? ModeType.DIALOG_TYPE.REFRESH_TOP : ModeType.DIALOG_TYPE.REFRESH_BOTTOM;
        sdialog = new ShowDialog(mContext, type, ModeType.OPTION_TYPE.REFRESH_MSG);
        sdialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // JSession is the application object, so it is recovered from the application context when
        // the static reference is missing or no user id was loaded.
        if (jsession == null || userId == 0) {
            jsession = (JSession) getApplicationContext();
            getUserinfo();
        }
        // 界面有遮挡的恢复各种状态
        if (editMsg.isFocused()) {
            editMsg.clearFocus();
        }
        if (emotionKeyboard.isShown()) {
            emotionKeyboard.setVisibility(View.GONE);
        }
        if (addStatusPanel.isShown()) {
            addStatusPanel.setVisibility(View.GONE);
        }

        getIntent().getBundleExtra("info");
        Log.i(TAG, "调用了onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Dialogs are dismissed and set to null so the handler's null checks skip them after a
        // pause.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (sdialog != null) {
            sdialog.dismiss();
            sdialog = null;
        }
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as in goBack, see this new "info" bundle.
        setIntent(intent);

        Bundle b = new Bundle();
        b = intent.getBundleExtra("info");
        Boolean fromGetPhoto = false;
        Boolean fromMyReceiver = false;
        Boolean fromGetPosition = false;
        Boolean fromFaceSetting = false;
        Boolean fromEmotionSort = false;

        if (b != null) {
            fromGetPhoto = b.getBoolean("fromGetPhoto", false);
            fromGetPosition = b.getBoolean("fromGetPosition", false);
            fromMyReceiver = b.getBoolean("fromPushReceiver", false);
            fromFaceSetting = b.getBoolean("fromFaceSetting", false);
            fromEmotionSort = b.getBoolean("fromEmotionSort", false);
        }

        // After emotion settings change, the keyboard is reset, or set up with mHandler if it was
        // never found.
        if (fromFaceSetting || fromEmotionSort) {
            if (emotionKeyboard != null) {
                boolean isInit = false;
                emotionKeyboard.reset(isInit);
            } else {
                emotionKeyboard = (EmotionKeyboardView) findViewById(R.id.emotionKeyboard);
                emotionKeyboard.init(mHandler, 1, editMsg);
            }
        } else if (fromMyReceiver || fromGetPosition || fromGetPhoto) {
            if (fromGetPosition) {
                String content = b.getString("positionString");
                if (content != null) {
                    sendAddress(content);
                }
            }
            if (fromGetPhoto) {
                ArrayList<String> urlPairsPath = b.getStringArrayList("urlPairsPath");
                Log.i(TAG, "add之前adapter中view的个数：" + listMSGItemAdapter.getCount());
                // Paths come in thumbnail/original pairs, so the picture count is half the list: 6
                // paths give 3 pictures, sent from pairs (0,1), (2,3) and (4,5).
                if (urlPairsPath != null && urlPairsPath.size() > 0) {
                    JSession.getInstance().setUpLoadAllPicturesNum(urlPairsPath.size() / 2);
                    JSession.getInstance().setRestUploadPicturesNum(urlPairsPath.size() / 2);
                    // The upload queue is emptied first, so it holds only this batch once
                    // sendPhoto has added each picture.
                    if (JSession.getInstance().getUpLoadAllPictures() != null
                            && JSession.getInstance().getUpLoadAllPictures().size() > 0) {
                        JSession.getInstance().getUpLoadAllPictures().clear();
                    }

                    // 路径成对出现:缩略图、原图
                    for (int i = 0; i < urlPairsPath.size(); i += 2) {
                        // A pair is skipped when its original path is null. Because each sendPhoto
                        // appends before the next one reads the newest id, the ids rise by one per
                        // picture.
                        if (urlPairsPath.get(i + 1) != null) {
                            sendPhoto(urlPairsPath.get(i), urlPairsPath.get(i + 1));
                        }
                    }
                    Log.i(TAG, "add之后adapter中view的个数：" + listMSGItemAdapter.getCount());
                }
            }
            if (fromMyReceiver) {
                // A push only needs a redraw, since the entries are already in the shared list.
                listMSGItemAdapter.notifyDataSetChanged();
                Log.i(TAG, "onNewIntent方法里从推送过来的");
            }
        }
    }

    public void AddPhotoFromCamera() {
        String dir = JSession.getInstance().getDir(2);
        Log.i(TAG, "dir----" + dir);
        // The camera writes the full image to current.jpg in getDir(2) through EXTRA_OUTPUT, and
        // the result returns with code 100.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File f = new File(dir + "current.jpg");
        Uri u = Uri.fromFile(f);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
    }

    public void AddPhotoFromAlbum() {
        Intent intent = new Intent();
        // The album picker receives "from" = 1, and its result returns with code 99.
        intent.putExtra("from", 1);
        intent.setClass(mContext,
                SelectPhotoActivity.class);
        startActivityForResult(intent, GET_IMAGE_VIA_ALBUM);
    }

    /**
     * 结束刷新状态
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        PullToRefreshBase<?> mRefreshedView;
        public GetDataTask(PullToRefreshBase<?> refreshedView) {
            this.mRefreshedView = refreshedView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done, so onPostExecute runs almost at once and ends the pull
            // indicator; the data comes later through the delayed 11000 or 11001 message.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mRefreshedView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

}
