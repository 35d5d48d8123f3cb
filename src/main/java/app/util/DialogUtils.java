package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.DatePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class DialogUtils {

    /**
     * Displays a notification alert with message.
     *
     * @param activity the current activity.
     * @param message  the message (or string resource id) to display.
     * @param resId the resource id of the title.
     */
    public static Dialog showMessage(final Activity activity, final int message, final int resId) {
        // The title is shown only for a resource id above 0. message must be a string resource id,
        // not text.
        String title = null;
        if (resId > 0)
            title = activity.getResources().getString(resId);
        return buildAlert(activity, activity.getResources().getString(message), title);
    }

    public static Dialog showMessageWithButtons(final Activity activity, final int message, final int resId, int pos, int neutral, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(resId);
        builder.setMessage(message);

        // Button ids of 0 or less leave that button out. One listener serves both buttons, told
        // apart by its which argument.
        if (pos > 0)
            builder.setPositiveButton(pos, listener);

        if (neutral > 0)
            builder.setNeutralButton(neutral, listener);

        AlertDialog dialog = builder.create();
        // A tap outside dismisses the dialog without calling the button listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Display a confirmation dialog with message
     *
     * @param activity the current activity.
     * @param message  the message (or string resource id) to display.
     * @param resId the resource id of the title.
     * @param yesno true if the dialod shows confirm and cancel buttons, false otherwise.
     * @param onClickListener the click listener.
     * @return The dialog.
     */
    public static Dialog showConfirm(final Activity activity, final int message, final int resId, boolean yesno, DialogInterface.OnClickListener onClickListener) {
        String title = null;
        if (resId > 0)
            title = activity.getResources().getString(resId);
        return buildDialog(activity, activity.getResources().getString(message), title, yesno, onClickListener);
    }

    /**
     * Show dialog with a title and multiple buttons at the bottom.
     */
    public static Dialog showDialog(final Activity activity, final String message, final int titleId, int pos, int neutral, DialogInterface.OnClickListener listener) {
        // Same as showMessageWithButtons, except that the message is plain text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(titleId);
        builder.setMessage(message);

        if (pos > 0)
            builder.setPositiveButton(pos, listener);

        if (neutral > 0)
            builder.setNeutralButton(neutral, listener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    private static Dialog buildAlert(final Activity activity, final String message, final String title) {
        return buildDialog(activity, message, title, false, null);
    }

    private static Dialog buildDialog(final Activity activity, final String message, final String title, boolean yesno, DialogInterface.OnClickListener click) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);

        // Yes and No share click and are told apart by which. A null click only dismisses the
        // dialog.
        if (yesno) {
            builder.setPositiveButton(R.string.lbl_btn_yes, click);
            builder.setNegativeButton(R.string.lbl_btn_no, click);
        }
        else {
            builder.setPositiveButton(R.string.lbl_button_ok, click);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static String formatDate(Date d) {
        if (d == null) return "";
        String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};

        // getMonth is 0-based and indexes months directly; getYear counts from 1900. The result is
        // the unpadded day, the month abbreviation, a comma and the four-digit year, in local
        // time.
        return d.getDate() + " " + months[d.getMonth()] + ", " + (d.getYear() + 1900);
    }

    public static Dialog createDialog(final Activity activity, int titleId, int layoutId) {
        final Dialog dialog = new Dialog(activity);
        // dim the content behind the dialog
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (titleId > 0) {
            dialog.setTitle(activity.getResources().getString(titleId));
        } else {  // remove the dialog's title
            // requestWindowFeature must run before setContentView, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // set the custom dialog components - text, image and button
        dialog.setContentView(layoutId);
        return dialog;
    }

    private static Spinner createSpinner(Activity activity, View root, int spinnerResId, int layoutId, int arrayResId) {
        Spinner spinner = root.findViewById(spinnerResId);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(activity, arrayResId, layoutId);
        spinner.setAdapter(adapter);

        // Set hint as default
        int itemIndex = adapter.getPosition("");
        if (itemIndex >= 0) {
            spinner.setSelection(itemIndex);
        }

        return spinner;
    }

    private static Spinner createSpinnerFromArray(Activity activity, View root, int spinnerResId, int layoutId, String[] items) {
        Spinner spinner = root.findViewById(spinnerResId);
        ArrayAdapter adapter = new ArrayAdapter(activity, layoutId, items);
        spinner.setAdapter(adapter);

        // Set hint as default
        int itemIndex = adapter.getPosition("");
        if (itemIndex >= 0) {
            spinner.setSelection(itemIndex);
        }

        return spinner;
    }

    /**
     * Binds spinner control and underlining button.
     *
     * @param activity    the current activity.
     * @param root        the root view.
     * @param layoutId    the layout id of the selector.
     * @param items       the items to show.
     * @param buttonResId the id of the button.
     */
    public static Spinner bindSpinner(final Activity activity, View root, final int spinnerResId, final int layoutId, final String[] items, final int buttonResId) {
        final Spinner spinner = createSpinnerFromArray(activity, root, spinnerResId, layoutId, items);

        // Tapping the separate button opens the spinner's dropdown.
        root.findViewById(buttonResId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinner.performClick();
            }
        });
        return spinner;
    }

    /**
     * Binds spinner control to a label.
     *
     * @param activity   the current activity.
     * @param root       the root view.
     * @param layoutId   the layout id of the selector.
     * @param arrayResId the id of the string array with items.
     * @param promptId   the id of hint view to display if spinner is not selected.
     */
    public static Spinner bindSpinnerWithHint(final Activity activity, View root, final int spinnerResId, final int layoutId, final int arrayResId, final int promptId) {
        final Spinner spinner = createSpinner(activity, root, spinnerResId, layoutId, arrayResId);
        final View hintView = root.findViewById(promptId);

        hintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String text = (String) spinner.getAdapter().getItem(pos);
                // The hint stays visible only while the empty item is selected.
                if ("".equals(text)) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return spinner;
    }

    /**
     * Loads HTML content from asset.
     *
     * @param context  the application context.
     * @param webView  the web view to host the HTML.
     * @param fileName the name of the asset file, located in the HTML asset directory.
     */
    public static void loadAsset(final Context context, WebView webView, String fileName) {

        // fileName is relative to the HTML folder under assets.
        webView.loadUrl("file:///android_asset/HTML/" + fileName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // tel: links are not opened. The number after the four-character "tel:" prefix
                // goes out in an "intent-call-number" intent, and returning true keeps the WebView
                // from navigating.
                if (request.getUrl() != null && request.getUrl().toString() != null && request.getUrl().toString().startsWith("tel:")) {
                    // send intent to call
                    Intent intent = new Intent("intent-call-number");
                    intent.putExtra("phone-number", request.getUrl().toString().substring(4));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            // Platform versions before API 24 call only this String overload, so the tel: handling
            // is repeated here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("tel:")) {
                    // send intent to call
                    Intent intent = new Intent("intent-call-number");
                    intent.putExtra("phone-number", url.substring(4));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    public static Date parseDate(String s) {
        // Returns null when the text cannot be parsed. Parsing is lenient, so a month of 13 rolls
        // into the next year.
        SimpleDateFormat sdf
                = new SimpleDateFormat("MM/dd/yyyy");

        Date date = null;
        try {
            date = sdf.parse(s);

            return date;
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return date;
    }

    public static double parseDouble(String s) {
        // Commas are removed first, so "1,234.5" gives 1234.5. Unparseable text gives 0. A null s
        // throws before the try.
        String d = s.replaceAll(",", "");
        double val = 0;
        try {
            val = Double.valueOf(d);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public static void showKeyboard(final Activity activity, final View v) {
        // Focus comes first so the soft keyboard attaches to v.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens unless the input method is taking text and a view has focus.
        if (imm.isAcceptingText()) {
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForDialog(final Activity activity, Dialog dialog) {
        InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            View focused = dialog.getCurrentFocus();
            if (focused != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    public static Date addDays(Date d, int days) {
        if (d == null) d = new Date();
        // The 24l literal makes the product long. 25 days is 2,160,000,000 ms, beyond int's
        // 2,147,483,647. Fixed 24-hour days shift the wall-clock time by an hour across a
        // daylight-saving change. A null d counts from now.
        return new Date(d.getTime() + days * 24l * 3600 * 1000);
    }

    public static Date today() {
        Date d = new Date();
        // Midnight at the start of the current local day.
        return new Date(d.getYear(), d.getMonth(), d.getDate());
    }

    public static Date addYears(Date d, int years) {
        if (d == null) d = new Date();
        // Time of day is dropped. A leap day plus one year rolls over to 1 March.
        return new Date(d.getYear() + years, d.getMonth(), d.getDate());
    }

    /**
     * Returns true if the specified value is a valid email address.
     */
    public static boolean isValidEmail(CharSequence value) {
        // Null and empty input both return false before the pattern runs.
        return !TextUtils.isEmpty(value) && isValidEmailRaw(value);
    }

    private static boolean isValidEmailRaw(CharSequence value) {
        return  Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Matches alphanumeric postal code with optional space after first 3 characters
     */
    private static final Pattern POSTAL_CODE_PATTERN =
            Pattern.compile(
                    "\\s*[A-Za-z][0-9][A-Za-z]\\s*" +    // match the first part of the postal code
                            "[0-9][A-Za-z][0-9]" +               // match the second part of the postal code
                            "\\s*");                // match optional ending white space

    /**
     * Returns true if the specified value is a valid canadian postal code.
     */
    public static boolean isValidPostalCode(CharSequence value) {
        // Letters match in either case, and spaces are allowed around and between the halves, so
        // "a1a1a1" and " A1A 1A1 " both pass.
        return !TextUtils.isEmpty(value) && POSTAL_CODE_PATTERN.matcher(value).matches();
    }

    /** Marks the field as holding an invalid e-mail address, or clears the mark. */
    public static void setFieldError(EditText editText, boolean error) {
        editText.setError(error ? editText.getContext().getString(R.string.dialog_msg_email_invalid) : null);
    }

    /**
     * Show or hide clear icon for EditText
     */
    public static void setClearIcon(EditText editText, boolean show) {
        // Sets only the right-hand drawable and clears the other three; 0 removes the icon.
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.ic_clear_white_18dp : 0, 0);
    }

    public static DatePickerFragment showDatePicker(FragmentManager manager, Date start, Date min, Date max, DatePickerDialog.OnDateSetListener listener) {
        // A null start opens the picker on the current date.
        if (start == null) start = new Date();
        DatePickerFragment picker = DatePickerFragment.newInstanceWithRange(min, max, start, listener);
        picker.show(manager, "date-picker-dialog-fragment");
        return picker;
    }

    public static boolean startsWithDigit(String s) {
        // s must be non-empty, or charAt throws. Only ASCII digits count.
        char c = s.charAt(0);
        return c >= '0' && c <= '9';
    }
}
