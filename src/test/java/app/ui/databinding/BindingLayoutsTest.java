package app.ui.databinding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.twogo.gomatch.R;

/**
 * The layouts inflate with their views: a data-binding layout through DataBindingUtil, which
 * finds its binding class through the app's mapper, and a plain one through LayoutInflater.
 */
@RunWith(RobolectricTestRunner.class)
// The resources alone, without starting the app (StartTest starts it).
@Config(application = Application.class)
public class BindingLayoutsTest {

    private LayoutInflater inflater() {
        final Application app = RuntimeEnvironment.getApplication();
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.Theme_GoMatch_NoActionBar));
    }

    @Test
    public void dataBindingLayoutGetsItsBindingAndViews() {
        final ViewDataBinding binding = DataBindingUtil.inflate(inflater(), R.layout.settings_row, null, false);
        assertTrue(binding instanceof SettingsRowBindingImpl);
        final SettingsRowBindingImpl row = (SettingsRowBindingImpl) binding;
        assertSame(row.getRoot(), row.root);
        assertSame(row.getRoot().findViewById(R.id.settings_row_text), row.text);
        assertSame(row, DataBindingUtil.getBinding(row.getRoot()));
        row.executePendingBindings();
    }

    @Test
    public void plainLayoutHasItsViews() {
        final View root = inflater().inflate(R.layout.rate_us_extra_feedback_dialog_view, null, false);
        assertTrue(root.findViewById(R.id.rateUsExtraFeedback_editTextView) instanceof EditText);
        assertTrue(root.findViewById(R.id.rateUsExtraFeedback_buttonContainer) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.rateUsExtraFeedback_cancel) instanceof Button);
        assertTrue(root.findViewById(R.id.rateUsExtraFeedback_submit) instanceof Button);
    }
}
