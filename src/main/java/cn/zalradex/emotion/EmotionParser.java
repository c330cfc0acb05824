/*
 * Loads emotion text codes from a string resource array and maps each one to a drawable named
 * "jface_" plus the code. It also compiles one regex that matches any of the codes literally. The
 * constructor builds the map first and then the pattern. replace delegates the rendering to
 * HtmlEmote.ContentsEmote.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.text.SpannableString;

import cn.zalradex.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class EmotionParser  {
    private Context mContext;
    private String[] mEmotionTexts;
    private Pattern mPattern;
    private HashMap<String, Integer> mEmotionToRes;
    public static final int DEFAULT_SMILEY_TEXTS = R.array.default_emotion_texts;
    /**
     * Used here only in a length check against the text array.
     */
    public static final int[] DEFAULT_SMILEY_RES_IDS = EmotionId.getEmotionIdsAll();
    
    public EmotionParser(Context context) {
        mContext = context;
        
        mEmotionTexts = mContext.getResources().getStringArray(
        		DEFAULT_SMILEY_TEXTS);
        
        mEmotionToRes = buildEmotionToRes();
        mPattern = buildPattern();
    }
    
    private HashMap<String, Integer> buildEmotionToRes() {
        // Throws if the id list and the text list differ in length, so the constructor fails
        // before anything is built.
        if (DEFAULT_SMILEY_RES_IDS.length != mEmotionTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> emotionToRes = new HashMap<String, Integer>(mEmotionTexts.length);
        for (int i = 0; i < mEmotionTexts.length; i++) { 
        		int resId = mContext.getResources().getIdentifier(
        				"jface_"+mEmotionTexts[i], "drawable",
        				mContext.getPackageName());
        		// getIdentifier returns 0 when no drawable has that name, so such codes are left
        		// out of the map and looking them up yields null.
        		if(resId != 0)
        		emotionToRes.put(mEmotionTexts[i], resId);
        }
       
        return emotionToRes;
    }
    
    
    
    private Pattern buildPattern() {
        // With texts {"a","b"} the result is (\Qa\E|\Qb\E). With an empty array the builder holds
        // only "(", the replace turns it into ")", and Pattern.compile throws
        // PatternSyntaxException.
        StringBuilder patternString = new StringBuilder(mEmotionTexts.length * 3);
        
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        for (String s : mEmotionTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        
        return Pattern.compile(patternString.toString());
    }
	
	   /**
	    * Returns null for null text, otherwise the spannable string built by HtmlEmote.
	    */
	   public CharSequence replace(CharSequence text) {
		   HtmlEmote he=new HtmlEmote();
		   SpannableString ss = null;
		   
	        if (text != null) {
	            ss = he.ContentsEmote(text.toString(), mContext);
	        }
	        return ss;
	    }
}
