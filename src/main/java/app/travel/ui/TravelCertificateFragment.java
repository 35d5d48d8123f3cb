/*
 * Shows a summary of one purchased travel policy, read from a stored certificate file whose name
 * arrives in the fragment arguments. newInstance puts the filename into the arguments,
 * onCreateView reads it back, loads it through PolicyJson and fills the summary views, and onClick
 * passes the same filename on to the detail screen for the tapped row. If loading or filling
 * fails, the summary is hidden and an error view is shown instead. The contract row opens a
 * document in an external viewer only when a network is available.
 */
package app.travel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import travel.BaseTravelFragment;
import app.lockscreen.SecureBaseActivity;
import app.util.DialogUtils;
import app.util.PolicyJson;
import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

//--------------------------------------------------
// TravelCertificateFragment
//--------------------------------------------------
public class TravelCertificateFragment extends BaseTravelFragment implements View.OnClickListener {

    /**
     * Argument key for the certificate filename, also reused when building the covered persons and
     * benefits screens.
     */
    private static final String CERT_FILENAME_KEY = "CertFilenameKey";

    /**
     * Read from the arguments in onCreateView and kept so that onClick can hand it to each detail
     * screen.
     */
    private String certFilename;

    //------------------------------
    // TravelCertificateFragment
    //------------------------------

    public TravelCertificateFragment(){
    }

    /**
     * Use this rather than the bare constructor: onCreateView calls getArguments().getString, and
     * a fragment with no arguments gets null there and fails.
     */
    public static TravelCertificateFragment newInstance(String cert_filename) {
        TravelCertificateFragment myFragment = new TravelCertificateFragment();

        Bundle args = new Bundle();
        args.putString(CERT_FILENAME_KEY, cert_filename);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    protected String getScreenName() {
        return "Travel Certificate";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.travel_certificate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contact_us, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // PlanStep.NULL is passed because this screen shows a finished policy, not a step of the
        // purchase flow.
        View inflatedView = inflateStepView(inflater, R.layout.fragment_main_travel_certificate, container, PlanStep.NULL);

        certFilename = getArguments().getString(CERT_FILENAME_KEY);

        // The shared layout may contain a buy button; it is hidden here because the policy is
        // already bought, and the null check covers layouts without one.
        View buyPlanButton = inflatedView.findViewById(R.id.buttonBuyPlan);
        if (buyPlanButton != null) {
            buyPlanButton.setVisibility(View.GONE);
        }

        try {
            // Every exception from loading the file or filling any view lands in the catch below,
            // so a half-filled summary is hidden rather than shown.
            PolicyJson policyJson = new PolicyJson(getActivity(), certFilename);

            ((TextView)inflatedView.findViewById(R.id.textviewCertAmountDates)).setText(String.format("%s, %s", policyJson.getCoverageLabel("LastName"), policyJson.getCoverageLabel("FirstName")));

            // An empty mailing address means the Canadian home address fields are shown and the
            // country line is built as postal code plus "Canada"; otherwise the mailing city,
            // province, postal code and country are used.
            if (policyJson.isEmpty("MailAddress")) {
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameAddress)).setText(policyJson.getCoverageLabel("CdnAddress"));
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameCityProv)).setText(String.format("%s, %s", policyJson.getCoverageLabel("CdnCity"), policyJson.getCoverageLabel("CdnProvince")));
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameCountry)).setText(policyJson.getCoverageLabel("CdnPostal") + ", " + "Canada");
            } else {
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameAddress)).setText(policyJson.getCoverageLabel("MailAddress"));
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameCityProv)).setText(String.format("%s, %s, %s", policyJson.getCoverageLabel("MailCity"), policyJson.getCoverageLabel("MailProvince"), policyJson.getCoverageLabel("MailPostal")));
                ((TextView) inflatedView.findViewById(R.id.textviewCertRateItemNameCountry)).setText(policyJson.getCoverageLabel("MailCountry"));
            }

            ((TextView)inflatedView.findViewById(R.id.textviewCertRateDateApplyDate)).setText("Policy Purchased - " + DialogUtils.formatDate(policyJson.getDate("ApplyDate")));

            ((TextView)inflatedView.findViewById(R.id.textViewCertPlanType)).setText(policyJson.getPlanType() );
            ((TextView)inflatedView.findViewById(R.id.textViewCertPlanName)).setText(policyJson.getPlanName());
            ((TextView)inflatedView.findViewById(R.id.textviewCertEmergencyCount)).setText("(" + policyJson.getDependents().size() + ")");

            // Only reached when the policy loaded, so on the error view these rows stay without
            // click handlers.
            inflatedView.findViewById(R.id.certificateTripInfoViewItem).setOnClickListener(this);
            inflatedView.findViewById(R.id.certificatePersonViewItem).setOnClickListener(this);
            inflatedView.findViewById(R.id.certificateBenefitsViewItem).setOnClickListener(this);
            inflatedView.findViewById(R.id.certificateContractViewItem).setOnClickListener(this);


        } catch(Exception e) {
            // The summary container is hidden and the error container shown, so the user sees a
            // message instead of empty fields.
            e.printStackTrace();
            inflatedView.findViewById(R.id.travelCertificate).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.errorTravelCertificate).setVisibility(View.VISIBLE);
        }

        return inflatedView;
    }

    @Override
    public void onClick(View v) {
        // Each detail screen is pushed with a distinct back-stack tag; the trip info screen is
        // built through its own factory, while the next two receive a Bundle under this class's
        // filename key.
        if (v.getId() == R.id.certificateTripInfoViewItem){
            ((SecureBaseActivity)getActivity()).showDetailFragment(
                    TripInfoFragment.newInstance(certFilename),
                    true,
                    "travel-certificate-fragment"
            );
        }
        else if (v.getId() == R.id.certificatePersonViewItem){
            Bundle args = new Bundle();
            args.putString(CERT_FILENAME_KEY, certFilename);

            final CoveredPersonsFragment coveredPersonsFragment = new CoveredPersonsFragment();
            coveredPersonsFragment.setArguments(args);

            ((SecureBaseActivity)getActivity()).showDetailFragment(
                    coveredPersonsFragment,
                    true,
                    "covered-persons-fragment"
            );
        }
        else if (v.getId() == R.id.certificateBenefitsViewItem){
            Bundle args = new Bundle();
            args.putString(CERT_FILENAME_KEY, certFilename);

            final BenefitsIncludedFragment benefitsIncludedFragment = new BenefitsIncludedFragment();
            benefitsIncludedFragment.setArguments(args);

            ((SecureBaseActivity)getActivity()).showDetailFragment(
                    benefitsIncludedFragment,
                    true,
                    "benefits-included-fragment"
            );
        }
        else if (v.getId() == R.id.certificateContractViewItem){
            // The contract is opened by an ACTION_VIEW intent on a fixed link, so another app must
            // handle it; without a network only an info dialog appears.
            if(AppUtils.isNetworkAvailable(getContext())){
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.insurer.example/pdf-bin/300/34-15-512_TravelContract.pdf"));
                startActivity(i);
            }
            else{
                DialogHelper.showInfoDialog(getContext(), getString(R.string.dialog_no_internet_connection), getString(R.string.dialog_travel_alert)).show();
            }
        }
    }
}
