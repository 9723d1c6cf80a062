package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the numbered group icons ("3.png") from the assets, once each.
 */
public class ImageLoader {
    private static final Map<String, Bitmap> CACHE = new HashMap<>();

    /** Returns null when the asset is missing or unreadable. */
    public static synchronized Bitmap loadBitmap(Context context, String fileName) {
        Bitmap bitmap = CACHE.get(fileName);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap != null) {
            CACHE.put(fileName, bitmap);
        }
        return bitmap;
    }
}
