/*
 * Connects PlanComparisonFragment to its inflated layout. For each of six plan buttons, it finds
 * the view by id, keeps it in a field and sets a click listener that calls the matching handler on
 * the fragment. unbind releases the fragment, and a second unbind is detected.
 */
package com.gallador.caresnet.quote;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlanComparisonFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means this binding was already released.
     */
    private PlanComparisonFragment target;
    /**
     * One stored reference per button that received a listener.
     */
    private View getStartedView;
    private View blueChoiceView;
    private View primaryBlueView;
    private View blueConversionView;
    private View dentalOnlyView;
    private View retirementView;

    /**
     * The target is final so the anonymous listeners can call it. The handlers are
     * package-private, so this class must stay in com.gallador.caresnet.quote.
     */
    public PlanComparisonFragment_ViewBinding(final PlanComparisonFragment target, View source) {
        this.target = target;
        View view;
        // findRequiredView fails at bind time if the layout lacks this id; the quoted text names
        // the handler in that error.
        view = Utils.findRequiredView(source, R.id.get_started_button, "method 'onGetStartedClicked'");
        getStartedView = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until its re-enable step
        // has run on the main thread, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onGetStartedClicked();
            }
        });
        // Each remaining button follows the same find, store and listen sequence, differing only
        // in id and handler.
        view = Utils.findRequiredView(source, R.id.blue_choice, "method 'onBlueChoiceClicked'");
        blueChoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBlueChoiceClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.primary_blue, "method 'onPrimaryBlueClicked'");
        primaryBlueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPrimaryBlueClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.blue_conversion, "method 'onBlueConversionClicked'");
        blueConversionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBlueConversionClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.dental_only, "method 'onDentalOnlyClicked'");
        dentalOnlyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDentalOnlyClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.retirement, "method 'onRetirementClicked'");
        retirementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRetirementClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PlanComparisonFragment target = this.target;
        // A second unbind throws IllegalStateException instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Only the fragment reference is released here.
        this.target = null;

    }
}
