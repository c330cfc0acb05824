// Stand-in for android-gif-drawable (its code needs a native library a JVM cannot load): shows the first frame of the GIF through Android's own BitmapFactory.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView's own setImageResource and setImageURI decode a GIF to its first frame. */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
