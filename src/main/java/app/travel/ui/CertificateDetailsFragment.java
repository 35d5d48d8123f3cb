/*
 * Shows the details screen for one travel certificate, identified by the file name passed in its
 * arguments. onCreateView reads that policy file through PolicyJson and shows its contract number;
 * if reading it throws, an error view is shown instead. The view-details button and the contract
 * number share one listener, which asks the hosting SecureBaseActivity to show
 * TravelCertificateFragment for the same file. getScreenName hands out the analytics goal from the
 * arguments once and then removes it, and the Done menu item finishes the activity.
 */
package app.travel.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lockscreen.SecureBaseActivity;
import notification.Notifier;
import travel.BaseTravelFragment;
import app.util.PolicyJson;
import com.gallador.caresnet.R;

public class CertificateDetailsFragment extends BaseTravelFragment {
   private String certFilename;

   /**
    * The keys "CertFilenameKey" and "analytics_goal" must match the ones read back in onCreateView
    * and getScreenName, or those reads return null.
    */
   public static CertificateDetailsFragment newInstance(String certFilename, String analyticsGoalID) {
      CertificateDetailsFragment certificateFragment = new CertificateDetailsFragment();
      Bundle args = new Bundle();
      args.putString("CertFilenameKey", certFilename);
      args.putString("analytics_goal", analyticsGoalID);
      certificateFragment.setArguments(args);
      return certificateFragment;

   }

   /**
    * certFilename is read when the click happens, so it holds the value set in onCreateView; the
    * cast means the host activity must be a SecureBaseActivity.
    */
   private final View.OnClickListener viewDetailsListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         ((SecureBaseActivity) getActivity()).showDetailFragment(TravelCertificateFragment.newInstance(certFilename), true, "certificate-details-fragment");
      }
   };

   public CertificateDetailsFragment() {
   }

   @Override
   protected String getScreenName() {
      String analyticsGoalId = null;

      // With no goal stored, analyticsGoalId stays null and null is returned.
      if (getArguments().containsKey("analytics_goal"))
         analyticsGoalId = getArguments().getString("analytics_goal");

      // The goal is reported once, then consumed
      String analyticsGoal = analyticsGoalId;
      // A whitespace-only goal is not empty to TextUtils, so " " is trimmed to "" and still
      // removed; for " trip " the result is "trip", and any later call returns null because the
      // key is gone.
      if (!TextUtils.isEmpty(analyticsGoalId)) {
         analyticsGoal = analyticsGoalId.trim();
         getArguments().remove("analytics_goal");
      }

      return analyticsGoal;
   }

   @Override
   protected String getTitleText() {
      return getString(R.string.STEP_TITLE_CERTIFICATE_DETAILS);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View rootView = inflateStepView(inflater, R.layout.fragment_certificate_details, container, PlanStep.NULL);

      // This must be set before any of the listeners below can fire, since they pass certFilename
      // on.
      certFilename = getArguments().getString("CertFilenameKey");
      
      View actionButton = rootView.findViewById(R.id.actionButton);
      // The action button may be missing from this layout, so it is null-checked; the buttons
      // found below are used without a check.
      if(actionButton != null) {
         actionButton.setVisibility(View.GONE);
      }

      View viewDetailsButton = rootView.findViewById(R.id.viewDetailsButton);
      viewDetailsButton.setOnClickListener(viewDetailsListener);

      View findCustomerServiceButton = rootView.findViewById(R.id.findCustomerServiceButton);
      findCustomerServiceButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Notifier.create(getActivity()).setText(getString(R.string.NOTIFY_SEARCH_LOGIN)).show();
            openHomeOrLogin();
         }
      });

      final TextView phone1 = (TextView) rootView.findViewById(R.id.phone1);
      // The phone text from the layout is parsed again as HTML, and LinkMovementMethod makes any
      // links in it respond to taps.
      String phoneStr = phone1.getText().toString();
      phone1.setMovementMethod(LinkMovementMethod.getInstance());
      phone1.setText(Html.fromHtml(phoneStr));

      // Any exception while reading the policy lands in the catch below, so a missing or
      // unreadable file swaps the certificate button for the error view.
      try {
         PolicyJson policy = new PolicyJson(getActivity(), certFilename);

         TextView certificateNumber = (TextView) rootView.findViewById(R.id.certificateNumber);
         certificateNumber.setText(policy.getCoverageLabel("ContractNumber"));
         certificateNumber.setOnClickListener(viewDetailsListener);
      } catch (Exception ex) {
         ex.printStackTrace();
         rootView.findViewById(R.id.viewCertificateButton).setVisibility(View.GONE);
         rootView.findViewById(R.id.errorView).setVisibility(View.VISIBLE);
      }

      return rootView;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // Back is held on the confirmation, so Done is its way out.
      menu.findItem(R.id.action_done).setVisible(true);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // While the activity reports a debounce, the tap is not consumed and nothing happens.
      if (((SecureBaseActivity) getActivity()).isDebounced()) {
         return false;
      }

      switch (item.getItemId()) {
         case R.id.action_done:
            // Done closes the whole activity rather than just this fragment.
            getActivity().finish();
            return true;
      }
      return false;
   }
}
