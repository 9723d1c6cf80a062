/*
 * Each getInstance call wraps the given context in a new provider. Each SecureStore it hands out
 * reads that context again on every call, so get, verify and remove all open the same private
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.SecException;

/**
 * A local secure store for SecurityHelper: named values in the app's private preferences.
 */
public class SecurityProvider {
    private final Context context;

    private SecurityProvider(Context context) {
        this.context = context;
    }

    public static SecurityProvider getInstance(Context context) {
        return new SecurityProvider(context);
    }

    public SecureStore getSecurityComponent() {
        return new SecureStore();
    }

    public class SecureStore {
        /**
         * A null context is reported as a SecException on every store call, not as a
         * NullPointerException.
         */
        private SharedPreferences prefs() throws SecException {
            if (context == null) {
                throw new SecException(1);
            }
            return context.getSharedPreferences("secure_store", Context.MODE_PRIVATE);
        }

        /**
         * 1 when data is the value stored under name, else 0.
         */
        public int verify(String name, String data) throws SecException {
            // A null data or an absent name gives 0, since get returns null for a missing key.
            return data != null && data.equals(get(name)) ? 1 : 0;
        }

        public String get(String name) throws SecException {
            return prefs().getString(name, null);
        }

        public void remove(String name) throws SecException {
            // apply() writes in the background, so get sees the removal at once even though the
            // disk may catch up later.
            prefs().edit().remove(name).apply();
        }
    }
}
