package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.chat.ProfileEditor;
import app.chat.StringPair;
import app.core2.AppUtils2;
import app.core2.TaggedValue;
import app.fragment.FragmentHost;
import app.profile.adapter.ProfileEditFactory;
import app.profile.adapter.VoiceNoteFragmentFactory;

import fragments.DatePickerDialogFragment;

import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.godroid.ui.profile.ProfileEditViewModel;
import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import views.validator.GoMatchCityValidatorView;
import views.validator.GoMatchDateValidatorView;
import views.validator.GoMatchSpinnerValidatorView;
import views.validator.GoMatchVoiceNoteValidatorView;
import views.validator.ValidatorView;

/**
 * Edits the own profile: the photo grid (ProfileEditFactory's fragment) and the fields that
 * ProfileEditor loads from the server (PFE, then PFW, PFNEE, PFVG and REGSLG). Each field's
 * validator checks it as the user types (FV); saving sends the changed fields (PFU) and the
 * deleted album photos, and the editor's state tells how it went.
 */
public class ProfileEditActivity extends GoActivity implements ProfileEditor.EditStateListener, DatePickerDialogFragment.DatePickerDialogListener {
    public static final String LOG_TAG = "ProfileEditActivity";

    public static final int REQUEST_CODE_SEARCH_CITY = 150;

    public View loadingSpinner;
    public View fieldsContainer;
    public GoMatchDateValidatorView birthdayView;
    public GoMatchSpinnerValidatorView stateView;
    public GoMatchCityValidatorView cityView;
    public GoMatchSpinnerValidatorView lookingForView;
    public GoMatchVoiceNoteValidatorView voiceNoteView;
    /**
     * Every field's view under its field name.
     */
    public final Map<String, ValidatorView> fieldViews = new HashMap<>();
    /**
     * The loaded values go into the views once, so a failed save keeps what was typed.
     */
    public boolean fieldsShown;

    public static void startProfileEditActivity(Context context) {
        context.startActivity(new Intent(context, ProfileEditActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setTitle(R.string.card_profile_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingSpinner = findViewById(R.id.edit_profile_loading_spinner);
        fieldsContainer = findViewById(R.id.edit_profile_fields_container);
        ViewGroup fields = (ViewGroup) fieldsContainer;
        for (int i = 0; i < fields.getChildCount(); i++) {
            ValidatorView view = (ValidatorView) fields.getChildAt(i);
            fieldViews.put(view.getFieldId(), view);
        }
        birthdayView = findViewById(R.id.edit_profile_birthday);
        stateView = findViewById(R.id.edit_profile_location);
        cityView = findViewById(R.id.edit_profile_city);
        lookingForView = findViewById(R.id.edit_profile_change_lf_status);
        voiceNoteView = findViewById(R.id.edit_profile_voice_note);

        birthdayView.setDateFieldOnCickListener(() -> DatePickerDialogFragment.newInstance().show(getSupportFragmentManager(), DatePickerDialogFragment.FRAGMENT_TAG));
        cityView.setCityFieldOnClickListener(() -> SearchCityActivity.startActivity(this, REQUEST_CODE_SEARCH_CITY));
        // The voice intro is recorded and saved on its own screen.
        voiceNoteView.setOnClickListener(v -> startActivity(ViewModelActivity.createDefaultIntent(this, new VoiceNoteFragmentFactory(), getString(R.string.profile_voice_intro))));
        // Looking-for values are positions in the array; 0 is never offered.
        String[] lookingFor = getResources().getStringArray(R.array.profile_looking_for_array);
        List<TaggedValue> lookingForItems = new ArrayList<>();
        for (int i = 1; i < lookingFor.length; i++) {
            lookingForItems.add(new TaggedValue(String.valueOf(i), lookingFor[i]));
        }
        lookingForView.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, lookingForItems));

        ProfileEditor editor = ProfileEditor.INSTANCE;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentHost.newInstance(new ProfileEditFactory())).commit();
            // Fresh field states and values for every visit.
            editor.reset();
            editor.setEditState(ProfileEditor.EditState.LOADING_FIELD_DATA);
            editor.requestFieldUpdate();
        }
        editor.stateListener = this;
        showState(editor.editState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ProfileEditor.INSTANCE.stateListener == this) {
            ProfileEditor.INSTANCE.stateListener = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            saveChanges();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH_CITY && resultCode == RESULT_OK) {
            StringPair city = data.getParcelableExtra(SearchCityActivity.RESULT_CITY);
            if (city != null) {
                cityView.setCity(city);
            }
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        birthdayView.setDate(year, month, day);
    }

    @Override
    public void onDatePickerCanceled() {
    }

    /**
     * Called on the thread that changed the state, often the connection's.
     */
    @Override
    public void onProfileEditStateChanged(final ProfileEditor.EditState state) {
        runOnUiThread(() -> showState(state));
    }

    public void showState(ProfileEditor.EditState state) {
        switch (state) {
            case EDITING:
            case UPDATE_FAILURE:
            case UPDATE_INTERRUPTED:
            case VALIDATION_FAILURE:
                // The failures were already alerted by the editor; the fields stay for another
                // try, and after a validation failure each field asks FV again to show its result.
                if (!fieldsShown) {
                    showFields();
                    fieldsShown = true;
                }
                loadingSpinner.setVisibility(View.GONE);
                fieldsContainer.setVisibility(View.VISIBLE);
                if (state == ProfileEditor.EditState.VALIDATION_FAILURE) {
                    for (ValidatorView view : fieldViews.values()) {
                        view.forceValidate();
                    }
                }
                break;
            case SUCCESS:
                Toast.makeText(this, R.string.edit_profile_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                // Loading the fields or waiting for the PFU replies.
                loadingSpinner.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts each field's loaded value into its view. A field the server did not send, or marks
     * NOT_IMPLEMENTED, is hidden; one that can't be edited is disabled and its icon tells why.
     */
    public void showFields() {
        ProfileEditor editor = ProfileEditor.INSTANCE;
        stateView.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, new ArrayList<>(editor.choices)));
        for (Map.Entry<String, ValidatorView> entry : fieldViews.entrySet()) {
            ValidatorView view = entry.getValue();
            ProfileEditor.FieldChange field = editor.changes.get(entry.getKey());
            if (field == null || field.state == ProfileEditor.EditableState.NOT_IMPLEMENTED) {
                view.setVisibility(View.GONE);
                continue;
            }
            // State and looking for hold a TaggedValue, city a StringPair, the voice intro its
            // VoiceNote (shown on its own screen) and the rest their text.
            if (field.value instanceof TaggedValue) {
                ((GoMatchSpinnerValidatorView) view).setItem((TaggedValue) field.value);
            } else if (field.value instanceof StringPair) {
                cityView.setCity((StringPair) field.value);
            } else if (field.value instanceof String) {
                view.setText((String) field.value);
            }
            if (AppUtils2.isNotEmpty(field.hint)) {
                view.setWarningMessage(field.hint);
            }
            boolean editable = field.state == ProfileEditor.EditableState.EDITABLE || field.state == ProfileEditor.EditableState.EDITABLE_NOT_YET_THROTTLED;
            view.setEnabled(editable);
            if (!editable && AppUtils2.isNotEmpty(field.label)) {
                final String reason = field.label;
                view.setResultImageOnClickListener(v -> new AlertDialog.Builder(this).setMessage(reason).setPositiveButton(android.R.string.ok, null).show());
            }
        }
    }

    /**
     * Sends the edited fields that differ from the loaded values and the deleted photos. With no
     * changed field the screen just closes.
     */
    public void saveChanges() {
        ProfileEditor editor = ProfileEditor.INSTANCE;
        if (!fieldsShown || editor.editState == ProfileEditor.EditState.SUBMITTED_CHANGES) {
            return;
        }
        for (ValidatorView view : fieldViews.values()) {
            if (view.isValidatedFalse()) {
                Toast.makeText(this, R.string.edit_profile_invalid_fields, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, ValidatorView> entry : fieldViews.entrySet()) {
            ValidatorView view = entry.getValue();
            if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof GoMatchSpinnerValidatorView) {
                values.put(entry.getKey(), ((GoMatchSpinnerValidatorView) view).getItem());
            } else if (view == cityView) {
                values.put(entry.getKey(), cityView.getCity());
            } else {
                values.put(entry.getKey(), view.getText());
            }
        }
        FragmentHost<ProfileEditViewModel> photos = (FragmentHost<ProfileEditViewModel>) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (photos != null) {
            photos.getViewModel().deleteExcludedImages();
        }
        editor.applyChanges(values);
        if (editor.editState != ProfileEditor.EditState.SUBMITTED_CHANGES) {
            finish();
        }
    }
}
