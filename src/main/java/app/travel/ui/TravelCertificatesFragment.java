/*
 * Lists the travel certificates saved as ".pbccert" files in the app's private storage, optionally
 * only those whose coverage period includes today. The filter comes from the "OptionKey" argument.
 * onResume reloads the files each time the screen returns, builds one map per certificate and
 * binds plan name and dates into the list. Tapping a row opens TravelCertificateFragment for that
 * file through SecureBaseActivity. With no certificates an empty view with a booking button is
 * shown. Any failure while loading shows the error view.
 */
package app.travel.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.browser.customtabs.CustomTabsIntent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import app.lockscreen.SecureBaseActivity;
import app.util.DialogUtils;
import app.util.PolicyJson;
import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;

public class TravelCertificatesFragment extends BaseCaresnetFragment {

   /**
    * ALL keeps every certificate file; CURRENT drops those that ended before today or start after
    * today.
    */
   public enum CertificateFilter {
      ALL,
      CURRENT
   }

   private CertificateFilter filter;
   private ListView listView;
   private View emptyView;
   private View bookingButton;
   private View errorView;
   /**
    * Filled by loadCertificates and used as the adapter data and by the row click listener, so the
    * positions in all three match.
    */
   private List certificates = new ArrayList();

   private void loadCertificates() throws IOException, JSONException {
      // fileList returns the names of the files in the app's internal storage, which is where
      // certificates are read from.
      String[] files = getActivity().fileList();
      ArrayList certFiles = new ArrayList(5);
      // Cleared at the start of each load so repeated onResume calls do not duplicate rows.
      certificates.clear();
      String policyFile;
      for (int i = 0; i < files.length; i++) {
         policyFile = files[i];
         if (policyFile.endsWith(".pbccert")) {
            certFiles.add(policyFile);
         }
      }
      for (int i = 0; i < certFiles.size(); i++) {
         policyFile = (String) certFiles.get(i);
         // A file that fails to parse throws out of this loop, and the exception reaches onResume,
         // which shows the error view.
         PolicyJson policy = new PolicyJson(getActivity(), policyFile);
         Date startDate = policy.getDate("StartDate");
         Date endDate = policy.getDate("EndDate");
         // Only certificates whose coverage period includes today
         if (filter == CertificateFilter.CURRENT) {
            Date today = new Date();
            // The time is cut to midnight, so a certificate whose end date equals today's midnight
            // compares as equal and stays listed.
            today = new Date(today.getYear(), today.getMonth(), today.getDate());
            if (endDate.compareTo(today) < 0 || startDate.compareTo(today) > 0) {
               continue;
            }
         }
         Map certificate = new HashMap();
         certificate.put("TripType", policy.getCoverageLabel("PlanName"));
         // These keys match fromKeys in onResume, and CertificateFilename is what the row click
         // reads back.
         certificate.put("Dates", DialogUtils.formatDate(policy.getDate("StartDate")) + " - " + DialogUtils.formatDate(endDate));
         certificate.put("CertificateFilename", policyFile);
         certificates.add(certificate);
      }
   }

   public static TravelCertificatesFragment newInstance(CertificateFilter filter) {
      TravelCertificatesFragment certificatesFragment = new TravelCertificatesFragment();
      Bundle args = new Bundle();
      // The enum is stored as a Serializable and cast back in onCreateView.
      args.putSerializable("OptionKey", filter);
      certificatesFragment.setArguments(args);
      return certificatesFragment;

   }

   @Override
   protected String getScreenName() {
      return "Travel Coverage";
   }

   @Override
   public String getActivityTitle() {
      return getString(R.string.SERVICES_TRAVEL_COVERAGE);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.profile_menu, menu);
   }

   @Override
   public boolean shouldUpdateActionBar() {
      return false;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      // The list is filled in onResume, not here, so returning to this screen picks up newly saved
      // certificates.
      View rootView = inflater.inflate(R.layout.fragment_step_base_bordered, container, false);

      listView = (ListView) rootView.findViewById(R.id.listView);
      emptyView = rootView.findViewById(R.id.emptyList);
      bookingButton = rootView.findViewById(R.id.bookingButton);
      errorView = rootView.findViewById(R.id.errorView);

      Bundle args = getArguments();
      filter = (CertificateFilter) args.getSerializable("OptionKey");
      
      View actionButton = rootView.findViewById(R.id.actionButton);
      if(actionButton != null) {
         actionButton.setVisibility(View.GONE);
      }
      
      rootView.findViewById(R.id.buyCoverageLink).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens the travel coverage page in a Custom Tab.
            new CustomTabsIntent.Builder().build().launchUrl(TravelCertificatesFragment.this.getContext(), Uri.parse("https://coverage.insurer.example/travel/medical"));
         }
      });

      return rootView;
   }

   @Override
   public void onResume() {
      super.onResume();

      try {
         loadCertificates();
         // An empty result, including when the CURRENT filter removes every file, shows the empty
         // view and wires the booking button to the same coverage page.
         if (certificates.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            bookingButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  new CustomTabsIntent.Builder().build().launchUrl(TravelCertificatesFragment.this.getContext(), Uri.parse("https://coverage.insurer.example/travel/medical"));
               }
            });
         } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            String[] fromKeys = {"TripType", "Dates"};
            int[] toViews = {R.id.tripType, R.id.tripDates};
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), certificates, R.layout.fragment_search_certificates_item, fromKeys, toViews);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView parent, View v, int position, long id) {
                  // position indexes certificates directly because that list is the adapter's
                  // data.
                  String certFilename = (String) ((Map) certificates.get(position)).get("CertificateFilename");
                  ((SecureBaseActivity) getActivity()).showDetailFragment(TravelCertificateFragment.newInstance(certFilename), true, "certificate-details-fragment");
               }
            });
         }
      } catch (Exception ex) {
         // Any exception from loading or binding hides the list and shows the error view.
         ex.printStackTrace();
         listView.setVisibility(View.GONE);
         errorView.setVisibility(View.VISIBLE);
      }
   }
}
