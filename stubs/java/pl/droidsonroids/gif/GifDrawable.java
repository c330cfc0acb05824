// Stand-in for android-gif-drawable (its code needs a native library a JVM cannot load): shows the first frame of the GIF through Android's own BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(null, decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap first = filePath == null ? null : BitmapFactory.decodeFile(filePath);
		if (first == null) {
			throw new IOException("cannot decode " + filePath);
		}
		return first;
	}
}
