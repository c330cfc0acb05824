/*
 * Hosts a screen for composing and submitting an entry with a title, a text body, optional emotes,
 * a weather choice and attached photos. onCreate reads the session and the views, then runs the
 * init steps in an order that matters: initHandler must come before initWeather and initPhotos,
 * because both hand mHandler to their adapters. Title and body are saved to per-user
 * SharedPreferences on every edit and restored on start. Saving validates the fields, then starts
 * a SendDiaryRunnable thread. Its result, along with weather picks, photo requests and resize
 * events, arrives as message codes on mHandler, which updates the UI.
 */
package cn.zalradex.q;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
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
import cn.zalradex.ResizeLayout.ResizeLayout.OnResizeListener;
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

public class JoinHuodong extends Activity {
	private Context mContext;
	private JSession jsession;
	private JDialog dialog;
	/**
	 * Item built with GET_IMAGE_VIA_ALBUM; it is kept as the last entry of listphotoTemp, after
	 * any photos.
	 */
	private PhotoItem pi;
	/**
	 * Read from the "info" bundle extra and passed unchanged to SendDiaryRunnable; it stays null
	 * when the extra is absent.
	 */
	private String Tag;
	
	private String Cookies = null;
	private DisplayMetrics dm;
	private ToastNotice notice;
	private ShowDialog sdialog;
	
	private EditText textTitle;
	private EditText textContent;
	
	private TextView textTitle_bg;
	private TextView textContent_bg;
	
	private Button btnAddPic;
	private Button btnAddFace;
	private Button btnAddWeather;
	
	private PhotoItemAdapter photosAdapter;
	private WeatherAdapter mWeatherAdapter;
	private GridView photosView;
	private GridView weatherView;
	private CirclePageIndicator circleIndicator_emote;
	
	private RelativeLayout addEmotePanel;
	private ViewPager Emotions;
	
	private String[] emotionTexts;
	
	private Handler mHandler;
	/**
	 * BIGGER and SMALLER are sent as arg1 of message 301 by the resize listener; -1 is sent when
	 * the height change stays within the threshold.
	 */
	private final int BIGGER = 1;
	private final int SMALLER = 0;
	/**
	 * Weather code 1 to 8 chosen in the weather grid; 0 means none was picked, and 0 is sent if
	 * the user never chooses.
	 */
	private int cWeather = 0;
	/**
	 * Counts resize callbacks so that the first two are ignored (see initResize).
	 */
	private int CountFocus = 0;
	
	private int blogId = 0;
	private int userId = 0;
	private int userGender = 0;
	
	private String spDir = null;
	private String pDir = null;
	
	private final int GET_IMAGE_VIA_CAMERA = 100;
	private final int GET_IMAGE_VIA_ALBUM = 99;
	
	private String Title = null;
	private String Content = null;
	
	
	/**
	 * Backing list of the photo grid adapter, which holds this same list. It is therefore changed
	 * in place and followed by notifyDataSetChanged rather than replaced.
	 */
	private List<PhotoItem> listphotoTemp = new ArrayList<PhotoItem>();
	
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adddiary);
		// 获取Context
		mContext = this;
		// Created before initPhotos, which puts it in the grid list.
		pi = new PhotoItem(GET_IMAGE_VIA_ALBUM);

		// 获取jsession
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		blogId = jsession.getblogId();
		userId = jsession.getuserId();
		// Directory index 2 from the session; it is handed to ActivityResult when a picture comes
		// back.
		spDir = jsession.getDir(2);
		userGender = jsession.getuserGender();

		dm = this.getResources().getDisplayMetrics();

		textTitle = (EditText) this.findViewById(R.id.diary_title);
		textContent = (EditText) this.findViewById(R.id.diary_content);
		textContent.setFocusable(true);
		// 获取两个下方显示文字的 TextView
		textTitle_bg = (TextView) findViewById(R.id.diary_title_bg);
		textContent_bg = (TextView) findViewById(R.id.diary_content_bg);
		// 获取了添加按钮
		btnAddPic = (Button) findViewById(R.id.btnAddPic);
		btnAddFace = (Button) findViewById(R.id.btnAddFace);
		btnAddWeather = (Button) findViewById(R.id.btnAddWeather);

		// 获取额外的参数
		initExtras();
		// 读取草稿并设置输入框监听
		init();
		// 初始化 Handler
		initHandler();
		// 入口初始化
		initWeather();
		initResize();
		initEmotion();
		// initButton runs after initEmotion and replaces the emote button's click listener set
		// there.
		initButton();
		initPhotos();
		initTitleBar();
	}

	private void initExtras() {
		Bundle info = new Bundle();
		info = this.getIntent().getBundleExtra("info");
		if (info != null) {
			Tag = info.getString("Tag");
		}
	}
	private void initTitleBar() {
		btn_titlebar_back = (Button) this.findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) this
				.findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.event_submit));
		btn_titlebar_option.setText(R.string.save);
		btn_titlebar_option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title is stripped of all whitespace and written back into the field, which
				// also fires the title watcher and saves the draft.
				String title = JoinHuodong.replaceBlank(textTitle.getText().toString());
				textTitle.setText(title);
				// The body is sent as typed; checkValue tests only a whitespace-stripped copy of
				// it.
				String content = textContent.getText().toString();
				// 先检查设置是否合法
				if (checkValue()) {
					// Joins the session's pending photo ids with commas: ids 5, 7, 9 give "5,7,9",
					// one id gives "5", and none gives an empty string.
					String photo = "";
					int size = jsession.getDiaryPicTemp().size();
					for (int i = 0; i < size; i++) {
						if (size == 1 || i == size - 1) {
							photo += jsession.getDiaryPicTemp().get(i).getPhotoId();
						} else {
							photo += jsession.getDiaryPicTemp().get(i).getPhotoId() + ",";
						}
					}

					// The wait dialog stays up until mHandler receives the thread's result, since
					// every message except 301 dismisses it.
					dialog = new JDialog(mContext, "", getString(R.string.diary_issaving),
							0,
							ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
					dialog.show();
					SendDiaryRunnable sendDiary = new SendDiaryRunnable(Cookies, blogId,
							title, content, Tag, photo, cWeather, userId, userGender,mHandler);
					// The upload runs off the UI thread; it gets mHandler so that its outcome is
					// delivered back to the main thread.
					new Thread(sendDiary).start();
				}
			}
		});
	}
	
	/**
	 * 发表表情 --- init
	 */
	private void initEmotion() {
		circleIndicator_emote = (CirclePageIndicator) findViewById(R.id.circleindicator_emote);
		addEmotePanel = (RelativeLayout) findViewById(R.id.addEmotePanel);
		Emotions = (ViewPager) findViewById(R.id.EmoteViewPager);
		DefaultEmotePagerAdapter emotionAdapter = new DefaultEmotePagerAdapter(this,textContent);
		Emotions.setAdapter(emotionAdapter);
		circleIndicator_emote.setViewPager(Emotions);
		
		// Looks up the same button again; the listener set here is replaced when initButton runs.
		btnAddFace = (Button)findViewById(R.id.btnAddFace);
		btnAddFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmotion(textContent);
				hideInput(textContent);
			}
		});
	}

	/**
	 * Leaves for the event reading screen through GOTO; used by both the title bar back button and
	 * the hardware back key.
	 */
	private void goBack() {
		GOTO g = new GOTO(mContext,
				ModeType.CLASS_NAME.JOINHUODONG,
				ModeType.CLASS_NAME.READEVENT,
				ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	// 检查填入的内容和标题是否合法
	private Boolean checkValue() {
		// The Title and Content fields keep the stripped text, so whitespace-only input counts as
		// empty: for example, "  \n" becomes "" and fails.
		Title = JoinHuodong.replaceBlank(textTitle.getText().toString());
		Content = JoinHuodong.replaceBlank(textContent.getText().toString());
		Boolean valid = true;
		// The message goes through mHandler, so the warning dialog is built by case 153 or 154
		// there.
		Message msg = new Message();
		// Content is checked before title, so when both are empty only the "no content" notice
		// (154) appears. Either failure also resets the title field to its stripped text.
		if (Content.length() == 0) {
			msg.what = 154;
			textTitle.setText(Title);
			mHandler.sendMessage(msg);
			valid = false;
		} else if (Title.length() == 0) {
			msg.what = 153;
			textTitle.setText("");
			mHandler.sendMessage(msg);
			valid = false;
		}
		return valid;
	}

	/**
	 * 发表图片 - photos
	 */
	private void initPhotos() {
		// Keeps the grid from starting empty; pi is its only entry until onNewIntent rebuilds the
		// list.
		if (listphotoTemp.size() == 0) {
			listphotoTemp.add(pi);
		}
		photosAdapter = new PhotoItemAdapter(this, mHandler, listphotoTemp);
		photosView = (GridView) findViewById(R.id.photos);
		photosView.setAdapter(photosAdapter);
		btnAddPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown is false whenever the grid or one of its ancestors is not visible, so
				// each press toggles the grid.
				if (!photosView.isShown()) {
					showPhotosView();
				} else {
					hidePhotosView();
				}
			}
		});
	}

	/**
	 * 发表天气 --- init
	 */
	private void initWeather() {
		mWeatherAdapter = new WeatherAdapter(this, mHandler);
		weatherView = (GridView) findViewById(R.id.weatherview);
		weatherView.setAdapter(mWeatherAdapter);
	}

	/**
	 * 发表表情 --- show Or Hide logic
	 */
	private void initButton() {
		// Each show method hides the other two panels, so after any toggle at most one of emotes,
		// weather and photos is visible.
		btnAddFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!addEmotePanel.isShown()) {
					showEmotion(v);
				} else {
					hideEmotion();
				}
			}
		});
		btnAddWeather.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!weatherView.isShown()) {
					showWeather(v);
				} else {
					hideWeather();
				}
			}
		});
	}

	/**
	 * 初始化 Handler
	 */
	private void initHandler() {
		// Messages are handled on the thread that created this Handler, which is the UI thread
		// because it is made during onCreate.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle b = null;
				// Any message except the 301 resize notice closes the open dialogs first; skipping
				// 301 means a keyboard resize does not dismiss the save wait dialog.
				if ((dialog != null) && (msg.what != 301)) {
					dialog.dismiss();
				}
				if ((sdialog != null) && (msg.what != 301)) {
					sdialog.dismiss();
				}
				
				b = msg.getData();
				switch (msg.what) {
				// 9000 opens the photo source chooser.
				case 9000:
					chosePhoto();
					break;
				// 9001 carries the chosen weather drawable in arg1. It becomes the button
				// background and is mapped to 1 through 8 in wList order: R.drawable.w_3 gives
				// cWeather 3. An id that matches none of them leaves cWeather unchanged.
				case 9001:
					btnAddWeather.setBackgroundResource(msg.arg1);
					weatherView.setVisibility(View.GONE);
					switch (msg.arg1) {
					case R.drawable.w_1:
						cWeather = 1;
						break;
					case R.drawable.w_2:
						cWeather = 2;
						break;
					case R.drawable.w_3:
						cWeather = 3;
						break;
					case R.drawable.w_4:
						cWeather = 4;
						break;
					case R.drawable.w_5:
						cWeather = 5;
						break;
					case R.drawable.w_6:
						cWeather = 6;
						break;
					case R.drawable.w_7:
						cWeather = 7;
						break;
					case R.drawable.w_8:
						cWeather = 8;
						break;
					}
					break;

				// 301 comes from the resize listener. An arg1 of 1 (BIGGER) brings the title back.
				// An arg1 of 0 (SMALLER) hides the title only if it is unfocused and twice its
				// height exceeds the body's: a 60 px title over a 100 px body is hidden. -1 does
				// nothing.
				case 301:
					if (msg.arg1 == 1) {
						textTitle.setVisibility(View.VISIBLE);
						textTitle_bg.setVisibility(View.VISIBLE);
					} else if ((msg.arg1 == 0) && (!textTitle.isFocused())
							&& ((textTitle.getHeight() * 2) > textContent
									.getHeight())) {
						textTitle.setVisibility(View.GONE);
						textTitle_bg.setVisibility(View.GONE);
					}
					break;
					
				// 1 is a successful save. The first DiaryItem under "msgData" is stored locally,
				// the draft and the session's pending photos are cleared, and a success dialog
				// offers to go to the entry list.
				case 1:
					Cookies = jsession.getCookie();
					ArrayList<DiaryItem> newlist = new ArrayList<DiaryItem>();
					newlist = b.getParcelableArrayList("msgData");
					// get(0) requires the bundle list to hold at least one item.
					DiaryItem diary = newlist.get(0);
					DatabaseHelper db = new DatabaseHelper(mContext,
							"zalradex");
					db.insertDiaryInfo(diary);
					db.close();

					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.SUCCESS_ADDDIARY);
					notice.Show();
					clearDraft();
					jsession.getDiaryPicTemp().clear();

					String dTitle = getString(R.string.congratulations) + ","
							+ getString(R.string.oprate_success);
					String dContent = getString(R.string.your)
							+ getString(R.string.diary_addsuccess);
					dialog = new JDialog(
							mContext,
							dTitle,
							dContent,
							0,
							ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							GOTO g = new GOTO(mContext,
									ModeType.CLASS_NAME.ADDDIARY,
									ModeType.CLASS_NAME.LISTDIARY,
									ModeType.GOTO_TYPE.OUT);
							g.go();
						}
					});
					dialog.show();
					break;

				// 118 and 119 only show a toast; the wait dialog was already dismissed above.
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(
							mContext,
							Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				// 153 and 154 come from checkValue and show a one-button notice whose button just
				// closes it.
				case 153:// 标题为空
					dialog = new JDialog(
							mContext,
							getString(R.string.notice_TITLE),
							getString(R.string.diary_notitle),
							0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
							JoinHuodong.this.getResources().getString(
									R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case 154:// 正文为空
					dialog = new JDialog(
							mContext,
							getString(R.string.notice_TITLE),
							getString(R.string.diary_nocontent),
							0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
							JoinHuodong.this.getResources().getString(
									R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				}
				;
			}
		};
	}
	/**
	 * 显示图标文本
	 * @param v
	 */
	private void showEmotion(View v) {
		// v only supplies a window token for hiding the keyboard.
		hideInput(v);
		Emotions.setVisibility(View.VISIBLE);
		addEmotePanel.setVisibility(View.VISIBLE);
		btnAddFace.setBackgroundResource(R.drawable.add_face_focused);

		hideWeather();
		hidePhotosView();
	}
	/**
	 * 显示天气
	 * @param v
	 */
	private void showWeather(View v) {
		hideInput(v);
		weatherView.setVisibility(View.VISIBLE);

		hideEmotion();
		hidePhotosView();
	}
	/**
	 * 隐藏天气
	 */
	private void hideWeather() {
		weatherView.setVisibility(View.GONE);
	}
	/**
	 * 隐藏表情
	 */
	private void hideEmotion() {
		Emotions.setVisibility(View.GONE);
		addEmotePanel.setVisibility(View.GONE);
		btnAddFace.setBackgroundResource(R.drawable.add_face);
	}
	/**
	 * ResizeLayout - Resize 监听
	 */
	private void initResize() {
		// The listener is attached to the parent of the body's background view, which must be a
		// ResizeLayout or the cast fails.
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.diary_content_bg).getParent();
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = -1;
				// The threshold is 55 scaled pixels plus 1.5, truncated: scaledDensity 2.0 gives
				// (int)(110 + 1.5) = 111. A height drop of more than 111 px counts as SMALLER, and
				// a rise of more than 111 px counts as BIGGER.
				int titleHeight = (int) (dm.scaledDensity * 55 + 1.5);
				if (h < oldh - titleHeight) {
					change = SMALLER;
				}
				if (h > oldh + titleHeight) {
					change = BIGGER;
				}

				// The first two resize callbacks send nothing. From the third on, every callback
				// sends 301, even when change is -1.
				if (CountFocus > 1) {
					Message msg = new Message();
					msg.what = 301;
					msg.arg1 = change;
					mHandler.sendMessage(msg);
				}
				CountFocus++;
			}
		});
	}
	/**
	 *  获取存储的草稿并显示
	 */
	private void init() {
		String draftTitle;
		String draftContent;
		Bundle draft = new Bundle();
		// getDraft returns empty strings, not null, when nothing is stored, so the length checks
		// below never see null.
		draft = getDraft();
		draftTitle = draft.getString("title");
		draftContent = draft.getString("content");
		// 将缓存中获得的草稿，显示到对应的文本框中
		if (draftTitle.length() > 0) {
			textTitle.setText(draftTitle);
			textTitle_bg.setText("");
		}
		if (draftContent.length() > 0) {
			EmotionParser emotionParser = new EmotionParser(mContext);
			textContent.setText(emotionParser.replace(draftContent));
			textContent.requestFocus();
			textContent_bg.setBackgroundResource(R.drawable.input_pressed);
			textContent_bg.setText("");
		}

		textContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideEmotion();
				hideWeather();
				hidePhotosView();
				textContent_bg.setBackgroundResource(R.drawable.input_pressed);
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				// Hides the title only if it is more than half as tall as the body, giving the
				// body more room.
				if ((textTitle.getHeight() * 2) > textContent.getHeight()) {
					textTitle.setVisibility(View.GONE);
					textTitle_bg.setVisibility(View.GONE);
				}
			}
		});
		textTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideEmotion();
				hideWeather();
				hidePhotosView();
				textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}
		});
		textContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1 == true) {
					textContent_bg
							.setBackgroundResource(R.drawable.input_pressed);
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();
					hideWeather();
					hidePhotosView();
					if ((textTitle.getHeight() * 2) > textContent.getHeight()) {
						textTitle.setVisibility(View.GONE);
						textTitle_bg.setVisibility(View.GONE);
					}
				}
			}
		});
		textTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1 == true) {
					textTitle_bg
							.setBackgroundResource(R.drawable.input_pressed);
					textContent_bg
							.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();
					hideWeather();
					hidePhotosView();
				}
			}
		});
		textTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Shows the hint text in the background view when the title is empty and clears it
				// otherwise; the second test is just the negation of the first.
				if (!((textTitle.getText() == null) || (textTitle.getText()
						.length() == 0))) {
					textTitle_bg.setText("");
				} else if ((textTitle.getText() == null)
						|| (textTitle.getText().length() == 0)) {
					String hintTitle = getResources().getString(
							R.string.diary_title_notice);
					textTitle_bg.setText(hintTitle);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every edit writes the draft, including setText calls made by this class.
				saveDraft();
			}
		});
		textContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (!((textContent.getText() == null) || (textContent.getText()
						.length() == 0))) {
					textContent_bg.setText("");
				} else if ((textContent.getText() == null)
						|| (textContent.getText().length() == 0)) {
					String hintContent = getResources().getString(
							R.string.diary_content_notice);
					textContent_bg.setText(hintContent);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				saveDraft();
			}
		});
	}
	// 软键盘是否开启
	public boolean softInputShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		return isOpen;
	}
	// 隐藏软键盘
	public void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// 保存我们的草稿
	public void saveDraft() {
		// Drafts are kept per user: userId 42 uses the preferences file "zalradex_huodongdraft_u42".
		SharedPreferences sharedPreferences = getSharedPreferences("zalradex_huodongdraft_u"
				+ userId, MODE_PRIVATE);
		// commit writes synchronously, and it runs once for each text change.
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("title", textTitle.getText().toString());
		editor.putString("content", textContent.getText().toString());
		// 提交
		editor.commit();
	}

	// 存储的草稿读出来
	public Bundle getDraft() {
		Bundle b = new Bundle();

		SharedPreferences sharedPreferences = getSharedPreferences("zalradex_huodongdraft_u"
				+ userId, MODE_PRIVATE);
		String title = sharedPreferences.getString("title", "");
		String content = sharedPreferences.getString("content", "");
		b.putString("title", title);
		b.putString("content", content);

		return b;
	}

	// 清除草稿
	public void clearDraft() {
		// Clears by writing empty strings rather than removing the keys; getDraft then reads them
		// as an empty draft.
		SharedPreferences sharedPreferences = getSharedPreferences("zalradex_huodongdraft_u"
				+ userId, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("title", "");
		editor.putString("content", "");
		editor.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event leaves the screen; repeated events from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// replace any type of white spaces via regex
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* can match an empty string, so every whitespace run is removed, including single
			// spaces inside text: " a b\n" becomes "ab". A null input gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public void chosePhoto() {
		sdialog = new ShowDialog(mContext,
				ModeType.DIALOG_TYPE.TAKE_PHOTO,
				ModeType.CLASS_NAME.JOINHUODONG);
		sdialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// ActivityResult is given this screen's name and spDir to handle the returned picture.
		ActivityResult ar = new ActivityResult(mContext,
				ModeType.CLASS_NAME.JOINHUODONG,
				spDir);
		ar.execResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent instead of the one that started the
		// activity.
		this.setIntent(intent);
		Bundle b = new Bundle();
		b = getIntent().getBundleExtra("info");
		if (b != null) {
			boolean fromGetPhoto = b.getBoolean("fromGetPhoto", false);
			if (fromGetPhoto) {
				// Rebuilds the list in place from the session's pending photos, then appends pi so
				// that it stays last.
				listphotoTemp.clear();
				listphotoTemp.addAll(jsession.getDiaryPicTemp());
				listphotoTemp.add(pi);
				photosAdapter.notifyDataSetChanged();
				showPhotosView();
			}
		}
	}
	
	private void showPhotosView() {
		// Any view in the window can provide the token for hiding the keyboard, so btnAddFace is
		// used here.
		hideInput(btnAddFace);
		photosView.setVisibility(View.VISIBLE);
		hideEmotion();
		hideWeather();
	}
	
	private void hidePhotosView() {
		photosView.setVisibility(View.GONE);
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
		// Dialogs are dismissed and dropped when the screen pauses; the handler checks for null
		// before dismissing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog != null) {
			sdialog.dismiss();
			sdialog = null;
		}
	}

	// 天气 Adapter 的设定
	class WeatherAdapter extends BaseAdapter {
		private int imgViewWidth = 0;
		/**
		 * Shared by all cells of this adapter; it caps the square-sizing passes at wList.length +
		 * 5 = 13 in total.
		 */
		private int count = 0;
		private int[] wList = { R.drawable.w_1, R.drawable.w_2,
				R.drawable.w_3, R.drawable.w_4, R.drawable.w_5,
				R.drawable.w_6, R.drawable.w_7, R.drawable.w_8 };
		private Handler mHandler;

		/**
		 * ctx is not stored; inflation uses the enclosing activity's getLayoutInflater.
		 */
		public WeatherAdapter(Context ctx, Handler handler) {
			mHandler = handler;
		}

		@Override
		public int getCount() {
			return wList.length;
		}

		@Override
		public Object getItem(int position) {
			// There are no item objects; each cell handles clicks through its own listener.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageView view;
			if (convertView == null) {
				view = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_weather, parent, false);
			} else {
				view = (ImageView) convertView;
			}
			
			// A new listener is set on every bind, so a recycled view reports the drawable for its
			// current position.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					Message msg = new Message();
					msg.what = 9001;
					msg.arg1 = wList[position];
					mHandler.sendMessage(msg);
				}
			});
			ViewTreeObserver vto = view.getViewTreeObserver();
			// Makes each cell square. Before drawing, the height is set to the measured width
			// until the two match or the shared count reaches its cap; then the listener removes
			// itself.
			vto.addOnPreDrawListener(new OnPreDrawListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreDraw() {
					imgViewWidth = view.getMeasuredWidth();
					if (count < (wList.length + 5)
							&& view.getHeight() != imgViewWidth) {
						view.setLayoutParams(new AbsListView.LayoutParams(
								imgViewWidth, imgViewWidth));
						count++;
					} else {
						view.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
			view.setImageResource(wList[position]);
			return view;
		}
	/**
	 * 发表天气 APadter - end
	 */
	}
	
}
