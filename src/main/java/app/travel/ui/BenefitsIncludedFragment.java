/*
 * Reads the certificate file named in the arguments through PolicyJson and lists its benefits.
 * Each benefit is a two-line row with the "Key" entry over the "Value" entry. If anything in
 * loading fails, the list is hidden and the error view is shown instead.
 */
package app.travel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;

import travel.BaseTravelFragment;
import app.util.PolicyJson;
import com.gallador.caresnet.R;

/**
 * Lists the benefits included in the certificate file named under "CertFilenameKey".
 */
public class BenefitsIncludedFragment extends BaseTravelFragment {
   @Override
   protected String getScreenName() {
      return "Travel Benefits Included";
   }

   @Override
   public String getTitleText() {
      return getString(R.string.STEP_TITLE_DETAILS_BENEFITS_INCLUDED);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View rootView = inflateStepView(inflater, R.layout.fragment_benefits_included, container, PlanStep.NULL);

      ListView listView = (ListView) rootView.findViewById(R.id.listView);
      try {
         PolicyJson policyJson = new PolicyJson(getActivity(), getArguments().getString("CertFilenameKey"));
         List benefits = policyJson.getBenefits();
         // SimpleAdapter reads each benefit as a map, putting "Key" into text1 and "Value" into
         // text2.
         listView.setAdapter(new SimpleAdapter(getActivity(), benefits, android.R.layout.simple_list_item_2,
               new String[] {"Key", "Value"}, new int[] {android.R.id.text1, android.R.id.text2}));
      } catch (Exception ex) {
         // Because setAdapter is the try's last step, a failure leaves the list without an
         // adapter, and the list is hidden in favour of the error view.
         listView.setVisibility(View.GONE);
         rootView.findViewById(R.id.errorView).setVisibility(View.VISIBLE);
      }
      return rootView;
   }
}
