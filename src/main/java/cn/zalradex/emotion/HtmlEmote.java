/*
 * Turns text into a SpannableString in which each emotion code is covered by an ImageSpan of its
 * drawable. The four public entry points differ in how they prepare the text: raw, HTML with spans
 * kept, or HTML flattened to plain text. They also choose an image size. All of them share one
 * private routine and a lazily built, class-wide regex and code-to-drawable map.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.zalradex.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码换成表情图片，HTML内容同时转成可显示的文字。
 * 表情代码就是R.array.default_emotion_texts中的文字（表情键盘插入的就是它），
 * 图片是 "jface_" + 代码。
 */
public class HtmlEmote {
	/**
	 * These are static, so the pattern and map are built once per process and shared by all
	 * instances. Both are set together in getPattern.
	 */
	private static Pattern mPattern;
	private static Map<String, Integer> mEmotionToRes;

	// 正文表情和评论表情的大小(dp)
	private static final int EMOTE_SIZE = 22;
	private static final int EMOTE_SIZE_COMMENT = 18;

	/**
	 * 纯文字中的表情（聊天、日记摘要、草稿）
	 */
	public SpannableString ContentsEmote(String text, Context context) {
		return emote(text == null ? "" : text, context, EMOTE_SIZE);
	}

	/**
	 * 评论中的表情，图片小一些
	 */
	public SpannableString ContentsEmoteComment(String text, Context context) {
		return emote(text == null ? "" : text, context, EMOTE_SIZE_COMMENT);
	}

	/**
	 * 带HTML格式的内容（日记正文等），保留格式和换行，再换表情
	 */
	public SpannableString ContentsHtml(String text, Context context) {
		if (text == null) {
			text = "";
		}
		// Raw newlines would collapse to spaces in Html.fromHtml, so they become <br> first.
		// Styling spans survive because the Spanned itself is passed on.
		Spanned html = Html.fromHtml(text.replace("\r\n", "\n").replace("\n", "<br>"));
		return emote(html, context, EMOTE_SIZE);
	}

	/**
	 * 内容中的HTML标签去掉、实体转成文字，只留纯文字和换行，再换表情
	 */
	public SpannableString ContentsHtmls(String text, Context context) {
		if (text == null) {
			text = "";
		}
		String s = text.replace("\r\n", "\n").replace("\n", "<br>");
		// toString drops the formatting spans and keeps only the decoded text and line breaks.
		String plain = Html.fromHtml(s).toString();
		return emote(plain, context, EMOTE_SIZE);
	}

	private SpannableString emote(CharSequence text, Context context, int sizeDp) {
		SpannableString ss = new SpannableString(text);
		Pattern p = getPattern(context);
		// For example, 22 dp at density 2.0 gives 44 px square images.
		int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
		Matcher m = p.matcher(text);
		while (m.find()) {
			// The pattern is built only from keys of this map, so every match has an entry.
			Integer resId = mEmotionToRes.get(m.group());
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Synchronized so that concurrent first calls build the map and pattern only once.
	 */
	private static synchronized Pattern getPattern(Context context) {
		if (mEmotionToRes == null) {
			String[] texts = context.getResources().getStringArray(R.array.default_emotion_texts);
			// 长的先匹配，o_xin 不会被当成 o_xi
			Arrays.sort(texts, new Comparator<String>() {
				public int compare(String a, String b) {
					return b.length() - a.length();
				}
			});
			Map<String, Integer> map = new LinkedHashMap<String, Integer>();
			StringBuilder sb = new StringBuilder();
			for (String t : texts) {
				int resId = context.getResources().getIdentifier("jface_" + t, "drawable",
						context.getPackageName());
				// Codes without a matching drawable are left out of both the map and the pattern,
				// so they stay plain text.
				if (resId == 0) {
					continue;
				}
				map.put(t, resId);
				if (sb.length() > 0) {
					sb.append('|');
				}
				// Quoting makes any regex characters in a code match literally.
				sb.append(Pattern.quote(t));
			}
			mEmotionToRes = map;
			mPattern = Pattern.compile(sb.toString());
		}
		return mPattern;
	}
}
