/*
 * Reduces TextWatcher callbacks to real value changes. After each edit, the field's whole text is
 * compared with the last reported text, and subclasses hear only differing values through
 * onValueChanged.
 */
package com.gallador.caresnet.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class ChangeTextWatcher implements TextWatcher {

    private final EditText editText;
    /**
     * Starts empty, so an edit that leaves the field empty reports nothing. It is updated only
     * after onValueChanged returns.
     */
    private String lastText;

    public ChangeTextWatcher(EditText editText) {
        this.editText = editText;
        lastText = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String currentText = editText.getText().toString();
        if(!currentText.equals(lastText)) {
            onValueChanged(currentText);
            lastText = currentText;
        }
    }

    protected abstract void onValueChanged(String value);
}
