/*
 * Moves focus to the next view once an EditText holds at least minLength characters. The target is
 * the view whose id is set as the field's next-focus-down id, looked up under rootView. attach
 * stores the watcher in the field's tag, so calling it again only retargets the existing watcher
 * instead of stacking another listener.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class AutoFocusWatcher implements TextWatcher {

    private EditText editText;
    private View rootView;
    private int minLength;

    public AutoFocusWatcher(View rootView, EditText editText, int minLength) {
        update(rootView, editText, minLength);
    }

    public static void attach(View rootView, EditText editText, int minLength) {
        Object tag = editText.getTag();
        AutoFocusWatcher watcher;
        // A tag of any other type is overwritten by the new watcher.
        if (tag == null || !(tag instanceof AutoFocusWatcher)) {
            watcher = new AutoFocusWatcher(rootView, editText, minLength);
            editText.addTextChangedListener(watcher);
            editText.setTag(watcher);
        } else {
            watcher = (AutoFocusWatcher)tag;
            watcher.update(rootView, editText, minLength);
        }
    }

    public void update(View rootView, EditText editText, int minLength) {
        this.editText = editText;
        this.minLength = minLength;
        this.rootView = rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() >= minLength) {
            int focusId = editText.getNextFocusDownId();
            // getNextFocusDownId gives View.NO_ID (-1) when none is set, so this test skips fields
            // without a target. For example, with minLength 3, typing "ab" does nothing and "abc"
            // moves focus.
            if (focusId > 0) {
                View nextView = rootView.findViewById(focusId);
                if (nextView != null) {
                    nextView.requestFocus();
                }
            }
        }
    }
}
