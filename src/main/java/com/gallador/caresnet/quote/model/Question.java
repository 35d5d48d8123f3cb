/*
 * Abstract base for one questionnaire question read from JSON by Gson: title, HTML subtitle,
 * required flag, answer choices, validation key, question type, button text and analytics key. The
 * title and subtitle accessors replace a "<name>" tag with the first name from the shared
 * AccountManager registration info. Each Choice carries its own display text, validation key and
 * next-question key. QuestionType supplies the Gson token for the concrete subclass to build.
 */
package com.gallador.caresnet.quote.model;

import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import com.google.gson.annotations.SerializedName;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;

import java.util.List;

import app.claims.AccountManager;

public abstract class Question {

    /**
     * JSON key names; the field annotations below use these constants.
     */
    public static final String KEY_TITLE = "question_title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_REQUIRED = "required";
    public static final String KEY_CHOICES = "choices";
    public static final String KEY_VALIDATION_KEY = "validation_key";
    public static final String KEY_QUESTION_TYPE = "question_type";
    public static final String KEY_NEXT_QUESTION = "next_question";
    public static final String KEY_BUTTON_TEXT = "button_text";
    public static final String KEY_ANALYTICS_KEY = "analytics_key";

    @SerializedName(KEY_TITLE)
    private String mTitle;
    @SerializedName(KEY_DESCRIPTION)
    private String mSubtitle;
    @SerializedName(KEY_REQUIRED)
    private boolean mRequired = false;
    @SerializedName(KEY_CHOICES)
    private List<Choice> mChoices;
    @SerializedName(KEY_VALIDATION_KEY)
    private String mValidationKey;
    @SerializedName(KEY_QUESTION_TYPE)
    private QuestionType mType;
    @SerializedName(KEY_BUTTON_TEXT)
    private String mButtonText;
    @SerializedName(KEY_ANALYTICS_KEY)
    private String mAnalyticsKey;

    public Question(final QuestionType questionType, final String title, final String subtitle, final String validationKey,
                    final boolean required, final List<Choice> choices, final String buttonText, final String analyticsKey) {
        this.mType = questionType;
        this.mTitle = title;
        this.mSubtitle = subtitle;
        this.mValidationKey = validationKey;
        this.mRequired = required;
        this.mChoices = choices;
        this.mButtonText = buttonText;
        this.mAnalyticsKey = analyticsKey;
    }

    /**
     * Null text becomes an empty string. Each "<name>" is replaced by the registered first name,
     * or removed when there is no registration info, so "Hi <name>!" becomes "Hi " plus the first
     * name plus "!", or "Hi !".
     */
    private String replaceNameTag(final String text) {
        String retText = text == null ? "" : text;
        if (retText.contains("<name>")) {
            final PBCRegistrationInfo req = AccountManager.INSTANCE.getRegistrationInfo();
            if (req != null) {
                retText = retText.replace("<name>", req.getFirstName());
            } else {
                retText = retText.replaceAll("<name>", "");
            }
        }
        return retText;
    }

    public String getAnalyticsKey() {
        return mAnalyticsKey;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public List<Choice> getChoices() {
        return mChoices;
    }

    /**
     * Stores the substituted text back into mSubtitle, so the tag is resolved once per stored
     * value; newlines are turned into <br/> before legacy-mode HTML parsing because HTML collapses
     * raw line breaks.
     */
    public Spanned getSubtitle() {
        mSubtitle = replaceNameTag(mSubtitle);
        return HtmlCompat.fromHtml(mSubtitle.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Like getSubtitle, keeps the substituted title in the field, and it never returns null.
     */
    public String getTitle() {
        mTitle = replaceNameTag(mTitle);
        return mTitle;
    }

    public QuestionType getType() {
        return mType;
    }

    public String getValidationKey() {
        return mValidationKey;
    }

    public boolean isRequired() {
        return mRequired;
    }

    /**
     * Replaces the raw subtitle; any "<name>" tag in it is substituted on the next getSubtitle
     * call.
     */
    public void setSubtitle(final String subtitle) {
        mSubtitle = subtitle;
    }

    //
    // Inner classes
    //

    public static class Choice {
        @SerializedName("next_question")
        private String mNextQuestion;
        @SerializedName("display_string")
        private String mDisplayString;
        @SerializedName("validation_key")
        private String mValidationKey;
        @SerializedName("extra_info")
        private String mExtraInfo;
        @SerializedName("rationale")
        private String mRationaleString;
        @SerializedName("analytics_goal")
        private String mAnalyticsGoal;
        /**
         * Stays false when the JSON has no mutually_exclusive field.
         */
        @SerializedName("mutually_exclusive")
        private boolean mIsMutuallyExclusive = false;
        @SerializedName("id")
        private String mId;

        /**
         * Returns an empty string instead of null when the JSON omits the goal; getExtraInfo does
         * the same for extra info.
         */
        public String getAnalyticsGoal() {
            return mAnalyticsGoal == null ? "" : mAnalyticsGoal;
        }

        public String getDisplayString() {
            return mDisplayString;
        }

        public String getExtraInfo() {
            return mExtraInfo == null ? "" : mExtraInfo;
        }

        public String getId() {
            return mId;
        }

        public String getNextQuestion() {
            return mNextQuestion;
        }

        public String getRationaleString() {
            return mRationaleString;
        }

        public String getValidationKey() {
            return mValidationKey;
        }

        /**
         * True only for non-null, non-empty extra info.
         */
        public boolean hasExtraInfo() {
            return !TextUtils.isEmpty(mExtraInfo);
        }

        public boolean isMutuallyExclusive() {
            return mIsMutuallyExclusive;
        }
    }
}
