package jp.co.norrevia.jibunmain.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field grouped in thousands with commas while the user types (1234567 ->
 * 1,234,567), the cursor staying at the end.
 */
public class GroupingTextWatcher implements TextWatcher {
    private final EditText editText;

    public GroupingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Commas are stripped before regrouping, so text that is already grouped is rebuilt from
        // its bare digits: "1,2345" becomes "12345", then "12,345".
        String digits = s.toString().replace(",", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before digit i when a multiple of three digits remain from i onward.
            // For 1234567 that is before i=1 and i=4, giving 1,234,567.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(digits.charAt(i));
        }
        String text = grouped.toString();
        // Text that is already correct is left alone. This is what ends the loop after this
        // watcher's own setText.
        if (!text.equals(s.toString())) {
            // The watcher is detached around setText so that setting the text does not call this
            // method again.
            editText.removeTextChangedListener(this);
            editText.setText(text);
            editText.setSelection(text.length());
            editText.addTextChangedListener(this);
        }
    }
}
