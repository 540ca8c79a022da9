package jp.co.norrevia.jibunmain.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Keeps a rate field a plain decimal number (digits, at most one point): an edit that breaks it
 * is undone, back to the last valid text (at first the rate the field was opened with).
 */
public class DecimalInputWatcher implements TextWatcher {
    private final EditText editText;
    private String lastValid;

    public DecimalInputWatcher(EditText editText, String initial) {
        this.editText = editText;
        this.lastValid = (initial != null) ? initial : "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Accepts "", "12", "12." and ".5", and rejects "1.2.3", "-1" and "1e3".
        if (text.matches("[0-9]*(\\.[0-9]*)?")) {
            lastValid = text;
            return;
        }
        // Detached while the old text goes back, or setText would call afterTextChanged again.
        editText.removeTextChangedListener(this);
        editText.setText(lastValid);
        // Puts the cursor at the end of the restored text.
        editText.setSelection(lastValid.length());
        editText.addTextChangedListener(this);
    }

    /**
     * The rate as shown: value as a plain decimal, without trailing zeros when stripZeros is set
     * (110.500000 -> 110.5). A value that is no number gives fallback.
     */
    public static String formatForDisplay(String value, String fallback, boolean stripZeros) {
        try {
            // A null value ends in the fallback through the NullPointerException, and surrounding
            // spaces are ignored.
            BigDecimal number = new BigDecimal(value.trim());
            if (stripZeros) {
                number = number.stripTrailingZeros();
            }
            // Plain form even after stripping: "100.00" strips to 1E+2 but is shown as "100".
            return number.toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
