/*
 * Theme callback that does nothing on attach except reject a null activity.
 */
package app.matching.ui;

import android.app.Activity;

import app.fragment.ActivityCallback;
import kotlin.jvm.internal.Intrinsics;

public final class NoOpThemeInjector implements ActivityCallback {
    @Override // app.fragment.ActivityCallback
    public void onAttach(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
