/*
 * An email field that offers the usual mail domains after whatever the user typed before '@'.
 * Before each filter pass it rebuilds its adapter with those completions, and then the adapter's
 * own prefix filter narrows them.
 */
package cn.zalradex.email;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * 邮箱输入框：按@前已输入的部分，下拉补全常用邮箱后缀。
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	private static final String[] MAILS = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com", "@gmail.com", "@hotmail.com"};

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A threshold of 1 opens the suggestions after the first typed character.
		setThreshold(1);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
	}

	//每次过滤前按当前输入重建候选列表，再交给列表自己的前缀过滤
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String s = text.toString();
		int at = s.indexOf('@');
		String name = at < 0 ? s : s.substring(0, at);
		ArrayList<String> list = new ArrayList<String>();
		// An empty name, from empty input or a leading '@', leaves the list empty, so no dropdown
		// appears.
		if (name.length() > 0) {
			for (String mail : MAILS) {
				list.add(name + mail);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
		super.performFiltering(text, keyCode);
	}
}
