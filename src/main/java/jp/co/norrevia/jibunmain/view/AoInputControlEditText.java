/*
 * Extends an EditText with one of five input modes and an optional emphasized hint color, both
 * read from XML attributes. Only the two-argument constructor reads the attributes and runs setup.
 * The other constructors keep NONE and no emphasis. Setup runs in a fixed order: single line, hint
 * color, keyboard type, length limit, then listeners. In FULLWIDTH mode, pressing Enter or losing
 * focus converts the text to full width and then normalizes its hyphens, with each step passing
 * its result through setText.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.StringUtils;

public class AoInputControlEditText extends EditText {

    /**
     * The integer attribute is used as an ordinal, so 0 selects NONE and 4 selects PIN; reordering
     * these constants changes what existing layouts select.
     */
    private enum InputControlType {
        NONE,
        EMAIL,
        NUMBER,
        FULLWIDTH,
        PIN
    }

    private InputControlType inputType = InputControlType.NONE;
    private boolean emphasizeHint = false;

    public AoInputControlEditText(Context context) {
        super(context);
    }

    public AoInputControlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AoInputControlEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes must be read before setupView, because every setup step branches on inputType
        // or emphasizeHint.
        readAttributes(context, attrs);
        setupView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AoInputControlEditText);
        // Index 0 of the styleable array holds the mode, and 0 (NONE) is used when the attribute
        // is absent.
        int inputTypeIndex = typedArray.getInteger(0, 0);
        // An index outside 0..4 makes values() throw ArrayIndexOutOfBoundsException while the view
        // is being inflated.
        inputType = InputControlType.values()[inputTypeIndex];
        emphasizeHint = typedArray.getBoolean(1, false);
    }

    private void setupView() {
        setSingleLineMode();
        applyEmphasizedHint();
        applyInputType();
        applyMaxLength();
        setupListeners();
    }

    private void setupListeners() {
        setFocusListener();
        setKeyListener();
        setLongClickBlocker();
    }

    private void setLongClickBlocker() {
        // Every mode except NONE consumes long clicks by returning true, so the default long-press
        // selection menu does not appear.
        if (inputType == InputControlType.NUMBER
                || inputType == InputControlType.PIN
                || inputType == InputControlType.FULLWIDTH
                || inputType == InputControlType.EMAIL) {
            setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    private void setKeyListener() {
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is examined; key-up and all other keys return false, so normal
                // typing still reaches the editor.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (inputType == InputControlType.FULLWIDTH) {
                            // Full-width conversion runs first, and hyphen normalization then
                            // works on the converted text.
                            normalizeText();
                            formatText();
                        }
                        // Enter is consumed in every mode, not only FULLWIDTH, so it never reaches
                        // the default editor action.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Converting on focus loss also covers text the user left without pressing Enter.
                if (!hasFocus) {
                    if (inputType == InputControlType.FULLWIDTH) {
                        normalizeText();
                        formatText();
                    }
                }
            }
        });
    }

    private void setSingleLineMode() {
        setSingleLine(true);
    }

    private void applyEmphasizedHint() {
        // PIN fields never get the emphasized hint color, even when the attribute asks for it.
        if (emphasizeHint && inputType != InputControlType.PIN) {
            setHintTextColor(getResources().getColor(R.color.ao_emphasize_hint_color));
        }
    }

    private void applyInputType() {
        switch (inputType) {
            case EMAIL:
                setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case NUMBER:
                // This is a number keyboard with the password variation; the transformation set
                // below then shows the digits instead of dots.
                setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                setTransformationMethod(new UnmaskedTransformation());
                break;
            case PIN:
                // PIN uses the same keyboard as NUMBER but keeps the default password masking, so
                // its digits stay hidden.
                setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		        break;
	        default:
                break;
        }
    }

    private void applyMaxLength() {
        switch (inputType) {
            case PIN:
                setMaxLength(4);
                break;
            default:
        }
    }

    private void setMaxLength(int length) {
        // This replaces any existing filters with a single length filter, so PIN input stops at 4
        // characters.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }

	private void normalizeText() {
		String normalized = StringUtils.toFullWidth(getText().toString());
		 setText(normalized);
	}

	private void formatText() {
		String normalized = StringUtils.normalizeHyphens(getText().toString());
		setText(normalized);
	}

    // Password input type without masking the entered digits
    private class UnmaskedTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Returning the source unchanged turns masking off while the input type keeps its
            // password variation.
            return source;
        }
    }
}
