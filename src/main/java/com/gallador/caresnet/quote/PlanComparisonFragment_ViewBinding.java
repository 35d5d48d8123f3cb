package com.gallador.caresnet.quote;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.b_2;
import j0.c_2;

/**
 * Connects the six plan buttons of PlanComparisonFragment to its click methods by view id. The
 * quoted text names the bound method; change the ids, the text and the method names together.
 */
public class PlanComparisonFragment_ViewBinding implements Unbinder {
    private PlanComparisonFragment target;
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
        view = c_2.b(source, R.id.get_started_button, "method 'onGetStartedClicked'");
        getStartedView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onGetStartedClicked();
            }
        });
        view = c_2.b(source, R.id.blue_choice, "method 'onBlueChoiceClicked'");
        blueChoiceView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onBlueChoiceClicked();
            }
        });
        view = c_2.b(source, R.id.primary_blue, "method 'onPrimaryBlueClicked'");
        primaryBlueView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onPrimaryBlueClicked();
            }
        });
        view = c_2.b(source, R.id.blue_conversion, "method 'onBlueConversionClicked'");
        blueConversionView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onBlueConversionClicked();
            }
        });
        view = c_2.b(source, R.id.dental_only, "method 'onDentalOnlyClicked'");
        dentalOnlyView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onDentalOnlyClicked();
            }
        });
        view = c_2.b(source, R.id.retirement, "method 'onRetirementClicked'");
        retirementView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onRetirementClicked();
            }
        });
    }

}
