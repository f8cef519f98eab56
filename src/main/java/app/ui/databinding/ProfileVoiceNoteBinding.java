/*
 * Binds a voice-intro editing screen to a ProfileEditProfileVoiceNoteViewModel: its properties
 * drive the duration progress, the waveform, the record button's look, the hint text, loading
 * visibility and a clip list. Setting the view model, or one of its property changes, sets a bit
 * in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under
 * the lock and updates only the views whose masks they hit. The two click listener classes hold
 * the current view model and turn taps into a delete confirmation dialog or a recording or
 * playback action on VoiceNoteManager.
 */
package app.ui.databinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.visualizer.amplitude.AudioRecordView;

import app.chat.VoiceNoteCache;
import app.chat.VoiceNoteManager;
import app.core2.AppUtils2;
import app.profile.adapter.DismissClickListener;
import app.profile.adapter.PromptOptionsAdapter;
import app.voice.VoiceNote;
import im.twogo.godroid.ui.common.CircularProgressBar;
import im.twogo.godroid.ui.profile.ProfileEditProfileVoiceNoteViewModel;
import im.twogo.gomatch.R;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import views.SecondaryTintedProgressBar;

@SuppressWarnings("unused")
public class ProfileVoiceNoteBinding extends EditProfileVoiceNoteFragmentBinding  {

    /**
     * Lets mapBindings place the three prompt text views, which are found by id, into slots 10 to
     * 12 of its 13-slot array.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textVoiceIntroTitle, 10);
        sViewsWithIds.put(R.id.textVoiceIntroSubtitle, 11);
        sViewsWithIds.put(R.id.textVoiceIntroPromptsTitle, 12);
    }
    // views
    @NonNull
    public final CoordinatorLayout coordinatorRoot;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final FloatingActionButton recordButton;
    // variables
    public DeleteVoiceNoteClickListener deleteListener;
    /**
     * Both listener fields are filled on first use in executeBindings and then reused; each rebind
     * only swaps their value to the current view model.
     */
    public RecordVoiceNoteClickListener recordListener;

    public ProfileVoiceNoteBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Collects the layout's 13 views into an array by slot; the private constructor casts each
        // slot to a fixed view type, so the slot order must match the layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private ProfileVoiceNoteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 leaves room for exactly one observed object, the view model,
        // registered as field 0.
        super(bindingComponent, root, 1,
                (CircularProgressBar) bindings[6],
                (TextView) bindings[4],
                (SecondaryTintedProgressBar) bindings[1],
                (TextView) bindings[8],
                (RecyclerView) bindings[9],
                (TextView) bindings[12],
                (TextView) bindings[11],
                (TextView) bindings[10],
                (AudioRecordView) bindings[5]);
        // Clearing each tag removes the marker that mapBindings used to find the view.
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.uploadProgress.setTag(null);
        this.coordinatorRoot = (CoordinatorLayout) bindings[0];
        this.coordinatorRoot.setTag(null);
        this.cardView = (CardView) bindings[2];
        this.cardView.setTag(null);
        this.backButton = (ImageButton) bindings[3];
        this.backButton.setTag(null);
        this.recordButton = (FloatingActionButton) bindings[7];
        this.recordButton.setTag(null);
        this.hintText.setTag(null);
        this.clipList.setTag(null);
        this.recordView.setTag(null);
        // Stores this binding on the root view under the library's dataBinding id, so the binding
        // can be found from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The mDirtyFlags field initializer runs right after the superclass constructor, so this
        // replaces it with 0x400. Every mask in executeBindings includes that bit, so the first
        // pass binds every view, using defaults while viewModel is still null.
        synchronized(this) {
            mDirtyFlags = 1024;
        }
        requestRebind();
    }

    /**
     * Forces a full rebind the same way as the constructor; 0x400 is also the only bit that runs
     * the one-time clip list setup.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 24 is accepted, and other ids return false without touching state. The view
     * model is registered as observed field 0 so its property changes reach onFieldChange, and bit
     * 0x1 marks every view-model-derived binding as stale.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            ProfileEditProfileVoiceNoteViewModel viewModel = (ProfileEditProfileVoiceNoteViewModel) variable;
            updateRegistration(0, viewModel);
            this.viewModel = viewModel;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(24);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Field 0 is the only observed object, so any other local field id is reported as not handled.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ProfileEditProfileVoiceNoteViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a view model property id into one dirty bit: id 0, meaning every property, sets 0x1,
     * and ids 11, 7, 8, 1, 13, 16, 10, 4 and 2 set 0x2 through 0x200 in that order. For example,
     * id 16 sets 0x40, which only the 0x441 mask reads, so only the progress bar's progress
     * changes. Unknown ids return false and leave the flags untouched.
     */
    private boolean onChangeViewModel(ProfileEditProfileVoiceNoteViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each derived value is computed only when its mask is hit and the view model is non-null;
     * otherwise it falls back to null or 0. Every view-model mask contains 0x1 and 0x400, so
     * replacing the view model or invalidating refreshes everything.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Flags are read and cleared in one locked step, so a property change that lands while
        // views are being updated sets its bit again and is handled by the next pass rather than
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProfileEditProfileVoiceNoteViewModel viewModel = this.viewModel;
        String viewModelDescription = null;
        long viewModelRecordingMillis;
        RecordVoiceNoteClickListener viewModelRecordClickListener;
        PromptOptionsAdapter viewModelAdapter;
        LinearLayoutManager viewModelLayoutManager;
        DeleteVoiceNoteClickListener viewModelDeleteClickListener;
        int viewModelMaxDurationMillis;
        int viewModelIsLoadingViewINVISIBLEViewVISIBLE;
        int viewModelRecordButtonTint;
        Drawable viewModelRecordButtonIcon;
        String viewModelDurationText;
        int viewModelAmplitude;
        int viewModelVoiceNoteViewGONEViewVISIBLE;
        int viewModelIsLoadingViewVISIBLEViewGONE;

        // 0x7ff covers all eleven dirty bits, so this branch runs whenever anything is stale; the
        // else branch gives every value its default.
        if ((dirtyFlags & 0x7ffL) != 0) {
            viewModelRecordingMillis = (dirtyFlags & 0x441L) != 0 && viewModel != null ? viewModel.recordingMillis : 0L;
            // The delete button is shown only while a voice note exists; the adapter and layout
            // manager are read together with the listeners under the same 0x401 mask.
            if ((dirtyFlags & 0x401L) != 0 && viewModel != null) {
                viewModelRecordClickListener = recordListener;
                if (viewModelRecordClickListener == null) {
                    viewModelRecordClickListener = new RecordVoiceNoteClickListener();
                    recordListener = viewModelRecordClickListener;
                }
                viewModelRecordClickListener.value = viewModel;
                viewModelAdapter = viewModel.adapter;
                viewModelLayoutManager = viewModel.layoutManager;
                viewModelDeleteClickListener = deleteListener;
                if (viewModelDeleteClickListener == null) {
                    viewModelDeleteClickListener = new DeleteVoiceNoteClickListener();
                    deleteListener = viewModelDeleteClickListener;
                }
                viewModelDeleteClickListener.value = viewModel;
                if (viewModel.voiceNote == null) {
                    viewModelVoiceNoteViewGONEViewVISIBLE = View.GONE;
                } else {
                    viewModelVoiceNoteViewGONEViewVISIBLE = View.VISIBLE;
                }
            } else {
                viewModelLayoutManager = null;
                viewModelDeleteClickListener = null;
                viewModelAdapter = null;
                viewModelRecordClickListener = null;
                viewModelVoiceNoteViewGONEViewVISIBLE = 0;
            }
            if ((dirtyFlags & 0x421L) != 0 && viewModel != null) {
                VoiceNote viewModelVoiceNote = viewModel.voiceNote;
                Long voiceNoteDurationMillis;
                Integer voiceNoteDuration;
                // A voice note with a non-null duration supplies the progress maximum, truncated
                // to int; with no note or no duration, the manager's maximum length for a voice
                // intro is used. For example, durationMillis 45000 gives a maximum of 45000, so
                // recordingMillis 15000 fills a third of the bar.
                if (viewModelVoiceNote != null && (voiceNoteDurationMillis = viewModelVoiceNote.durationMillis) != null) {
                    voiceNoteDuration = (int) voiceNoteDurationMillis.longValue();
                } else {
                    voiceNoteDuration = null;
                }
                viewModelMaxDurationMillis = voiceNoteDuration == null
                        ? (int) VoiceNoteManager.INSTANCE.getMaxDurationMillis(VoiceNoteManager.NoteType.VOICE_INTRO)
                        : voiceNoteDuration.intValue();
            } else {
                viewModelMaxDurationMillis = 0;
            }
            // The fallback 0 equals View.VISIBLE, so the upload progress shows when the view model
            // is null; with a view model, it is visible only while loading.
            viewModelIsLoadingViewVISIBLEViewGONE = (dirtyFlags & 0x403L) != 0 && viewModel != null
                    ? viewModel.isLoading() ? View.VISIBLE : View.GONE
                    : 0;
            // An amplitude of 0 means no new sample to the waveform code below, so the
            // null-view-model fallback adds no chunk.
            viewModelAmplitude = (dirtyFlags & 0x411L) != 0 && viewModel != null ? viewModel.amplitude : 0;
            // States 0 and 1 use the opaque accent color, and states 2 and 3 the plain accent; any
            // other ordinal throws NoWhenBranchMatchedException. Unlike the icon and hint
            // branches, this one needs a non-null fragment and context and throws
            // NullPointerException without them.
            if ((dirtyFlags & 0x481L) != 0 && viewModel != null) {
                int ordinal = viewModel.getVoiceNoteState().ordinal();
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2 && ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    Fragment fragment = viewModel.fragment;
                    Intrinsics.checkNotNull(fragment);
                    Context context = fragment.getContext();
                    Intrinsics.checkNotNull(context);
                    viewModelRecordButtonTint = ContextCompat.getColor(context, R.color.accent_light);
                } else {
                    Fragment fragment = viewModel.fragment;
                    Intrinsics.checkNotNull(fragment);
                    Context context = fragment.getContext();
                    Intrinsics.checkNotNull(context);
                    viewModelRecordButtonTint = ContextCompat.getColor(context, R.color.accent_light_opaque);
                }
            } else {
                viewModelRecordButtonTint = 0;
            }
            if ((dirtyFlags & 0x501L) != 0 && viewModel != null) {
                int ordinal = viewModel.getVoiceNoteState().ordinal();
                int iconRes;
                // Ordinals 0 and 1 give the stop icon, 2 the record icon and 3 the play icon.
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new NoWhenBranchMatchedException();
                        }
                        iconRes = R.drawable.ic_play;
                    } else {
                        iconRes = R.drawable.ic_record;
                    }
                } else {
                    iconRes = R.drawable.ic_stop;
                }
                // A missing fragment or context leaves the icon null, which clears the button
                // image, instead of throwing.
                Fragment fragment = viewModel.fragment;
                if (fragment != null) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        viewModelRecordButtonIcon = ContextCompat.getDrawable(context, iconRes);
                    } else {
                        viewModelRecordButtonIcon = null;
                    }
                } else {
                    viewModelRecordButtonIcon = null;
                }
            } else {
                viewModelRecordButtonIcon = null;
            }
            // While loading, the card is hidden with INVISIBLE rather than GONE, so it keeps its
            // space in the layout; with no view model, it stays visible.
            viewModelIsLoadingViewINVISIBLEViewVISIBLE = (dirtyFlags & 0x405L) != 0 && viewModel != null && viewModel.isLoading()
                    ? View.INVISIBLE
                    : View.VISIBLE;
            if ((dirtyFlags & 0x409L) != 0 && viewModel != null) {
                viewModelDurationText = viewModel.durationText;
            } else {
                viewModelDurationText = null;
            }
            // Hint strings by state: 0 recording, 1 playing, 2 record, 3 play. Without a fragment
            // or context the description stays null, which clears the hint text.
            if ((dirtyFlags & 0x601L) != 0 && viewModel != null) {
                int ordinal = viewModel.getVoiceNoteState().ordinal();
                int descriptionRes;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                throw new NoWhenBranchMatchedException();
                            }
                            descriptionRes = R.string.profile_voice_note_play_description;
                        } else {
                            descriptionRes = R.string.profile_voice_note_record_description;
                        }
                    } else {
                        descriptionRes = R.string.profile_voice_note_playing_description;
                    }
                } else {
                    descriptionRes = R.string.profile_voice_note_recording_description;
                }
                Fragment fragment = viewModel.fragment;
                if (fragment != null) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        viewModelDescription = context.getString(descriptionRes);
                    }
                }
            }
        } else {
            viewModelDurationText = null;
            viewModelRecordButtonIcon = null;
            viewModelDescription = null;
            viewModelLayoutManager = null;
            viewModelDeleteClickListener = null;
            viewModelAdapter = null;
            viewModelRecordClickListener = null;
            viewModelRecordingMillis = 0L;
            viewModelIsLoadingViewVISIBLEViewGONE = 0;
            viewModelMaxDurationMillis = 0;
            viewModelVoiceNoteViewGONEViewVISIBLE = 0;
            viewModelIsLoadingViewINVISIBLEViewVISIBLE = 0;
            viewModelAmplitude = 0;
            viewModelRecordButtonTint = 0;
        }
        // Each view is written only when its mask is hit, so one property change updates only its
        // own view; for example, bit 0x8 alone reaches only the 0x409 block and rewrites the
        // duration text.
        if ((dirtyFlags & 0x421L) != 0) {
            progressBar.setMax(viewModelMaxDurationMillis);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            progressBar.setProgress(viewModelRecordingMillis);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelDurationText);
        }
        if ((dirtyFlags & 0x403L) != 0) {
            uploadProgress.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            cardView.setVisibility(viewModelIsLoadingViewINVISIBLEViewVISIBLE);
        }
        // With a null view model, these calls detach both listeners, the adapter and the layout
        // manager, and leave the delete button visible.
        if ((dirtyFlags & 0x401L) != 0) {
            backButton.setOnClickListener(viewModelDeleteClickListener);
            backButton.setVisibility(viewModelVoiceNoteViewGONEViewVISIBLE);
            recordButton.setOnClickListener(viewModelRecordClickListener);
            clipList.setAdapter(viewModelAdapter);
            clipList.setLayoutManager(viewModelLayoutManager);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            // A tint of 0 from the fallback path is a fully transparent color, so the button
            // background becomes transparent.
            this.recordButton.setBackgroundTintList(ColorStateList.valueOf(viewModelRecordButtonTint));
        }
        if ((dirtyFlags & 0x501L) != 0) {
            this.recordButton.setImageDrawable(viewModelRecordButtonIcon);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, viewModelDescription);
        }
        // Only the constructor and invalidateAll set 0x400, so this list setup runs on full
        // rebinds and not on property changes.
        if ((dirtyFlags & 0x400L) != 0) {
            clipList.setHasFixedSize(false);
            // setNestedScrollingEnabled is only available on views from API 21, hence the build
            // SDK check.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.clipList.setNestedScrollingEnabled(false);
            }
        }
        // Runs for the amplitude bit 0x10, the view model bit or the full-rebind bit; the view is
        // redrawn and lastUpdateTime stamped even when no chunk is added.
        if ((dirtyFlags & 0x411L) != 0) {
            // feeds the current amplitude into the waveform view
            AudioRecordView waveform = this.recordView;
            if (viewModelAmplitude != 0) {
                // The number of chunks that fit is width / (chunk width + spacing); a 300 px view
                // with 4 px chunks and 2 px gaps holds 50. Once that many heights exist, the
                // oldest is dropped so the waveform scrolls. Until then, usageWidth grows by one
                // step and is appended as the new x position.
                float chunkStep = waveform.chunkWidth + waveform.chunkSpace;
                float maxChunks = waveform.getWidth() / chunkStep;
                if (!waveform.chunkHeights.isEmpty() && waveform.chunkHeights.size() >= maxChunks) {
                    waveform.chunkHeights.remove(0);
                } else {
                    waveform.usageWidth += chunkStep;
                    ArrayList<Float> chunkPositions = waveform.chunkPositions;
                    chunkPositions.add(chunkPositions.size(), Float.valueOf(waveform.usageWidth));
                }
                // The drawable height is the view height minus top and bottom padding; an unset
                // (0) or too large chunkMaxHeight is reset to it, so chunks never exceed the view.
                float currentMax = waveform.chunkMaxHeight;
                if (currentMax == 0.0F) {
                    waveform.chunkMaxHeight = waveform.getHeight() - waveform.verticalPadding * 2;
                } else if (currentMax > waveform.getHeight() - waveform.verticalPadding * 2) {
                    waveform.chunkMaxHeight = waveform.getHeight() - waveform.verticalPadding * 2;
                }
                // Amplitude is scaled linearly into the height range: chunkHeight = amplitude /
                // (maxReportableAmp / range). For example, maxReportableAmp 1000, a range of 100
                // and amplitude 500 give a scale of 10 and a height of 50. A zero range or zero
                // scale skips the sample and avoids dividing by zero.
                float heightRange = waveform.chunkMaxHeight - waveform.chunkMinHeight;
                if (heightRange != 0.0F) {
                    float scale = waveform.maxReportableAmp / heightRange;
                    if (scale != 0.0F) {
                        float chunkHeight = viewModelAmplitude / scale;
                        // Soft transition damps sudden jumps against the previous chunk, using a
                        // divisor chosen from the time since the last update: 1.6 up to 50 ms, 2.2
                        // up to 100 ms, 2.8 up to 150 ms, 4.2 up to 200 ms, 4.8 up to 500 ms, and
                        // 5.4 beyond that or for a negative gap.
                        if (waveform.chunkSoftTransition && !waveform.chunkHeights.isEmpty()) {
                            long elapsed = System.currentTimeMillis() - waveform.lastUpdateTime;
                            long t50 = 50;
                            float divisor;
                            if (0L > elapsed || t50 < elapsed) {
                                long t100 = 100;
                                if (t50 > elapsed || t100 < elapsed) {
                                    long t150 = 150;
                                    if (t100 > elapsed || t150 < elapsed) {
                                        if (t100 > elapsed || t150 < elapsed) {
                                            long t200 = 200;
                                            if (t150 > elapsed || t200 < elapsed) {
                                                if (t200 > elapsed || 500 < elapsed) {
                                                    divisor = 5.4F;
                                                } else {
                                                    divisor = 4.8F;
                                                }
                                            } else {
                                                divisor = 4.2F;
                                            }
                                        } else {
                                            divisor = 3.4F;
                                        }
                                    } else {
                                        divisor = 2.8F;
                                    }
                                } else {
                                    divisor = 2.2F;
                                }
                            } else {
                                divisor = 1.6F;
                            }
                            // lastHeight is the previous chunk without the minimum offset, so it
                            // compares with the new raw height. When either height is more than
                            // 2.2 times the other, the new height moves toward the previous one by
                            // their difference over the divisor. For example, previous 30, new 10
                            // and a 40 ms gap give divisor 1.6, so the height becomes 10 + 20 /
                            // 1.6 = 22.5.
                            float lastHeight = ((Number) CollectionsKt.last(waveform.chunkHeights)).floatValue() - waveform.chunkMinHeight;
                            if (divisor != 0.0F) {
                                if (lastHeight > chunkHeight) {
                                    if (lastHeight / chunkHeight > 2.2F) {
                                        chunkHeight += ((chunkHeight < lastHeight ? lastHeight : chunkHeight)
                                                - (!(chunkHeight > lastHeight) ? chunkHeight : lastHeight)) / divisor;
                                    }
                                } else if (chunkHeight > lastHeight && chunkHeight / lastHeight > 2.2F) {
                                    chunkHeight -= ((chunkHeight < lastHeight ? lastHeight : chunkHeight)
                                            - (!(chunkHeight > lastHeight) ? chunkHeight : lastHeight)) / divisor;
                                }
                            }
                        }
                        // The height is clamped to the range [chunkMinHeight, chunkMaxHeight].
                        // Values below chunkMinHeight stay at chunkMinHeight.
                        float fittedHeight = waveform.chunkMinHeight;
                        // chunkMinHeight is added before clamping; with a minimum of 4, a maximum
                        // of 80 and a raw height of 50, the stored height is 54.
                        float offsetHeight = chunkHeight + fittedHeight;
                        float maxHeight = waveform.chunkMaxHeight;
                        if (offsetHeight > maxHeight) {
                            fittedHeight = maxHeight;
                        } else if (!(offsetHeight < fittedHeight)) {
                            fittedHeight = offsetHeight;
                        }
                        // Appending keeps heights in x order, matching chunkPositions, with the
                        // newest chunk last.
                        ArrayList<Float> heights = waveform.chunkHeights;
                        heights.add(heights.size(), Float.valueOf(fittedHeight));
                    }
                }
            }
            waveform.invalidate();
            // Stamping the time after every pass lets the next sample's soft transition measure
            // its gap from here.
            waveform.lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Asks for confirmation before deleting: Continue hands the dialog and the pressed button to
     * the view model's onDeleteConfirmed, and Cancel uses the shared DismissClickListener.
     */
    public static class DeleteVoiceNoteClickListener implements android.view.View.OnClickListener{
        public ProfileEditProfileVoiceNoteViewModel value;

        @Override
        public void onClick(android.view.View arg0) {
            ProfileEditProfileVoiceNoteViewModel value = this.value;
            // The dialog is built from the tapped view's context, so it does not depend on the
            // view model's fragment.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(arg0.getContext());
            dialogBuilder.setTitle(R.string.delete_intro_voice_note_confirm_title);
            dialogBuilder.setMessage(R.string.delete_intro_voice_note_confirm_message);
            dialogBuilder.setPositiveButton(R.string.general_continue,
                    (dialog, which) -> ProfileEditProfileVoiceNoteViewModel.onDeleteConfirmed(value, dialog, which))
                    .setNegativeButton(R.string.general_cancel, DismissClickListener.INSTANCE).show();
        }
    }
    public static class RecordVoiceNoteClickListener implements android.view.View.OnClickListener{
        public ProfileEditProfileVoiceNoteViewModel value;

        @Override
        public void onClick(android.view.View arg0) {
            ProfileEditProfileVoiceNoteViewModel value = this.value;
            int[] amplitudes = null;
            VoiceNoteManager.NoteType noteType = VoiceNoteManager.NoteType.VOICE_INTRO;
            // 0: recording, 1: playing, 2: ready to record, 3: ready to play
            int ordinal = value.getVoiceNoteState().ordinal();
            // Stopping needs no permission, while starting a recording or playback runs only if
            // checkAndRequestPermissions returns true; otherwise the tap only triggers the
            // property notification at the end.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        // State 3 expects a voice note to exist; checkNotNull throws
                        // NullPointerException if it is null.
                        if (ordinal == 3 && value.checkAndRequestPermissions()) {
                            VoiceNote voiceNote = value.voiceNote;
                            Intrinsics.checkNotNull(voiceNote);
                            if (voiceNote.amplitudes == null) {
                                // When the note has no amplitudes, the cache entry at the current
                                // key index is checked for a note that has them.
                                VoiceNoteCache.Entry entry = VoiceNoteCache.INSTANCE.entries.get(VoiceNoteCache.KEYS[VoiceNoteCache.currentIndex]);
                                if (entry != null) {
                                    VoiceNote cached = (VoiceNote) entry.value;
                                    if (cached != null) {
                                        amplitudes = cached.amplitudes;
                                    }
                                }
                                if (amplitudes != null) {
                                    VoiceNote current = value.voiceNote;
                                    Intrinsics.checkNotNull(current);
                                    // Found amplitudes go into a new VoiceNote that keeps the same
                                    // id, file, hash, duration and path, and it replaces the view
                                    // model's note before playback.
                                    value.voiceNote = new VoiceNote(current.getLocalId(), current.fileId, current.hash,
                                            current.durationMillis, current.filePath, amplitudes);
                                }
                            }
                            VoiceNoteManager manager = VoiceNoteManager.INSTANCE;
                            VoiceNote toPlay = value.voiceNote;
                            Intrinsics.checkNotNull(toPlay);
                            manager.play(toPlay);
                        }
                    } else if (value.checkAndRequestPermissions()) {
                        // Plays the recording cue as a 100 ms vibration before recording starts.
                        AppUtils2.vibrate(value.vibrator, 100L);
                        VoiceNoteManager.INSTANCE.startRecording(noteType);
                    }
                } else {
                    VoiceNoteManager.INSTANCE.stopPlaying();
                }
            } else {
                VoiceNoteManager.INSTANCE.stopRecording(noteType);
            }
            // Property id 4 maps to dirty bit 0x100 in onChangeViewModel, so every tap rebinds the
            // record button icon from the state at that moment.
            value.notifyPropertyChanged(4);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
