package unnamed;

import android.content.Context;

/**
 * The settings the mesh session starts with: the application context.
 */
public class MeshSettings {
    public final Context context;

    public MeshSettings(Context context) {
        this.context = context.getApplicationContext();
    }
}
