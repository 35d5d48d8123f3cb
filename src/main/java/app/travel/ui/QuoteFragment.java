/*
 * Drives the quote step of the travel plan flow on the plan shared through the PBCPlanManager
 * singleton. Benefit edits arrive through the BenefitAdapter callbacks. Each edit is validated
 * against the whole plan, and any edit puts the screen back into its "get quote" state.
 * sendQuoteRequest asks the manager for a premium, and the answer comes back in quoteUpdated,
 * which shows the premium and marks the quote ready. The action button then moves on to the review
 * step. The quote listener is added in onCreateView and removed in onDestroy, which also clears
 * the manager's current plan unless the activity is only being recreated.
 */
package app.travel.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.TravelActivity;
import com.gallador.caresnet.travel.data.PBCBenefit;
import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.ContactUsFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.plan.list.BenefitAdapter;
import travel.BaseTravelFragment;
import app.util.DialogUtils;

public class QuoteFragment extends BaseTravelFragment implements PBCPlanManager.QuoteListener, BenefitAdapter.BenefitActionListener {

   /**
    * The same object as planManager._currentPlan, so every change made here edits the shared plan.
    */
   private PBCPlan plan;
   private PBCPlanManager planManager;
   private TextView getQuoteView;
   private TextView premiumView;
   private TextView discountView;
   private BenefitAdapter benefitAdapter;
   /**
    * Decides what the action button does: true moves to review, false requests a quote. Only
    * quoteUpdated sets it, and resetQuoteViews clears it.
    */
   private boolean quoteReady;
   /**
    * Holds the pending delayed reset from onTextCommitted; onDestroy cancels it.
    */
   private Timer refreshTimer;

   public QuoteFragment() {

   }

   /**
    * Selects the option, then validates the plan for this benefit. On an error it shows the
    * dialog, undoes the selection and returns false so the caller can restore its control. The
    * quote is reset only when selectOptionAtIndex returned true.
    */
   private boolean selectBenefitOption(PBCBenefit benefit, int index) {
      boolean selectedOption = benefit.selectOptionAtIndex(index);
      PBCError error = plan.validatePlan(benefit);
      if (error != null) {
         showError(error);
         benefit.undoSelection();
         return false;
      }
      if (selectedOption) {
         resetQuoteViews();
      }
      return true;
   }

   /**
    * Hidden benefits that are still selected stay in the list, so a selection never disappears
    * from view.
    */
   private ArrayList getVisibleBenefits() {
      ArrayList displayedBenefitList = new ArrayList();

      for (PBCBenefit benefit : plan._benefits)
         if (benefit._visible || benefit.isSelected())
            displayedBenefitList.add(benefit);

      return displayedBenefitList;
   }

   private void sendQuoteRequest() {
      TravelActivity activity = (TravelActivity) getActivity();
      // Without an attached activity no request is sent and no progress is shown.
      if (activity == null)
         return;

      // Benefit 5 is disabled before the request when it has no options and a zero parameter.
      PBCBenefit maxLimit = plan.findBenefit(5);
      if (maxLimit != null && (maxLimit._options == null || maxLimit._options.length == 0) && maxLimit._parameter == 0)
         plan.findBenefit(5).disableOption();

      showProgress(this.getString(R.string.GETTING_QUOTE));
      planManager.getPremium(plan);
   }

   /**
    * Uses views bound in onCreateView, so it must not run before the view exists.
    */
   private void resetQuoteViews() {
      quoteReady = false;
      premiumView.setVisibility(View.GONE);
      getQuoteView.setVisibility(View.VISIBLE);
      actionButton.setText(R.string.TRAVEL_ACTION_GET_QUOTE);
      discountView.setVisibility(View.GONE);
      discountView.setText(null);
   }

   public static QuoteFragment newInstance(String analyticsGoalId) {
      QuoteFragment quoteFragment = new QuoteFragment();
      Bundle args = new Bundle();
      args.putString("analytics_goal", analyticsGoalId);
      quoteFragment.setArguments(args);
      return quoteFragment;

   }

   // Picks the first limit option that covers the amount plus a margin of 100
   private void selectOptionForAmount(int amount) {
      PBCBenefit maxLimit = plan.findBenefit(5);
      if (maxLimit == null)
         return;

      if (maxLimit._options == null || maxLimit._options.length <= 1) {
         maxLimit.selectOptionAtIndex(0);
         return;
      }

      // For an amount of 15000 with options "10000", "20000" and "Unlimited", 10000 is below 15100
      // and 20000 is not, so index 1 is chosen. If no option qualifies, the selection is left as
      // it was; an amount of zero or less disables the benefit.
      if (amount > 0) {
         for (int i = 0; i < maxLimit._options.length; i++)
            if (maxLimit._options[i].equalsIgnoreCase("Unlimited") || DialogUtils.parseDouble(maxLimit._options[i]) >= (amount + 100)) {
               maxLimit.selectOptionAtIndex(i);
               return;
            }
      } else
         maxLimit.disableOption();
   }

   private void showError(PBCError error) {
      DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE)
               resetQuoteViews();

            if (which == DialogInterface.BUTTON_NEUTRAL)
               ContactUsFragment.newInstance().showDialogIfOnline(getFragmentManager(), "contact-us-fragment");
         }
      };

      // A resource message is preferred, and the plain text message is used only when m_msgResID
      // is 0. In the listener above, the positive button resets the quote and the neutral one
      // opens the contact-us dialog.
      if (error.m_msgResID != 0)
         DialogUtils.showMessageWithButtons(getActivity(), error.m_msgResID, error.m_titleResID, R.string.FIX_IT, R.string.CALL, clickListener);
      else
         DialogUtils.showDialog(getActivity(), error.m_msg, error.m_titleResID, R.string.FIX_IT, R.string.CALL, clickListener);
   }

   @Override
   protected String getScreenName(){
      return "Travel Quote";
   }

   @Override
   public String getTitleText() {
      return getString(R.string.STEP_TITLE_QUOTE);
   }

   @Override
   public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      // onCreate needs the manager to already hold a current plan; it is reset from the profile
      // each time the fragment is created.
      planManager = PBCPlanManager.INSTANCE;
      plan = planManager._currentPlan;
      plan.reset(planManager.getProfile());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View rootView = inflateStepView(inflater, R.layout.fragment_quote, container, PlanStep.GET_QUOTE);

      getQuoteView = (TextView) rootView.findViewById(R.id.getQuoteTextView);
      getQuoteView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            sendQuoteRequest();
         }
      });

      premiumView = (TextView) rootView.findViewById(R.id.quoteAmountView);
      discountView = (TextView) rootView.findViewById(R.id.discountTextView);

      // quoteUpdated reaches this fragment only after this call, and onDestroy undoes it.
      planManager.addQuoteListener(this);

      actionButton = (Button) rootView.findViewById(R.id.actionButton);
      if (actionButton != null)
         actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (quoteReady) {
                  // The analytics goal from the arguments is carried on to the review step.
                  navigateToStep(PlanStep.REVIEW_PLAN, getArguments().getString("analytics_goal"));
               } else {
                  sendQuoteRequest();
               }
            }
         });

      // Runs before the first request so the button reads "get quote" while that request is
      // pending.
      resetQuoteViews();

      ListView benefitListView = (ListView) rootView.findViewById(R.id.benefitListView);
      benefitListView.setAdapter(benefitAdapter = new BenefitAdapter((TravelActivity) getActivity(), getVisibleBenefits(), this));
      // Passing null validates the whole plan; when the plan is invalid, the error is shown
      // instead of a request.
      PBCError error = plan.validatePlan(null);
      if (error != null)
         showError(error);
      else
         sendQuoteRequest();

      return rootView;
   }

   @Override
   public void onDestroy() {
      hideProgress();

      // Cancelled so that a pending delayed reset does not run after the fragment is gone.
      if (refreshTimer != null) {
         refreshTimer.cancel();
         refreshTimer = null;
      }
      if (planManager != null) {
         planManager.removeQuoteListener(this);
         // Clears the shared current plan when this screen goes away, unless the activity is only
         // being recreated.
         if (getActivity() == null || !getActivity().isChangingConfigurations())
            PBCPlanManager.INSTANCE.setCurrentPlan(null);
      }
      super.onDestroy();
   }

   @Override
   public void onIncludedChanged(PBCBenefit benefit, boolean included) {
      // Excluding a benefit clears its option and parameter. If it had more than one option,
      // benefit 5 is disabled too. The list is rebuilt because visibility depends on selection,
      // and the result of validatePlan is not checked here.
      if (!included) {
         benefit.disableOption();
         benefit._parameter = 0;
         PBCBenefit maxLimit = plan.findBenefit(5);
         if (maxLimit != null && benefit._options != null && benefit._options.length > 1)
            maxLimit.disableOption();

         benefitAdapter.setBenefits(getVisibleBenefits());
         plan.validatePlan(null);
         resetQuoteViews();
      }
   }

   @Override
   public boolean canToggle(PBCBenefit benefit, boolean included) {
      // Including picks option 0 and excluding picks -1; a false return means validation failed
      // and the toggle is refused.
      return selectBenefitOption(benefit, !included ? -1 : 0);
   }

   @Override
   public void onValueCommitted(int value) {
      PBCBenefit congenitaldisaiblityBenefit = plan.findBenefit(4);
      if (congenitaldisaiblityBenefit == null)
         return;

      // Above 15000 only the error is shown and the benefit is untouched. For 8000, benefit 4 gets
      // option 0 and parameter 8000, and benefit 5 gets the first option covering 8100. For 0 both
      // benefits are disabled, benefit 5 only when it has more than one option.
      if (value > 15000) {
         showError(new PBCError(R.string.TRAVEL_MESSAGE_CONGENITAL_MAX_VALUE_EXCEEDED_TITLE, R.string.TRAVEL_MESSAGE_CONGENITAL_MAX_VALUE_EXCEEDED_MESSAGE));
      } else {
         if (value > 0) {
            congenitaldisaiblityBenefit.selectOptionAtIndex(0);
            congenitaldisaiblityBenefit._parameter = value;
            selectOptionForAmount(value);
            plan.validatePlan(null);
         } else {
            congenitaldisaiblityBenefit.disableOption();
            selectOptionForAmount(value);
            plan.validatePlan(null);
         }
      }

      benefitAdapter.setBenefits(getVisibleBenefits());
      resetQuoteViews();
   }

   @Override
   public int onSpinnerChanged(PBCBenefit benefit, int position, String value) {
      // For benefit 5 the index is looked up by the option text. A _noneAddable spinner has an
      // extra leading entry, so position 0 means -1 (none) and position 1 means option 0. On
      // failure the spinner position of the current selection is returned, with 1 added back for
      // _noneAddable.
      int optionIndex = position;
      if (benefit._ID == 5)
         optionIndex = benefit.getOptionIndex(value);
      else if (benefit._noneAddable) {
         optionIndex = optionIndex - 1;
      }

      if (!selectBenefitOption(benefit, optionIndex)) {
         if (benefit._noneAddable)
            return benefit._selectedOption + 1;
         return benefit._selectedOption;
      }

      benefit.selectOptionAtIndex(optionIndex);
      return position;
   }

   /** True while this quote screen is the one shown. */
   public boolean isPremiumView() {
      return isVisible();
   }

   public void refreshBenefitList() {
      benefitAdapter.notifyPendingChange();
   }

   @Override
   public void quoteUpdated(PBCPlan plan, PBCError error) {
      // "Started" is logged on every answer, followed by "Failed" on error and "Completed"
      // otherwise, even when no total came back.
      FirebaseAnalytics mAnalytics = ((PBCCaresnetApplication) getActivity().getApplication()).getAnalytics();
      Bundle bundle = new Bundle();
      bundle.putString("category", "Quote");
      bundle.putString("action", "Started");
      mAnalytics.logEvent("pbc_custom_event", bundle);

      hideProgress();
      premiumView.setText("");

      if (error != null) {
         Bundle bundle2 = new Bundle();
         bundle2.putString("category", "Quote");
         bundle2.putString("action", "Failed");
         mAnalytics.logEvent("pbc_custom_event", bundle2);
         showError(error);
         return;
      }

      // The premium is shown only when a total is present, and the text shown is _quotePremium.
      if(plan._quoteTotal != null) {
         premiumView.setText(plan._quotePremium);
         quoteReady = true;
         actionButton.setText(AppUtils.createIconTextFromResource(getActivity(), R.string.SENT_QUOTE_ACION, R.drawable.ic_get_quote_arrow));
         premiumView.setVisibility(View.VISIBLE);
         getQuoteView.setVisibility(View.GONE);
      }

      String discount = plan._quoteDiscountPercent;
      // A discount such as "10" is formatted into TRAVEL_DISCOUNT; a zero or missing discount
      // leaves the view as resetQuoteViews left it, hidden.
      if (discount != null && DialogUtils.parseDouble(discount) > 0) {
         String discountPercent = String.format(getResources().getString(R.string.TRAVEL_DISCOUNT), plan._quoteDiscountPercent);
         discountView.setVisibility(View.VISIBLE);
         discountView.setText(discountPercent);
      }

      Bundle bundle3 = new Bundle();
      bundle3.putString("category", "Quote");
      bundle3.putString("action", "Completed");
      mAnalytics.logEvent("pbc_custom_event", bundle3);
   }

   // Waits for typing to pause before resetting the quote
   @Override
   public void onTextCommitted(final PBCBenefit benefit, String textValue) {
      // Each call cancels the pending task, so the reset runs 500 ms after the last call. Timer
      // runs on its own thread, so the reset is posted to the UI thread, and it is skipped once
      // the activity is gone.
      if (refreshTimer != null)
         refreshTimer.cancel();

      refreshTimer = new Timer();
      refreshTimer.schedule(new TimerTask() {
         @Override
         public void run() {
            if (getActivity() != null && refreshTimer != null)
               getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     resetQuoteViews();
                  }
               });
         }
      }, 500);
   }

}
