/*
 * Writes a message to the Android log at info level under the given tag.
 */
package unnamed;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
