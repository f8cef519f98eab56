/*
 * Supplies a Runnable that reloads swipe profiles with both options off. SwipeRepository holds it
 * lazily and schedules it after loading profiles from storage.
 */
package app.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReloadTaskProvider extends Lambda<Runnable> implements Function0<Runnable> {
    public static final ReloadTaskProvider INSTANCE = new ReloadTaskProvider();

    public static final void reload() {
        // Mask 3 forces both flags to false, so the reload neither forces a quiet load nor takes
        // the location path.
        SwipeRepository.reloadProfiles$default(SwipeRepository.INSTANCE, false, false, 3);
    }

    @Override
    public Runnable invoke() {
        return (Runnable) ReloadTaskProvider::reload;
    }

    public ReloadTaskProvider() {
        super(0);
    }
}
