/*
 * Minutes-and-seconds picker that takes digits from a keypad and fills the MM:SS display from the
 * right, like a calculator. Four digits live in one array, least significant first, and digitCount
 * records how many have been entered; appendDigit and removeLastDigit shift the array and redraw.
 * onCreateDialog fills the digits from the starting value or from saved state, then connects the
 * keypad to onClick and the Confirm button to TimePickerConfirmListener, which reads
 * getTimeInSeconds.
 */
package com.eltetia.oneshotfree.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * digits[0] is the last seconds digit and digits[3] the first minutes digit, so 12:34 is
     * stored as {4, 3, 2, 1}.
     */
    private int[] digits = new int[4];
    /**
     * Number of significant digits entered, 0 to 4; leading zeros on the display are not counted.
     */
    private int digitCount = 0;

    private TextView minutesView;
    private TextView secondsView;

    private void removeLastDigit() {
        // Example: {4, 3, 2, 1} (12:34) becomes {3, 2, 1, 0} (01:23) and the count drops by one;
        // at zero digits nothing changes.
        if (digitCount != 0) {
            for (int i = 0; i < digits.length - 1; i++) {
                digits[i] = digits[i + 1];
            }
            digits[3] = 0;

            digitCount--;

            updateDisplay();
        }
    }

    private void appendDigit(int digit) {
        if (digitCount < 4) {
            // A leading zero would leave the display unchanged, so it is ignored instead of using
            // up one of the four slots.
            if (digitCount == 0 && digit == 0) {
                return;
            }

            // Example: {3, 2, 1, 0} (01:23) plus 5 becomes {5, 3, 2, 1} (12:35); once four digits
            // are in, further presses are ignored.
            for (int i = digits.length - 1; i > 0; i--) {
                digits[i] = digits[i - 1];
            }
            digits[0] = digit;

            digitCount++;

            updateDisplay();
        }
    }

    public static void showTimePickerDialog(FragmentManager fragmentManager, int timeInSeconds) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg-time-in-seconds", timeInSeconds);

        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.setArguments(arguments);
        timePickerDialog.show(fragmentManager, "TimePickerDialog");
    }

    private void updateDisplay() {
        // Needs the text views from onCreateDialog, so it can only run after they are found.
        minutesView.setText(Integer.toString(digits[3]) + Integer.toString(digits[2]));
        secondsView.setText(Integer.toString(digits[1]) + Integer.toString(digits[0]));
    }

    private void setTimeLimit(int timeInSeconds) {
        int minutes = 99;
        // 6039 seconds is 99 minutes plus 99 seconds, the largest value the four digits can show.
        if (timeInSeconds > 6039) {
            timeInSeconds = 6039;
        }

        // Minutes above 99 are carried over into the seconds field (at most 99:99)
        int extraMinutes = timeInSeconds / 60;
        // Example: 6039 gives 100 minutes, so minutes stays 99 and the one extra minute adds 60 to
        // 39, showing 99:99; 125 gives 02:05.
        if (extraMinutes > 99) {
            extraMinutes -= 99;
        } else {
            minutes = extraMinutes;
            extraMinutes = 0;
        }
        int seconds = extraMinutes * 60 + timeInSeconds % 60;

        digits[3] = minutes / 10;
        digits[2] = minutes % 10;
        digits[1] = seconds / 10;
        digits[0] = seconds % 10;

        // digitCount becomes the position of the highest non-zero digit plus one, e.g. 3 for
        // 02:05, so editing continues from there.
        if (digits[3] > 0) {
            digitCount = 4;
        } else if (digits[2] > 0) {
            digitCount = 3;
        } else if (digits[1] > 0) {
            digitCount = 2;
        } else if (digits[0] > 0) {
            digitCount = 1;
        } else {
            digitCount = 0;
        }
    }

    final int getTimeInSeconds() {
        // Seconds above 59 are allowed, so 99:99 reads back as 5400 + 540 + 90 + 9 = 6039,
        // matching the clamp in setTimeLimit.
        return digits[3] * 600
                + digits[2] * 60
                + digits[1] * 10
                + digits[0];
    }

    @Override
    public void onClick(View view) {
        // The digit buttons append their value and the remove button deletes the last digit; any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.time_picker_d0:
                appendDigit(0);
                break;
            case R.id.time_picker_d1:
                appendDigit(1);
                break;
            case R.id.time_picker_d2:
                appendDigit(2);
                break;
            case R.id.time_picker_d3:
                appendDigit(3);
                break;
            case R.id.time_picker_d4:
                appendDigit(4);
                break;
            case R.id.time_picker_d5:
                appendDigit(5);
                break;
            case R.id.time_picker_d6:
                appendDigit(6);
                break;
            case R.id.time_picker_d7:
                appendDigit(7);
                break;
            case R.id.time_picker_d8:
                appendDigit(8);
                break;
            case R.id.time_picker_d9:
                appendDigit(9);
                break;
            case R.id.time_picker_remove:
                removeLastDigit();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            // setTimeLimit does not redraw; updateDisplay runs further down, once the text views
            // exist.
            setTimeLimit(arguments.getInt("arg-time-in-seconds", 0));
        } else {
            digitCount = savedInstanceState.getInt("saved-position");
            // If the array is missing, the digits fall back to 00:00.
            digits = savedInstanceState.getIntArray("saved-values");
            if (digits == null) {
                digits = new int[]{0, 0, 0, 0};
            }
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View timePickerView = layoutInflater.inflate(R.layout.dialog_time_picker, null);
        minutesView = (TextView) timePickerView.findViewById(R.id.time_picker_output_mm);
        secondsView = (TextView) timePickerView.findViewById(R.id.time_picker_output_ss);

        ImageButton removeDigitButton = (ImageButton) timePickerView.findViewById(R.id.time_picker_remove);

        Button d0 = (Button) timePickerView.findViewById(R.id.time_picker_d0);
        Button d1 = (Button) timePickerView.findViewById(R.id.time_picker_d1);
        Button d2 = (Button) timePickerView.findViewById(R.id.time_picker_d2);
        Button d3 = (Button) timePickerView.findViewById(R.id.time_picker_d3);
        Button d4 = (Button) timePickerView.findViewById(R.id.time_picker_d4);
        Button d5 = (Button) timePickerView.findViewById(R.id.time_picker_d5);
        Button d6 = (Button) timePickerView.findViewById(R.id.time_picker_d6);
        Button d7 = (Button) timePickerView.findViewById(R.id.time_picker_d7);
        Button d8 = (Button) timePickerView.findViewById(R.id.time_picker_d8);
        Button d9 = (Button) timePickerView.findViewById(R.id.time_picker_d9);

        d0.setOnClickListener(this);
        d1.setOnClickListener(this);
        d2.setOnClickListener(this);
        d3.setOnClickListener(this);
        d4.setOnClickListener(this);
        d5.setOnClickListener(this);
        d6.setOnClickListener(this);
        d7.setOnClickListener(this);
        d8.setOnClickListener(this);
        d9.setOnClickListener(this);
        removeDigitButton.setOnClickListener(this);

        updateDisplay();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dialog_time_picker_title);
        dialogBuilder.setView(timePickerView);
        dialogBuilder.setPositiveButton(R.string.button_confirm, new TimePickerConfirmListener(this));
        // Cancel only dismisses the dialog and sends nothing.
        dialogBuilder.setNegativeButton(R.string.button_cancel, null);

        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("saved-position", digitCount);
        // digitCount and digits are saved together so that typing resumes exactly where it was
        // after recreation.
        outState.putIntArray("saved-values", digits);
        super.onSaveInstanceState(outState);
    }

}
