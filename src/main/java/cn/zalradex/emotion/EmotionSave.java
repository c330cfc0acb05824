package cn.zalradex.emotion;

/**
 * Setting keys for the emotion packs. EmotionGIF holds the installed packs in tab order, joined by
 * "|" ("default|tusiji|..."); EmotionGIF_LIST_STRING holds the server's pack list as it came.
 */
public class EmotionSave {
	public static final String EmotionGIF = "emotion_gif";
	public static final String EmotionGIF_LIST_STRING = "emotion_gif_list";
}
