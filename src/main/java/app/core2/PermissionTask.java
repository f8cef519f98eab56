/*
 * Runs the subclass's task only if every listed permission is granted when
 * checkPermissionsAndRunTask is called; otherwise it does nothing. The context is held weakly, so
 * it can be collected, and the check then fails.
 */
package app.core2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public abstract class PermissionTask {
    public final String[] permissionsRequiredArr;
    public final WeakReference<Context> weakContext;

    public PermissionTask(Context context, String[] permissionsRequiredArray) {
        this.permissionsRequiredArr = permissionsRequiredArray;
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * A collected context counts as not granted. An empty permission array with a live context
     * counts as granted.
     */
    private boolean allPermissionsGranted() {
        Context context = weakContext.get();
        if (context == null) {
            return false;
        }
        for (int i = 0; i<permissionsRequiredArr.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissionsRequiredArr[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermissionsAndRunTask() {
        if (allPermissionsGranted()) {
            task();
        }
    }

    public abstract void task();

}
