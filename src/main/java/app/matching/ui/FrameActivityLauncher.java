/*
 * Opens the generic ViewModelActivity with the frame layout. The super-likes purchase fragment
 * factory, a theme callback that does nothing, the activity's empty create callback and a null
 * title are passed to it as intent extras.
 */
package app.matching.ui;

import android.app.Activity;
import android.content.Intent;

import app.core2.ActivityAction;
import app.fragment.ViewModelActivitySpec;
import app.ui.databinding.CoordinatorBinding;

import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import kotlin.jvm.internal.Intrinsics;

public final class FrameActivityLauncher extends ActivityAction {
    @Override // app.core2.ActivityAction
    public void launch(Activity activity) {
        PurchaseSuperLikesFragmentFactory purchaseSuperLikesFragmentFactory = new PurchaseSuperLikesFragmentFactory();
        NoOpThemeInjector noOpThemeInjector = new NoOpThemeInjector();
        ViewModelActivity.Companion companion = ViewModelActivity.Companion;
        ViewModelActivitySpec<CoordinatorBinding> viewModelActivitySpec = ViewModelActivity.emptyCallback;
        // These checks cannot fail for the two freshly built objects; only a null activity throws
        // here.
        Intrinsics.checkNotNullParameter(activity, "context");
        Intrinsics.checkNotNullParameter(purchaseSuperLikesFragmentFactory, "fragmentBindingInjector");
        Intrinsics.checkNotNullParameter(noOpThemeInjector, "themeInjector");
        Intent intent = new Intent(activity, ViewModelActivity.class);
        intent.putExtra("layoutId", R.layout.activity_frame);
        intent.putExtra("fragmentBindingInjector", purchaseSuperLikesFragmentFactory);
        intent.putExtra("themeInjector", noOpThemeInjector);
        intent.putExtra("onCreateCallback", viewModelActivitySpec);
        intent.putExtra("title", (CharSequence) null);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(536870912);
        activity.startActivity(intent);
    }

    /**
     * Every instance equals every other and shares the class hash, since the launcher holds no
     * state; any two launch requests count as the same action.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FrameActivityLauncher;
    }

    @Override
    public int hashCode() {
        return FrameActivityLauncher.class.hashCode();
    }
}
