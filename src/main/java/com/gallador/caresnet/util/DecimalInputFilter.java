package com.gallador.caresnet.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts or rejects an edit by matching the text the field would hold after the edit against a
 * pattern built from the two limits.
 */
public class DecimalInputFilter implements InputFilter {
    Pattern pattern;

    public DecimalInputFilter(int digits, int precision) {
        // For digits 5 and precision 3 this builds "[0-9]{0,5}+((\\.[0-9]{0,3})?)||(\\.)?", so
        // each limit allows as many characters as its value.
        pattern = Pattern.compile("[0-9]{0," + digits + "}+((\\.[0-9]{0," + precision + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = pattern.matcher(result);
        if (!matcher.matches()) {
            // Returning an empty string drops the incoming characters.
            return "";
        }

        // Null keeps the incoming characters unchanged.
        return null;
    }
}
