/*
 * Shows the feedback screen: a title bar with back and add buttons, a tag spinner, and a ViewPager
 * holding one FeedBackFragment keyed "WenWen". onCreate clears the shared QKeyList lists, then
 * initTitleBar builds the spinner and InitViewPager creates the fragment. Picking a spinner row or
 * handling message 0 changes the fragment's tag name. The add button opens the ADDQ screen through
 * GOTO, and the back button or back key clears the shared list and finishes.
 */
package cn.zalradex.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QKeyList;
import cn.zalradex.q.FeedBackFragment;
import cn.zalradex.q.FeedBackFragmentPagerAdapter;

import java.util.ArrayList;

public class MyFeedBack extends FragmentActivity {
	private static final String TAG = "MyFeedBack";
	protected static final String LinearLayout = null;
	private ViewPager mPager;
	private FeedBackFragment wenwenfragment;
	private ArrayList<Fragment> fragmentsList;

	private Resources resources;
	private String qCate = "";
	public static ImageView imageThumbnails;
	private Handler mHandler;
	public JSession jsession;
	private QKeyList QLists;

	private Spinner tagSpinner_1;
	private Spinner tagSpinner_2;
	private ArrayAdapter<CharSequence> adapter_wenwen;

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	private int currIndex = 0;// 当前页卡编号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// QKeyList is a shared singleton, so its main list and the "WenWen" temp list are emptied
		// so each visit starts without entries left from earlier use.
		QLists = QKeyList.getInstance();
		QLists.getQList().clear();
		QLists.getQListTmep("WenWen").clear();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_feedback);

		resources = getResources();

		initTitleBar();
		InitViewPager();
	}

	// 设置文本框和按钮
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}

		});
		btn_titlebar_back.setText(getString(R.string.fback));

		btn_titlebar_option.setImageResource(R.drawable.titlebaricon_adddiary);
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoAdd();
			}

		});

		tagSpinner_1 = ((Spinner) findViewById(R.id.tag_1));
		tagSpinner_2 = ((Spinner) findViewById(R.id.tag_2));

		// Rows come from R.array.feedback_tags, and their order must match the 0, 1, 2 cases in
		// the selection listener below.
		CharSequence[] wenwen_tags = getResources().getTextArray(
				R.array.feedback_tags);
		adapter_wenwen = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, wenwen_tags) {
			// Inflates a fresh layout_spinner row on every call instead of reusing convertView, so
			// each row starts from the layout's default look. Only the row at the spinner's
			// current selection gets the cheng text color, white background and visible icon.
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view;

				LayoutInflater inflater = getLayoutInflater();
				view = inflater
						.inflate(R.layout.layout_spinner, parent, false);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(getItem(position));

				if (tagSpinner_1.getSelectedItemPosition() == position) {
					label.setTextColor(getResources().getColor(R.color.cheng));
					view.setBackgroundColor(getResources().getColor(
							R.color.white));
					view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				}

				return view;
			}

		};
		tagSpinner_1.setAdapter(adapter_wenwen);
		tagSpinner_1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Maps position 0 to system_my, 1 to system_all and 2 to system_usually;
						// any other position leaves the tag as it was. wenwenfragment is assigned
						// in InitViewPager, which onCreate calls after initTitleBar.
						switch (position) {
						case 0:
							wenwenfragment.setTagName("system_my");
							break;
						case 1:
							wenwenfragment.setTagName("system_all");
							break;
						case 2:
							wenwenfragment.setTagName("system_usually");
							break;

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		resetSpinner();
	}

	// 重置下拉框
	private void resetSpinner() {
		tagSpinner_1.setVisibility(View.VISIBLE);
		tagSpinner_2.setVisibility(View.GONE);

		btn_titlebar_option.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		// The "WenWen" key is the one whose temp list onCreate clears, and system_my matches
		// spinner row 0, the default selection.
		wenwenfragment = FeedBackFragment.newInstance("WenWen");
		wenwenfragment.initTagName("system_my");

		fragmentsList.add(wenwenfragment);

		mPager.setAdapter(new FeedBackFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);

		initHandler();
	}

	public void initHandler() {
		// Message 0 resets the fragment to the system_my tag and calls show(); other what values
		// are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				switch (msg.what) {
				case 0:
					wenwenfragment.setTagName("system_my");
					wenwenfragment.show();
					break;
				}
			}
		};
	}

	public void gotoAdd() {
		// The bundle carries from = 2 into the move from MYFEEDBACK to ADDQ with the IN transition
		// type.
		Bundle b = new Bundle();
		b.putInt("from", 2);
		GOTO g = new GOTO(MyFeedBack.this, ModeType.CLASS_NAME.MYFEEDBACK,
				ModeType.CLASS_NAME.ADDQ, ModeType.GOTO_TYPE.IN, b);
		g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back-key event (repeat count 0) is handled here and consumed by returning
		// true; held-key repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBack() {
		// The null check means finish() still runs even if QLists was never set.
		if (QLists != null) {
			QLists.getQList().clear();
			QLists.getQListTmep("WenWen");
		}
		finish();
	}

}
