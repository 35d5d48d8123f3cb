/*
 * An EditText that sets itself up from XML attributes read in its constructor. Person-name fields
 * with capitalised words get a letters-only input filter, and email fields get a watcher that
 * marks the field as an error while its text is not a valid address. A custom maximumValue
 * attribute caps the field's numeric value. Every TextWatcher added is mirrored in a list, so
 * clearTextChangedListeners can detach all of them at once. An optional listener is told when the
 * back key reaches the view before the IME handles it.
 */
package com.gallador.caresnet.travel.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import app.util.DialogUtils;

public class SmartEditText extends AppCompatEditText {
    private final ArrayList watchers = new ArrayList();
    private View.OnClickListener backKeyListener;

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The raw inputType from the android namespace is compared for exact equality below, so a
        // field that adds any further flag (for example textNoSuggestions) gets neither the filter
        // nor the watcher.
        int type = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "inputType", 0);
        if (type == (EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)) {
            setFilters(new InputFilter[]{new LettersOnlyFilter()});
        }
        if (type == (EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)) {
            addTextChangedListener(new EmailValidationWatcher(this));
        }
        // setFilters replaces the whole filter array, so a field with both a person-name inputType
        // and a maximumValue keeps only MaxValueFilter.
        int maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.gallador.caresnet", "maximumValue", Integer.MAX_VALUE);
        if (maxValue != Integer.MAX_VALUE) {
            setFilters(new InputFilter[]{new MaxValueFilter(maxValue)});
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Mirrors every watcher so clearTextChangedListeners can detach them later. The one that
        // AppCompatEditText adds from its constructor comes before this field is set.
        if (watchers != null) watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * Detaches only the watchers recorded in the list, then empties it; watchers recorded nowhere
     * stay attached.
     */
    public void clearTextChangedListeners() {
        for (Object watcher : watchers) {
            super.removeTextChangedListener((TextWatcher) watcher);
        }
        watchers.clear();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener runs first, then the event goes to dispatchKeyEvent and that result is
        // returned as the pre-IME result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onClick(this);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Drops the first matching entry from the mirror list if present; the view-level removal
        // runs either way.
        int i = watchers.indexOf(watcher);
        if (i >= 0) {
            watchers.remove(i);
        }
        super.removeTextChangedListener(watcher);
    }

    public void setBackKeyListener(OnClickListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * Validation starts only once the field held text before some edit. Typing "a" into an empty
     * field sees length 0 in beforeTextChanged, so nothing is checked; typing "b" then checks "ab"
     * and flags it. hasText is never reset, so clearing the field afterwards flags the empty text
     * too.
     */
    private class EmailValidationWatcher implements TextWatcher {
        final EditText editText;
        boolean hasText = false;

        EmailValidationWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (hasText) {
                CharSequence emailAddress = editText.getText();
                if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    DialogUtils.setFieldError(editText, true);
                } else {
                    DialogUtils.setFieldError(editText, false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            CharSequence text = editText.getText();
            if (text.length() > 0) {
                hasText = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Accepts letters, spaces, hyphens and apostrophes. At the first other character it keeps only
     * what came before it, so pasting "Ann3e" inserts "Ann". Returning null keeps the source as
     * typed.
     */
    private class LettersOnlyFilter implements InputFilter {
        public LettersOnlyFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                if (!Character.isLetter(source.charAt(index))
                        && (source.charAt(index) != ' ')
                        && (source.charAt(index) != '-')
                        && (source.charAt(index) != '\'')) {
                    return source.subSequence(start, index);
                }
            }
            return null;
        }
    }

    private class MaxValueFilter implements InputFilter {
        int maxValue;

        MaxValueFilter(int max) {
            maxValue = max;
        }

        /**
         * Builds the text as it would read after the edit and parses it. With a maximum of 100,
         * "10" plus "0" gives 100, which is kept (null). "10" plus "5" gives 105, which is dropped
         * by returning "". Non-numeric text or a value past int range is also dropped. An edit
         * that leaves the field empty is always allowed.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            SpannableStringBuilder filtered = new SpannableStringBuilder(dest, 0, dest.length());
            filtered.replace(dstart, dend, source);
            if (filtered.length() > 0) {
                try {
                    int input = Integer.parseInt(filtered.toString());
                    if (input <= maxValue) {
                        return null;
                    }
                } catch (NumberFormatException nfe) {
                }
                return "";
            } else {
                return null;
            }
        }
    }
}
