package com.gallador.caresnet.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts or rejects an edit by matching the field's current text against a pattern built from the
 * two limits.
 */
public class DecimalInputFilter implements InputFilter {
    Pattern pattern;

    public DecimalInputFilter(int digits, int precision) {
        // For digits 5 and precision 3 this builds "[0-9]{0,4}+((\\.[0-9]{0,2})?)||(\\.)?", so
        // each limit allows one character fewer than its value.
        pattern = Pattern.compile("[0-9]{0," + (digits - 1) + "}+((\\.[0-9]{0," + (precision - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches()) {
            // Returning an empty string drops the incoming characters.
            return "";
        }

        // Null keeps the incoming characters unchanged.
        return null;
    }
}
