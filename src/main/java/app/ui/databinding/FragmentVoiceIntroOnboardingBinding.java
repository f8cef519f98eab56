/*
 * Binds a voice-intro onboarding layout that has no variables. It only locates the root card and
 * the two record buttons, and each binding pass just clears the dirty flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class FragmentVoiceIntroOnboardingBinding extends VoiceIntroBaseBinding {
    public final CardView cardView;
    public long dirtyFlags = -1;
    /**
     * Maps the two record button ids to slots 1 and 2 so that mapBindings finds them by id; slot 0
     * is the root card.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.bttnRecordVoiceIntro, 1);
        viewIdMap.put(R.id.bttnRecordVoiceIntroLater, 2);
    }

    public FragmentVoiceIntroOnboardingBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, viewIdMap));
    }

    private FragmentVoiceIntroOnboardingBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0, (MaterialButton) bindings[1], (MaterialButton) bindings[2]);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            // Value 1 is the only dirty bit. executeBindings clears it without touching any view.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed (the count is 0), so this never handles a change.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variable id is accepted and ignored, since this layout has nothing to bind.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
