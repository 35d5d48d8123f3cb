/*
 * Text view that applies the line height from its text appearance, reading the same Material
 * attributes a Material text view does. At construction, readAttributes does nothing when the
 * theme turns the line-height feature off or when the view's own attributes already set a line
 * height. Otherwise it looks up the text appearance and applies that style's line height.
 * setTextAppearance repeats the lookup for the new style, so a later style change also updates the
 * line height.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the platform text view style as the default style attribute, so theme-wide text
        // view settings still apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with any Material theme overlay before the superclass reads
        // attributes, and readAttributes then uses that wrapped context through getContext().
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr, 0);
    }

    private void applyLineHeight(Resources.Theme theme, int resid) {
        TypedArray styledAtts = theme.obtainStyledAttributes(
                resid, R.styleable.MaterialTextAppearance);
        int lineHeight = getFirstAttributeValue(getContext(), styledAtts, R.styleable.MaterialTextAppearance_android_lineHeight,
                R.styleable.MaterialTextAppearance_lineHeight);
        styledAtts.recycle();

        // A negative value means neither attribute is present in the style, so the current line
        // height is kept.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        // The feature is on unless the theme sets textAppearanceLineHeightEnabled to false.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled,
                true);
    }

    private static int getLineHeightResourceId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs,
                R.styleable.MaterialTextView,
                defStyleAttr, defStyleRes);
        int textAppearanceId = styledAttrs.getResourceId(
                R.styleable.MaterialTextView_android_textAppearance,
                -1);
        styledAttrs.recycle();
        return textAppearanceId;
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isLineHeightEnabled(context)) {
            return;
        }

        final Resources.Theme theme = context.getTheme();
        // A line height set on the view itself takes precedence over one from its text appearance,
        // so the lookup stops here.
        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int textAppearanceId = getLineHeightResourceId(theme, attrs, defStyleAttr,
                defStyleRes);
        if (textAppearanceId != -1) {
            applyLineHeight(theme, textAppearanceId);
        }
    }

    /**
     * Tries each index in order and returns the first non-negative pixel size, or -1 when none
     * resolves. For example, if android:lineHeight is missing and lineHeight is 20dp, the result
     * is 20dp converted to pixels.
     */
    private static int getFirstAttributeValue(Context context, TypedArray typedArray, @StyleableRes int... indices) {
        int value = -1;
        int i = 0;
        while (i < indices.length && value < 0) {
            value = MaterialResources.getDimensionPixelSize(context, typedArray, indices[i],
                    -1);
            i++;
        }
        return value;
    }

    private static boolean hasLineHeightAttribute(Context context,
                                                  Resources.Theme theme, AttributeSet attrs, int defStyleAttr,
                                                  int defStyleRes) {
        final TypedArray styledAtts = theme.obtainStyledAttributes(attrs,
                R.styleable.MaterialTextView,
                defStyleAttr, defStyleRes);
        int value = getFirstAttributeValue(context, styledAtts,
                R.styleable.MaterialTextView_android_lineHeight,
                R.styleable.MaterialTextView_lineHeight);
        styledAtts.recycle();
        // Any line height found in the view's own attributes or default style counts, including
        // zero.
        return value != -1;
    }

    @Override
    public void setTextAppearance(Context context, int textResourceId) {
        super.setTextAppearance(context, textResourceId);

        // The line height is reapplied after the superclass applies the style, so it wins over
        // whatever that style set up.
        if (isLineHeightEnabled(context)) {
            applyLineHeight(context.getTheme(), textResourceId);
        }
    }
}
