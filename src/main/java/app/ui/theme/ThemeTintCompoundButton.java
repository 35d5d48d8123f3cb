/*
 * A radio button that can tint its button from the current theme's colours. The constructor wraps
 * the context in a Material theme overlay, applies an explicit buttonTint attribute when present
 * and records the useMaterialThemeColors flag without applying theme colours. onAttachedToWindow
 * applies the theme tint if the flag is set and the button has no tint list yet, and
 * setUseMaterialThemeColors switches the theme tint on or clears any tint. The theme tint list is
 * built from the surface, on-surface and activated colours and cached in tintList.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.gallador.caresnet.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import app.ui.theme2.AttributeResolver;

public class ThemeTintCompoundButton extends AppCompatRadioButton {

    private static final int defStyleRes = R.style.themeTintButton;
    /**
     * Order matters: the colours built in getMaterialThemeColorsTintList are filled by the same
     * indexes, enabled-checked, enabled-unchecked, disabled-checked, disabled-unchecked.
     */
    private static final int[][] tintStates =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    /**
     * Built on first use and reused afterwards, so theme colours are resolved only once per
     * button.
     */
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public ThemeTintCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.themeTintButtonStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList != null) {
            return this.tintList;
        }

        int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
        int[][] states = ThemeTintCompoundButton.tintStates;
        int[] colors = new int[states.length];
        // Each colour is the given colour at the stated alpha laid over the surface colour: the
        // activated colour fully opaque when checked, on-surface at 54% when unchecked, and
        // on-surface at 38% for both disabled states.
        colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
        colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
        colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

        this.tintList = new ColorStateList(states, colors);

        return this.tintList;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Re-apply the theme colours if no tint list is set yet
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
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
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        }
        else {
            // Turning the option off clears any tint, including one from buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public ThemeTintCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        // Reads back the wrapped context so the attributes resolve against the overlay theme.
        context = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ThemeTintCompoundButton, defStyleAttr, defStyleRes);
        if (attributes.hasValue(R.styleable.ThemeTintCompoundButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this,
                    AttributeResolver.resolveColorStateList(context, attributes, R.styleable.ThemeTintCompoundButton_buttonTint));
        }
        // Only recorded here; the theme tint is applied on attach or through
        // setUseMaterialThemeColors.
        useMaterialThemeColors = attributes.getBoolean(R.styleable.ThemeTintCompoundButton_useMaterialThemeColors, false);
        attributes.recycle();
    }
}
