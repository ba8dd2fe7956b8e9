/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose served artifact holds only
 * Android native code. It decodes the GIF file with the platform's BitmapFactory and shows its first frame.
 */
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
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("not a readable GIF: " + filePath);
        }
        return bitmap;
    }
}
