/*
 * A DatePickerDialog that, only on API 24, uses reflection to replace the DatePicker's internal
 * delegate with the framework spinner delegate. The constructor reads the dialog's picker and the
 * picker's delegate field through findField, builds a DatePickerSpinnerDelegate and installs it.
 * It then re-inits the picker with the requested date and this dialog as listener, and switches
 * the calendar off and the spinners on. Any exception thrown during these steps is swallowed.
 */
package jp.co.norrevia.jibunmain.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class SpinnerDatePickerDialog extends DatePickerDialog {

    public SpinnerDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {

        super(context, listener, year, month, day);

        // On API 24, force the spinner-style date picker
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

            try {

                DatePicker datePicker;

                Field delegateField;

                Object delegate, spinnerDelegate;

                Class<?> spinnerDelegateClass;

                Constructor<?> spinnerDelegateConstructor;

                // findField returns null when no matching field exists, and the get call then
                // throws, which lands in the catch below.
                datePicker = (DatePicker) findField(
                        DatePickerDialog.class,
                        DatePicker.class,
                        "mDatePicker").get(this);

                delegateField = findField(
                        DatePicker.class,
                        Class.forName("android.widget.DatePicker$DatePickerDelegate"),
                        "mDelegate");

                // The delegate's runtime class is compared with the spinner class to decide
                // whether a swap is needed.
                delegate = delegateField.get(datePicker);

                spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");

                // Only replace the delegate when it isn't already a spinner delegate
                if (delegate.getClass() != spinnerDelegateClass) {

                    // Clear the existing delegate
                    delegateField.set(datePicker, null);

                    // Remove the old delegate's views
                    datePicker.removeAllViews();

                    // Create a new spinner delegate
                    spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(
                            DatePicker.class,
                            Context.class,
                            AttributeSet.class,
                            int.class,
                            int.class);

                    // setAccessible lets newInstance call the constructor even when it is not
                    // public.
                    spinnerDelegateConstructor.setAccessible(true);

                    // Arguments are the picker, the context, no attribute set, datePickerStyle as
                    // the default style attribute and 0 as the style resource.
                    spinnerDelegate = spinnerDelegateConstructor.newInstance(
                            datePicker,
                            context,
                            null,
                            android.R.attr.datePickerStyle,
                            0);

                    // Set the new delegate
                    delegateField.set(datePicker, spinnerDelegate);

                    // Re-initialize the DatePicker
                    datePicker.init(year, month, day, this);

                    // Hides the calendar view and shows the spinners on the newly installed
                    // delegate.
                    datePicker.setCalendarViewShown(false);
                    datePicker.setSpinnersShown(true);
                }

            } catch (Exception e) {

                // Keep the default picker if reflection fails
            }
        }
    }

    // Reflection helper
    private Field findField(Class objectClass, Class fieldClass, String expectedName) {

        try {

            // The exact field name is tried first.
            Field f = objectClass.getDeclaredField(expectedName);

            f.setAccessible(true);

            return f;

        } catch (NoSuchFieldException e) {

            // Fallback: returns the first declared field whose type is exactly fieldClass;
            // subclasses of that type do not match.
            for (Field field : objectClass.getDeclaredFields()) {

                if (field.getType() == fieldClass) {

                    field.setAccessible(true);

                    return field;
                }
            }

        }

        // Reached only when neither the name nor the type matches.
        return null;
    }
}
