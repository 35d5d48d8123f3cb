/*
 * Static helpers that read values out of styled attribute arrays, resolving resource ids through
 * AppCompatResources first and falling back to the array's own getter when that gives nothing.
 * None of the methods recycles the array passed in, so the caller still owns it and must recycle
 * it. Only resolveDimensionPixelSize obtains an array of its own, which it recycles before
 * returning. The two font-scale checks read the current configuration and do not touch any
 * attribute array.
 */
package app.ui.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.TextAppearance;

public abstract class AttributeResolver {

    /**
     * Prefers loading the attribute's resource id through AppCompatResources. It falls back to the
     * TypedArray's own colour list when the attribute is absent, the id is 0, or the loader
     * returns null.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray numberPickerView_theme, int numberPickerView_text_switchColor) {
        ColorStateList colorStateList;
        if (numberPickerView_theme.hasValue(numberPickerView_text_switchColor)) {
            final int textAppearanceId = numberPickerView_theme.getResourceId(numberPickerView_text_switchColor, 0);
            if (textAppearanceId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, textAppearanceId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        colorStateList = numberPickerView_theme.getColorStateList(numberPickerView_text_switchColor);
        return colorStateList;
    }

    /**
     * Same lookup order as resolveColorStateList, but for the AppCompat TintTypedArray wrapper
     * instead of a plain TypedArray.
     */
    public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray a, int index) {
        if (a.hasValue(index)) {
            final int textAppearanceId = a.getResourceId(index, 0);
            if (textAppearanceId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, textAppearanceId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * When the entry is a theme attribute reference (TYPE_ATTRIBUTE), value.data holds the
     * referenced attribute id, so it is resolved against the context's theme. Otherwise the array
     * resolves the dimension itself and returns defValue when the entry is absent.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray numberPickerView_theme, int index, int defValue) {
        TypedValue value = new TypedValue();
        if (numberPickerView_theme.getValue(index, value)) {
            if (value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                // defValue is reused to hold the result, so an unresolved theme attribute still
                // yields the caller's default.
                defValue = a.getDimensionPixelSize(0, defValue);
                a.recycle();
                return defValue;
            }
        }
        return numberPickerView_theme.getDimensionPixelSize(index, defValue);
    }

    /**
     * Tries the resource id through AppCompatResources first, then the array's own getDrawable,
     * which returns null when the attribute is undefined.
     */
    public static Drawable resolveDrawable(Context context, TypedArray numberPickerView_theme, int numberPickerView_dropdownRadius) {
        Drawable drawable;
        if (numberPickerView_theme.hasValue(numberPickerView_dropdownRadius)) {
            final int textAppearanceId = numberPickerView_theme.getResourceId(numberPickerView_dropdownRadius, 0);
            if (textAppearanceId != 0) {
                Drawable csl = AppCompatResources.getDrawable(context, textAppearanceId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        drawable = numberPickerView_theme.getDrawable(numberPickerView_dropdownRadius);
        return drawable;
    }

    /**
     * Returns the given index when the array has a value there, else the fallback index, so the
     * caller reads whichever attribute is actually set.
     */
    static int getIndexIfDefined(TypedArray attr, int at, int textColorDefaultBox) {
        if (attr.hasValue(at)) {
            return at;
        } else {
            return textColorDefaultBox;
        }
    }

    /**
     * Returns null when the attribute is unset or its resource id is 0; otherwise builds a
     * Material TextAppearance from that style.
     */
    public static TextAppearance resolveTextAppearance(Context context, TypedArray style, int textAppearance) {
        if (style.hasValue(textAppearance)) {
            int textAppearanceId = style.getResourceId(textAppearance, 0);

            if (textAppearanceId != 0) {
                return new TextAppearance(context, textAppearanceId);
            }
        }

        return null;
    }

    /**
     * Both thresholds are inclusive: a fontScale of exactly 1.3 counts as large, and 2.0 counts as
     * extra large and also as large.
     */
    public static boolean isFontScaleLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isFontScaleExtraLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
