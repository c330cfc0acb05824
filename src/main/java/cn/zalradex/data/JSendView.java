/*
 * Wires an input bar found inside a given view (a text field, an emoji button, a send button and
 * an emotion keyboard) and reports each send to the caller through a Handler. The constructor
 * stores the type and handler, then initSendView looks up and tags the child views, initialises
 * the keyboard and attaches listeners through setListener. Pressing send puts the text under the
 * key "Content" in a Message, picks its what from TYPE, posts it to the handler, then calls
 * hideInput and hides the emoji panel. show, hide, clear and isShown act on the wrapped view
 * afterwards.
 */
package cn.zalradex.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.emotion.EmotionKeyboardView;

public class JSendView {
    public Dialog dialog;
    private View sendView=null;
    private RelativeLayout inputView=null;
    private Context mContext;
    private EmotionKeyboardView emotionKeyboard;
    private ImageView comment_bg;
    /**
     * Chooses which views initSendView looks up and which what code a send carries. The send
     * listener reads it at click time, so setType changes later sends but does not look up or tag
     * any views again.
     */
    private ModeType.SENDVIEW_TYPE TYPE;
    private  Button btnAddFace;
    private JSession jsession;
    private Handler mHandler;
    final int GREEN=3;
    private String[] emotionTexts;//添加表情列表
    private Button sendButton = null;
	private EditText editTextView;
    /**
     * TYPE and mHandler must be set before initSendView. It switches on TYPE, so a null TYPE
     * throws NullPointerException, and it passes mHandler to the keyboard. jsession is set
     * afterwards, which is enough because the listeners only read it when clicked.
     */
    public JSendView(Context context, View mainview,Handler handler,ModeType.SENDVIEW_TYPE TYPE) {

        this.TYPE=TYPE;


        this.sendView = mainview;
        mContext=context;
        this.mHandler=handler;
        initSendView();
        jsession = (JSession) JSession.getInstance().getApplicationContext();
    }



    public void setType(ModeType.SENDVIEW_TYPE TYPE){
        this.TYPE=TYPE;
        switch (this.TYPE){



        }
    }

    /**
     * For MSGTEXT no case matches, so the edit field and both buttons stay null. The keyboard is
     * then initialised with a null field, and the guard below skips setListener.
     */
    public void initSendView(){
        switch (this.TYPE){
        case ANSWER:
        	inputView = (RelativeLayout) sendView.findViewById(R.id.inputView);
            editTextView = (EditText) sendView.findViewById(R.id.editText);
            btnAddFace = (Button) sendView.findViewById(R.id.btnAddFace);
            sendButton = (Button) sendView.findViewById(R.id.btnSend);
            editTextView .setTag(ModeType.SENDVIEW_VIEW_TYPE.ANSWER_CONTENT);
            sendButton .setTag(ModeType.SENDVIEW_VIEW_TYPE.ANSWER_BUTTON);
            break;
        case COMMENT:
            inputView = (RelativeLayout) sendView.findViewById(R.id.inputView);
        	editTextView = (EditText) sendView.findViewById(R.id.editText);
            btnAddFace = (Button) sendView.findViewById(R.id.btnAddFace);
            sendButton = (Button) sendView.findViewById(R.id.btnSend);
            editTextView .setTag(ModeType.SENDVIEW_VIEW_TYPE.COMMENT_CONTENT);
            sendButton .setTag(ModeType.SENDVIEW_VIEW_TYPE.COMMENT_BUTTON);
            break;
        }

    	// This lookup runs for every type, so mainview must contain R.id.emotionKeyboard or the
    	// init call below throws.
    	emotionKeyboard=(EmotionKeyboardView) sendView.findViewById(R.id.emotionKeyboard);
    	if(TYPE==ModeType.SENDVIEW_TYPE.COMMENT||TYPE==ModeType.SENDVIEW_TYPE.ANSWER){
    		emotionKeyboard.init(mHandler,2, editTextView);//初始化表情控件
    	}else if(TYPE==ModeType.SENDVIEW_TYPE.MSGTEXT){
    		emotionKeyboard.init(mHandler,1, editTextView);//初始化滑动表情
    	}
        if(btnAddFace!=null&&sendButton!=null&&editTextView!=null)
            setListener(btnAddFace, sendButton, emotionKeyboard,editTextView);

    }

    public void setListener(Button btnAddFace,Button sendButton,final View emotions,final EditText editTextView){
        // Toggles the emoji panel; only the branch that opens it calls hideInput on the field.
        btnAddFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!emotionKeyboard.isShown()) {
                    emotionKeyboard.setVisibility(View.VISIBLE);
                    jsession.hideInput(editTextView);
                }
                else{
                    emotionKeyboard.setVisibility(View.GONE);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is sent as "". The field keeps its text afterwards; clear() is
                // what empties it.
                String content=editTextView.getText().toString();
                Bundle b = new Bundle();
                b.putString("Content", content);
                Message msg = new Message();
                msg.setData(b);

                if(mHandler!=null){
                    // For MSGTEXT neither case runs, so what keeps the Message default of 0.
                    switch (TYPE){
                        case ANSWER:
                            msg.what=1003;//通知外部添加一个回复

                            break;
                        case COMMENT:
                            msg.what=1002;//通知外部添加一个评论
                            break;

                    }
                    mHandler.sendMessage(msg);
                }

                // These two calls run whether or not mHandler is null.
                jsession.hideInput(editTextView);
                hideaddEmotePanel();

            }
        });
        // The first tap on an unfocused field only gives it focus, and the focus listener below
        // handles that moment. Later taps on the focused field arrive here, so between them the
        // panel closes either way.
        editTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emotionKeyboard.isShown()) {
                    emotionKeyboard.setVisibility(View.GONE);
                }
            }
        });
        editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (emotionKeyboard.isShown()&&hasFocus)
                    emotionKeyboard.setVisibility(View.GONE);
            }
        });

    }


    public void hideaddEmotePanel(){
    	emotionKeyboard.setVisibility(View.GONE);
    }
    /**
     * Matches on tag equality. Returns null when sendView is null or no view carries an equal tag,
     * and throws ClassCastException if the matching view is not a Button.
     */
    public  Button getButton(String tag){
        Button btnx=null;
        if(sendView!=null)
            btnx=(Button)sendView.findViewWithTag(tag);
        return btnx;
    }
    /**
     * Returns the panel's own visibility constant, which ignores its ancestors, unlike
     * View.isShown.
     */
    public int getaddEmotePanelVisibility(){
        return emotionKeyboard.getVisibility();
    }

    public TextView getEditView(){

        return editTextView;
    }

    /**
     * Color.BLACK is a compile-time int constant, so it can be a case label. Any other colour
     * leaves comment_bg unchanged.
     */
    public void setBgColor(int bgcolor){

        switch (bgcolor){
            case Color.BLACK:
                comment_bg=(ImageView) sendView.findViewById(R.id.comment_bg);
                break;
        }
    }
    /**
     * Every type falls into default, so each one simply makes sendView visible.
     */
    public void show(){

        switch (TYPE){

                default:
                    sendView.setVisibility(View.VISIBLE);
                    break;
        }
    }

    public void hide(){
        JSession.getInstance().hideInput(editTextView);
        sendView.setVisibility(View.GONE);

    }
    /**
     * MSGTEXT matches no case and leaves the field as it is.
     */
    public void clear(){
        switch (TYPE){
            case ANSWER:
                if(editTextView!=null)
                    editTextView.setText("");
                break;
            case COMMENT:
                if(editTextView!=null)
                    editTextView.setText("");
                break;
        }
    }

    /**
     * View.isShown is true only when sendView and each of its ancestors are visible and attached
     * to a window.
     */
    public boolean isShown(){
        return sendView.isShown();
    }

}
