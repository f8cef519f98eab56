/*
 * Hosts a screen described by objects passed in the launching Intent. createIntent stores a layout
 * id, a fragment spec, a theme callback, a ready callback and a title as extras, and onCreate
 * reads them back in a fixed order. The theme callback runs before super.onCreate, the layout is
 * bound with data binding, and the ready callback receives that binding. Then the spec decides the
 * content: a ViewModelSpec becomes a FragmentHost in fragment_container, and a FragmentSpec
 * becomes a purchase dialog. The static callbacks and the Companion's bit mask supply the usual
 * toolbar setup.
 */
package im.twogo.godroid.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.ActivityCallback;
import app.fragment.FragmentHost;
import app.fragment.FragmentSpec;
import app.fragment.PurchaseDialogFactory;
import app.fragment.ViewModelActivitySpec;
import app.fragment.ViewModelSpec;

import app.ui.databinding.CoordinatorBinding;
import app.ui.databinding.ToolbarBaseBinding;

import im.twogo.godroid.activities.GoActivity;
import im.twogo.gomatch.R;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ViewModelActivity<F extends FragmentViewModel<?>, T extends ViewDataBinding> extends GoActivity {

    /**
     * Used as the theme callback, so it runs before the activity's super.onCreate.
     */
    public static final ActivityCallback noActionBarTheme = new ActivityCallback() {
        @Override
        public void onAttach(Activity activity) {
            activity.setTheme(R.style.Theme_GoMatch_NoActionBar);
        }
    };
    /**
     * A ready callback that does nothing with its CoordinatorBinding.
     */
    public static final ViewModelActivitySpec<CoordinatorBinding> emptyCallback = new ViewModelActivitySpec<CoordinatorBinding>() {
        @Override
        public void onActivityReady(ViewModelActivity activity, Bundle savedInstanceState, CoordinatorBinding binding) {
        }
    };

    /**
     * Installs the binding's toolbar as the action bar and turns on the home and up affordances;
     * the default intent pairs it with the activity_toolbar layout.
     */
    public static final ViewModelActivitySpec<ToolbarBaseBinding> toolbarCallback = new ViewModelActivitySpec<ToolbarBaseBinding>() {
        @Override
        public void onActivityReady(ViewModelActivity activity, Bundle savedInstanceState,
                                    ToolbarBaseBinding binding) {
            activity.setSupportActionBar(binding.toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
            }
            final ActionBar actionBar1 = activity.getSupportActionBar();
            if (actionBar1 != null) {
                actionBar1.setDisplayHomeAsUpEnabled(true);
            }
        }
    };
    public static final Companion Companion = new Companion(null);

    /**
     * Builds the Intent directly from explicit values, with the same body as
     * Companion.createIntent.
     */
    public static final <F extends FragmentViewModel<?>> Intent createIntent(Context context,
                                                                          ViewModelSpec<F> fragmentBindingInjector,
                                                                          ActivityCallback themeInjector,
                                                                          int layoutId,
                                                                          ViewModelActivitySpec<?> callback,
                                                                          CharSequence title) {
        Intent intent = new Intent(context, ViewModelActivity.class);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("fragmentBindingInjector", fragmentBindingInjector);
        intent.putExtra("themeInjector", themeInjector);
        intent.putExtra("onCreateCallback", callback);
        intent.putExtra("title", title);
        return intent;
    }

    public static final <F extends FragmentViewModel<?>> Intent createDefaultIntent(Context context, ViewModelSpec<F> fragmentBindingInjector,
                                                                                 CharSequence title) {
        // Mask 56 is 8 + 16 + 32: noActionBarTheme, the activity_toolbar layout and
        // toolbarCallback; bit 4 is clear, so the title is kept, and those bits replace the null
        // and 0 arguments.
        return Companion.createIntentWithDefaults(Companion, context, fragmentBindingInjector, title, null, 0, null, 56);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final ActivityCallback activityCallback;
        // instanceof also rejects a missing extra, so an absent or foreign theme value just skips
        // the callback.
        final Serializable themeInjector = getIntent().getSerializableExtra("themeInjector");
        if (themeInjector instanceof ActivityCallback) {
            activityCallback = (ActivityCallback) themeInjector;
        } else {
            activityCallback = null;
        }
        // The theme must be applied before super.onCreate and setContentView, or the views are
        // built with the activity's default theme.
        if (activityCallback != null) {
            activityCallback.onAttach(this);
        }
        super.onCreate(savedInstanceState);
        // activity_frame is used only when the extra is absent.
        final int layoutId = getIntent().getIntExtra("layoutId", R.layout.activity_frame);
        // The cast is unchecked: T is not verified here against the layout's binding class.
        T binding = (T) DataBindingUtil.setContentView(this, layoutId);
        final ViewModelActivitySpec<T> spec;
        final Serializable onCreateCallbackInjector = getIntent().getSerializableExtra("onCreateCallback");
        if (onCreateCallbackInjector instanceof ViewModelActivitySpec) {
            spec = (ViewModelActivitySpec<T>) onCreateCallbackInjector;
        } else {
            spec = null;
        }
        if (spec != null) {
            spec.onActivityReady(this, savedInstanceState, binding);
        }
        // On recreation the fragment manager restores the earlier fragment into
        // fragment_container, so a non-null result means content is already there and nothing new
        // is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            final ViewModelSpec<F> fragmentBindingInjector;
            final Serializable fragmentBindingInjector2 = getIntent().getSerializableExtra("fragmentBindingInjector");
            if (fragmentBindingInjector2 instanceof ViewModelSpec) {
                fragmentBindingInjector = (ViewModelSpec<F>) fragmentBindingInjector2;
            } else {
                fragmentBindingInjector = null;
            }
            // The same extra is tried as a FragmentSpec and shown as a dialog; if it is neither,
            // including when absent, onCreate throws IllegalArgumentException naming both expected
            // classes.
            if (fragmentBindingInjector == null) {

                final FragmentSpec purchaseDialogBinder;
                if (fragmentBindingInjector2 instanceof FragmentSpec) {
                    purchaseDialogBinder = (FragmentSpec) fragmentBindingInjector2;
                } else {
                    purchaseDialogBinder = null;
                }
                if (purchaseDialogBinder == null) {
                    throw new IllegalArgumentException(new StringBuilder("Binder must be of class ").append(JavaClassProperty.INSTANCE).append(" or ").append(JavaClassPropertyTwo.INSTANCE).toString());
                }
                PurchaseDialogFactory.newInstance(purchaseDialogBinder, true).show(getSupportFragmentManager(), null);
            } else {
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // The fragment replaces whatever is in fragment_container and receives the title
                // extra.
                transaction.replace(R.id.fragment_container, FragmentHost.Companion.newInstance(fragmentBindingInjector, getIntent().getCharSequenceExtra("title")));
                transaction.commit();
            }
        }
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Bit 4 clears the title, bit 8 picks noActionBarTheme, bit 16 switches layoutId to
         * activity_toolbar and bit 32 picks toolbarCallback. themeInjector and callback are set
         * from their bits every time, so a value passed without its bit becomes null. Without bit
         * 16, layoutId passes through as given.
         */
        public static Intent createIntentWithDefaults(
                Companion companion, Context context,
                ViewModelSpec fragmentBindingInjector, CharSequence title,
                ActivityCallback themeInjector,
                int layoutId, ViewModelActivitySpec callback,
                int mask) {
            if ((mask & 4) != 0) {
                title = null;
            }
            themeInjector = (mask & 8) != 0 ? noActionBarTheme : null;
            if ((mask & 16) != 0) {
                layoutId = R.layout.activity_toolbar;
            }
            callback = (mask & 32) != 0 ? toolbarCallback : null;
            // createIntent puts each value as an extra under the key onCreate reads back.
            return companion.createIntent(context, fragmentBindingInjector, themeInjector, layoutId, callback, title);

        }

        public final <F extends FragmentViewModel<?>> Intent createIntent(Context context,
                                                                          ViewModelSpec<F> fragmentBindingInjector,
                                                                          ActivityCallback themeInjector,
                                                                          int layoutId,
                                                                          ViewModelActivitySpec<?> callback,
                                                                          CharSequence title) {
            Intent intent = new Intent(context, ViewModelActivity.class);
            intent.putExtra("layoutId", layoutId);
            intent.putExtra("fragmentBindingInjector", fragmentBindingInjector);
            intent.putExtra("themeInjector", themeInjector);
            intent.putExtra("onCreateCallback", callback);
            intent.putExtra("title", title);
            return intent;
        }
    }
}
