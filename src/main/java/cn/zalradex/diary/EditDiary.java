/*
 * Edits a diary entry's title and content, with optional emoticons, a weather icon and attached
 * photos, then sends it on a background thread. onCreate fills the fields from the session's diary
 * list when the intent carries a position, and wires the listeners. Asynchronous results all go
 * through one Handler keyed by message.what: validation errors, the keyboard-resize listener, the
 * photo and weather adapters and the send runnable all receive it. The emoticon, weather and photo
 * panels exclude each other, since showing one hides the other two and the soft keyboard. Every
 * edit of either field is saved as a draft in SharedPreferences named by the diary id, and the
 * draft is cleared after a successful save.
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
import android.text.Spannable;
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
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.PhotoItemAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditDiary extends Activity {

	private Context mContext;
	private JSession jsession;
	private String Cookies = null;
	private Handler mHandler;
	/**
	 * Values of arg1 in message 301: BIGGER when the layout grew and SMALLER when it shrank; the
	 * resize listener sends -1 when neither threshold was crossed.
	 */
	private final int BIGGER = 1;
	private final int SMALLER = 0;
	// emotion
	private ViewPager Emotions;
	private CirclePageIndicator circleIndicator_emote;
	private RelativeLayout addEmotePanel;
	private String[] emotionTexts;
	// weather

	private GridView weatherView;
	private WeatherAdapter mWeatherAdapter;
	/**
	 * Weather code from 1 to 8 that is sent with the diary. Message 9001 sets it from the picked
	 * drawable, and it stays 0 until one is picked.
	 */
	private int cWeather = 0;
	// Photos
	private GridView photosView;
	private PhotoItemAdapter photosAdapter;
	private PhotoItem pi;

	/**
	 * Session values copied once in onCreate and handed to SendDiaryRunnable when the diary is
	 * sent.
	 */
	private int blogId = 0;
	private int userId = 0;
	private int userGender = 0;
	private String spDir = null;
	private String pDir = null;
	/**
	 * Id of the loaded diary, or 0 when no position was passed. It also names the draft
	 * preferences file, so each diary keeps its own draft.
	 */
	private int diaryId = 0;

	private final int GET_IMAGE_VIA_CAMERA = 100;
	private final int GET_IMAGE_VIA_ALBUM = 99;

	private String Title = null;
	private String Content = null;
	/**
	 * Index into the session diary list, derived from the 1-based "position" extra; -1 means the
	 * fields were not prefilled.
	 */
	private int Position = -1;

	/**
	 * Backing list of the photo grid adapter. onNewIntent changes it in place so the same adapter
	 * sees the new items.
	 */
	private List<PhotoItem> listphotoTemp = new ArrayList<PhotoItem>();

	// dialog
	private JDialog dialog;
	private ShowDialog sdialog;
	private ToastNotice notice;

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	private EditText textTitle;
	private EditText textContent;
	private TextView textTitle_bg;
	private TextView textContent_bg;
	/**
	 * Number of resize callbacks seen so far. The first two are ignored so the initial layout
	 * passes neither hide nor show the title.
	 */
	private int CountFocus = 0;

	private Button btnAddPic;
	private Button btnAddFace;
	private Button btnAddWeather;

	private DisplayMetrics dm;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddiary);
		mContext = this;
		pi = new PhotoItem(GET_IMAGE_VIA_ALBUM);
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		blogId = jsession.getblogId();
		userId = jsession.getuserId();
		spDir = jsession.getDir(2);
		userGender = jsession.getuserGender();

		dm = getResources().getDisplayMetrics();

		textTitle = (EditText) findViewById(R.id.diary_title);
		textContent = (EditText) findViewById(R.id.diary_content);
		textContent.setFocusable(true);
		textTitle_bg = (TextView) findViewById(R.id.diary_title_bg);
		textContent_bg = (TextView) findViewById(R.id.diary_content_bg);

		btnAddPic = (Button) findViewById(R.id.btnAddPic);
		btnAddFace = (Button) findViewById(R.id.btnAddFace);
		btnAddWeather = (Button) findViewById(R.id.btnAddWeather);

		// Order matters. initExtras fills the fields before init adds the text watchers, so
		// prefilled text does not overwrite the draft. initHandler runs before initWeather and
		// initPhotos because their adapters keep the mHandler reference. initButton runs after
		// initEmotion, so its face-button listener is the one that remains.
		initExtras();
		init();
		initHandler();
		initWeather();
		initResize();
		initEmotion();
		initButton();
		initPhotos();
		initTitleBar();
	}

	/**
	 * Reads the "info" bundle, where "position" is 1-based. Position 3 gives index 2 and loads the
	 * third session diary; a missing key reads as 0, gives -1 and leaves the fields empty. Content
	 * is turned into a Spannable by HtmlEmote before it is set. The hint views are then emptied
	 * because both fields hold text.
	 */
	private void initExtras() {
		Bundle b = null;

		b = new Bundle();
		b = this.getIntent().getBundleExtra("info");
		Position = b.getInt("position") - 1;
		if (Position >= 0) {
			diaryId = jsession.getlistDiaryarr().get(Position).getDiaryId();
			Title = jsession.getlistDiaryarr().get(Position).getTitle();
			Content = jsession.getlistDiaryarr().get(Position).getContent();

			Spannable contentemote = null;
			if (Content != null) {
				HtmlEmote htmle = new HtmlEmote();
				contentemote = htmle.ContentsEmote(Content, mContext);
			}

			textTitle.setText(Title);

			if (contentemote != null)
				textContent.setText(contentemote);

			textTitle_bg.setText("");
			textContent_bg.setText("");
		}
	}

	/**
	 * getDraft defaults both keys to "", so t and c are never null, and only non-empty values
	 * overwrite the fields. Draft content is plain text, so it goes through EmotionParser.replace
	 * first; the content field then takes focus and gets the pressed background.
	 */
	private void recoverDraft() {
		Bundle b = new Bundle();
		b = getDraft();

		String t = b.getString("title");
		String c = b.getString("content");

		if (t.length() > 0) {
			textTitle.setText(t);
		}

		if (c.length() > 0) {
			EmotionParser emotionParser = new EmotionParser(mContext);
			textContent.setText(emotionParser.replace(c));
			textContent.requestFocus();
			textContent_bg.setBackgroundResource(R.drawable.input_pressed);
		}
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.modify_diary));
		btn_titlebar_option.setText(R.string.modify);

		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The title is stripped of all whitespace and written back, but the content is
				// sent as typed. checkValue strips the content only to test whether it is empty.
				String title = replaceBlank(textTitle.getText().toString());
				textTitle.setText(title);
				String content = textContent.getText().toString();

				if (checkValue()) {
					// Joins the session's temporary photo ids with commas and no trailing comma.
					// Ids 5, 7 and 9 give "5,7,9", a single id gives "5", and an empty list gives
					// "".
					String photo = "";
					int size = jsession.getDiaryPicTemp().size();
					for (int i = 0; i < size; i++) {
						if (size == 1 || i == size - 1) {
							photo += jsession.getDiaryPicTemp().get(i)
									.getPhotoId();
						} else {
							photo += jsession.getDiaryPicTemp().get(i)
									.getPhotoId()
									+ ",";

						}
					}

					// The wait dialog stays up until the handler receives any message other than
					// 301, which dismisses it first.
					dialog = new JDialog(mContext, "",
							getString(R.string.diary_issaving), 0,
							ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
					dialog.show();
					// The tag is always empty here; diaryId is passed last, after the handler.
					String tag = "";
					Runnable sendDiary = new SendDiaryRunnable(Cookies, blogId,
							title, content, tag, photo, cWeather, userId,
							userGender, mHandler, diaryId);
					new Thread(sendDiary).start();
				}
			}
		});
	}

	private void initEmotion() {
		circleIndicator_emote = (CirclePageIndicator) findViewById(R.id.circleindicator_emote);
		addEmotePanel = (RelativeLayout) findViewById(R.id.addEmotePanel);

		Emotions = (ViewPager) findViewById(R.id.EmoteViewPager);
		DefaultEmotePagerAdapter emotionAdapter = new DefaultEmotePagerAdapter(
				this, textContent);
		Emotions.setAdapter(emotionAdapter);

		circleIndicator_emote.setViewPager(Emotions);

		btnAddFace = (Button) findViewById(R.id.btnAddFace);
		// initButton later sets its own listener on this same button. A view holds only one click
		// listener, so that toggle replaces this one.
		btnAddFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmotion(textContent);
				// 隐藏键盘
				hideInput(textContent);
			}
		});
	}

	private void goBack() {
		GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.ADDDIARY,
				ModeType.CLASS_NAME.LISTDIARY, ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	/**
	 * Content is tested first, so when both fields are blank only the missing-content dialog (154)
	 * appears. Both values are whitespace-stripped, so "  \n" counts as empty. The title field is
	 * rewritten with its stripped value or cleared. Errors are posted to mHandler, which builds
	 * the dialog.
	 */
	private Boolean checkValue() {
		Boolean b = false;

		Title = replaceBlank(textTitle.getText().toString());
		Content = replaceBlank(textContent.getText().toString());

		Message msg = new Message();
		if (Content.length() == 0) {
			msg.what = 154;
			textTitle.setText(Title);
			mHandler.sendMessage(msg);
		} else if (Title.length() == 0) {
			msg.what = 153;
			textTitle.setText("");
			mHandler.sendMessage(msg);
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * pi is added only when the list is empty, so it starts as the only item. onNewIntent later
	 * rebuilds the list and keeps pi last.
	 */
	private void initPhotos() {
		
		if (listphotoTemp.size() == 0) {
			listphotoTemp.add(pi);
		}
		photosAdapter = new PhotoItemAdapter(this, mHandler, listphotoTemp);
		photosView = (GridView) findViewById(R.id.photos);
		photosView.setAdapter(photosAdapter);

		btnAddPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!photosView.isShown()) {
					showPhotosView();
				} else {
					hidePhotosView();
				}
			}
		});
	}

	private void initWeather() {
		mWeatherAdapter = new WeatherAdapter(this, mHandler);
		weatherView = (GridView) findViewById(R.id.weatherview);
		weatherView.setAdapter(mWeatherAdapter);
	}

	/**
	 * Each button toggles its panel: the panel's current visibility decides whether to show it or
	 * hide it.
	 */
	private void initButton() {
		btnAddFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!addEmotePanel.isShown()) {
					showEmotion(v);
				} else {
					hideEmotion();
				}
			}
		});
		btnAddWeather.setOnClickListener(new View.OnClickListener() {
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
	 * Every message except 301 first dismisses any open JDialog and ShowDialog. A resize notice
	 * therefore never closes the saving dialog, while a result, an error or a new validation
	 * message does.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null && msg.what != 301) {
					dialog.dismiss();
				}

				if (sdialog != null && msg.what != 301) {
					sdialog.dismiss();
				}

				Bundle lmsg = msg.getData();

				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					ArrayList<DiaryItem> listMsg = new ArrayList<DiaryItem>();
					// The send result arrives as a parcelable list under "msgData", and only its
					// first DiaryItem is stored in the local database.
					listMsg = lmsg.getParcelableArrayList("msgData");
					DiaryItem diary = listMsg.get(0);
					DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
					db.insertDiaryInfo(diary);
					db.close();

					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.SUCCESS_ADDDIARY);
					notice.Show();

					// After a success, the draft and the session's temporary photo list are
					// cleared, so neither carries over to the next edit.
					clearDraft();
					jsession.getDiaryPicTemp().clear();
					String dTitle = getString(R.string.congratulations) + ","
							+ getString(R.string.oprate_success);
					String dContent = getString(R.string.your)
							+ getString(R.string.diary_addsuccess);
					dialog = new JDialog(mContext, dTitle, dContent, 0,
							ModeType.DIALOG_TYPE.SUCCESS_NOTICE);

					// The dialog's back button opens the diary list screen, the same target that
					// goBack uses.
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									GOTO g = new GOTO(
											mContext,
											ModeType.CLASS_NAME.ADDDIARY,
											ModeType.CLASS_NAME.LISTDIARY,
											ModeType.GOTO_TYPE.OUT);
									g.go();
								}
							});

					dialog.show();
					break;
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 153:
					dialog = new JDialog(mContext,
							getString(R.string.notice_TITLE),

							getString(R.string.diary_notitle), 0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setText(
									getResources()
											.getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case 154:
					dialog = new JDialog(mContext,
							getString(R.string.notice_TITLE),
							getString(R.string.diary_nocontent), 0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setText(
									getResources()
											.getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				// When arg1 is BIGGER the title reappears. When it is SMALLER (0), the title is
				// hidden only if it lacks focus and is tall compared to the content: a 60 px title
				// and 100 px content give 120 > 100, which hides it. A value of -1 changes
				// nothing.
				case 301:
					if (msg.arg1 == BIGGER) {
						textTitle.setVisibility(View.VISIBLE);
						textTitle_bg.setVisibility(View.VISIBLE);
					} else if (msg.arg1 == 0) {
						if (!textTitle.isFocused()
								&& textTitle.getHeight() * 2 > textContent
										.getHeight()) {
							textTitle.setVisibility(8);
							textTitle_bg.setVisibility(8);
						}
					}
					break;
				case 9000:
					chosePhoto();
					break;
				// arg1 is the drawable id sent by WeatherAdapter. The button shows that image, and
				// the id maps to codes 1 to 8 in wList order; any other id leaves cWeather
				// unchanged.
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
				}
			}
		};
	}

	/**
	 * specified method to show emotion
	 */
	private void showEmotion(View v) {
		hideInput(v);
		Emotions.setVisibility(View.VISIBLE);
		addEmotePanel.setVisibility(View.VISIBLE);
		btnAddFace.setBackgroundResource(R.drawable.add_face_focused);
		hideWeather();
		hidePhotosView();
	}

	/**
	 * specified method to show weather
	 */
	private void showWeather(View v) {
		hideInput(v);
		weatherView.setVisibility(View.VISIBLE);
		hideEmotion();
		hidePhotosView();
	}

	/**
	 * specified method to hide weather
	 */
	private void hideWeather() {
		weatherView.setVisibility(View.GONE);
	}

	private void hideEmotion() {
		Emotions.setVisibility(View.GONE);
		addEmotePanel.setVisibility(View.GONE);
		btnAddFace.setBackgroundResource(R.drawable.add_face);

	}

	// watch the content layout's size to tell when the soft keyboard opens or closes
	private void initResize() {
		// The parent of the content background view is the ResizeLayout whose size changes are
		// tracked.
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.diary_content_bg).getParent();
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {

				int change = -1;
				// The threshold is 55 scaled pixels, rounded. At scaledDensity 2.0 it is (int)(110
				// + 1.5) = 111, so the height must shrink or grow by more than 111 px to count.
				int titleHeight = (int) (55.0f * dm.scaledDensity + 1.5f);

				if (h < oldh - titleHeight) {
					change = SMALLER;
				}

				if (h > oldh + titleHeight) {
					change = BIGGER;
				}

				// Callbacks before the third only increment the counter.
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
	 * Tapping or focusing either field closes all three panels and gives that field the pressed
	 * background. Focusing the content also collapses the title when twice its height exceeds the
	 * content height; visibility 8 is View.GONE.
	 */
	private void init() {
		textContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmotion();
				hideWeather();
				hidePhotosView();
				textContent_bg
						.setBackgroundResource(R.drawable.input_pressed);
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				if (textTitle.getHeight() * 2 > textContent.getHeight()) {
					textTitle.setVisibility(8);
					textTitle_bg.setVisibility(8);
				}
			}
		});

		textTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmotion();
				hideWeather();
				hidePhotosView();
				textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}
		});

		textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textContent_bg
							.setBackgroundResource(R.drawable.input_pressed);
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();
					hideWeather();
					hidePhotosView();
					if (textTitle.getHeight() * 2 > textContent.getHeight()) {
						textTitle.setVisibility(8);
						textTitle_bg.setVisibility(8);
					}
				}

			}
		});

		textTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
					textContent_bg
							.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();
					hideWeather();
					hidePhotosView();
				}

			}
		});

		// The hint in textTitle_bg is emptied while the title has text and restored when it is
		// empty. Every edit also rewrites the draft.
		textTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (textTitle.getText() != null
						&& textTitle.getText().length() > 0) {
					textTitle_bg.setText("");
				} else if (textTitle.getText() == null
						|| textTitle.getText().length() == 0) {
					textTitle_bg.setText(getResources().getString(
							R.string.diary_title_notice));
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

		// This works like the title watcher, but for the content field and its hint.
		textContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (textContent.getText() != null
						&& textContent.getText().length() > 0) {
					textContent_bg.setText("");
				} else if (textContent.getText() == null
						|| textContent.getText().length() == 0) {
					textContent_bg.setText(getResources().getString(
							R.string.diary_content_notice));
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

	/**
	 * Returns InputMethodManager.isActive() called without a view argument.
	 */
	public boolean softInputShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		return isOpen;
	}

	/**
	 * hide input
	 */

	public void hideInput(View v) {

		// Any view in this window can supply the token, which is why showPhotosView passes
		// btnAddFace.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Writes both fields synchronously with commit, under the file named by diaryId. A diary with
	 * id 0 uses the name ending in "u0".
	 */
	public void saveDraft() {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_diaryeditdraft_u" + diaryId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("title", textTitle.getText().toString());
		editor.putString("content", textContent.getText().toString());
		editor.commit();

	}

	public Bundle getDraft() {

		Bundle b = new Bundle();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_diaryeditdraft_u" + diaryId, Context.MODE_PRIVATE);
		String title = sharedPreferences.getString("title", "");
		String content = sharedPreferences.getString("content", "");

		b.putString("title", title);
		b.putString("content", content);

		return b;
	}

	/**
	 * Sets both keys to empty strings rather than removing them; getDraft reads this the same way
	 * as a missing key.
	 */
	public void clearDraft() {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_diaryeditdraft_u" + diaryId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("title", "");
		editor.putString("content", "");
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here. Auto-repeats from holding the key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes all whitespace from the given string.
	 * 
	 * @param str
	 * @return the string without whitespace, or "" if str is null
	 */
	public static String replaceBlank(String str) {
		// \s* already covers tab, CR and LF, and its empty matches are replaced with nothing. For
		// example, "a b\tc\n" becomes "abc".
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * photo handling
	 */
	public void chosePhoto() {
		// Runs when the handler receives message 9000.
		sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.TAKE_PHOTO,
				ModeType.CLASS_NAME.EDITDIARY);
		sdialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result handling is passed to ActivityResult, together with spDir, the directory read
		// from the session in onCreate.
		ActivityResult ar = new ActivityResult(mContext,ModeType.CLASS_NAME.EDITDIARY,spDir);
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
		setIntent(intent);
		Bundle b = null;
		b = new Bundle();
		b = this.getIntent().getBundleExtra("info");

		// Only an intent whose "info" bundle sets fromGetPhoto rebuilds the grid, with the
		// session's temporary photos first and pi last. With exactly two items the adapter is set
		// again; otherwise notifyDataSetChanged refreshes it. The grid is then shown.
		if (b != null && b.getBoolean("fromGetPhoto", false)) {
			listphotoTemp.clear();
			listphotoTemp.addAll(jsession.getDiaryPicTemp());

			listphotoTemp.add(pi);
			if (listphotoTemp.size() == 2) {
				photosView.setAdapter(photosAdapter);
			} else {
				photosAdapter.notifyDataSetChanged();
			}
			showPhotosView();
		}
	}

	private void showPhotosView() {
		// btnAddFace only supplies a window token for hiding the keyboard.
		hideInput(btnAddFace);
		photosView.setVisibility(View.VISIBLE);
		hideEmotion();
		hideWeather();
	}

	private void hidePhotosView() {
		photosView.setVisibility(View.GONE);
	}

	/**
	 * Grid of the eight weather drawables. A tap posts 9001 with the tapped drawable id to the
	 * activity's handler; getItem returns null because only positions are used.
	 */
	class WeatherAdapter extends BaseAdapter {
		private int imgViewWidth = 0;
		/**
		 * Counts resizes across all cells of this adapter rather than per cell, so at most
		 * wList.length + 5 = 13 cells are squared in total.
		 */
		private int count = 0;

		private int[] wList = { R.drawable.w_1, R.drawable.w_2,
				R.drawable.w_3, R.drawable.w_4, R.drawable.w_5, R.drawable.w_6,
				R.drawable.w_7, R.drawable.w_8 };

		private Handler mHandler = null;

		public WeatherAdapter(Context ctx, Handler handler) {
			mHandler = handler;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_weather, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			// The listener is set on every bind, so a recycled view reports its current position.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 9001;
					msg.arg1 = wList[position];
					mHandler.sendMessage(msg);
				}
			});

			ImageView view = imageView;
			ViewTreeObserver vto = view.getViewTreeObserver();
			// make each cell square, with a cap on how many times it is resized
			vto.addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Sets the cell's height to its measured width so the cell is square.
							// The listener removes itself once the two match or the shared cap is
							// reached, and returning true lets the draw go ahead.
							imgViewWidth = imageView.getMeasuredWidth();

							if (count < wList.length + 5) {
								if (imageView.getHeight() != imgViewWidth) {
									ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
											imgViewWidth, imgViewWidth);
									imageView.setLayoutParams(params);
									count++;
								}
							}
							if (imageView.getHeight() == imgViewWidth
									|| count >= wList.length + 5) {
								ViewTreeObserver obs = imageView.getViewTreeObserver();
								if (obs.isAlive()) {
									obs.removeOnPreDrawListener(this);
								}
							}
							return true;
						}
					});

			imageView.setImageResource(wList[position]);
			return imageView;
		}
	}

}
