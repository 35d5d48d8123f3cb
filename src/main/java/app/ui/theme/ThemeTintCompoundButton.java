package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.ThemeEnforcement;

import app.res.Styleables;
import app.res.Styles;
import app.res.ThemeAttrs;
import app.ui.color.ThemeColors;
import app.ui.overlay.ThemeOverlay;
import app.ui.theme2.AttributeResolver;

/**
 * Compound button that can tint itself from theme colours. The flag comes from XML or the setter,
 * and the theme list is only applied once the view is attached or the setter is called.
 */
public class ThemeTintCompoundButton extends v_2 {

    private static final int defStyleRes = Styles.themeTintButton;
    /**
     * The row order must match the colors indices built in getMaterialThemeColorsTintList:
     * enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked.
     */
    private static final int[][] tintStates =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public ThemeTintCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeAttrs.themeTintButtonStyle);
    }

    /**
     * Built once per instance and cached, so theme changes after the first call are not picked up.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList != null) {
            return this.tintList;
        }

        int colorControlActivated = ThemeColors.getColor(this, ThemeAttrs.colorControlActivated);
        int colorOnSurface = ThemeColors.getColor(this, ThemeAttrs.colorOnSurface);
        int colorSurface = ThemeColors.getColor(this, ThemeAttrs.colorSurface);
        int[][] states = ThemeTintCompoundButton.tintStates;
        int[] colors = new int[states.length];
        // Each colour is layered on colorSurface. Checked uses the full activated colour,
        // unchecked uses onSurface at 0.54, and both disabled states use onSurface at 0.38
        // whatever their checked state.
        colors[0] = ThemeColors.layer(colorSurface, colorControlActivated, 1f);
        colors[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54f);
        colors[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);
        colors[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);

        this.tintList = new ColorStateList(states, colors);

        return this.tintList;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Re-apply the theme colours if no tint list is set yet
        if (useMaterialThemeColors && c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Whether the button should tint itself with colours resolved from the current theme.
     *
     * @param useMaterialThemeColors a boolean indicating if the button should use the theme
     *     attributes to determine its colors
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors)  {
            c_2.d(this, getMaterialThemeColorsTintList());
        }
        else {
            c_2.d(this, null);
        }
    }

    public ThemeTintCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        // Re-read the context so the attributes below resolve against the overlay-wrapped theme
        // rather than the caller's.
        context = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, Styleables.ThemeTintCompoundButton, defStyleAttr, defStyleRes);
        if (attributes.hasValue(Styleables.ThemeTintCompoundButton_buttonTint)) {
            c_2.d(this,
                    AttributeResolver.resolveColorStateList(context, attributes, Styleables.ThemeTintCompoundButton_buttonTint));
        }
        // Only stored here; the theme tint is applied later in onAttachedToWindow.
        useMaterialThemeColors = attributes.getBoolean(Styleables.ThemeTintCompoundButton_useMaterialThemeColors, false);
        attributes.recycle();
    }
}
