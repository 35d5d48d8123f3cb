/*
 * Static helpers used across the screens. They check activity, fragment, screen size and network
 * state, and they filter and validate input. They also format and parse dates, currency and
 * provinces, load assets and bitmaps, configure JSON, and assemble a travel profile from the
 * member's account data. Formatting uses the Canadian locale, so the output does not follow the
 * device language. The parsing helpers catch their parse errors and fall back to the input, 0 or
 * null.
 */
package com.gallador.caresnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.PlanType;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.QuestionType;
import com.gallador.caresnet.quote.model.QuoteSubmission;
import com.gallador.caresnet.travel.data.PBCPerson;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.claims.AccountManager;
import app.claims.ClaimManager;

/**
 * Static helpers shared by the screens: screen and network state, formatting, assets and the
 * member profile.
 */
public final class AppUtils {

    /** Province names and their two-letter codes, in the order the server lists them. */
    private static final String[][] PROVINCES = {
            {"AB", "Alberta"}, {"BC", "British Columbia"}, {"MB", "Manitoba"}, {"NB", "New Brunswick"},
            {"NL", "Newfoundland and Labrador"}, {"NS", "Nova Scotia"}, {"NT", "Northwest Territories"},
            {"NU", "Nunavut"}, {"ON", "Ontario"}, {"PE", "Prince Edward Island"}, {"QC", "Quebec"},
            {"SK", "Saskatchewan"}, {"YT", "Yukon"}};

    /** Drops control characters (line breaks, tabs and the like) from typed or pasted text. */
    public static final InputFilter controlCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // kept stays null until the first control character, and returning null tells the text
            // view to accept the source unchanged. Once a control character turns up, kept is
            // seeded with the text before it and collects only the non-control characters that
            // follow, so "a", a tab, then "b" becomes "ab".
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isISOControl(c)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            return kept;
        }
    };

    /** A promotion or membership code: letters and digits only. */
    public static final Pattern codePattern = Pattern.compile("[A-Za-z0-9]+");

    /**
     * Ten digits in groups of three, three and four, with optional brackets round the first group
     * and one optional dash, dot or space after each of the first two groups, for example "(123)
     * 456-7890" or "1234567890".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\(?\\d{3}\\)?[-. ]?\\d{3}[-. ]?\\d{4}$");
    /**
     * Five digits, optionally followed by a dash and four more, for example "12345" or
     * "12345-6789".
     */
    private static final Pattern ZIP_PATTERN = Pattern.compile("^\\d{5}(-\\d{4})?$");

    public interface ProfileCallback {
        void onProfileLoaded(PBCProfile profile);
    }

    private AppUtils() {
    }

    public static boolean isActivityActive(Activity activity) {
        // True only while the activity is neither finishing nor destroyed, so async callbacks can
        // check it before touching the UI.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving()
                && isActivityActive(fragment.getActivity());
    }

    /** False on a normal or small screen (a phone), true from a large screen up (a tablet). */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits; the size constants rise from small through normal and
        // large to xlarge, so the >= test covers both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Pads the view's bottom by the navigation bar, so that its last row stays visible. */
    public static void applyBottomInsets(View view) {
        // The original bottom padding is captured once here, so each inset dispatch adds the bar
        // height to it and repeated dispatches do not pile up padding.
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + bars.bottom);
            return insets;
        });
    }

    /** The Gson for the quote and travel assets, with the adapters of their model types. */
    public static Gson createGson() {
        // Registers one adapter per quote or travel model type, so only a Gson built here reads
        // and writes those types through their adapters.
        return new GsonBuilder()
                .registerTypeAdapter(Question.class, new QuestionDeserializer())
                .registerTypeAdapter(Answer.class, new AnswerDeserializer())
                .registerTypeAdapter(QuestionType.class, new QuestionTypeSerializer())
                .registerTypeAdapter(PlanType.class, new PlanTypeSerializer())
                .registerTypeAdapter(AgeGroup.class, new AgeGroupTypeAdapter())
                .registerTypeAdapter(FamilyStatus.class, new FamilyStatusTypeAdapter())
                .registerTypeAdapter(PlanOptionPrice.class, new PlanOptionPriceTypeAdapter())
                .registerTypeAdapter(QuoteSubmission.DependentType.class, new DependentTypeTypeAdapter())
                .registerTypeAdapter(QuoteSubmission.SubmissionPlanOption.class, new SubmissionPlanOptionTypeAdapter())
                .registerTypeAdapter(QuoteSubmission.SubmissionPlanType.class, new SubmissionPlanTypeTypeAdapter())
                .create();
    }

    public static String readAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports no more bytes; the text is decoded as UTF-8
            // in one piece at the end, so a character split across chunks is still read whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable asset yields null, so callers get null rather than an
            // exception.
            return null;
        }
    }

    /**
     * Loads the member's registration information into AccountManager, then hands the callback a
     * profile whose main applicant is the member: the loaded name, birth date and e-mail, with the
     * gender of the first covered life and the mailing address where the log-in loaded them. On
     * an error the callback is not called.
     */
    public static void fetchProfile(final Activity activity, final ProfileCallback callback) {
        AccountManager.INSTANCE.getRegistrationInformation(activity, new AccountManager.ResultCallback<PBCRegistrationInfo>() {
            @Override
            public void onResult(PBCRegistrationInfo result, PBCError[] errs) {
                // The activity check keeps the callback from running after the screen has closed.
                if (errs == null && result != null && isActivityActive(activity)) {
                    PBCPerson person = new PBCPerson();
                    person.setFirstName(result.getFirstName());
                    person.setLastName(result.getLastName());
                    person.setDateOfBirth(result.getDateOfBirth());
                    person.getContactInfo().setEmail(result.getEmailAddress());
                    List<PBCCoveredLife> lives = AccountManager.INSTANCE.getCachedCoveredLives();
                    if (lives != null && !lives.isEmpty()) {
                        // Only the first cached covered life's gender is used, and the gender flag
                        // is set only when at least one covered life is cached.
                        person.setIsMale(lives.get(0).getGender() == Gender.Male);
                        person.setGenderSet(true);
                    }
                    PBCAddress address = ClaimManager.INSTANCE.getAddress();
                    if (address != null) {
                        person.getContactInfo().setStreet1(address.getLine1());
                        person.getContactInfo().setStreet2(address.getLine2());
                        person.getContactInfo().setCity(address.getCity());
                        // The province is read through getProvince(), so the cached address needs
                        // one here.
                        person.getContactInfo().setProvince(address.getProvince().getName());
                        person.getContactInfo().setPostalCode(address.getPostalCode());
                    }
                    PBCProfile profile = new PBCProfile();
                    profile.setMainApplicant(person);
                    callback.onProfileLoaded(profile);
                }
            }
        });
    }

    /** The text followed by the drawable as an inline icon. */
    public static CharSequence createIconText(Context context, String text, int drawableRes) {
        // Two spaces are appended and the icon span covers only the last one, so one plain space
        // separates the text from the icon; null text gives just the icon.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text).append("  ");
        Drawable icon = ContextCompat.getDrawable(context, drawableRes);
        if (icon != null) {
            // A drawable with no bounds set draws at zero size, so the intrinsic size makes the
            // icon show as designed.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            builder.setSpan(new ImageSpan(icon), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence createIconTextFromResource(Context context, int textRes, int drawableRes) {
        return createIconText(context, context.getString(textRes), drawableRes);
    }

    public static String formatFullDate(Date date) {
        // Full month name, day and year in the Canadian locale; a null date gives an empty text,
        // which ClaimDetailFragment's addRow drops.
        return date == null ? "" : new SimpleDateFormat("MMMM d, yyyy", Locale.CANADA).format(date);
    }

    public static String toDisplayDate(Date date) {
        // Abbreviated month, in the same pattern PackageTypeSpinnerAdapter parses, so a date shown
        // here can be fed back to that filter.
        return date == null ? "" : new SimpleDateFormat("MMM d, yyyy", Locale.CANADA).format(date);
    }

    public static String formatDateRange(Date start, Date end) {
        // A null start or end shows as empty on its side of the dash.
        return toDisplayDate(start) + " - " + toDisplayDate(end);
    }

    /** "yyyyMMdd" as "yyyy-MM-dd"; anything else is returned as it is. */
    public static String formatCompactDate(String compact) {
        try {
            Date date = new SimpleDateFormat("yyyyMMdd", Locale.CANADA).parse(compact);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA).format(date);
        } catch (ParseException | NullPointerException e) {
            return compact;
        }
    }

    public static Date addOneYearMinusOneDay(Date start) {
        Calendar calendar = Calendar.getInstance();
        // start must not be null. The year is added before the day is taken off, in the default
        // time zone, keeping the time of day, so the result is the last day of a one-year span
        // that begins on start.
        calendar.setTime(start);
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static String formatCurrency(double amount) {
        // Canadian dollar format with grouping and two decimals, for example 1234.5 gives
        // "$1,234.50".
        return NumberFormat.getCurrencyInstance(Locale.CANADA).format(amount);
    }

    /** An amount held as text, formatted as currency; text that is not a number stays as it is. */
    public static String formatCurrencyText(String amount) {
        try {
            // removeDollarSign strips "$" and "," first, so "$1,234.5" is parsed as 1234.5 and
            // comes back as "$1,234.50"; null makes parseDouble throw, and null is returned.
            return formatCurrency(Double.parseDouble(removeDollarSign(amount)));
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    public static String formatWholeDollars(int amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CANADA);
        // With no fraction digits the amount shows as whole dollars, for example 1500 gives
        // "$1,500".
        format.setMaximumFractionDigits(0);
        return format.format(amount);
    }

    public static String removeDollarSign(String amount) {
        // Commas go too, so grouped amounts parse; null stays null.
        return amount == null ? null : amount.replace("$", "").replace(",", "").trim();
    }

    /** Typed currency text as a number; 0 when it holds none. */
    public static double parseCurrency(String amount) {
        try {
            return Double.parseDouble(removeDollarSign(amount));
        } catch (NumberFormatException | NullPointerException e) {
            // Empty, null or non-numeric text counts as zero, so "" and "abc" both give 0.
            return 0;
        }
    }

    public static boolean isValidPhoneNumber(String phone) {
        // The number is trimmed first, so leading or trailing spaces do not fail the check.
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean isValidZipCode(String zip) {
        return zip != null && ZIP_PATTERN.matcher(zip.trim()).matches();
    }

    /** The two-letter code of the province, or its name when it has none. */
    public static String getProvinceCode(PBCProvince province) {
        if (province == null) {
            return null;
        }
        for (String[] entry : PROVINCES) {
            // Names compare ignoring case, so "quebec" gives "QC"; a name not in the table comes
            // back unchanged.
            if (entry[1].equalsIgnoreCase(province.getName())) {
                return entry[0];
            }
        }
        return province.getName();
    }

    /** The province name for a two-letter code; any other value is returned as it is. */
    public static String getProvinceName(String code) {
        for (String[] entry : PROVINCES) {
            // A null code matches no entry, so null is returned.
            if (entry[0].equalsIgnoreCase(code)) {
                return entry[1];
            }
        }
        return code;
    }

    public static Bitmap loadBitmapFromUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot decode, and read and permission errors
            // also give null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 trades size for detail, and NO_WRAP keeps the Base64 text on one line
        // without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
