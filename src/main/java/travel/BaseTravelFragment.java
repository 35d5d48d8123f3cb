/*
 * Base fragment for the travel booking steps. inflateStepView inflates a step's layout, records
 * which plan step it shows, resets the host's click timer and opts into the options menu. onResume
 * then labels the shared action button and sets the activity title. navigateToStep swaps the
 * detail pane to the fragment for a chosen step and passes the request id along. openHomeOrLogin
 * leaves the flow for the main screen or the login screen, depending on whether a certificate is
 * held.
 */
package travel;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.travel.TravelActivity;
import com.gallador.caresnet.travel.view.SelectPackageFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BasePBCFragment;

import app.lockscreen.SecureBaseActivity;
import app.claims.AccountManager;
import app.travel.ui.PersonalInfoFragment;
import app.travel.ui.PlanStep;
import app.travel.ui.QuoteFragment;
import app.travel.ui.QuoteOverviewFragment;
import app.travel.ui.TravelCreditCardFragment;
import app.util.DialogUtils;

public abstract class BaseTravelFragment extends BasePBCFragment {

    /**
     * Not assigned in this class; onResume skips labelling while it is null.
     */
    protected Button actionButton;
    /**
     * Stays HOME until inflateStepView sets it. onResume reads it to pick the action button label.
     */
    private PlanStep step = PlanStep.HOME;

    /**
     * Holds the view from the most recent inflateStepView call and is replaced on each call.
     */
    public View rootView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    public View inflateStepView(LayoutInflater inflater, int layoutResId,
                                ViewGroup container, PlanStep step) {
        // Set before onResume runs so the button label matches this step.
        this.step = step;
        rootView = inflater.inflate(layoutResId, container, false);
        // Makes the root consume clicks so touches do not fall through to views beneath the
        // fragment.
        setNoOpClickListener(rootView);
        ((SecureBaseActivity) getActivity()).resetClickTimer();
        // Required for onCreateOptionsMenu to be called, which inflates the main menu.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The text is aligned to the start edge and centred vertically only when both checks hold;
     * otherwise the view's own gravity is left untouched. Because isWideLayout returns isTablet
     * here, this reduces to the tablet check.
     */
    protected void applyTextGravity(TextView view) {
        if (isTablet() && isWideLayout()) {
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Both branches clear the activities above the target, add the return-home extra, start the
     * target and finish the host activity.
     */
    public void openHomeOrLogin() {

        // With a current certificate the user goes to the main screen; without one, to the login
        // screen.
        if (AccountManager.INSTANCE.getCurrentCertificate() != null) {
            Intent intent = new Intent(getActivity(), PBCMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("return-home", true);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), PBCLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("return-home", true);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Subclasses may override this to change the action button label; the BUY_PLAN step shows it
     * without an icon.
     */
    public int getTitleRes() {
        return R.string.pbc_nav_book_travel_insurance;
    }

    public void navigateToStep(PlanStep step, String requestId) {
        // The cast requires the host to be a TravelActivity; any other host throws
        // ClassCastException.
        SecureBaseActivity activity = (TravelActivity) getActivity();
        DialogUtils.hideKeyboard(activity);

        // HOME has no case, so navigating to it does nothing beyond hiding the keyboard.
        switch (step) {
            case SELECT_PACKAGE:
                // Each step passes true and its own tag to showDetailFragment, with the request id
                // handed to the new fragment.
                activity.showDetailFragment(SelectPackageFragment.newInstance(requestId), true,
                        "select-package-fragment");
                break;
            case GET_QUOTE:
                activity.showDetailFragment(QuoteFragment.newInstance(requestId), true,
                        "get-quote-fragment");
                break;
            case REVIEW_PLAN:
                activity.showDetailFragment(QuoteOverviewFragment.newInstance(requestId), true,
                        "review-plan-fragment");
                break;
            case PERSONAL_INFO:
                activity.showDetailFragment(PersonalInfoFragment.newInstance(requestId), true,
                        "personal-info-fragment");
                break;
            case BUY_PLAN:
                activity.showDetailFragment(TravelCreditCardFragment.newInstance(requestId), true,
                        "buy-plan-fragment");
                break;
        }
    }

    /**
     * Reports the host activity's debounce state; inflateStepView resets the click timer on each
     * new step.
     */
    protected boolean isNavigationLocked() {
        return ((SecureBaseActivity) getActivity()).isDebounced();
    }

    public boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.tablet_mode);
    }

    /**
     * Returns isTablet, so subclasses can override it to treat wide layouts separately from
     * tablets.
     */
    public boolean isWideLayout() {
        return isTablet();
    }

    // Swallows clicks so they don't reach views underneath the fragment
    public void setNoOpClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionButton != null) {
            // BUY_PLAN gets plain text; every other step gets the label with the right_head icon
            // built by AppUtils.
            if (step == PlanStep.BUY_PLAN) {
                actionButton.setText(getTitleRes());
            } else {
                actionButton.setText(AppUtils.createIconTextFromResource(getActivity(), getTitleRes(), R.drawable.right_head));
            }
        }
        getActivity().setTitle(getTitleText());
    }

}
