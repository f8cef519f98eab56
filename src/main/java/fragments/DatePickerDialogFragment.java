/*
 * Shows a spinner-style date picker in a dialog to pick a birth date, and reports either the
 * chosen date or a cancel to the host, which onAttach binds as DatePickerDialogListener. The
 * picker always starts at January 1, 1990, and OK passes the picker's year, month and day straight
 * through.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.twogo.gomatch.R;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

  public interface DatePickerDialogListener {
    void onDateSelected(int year, int month, int day);
    void onDatePickerCanceled();
  }

  public static final String FRAGMENT_TAG = "DatePickerDialogFragment";

  public DatePickerDialogListener listener;

  public static DatePickerDialogFragment newInstance() {
    DatePickerDialogFragment fragment = new DatePickerDialogFragment();
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host must implement DatePickerDialogListener, or attaching fails.
      listener = (DatePickerDialogListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(toString() + " must implement DatePickerDialogListener interface.");
    }
  }

  @SuppressLint("NewApi")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    View pickerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker_view, null);
    final DatePicker datePicker = (DatePicker) pickerLayout.findViewById(R.id.date_picker);
    //NOTE: set the init date always to January 1, 1990
    datePicker.init(1990, Calendar.JANUARY, 1, null);
    // Blocking focus for the child views keeps the spinners' text fields from taking focus and
    // being typed into.
    datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    // Hides the calendar view so only the spinners are shown.
    datePicker.setCalendarViewShown(false);
    datePicker.setSpinnersShown(true);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
    alertDialogBuilder.setTitle(R.string.signup_pick_birthdate_title);
    alertDialogBuilder.setView(pickerLayout);
    alertDialogBuilder.setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Cancel is reported only when a listener is set.
                if (listener != null) listener.onDatePickerCanceled();
              }
            });
    alertDialogBuilder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, so the default date arrives as 1990, 0, 1.
                if (listener != null) listener.onDateSelected(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
              }
            });

    return alertDialogBuilder.create();
  }
}
