/*
 * Lists the people covered by one policy file, whose name comes from the "CertFilenameKey"
 * argument. onCreateView loads the dependents through PolicyJson, sorts them by dependent number
 * and binds each one's name, gender, birth date and PHN into a list row through
 * CoveredPersonsAdapter. The adapter hides the PHN placeholder when the bound PHN is empty. Any
 * failure while loading or sorting hides the list and shows the error view.
 */
package app.travel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import travel.BaseTravelFragment;
import app.util.PolicyJson;
import com.gallador.caresnet.R;

public class CoveredPersonsFragment extends BaseTravelFragment {
   @Override
   protected String getScreenName() {
      return "Travel Covered Persons";
   }

   @Override
   public String getTitleText() {
      return getString(R.string.STEP_TITLE_DETAILS_COVERED_PERSONS);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.profile_menu, menu);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View rootView = inflateStepView(inflater, R.layout.fragment_covered_persons, container, PlanStep.NULL);

      // No factory method sets this argument here, so the caller must put the file name under
      // exactly this key.
      String planFilename = getArguments().getString("CertFilenameKey");
      
      View actionButton = rootView.findViewById(R.id.actionButton);
      if(actionButton != null) {
         actionButton.setVisibility(View.GONE);
      }

      ListView listView = (ListView) rootView.findViewById(R.id.listView);
      try {
         PolicyJson policyJson = new PolicyJson(getActivity(), planFilename);
         // The raw list is sorted in place and then passed straight to the adapter, so each
         // element must be a Map keyed by the names in fromKeys.
         List plansInsuredList = policyJson.getDependents();

         // Dependents are listed in order of their dependent number
         Collections.sort(plansInsuredList, new Comparator() {
            // Numbers are compared as doubles, so "2" sorts before "10", unlike string order; a
            // missing or non-numeric DependentNumber throws and ends up in the catch below.
            private int compareByDependentNumber(Map lhs, Map rhs) {
               double lhsVal = Double.parseDouble((String) lhs.get("DependentNumber"));
               double rhsVal = Double.parseDouble((String) rhs.get("DependentNumber"));
               return Double.compare(lhsVal, rhsVal);
            }

            @Override
            public int compare(Object obj1, Object obj2) {
               Map lhs = (Map) obj1;
               Map rhs = (Map) obj2;
               return compareByDependentNumber(lhs, rhs);
            }
         });

         // fromKeys and toViews pair up by position, for example DependentPHN goes to
         // R.id.dependentPhn; SimpleAdapter binds empty text when a key has no value.
         String[] fromKeys = {"DependentFirstName", "DependentLastName", "DependentGender", "DependentBirthDate", "DependentPHN"};
         int[] toViews = {R.id.dependentFirstName, R.id.dependentLastName, R.id.dependentGender, R.id.dependentBirthdate, R.id.dependentPhn};

         SimpleAdapter adapter = new CoveredPersonsAdapter(getActivity(), plansInsuredList, fromKeys, toViews);
         listView.setAdapter(adapter);
      } catch (Exception ex) {
         ex.printStackTrace();
         listView.setVisibility(View.GONE);
         rootView.findViewById(R.id.errorView).setVisibility(View.VISIBLE);
      }
      return rootView;
   }

   private class CoveredPersonsAdapter extends SimpleAdapter {
      CoveredPersonsAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
         super(context, data, R.layout.list_item_dependent, from, to);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // super binds the row first, so the PHN text read here is this dependent's value.
         // Visibility is set either way because rows are recycled, and a reused row may still
         // carry the last row's state.
         View view = super.getView(position, convertView, parent);
         CharSequence phn = ((TextView) view.findViewById(R.id.dependentPhn)).getText();
         View phnPlaceHolder = view.findViewById(R.id.dependentPhnPlaceholder);
         phnPlaceHolder.setVisibility(phn.length() == 0 ? View.GONE : View.VISIBLE);

         return view;
      }
   }
}
