/*
 * Lets the user request a printable claim form for one of the current certificate's plans, with
 * the form sent to the registered e-mail address. Registration info comes from the account
 * manager's cache, or is fetched asynchronously behind a loading alert and stored in a field. Both
 * the e-mail description and the success message read that field. The spinner lists the
 * certificate's printable form types. Sending is enabled only when that list has items, and it
 * calls getClaimForm with the selected plan's type; on success the confirmation dialog pops this
 * fragment off the back stack.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCBenefits;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.util.List;

/**
 * Lets the user request a printable claim form for one of the current certificate's plans;
 * the form is sent to the registered e-mail address.
 */
public class PrintableClaimFormFragment extends BaseCaresnetFragment
{
	/**
	 * Filled from the cache in onCreateView, or later by the fetch callback; the send-success
	 * message reads it.
	 */
	private PBCRegistrationInfo registrationInfo;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static PrintableClaimFormFragment newInstance()
    {
        PrintableClaimFormFragment instance = new PrintableClaimFormFragment();

        Bundle args = new Bundle();
        instance.setArguments(args);

        return instance;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		//The order these are called determines their order on the menu bar
		inflater.inflate(R.menu.pbc_main, menu);

    	super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View v = inflater.inflate(R.layout.ca_printable_claim_form, container, false);
	    final Spinner spinner = (Spinner) v.findViewById(R.id.printable_claim_form_plan_spinner);
	    Button sendClaimButton = (Button) v.findViewById(R.id.printable_claim_form_send_form_button);
	    final TextView forwardedEmailDisplay = (TextView) v.findViewById(R.id.printable_claim_form_forwarded_email);
	    AccountManager accountManager = AccountManager.INSTANCE;

	    PBCRegistrationInfo registrationInfo = accountManager.getRegistrationInfo();
	    this.registrationInfo = registrationInfo;
	    // A null cache means the info must be fetched, so the e-mail text stays unset until the
	    // callback fills it.
	    if (registrationInfo == null)
	    {
	        this.showAlert(getString(R.string.LOADING));
	        accountManager.getRegistrationInformation(this.getContext(), new AccountManager.ResultCallback()
            {
                @Override
                public void onResult(Object result, PBCError[] errors)
                {
                    handleResult((PBCRegistrationInfo) result, errors);
                }
                // Typed wrapper over onResult; it always dismisses the loading alert first,
                // whether the fetch succeeded or failed.
                public void handleResult(PBCRegistrationInfo result, PBCError[] errors)
                {
                    dismissProgress();
                    if (errors == null)
                    {
                        // Stored in the field, not the local, so the later send-success message
                        // can use it.
                        PrintableClaimFormFragment.this.registrationInfo = result;
                        Object[] stringArgs = new Object[] {PrintableClaimFormFragment.this.registrationInfo.getEmailAddress()};
                        String formattedString = String.format(getString(R.string.printable_claim_form_forwarded_email_description),stringArgs);
                        forwardedEmailDisplay.setText(formattedString);
                    }
                    else
                    {
                        showErrors(errors, null);
                    }
                }
            });
        }
        else
        {
            Object[] stringArgs = new Object[] {registrationInfo.getEmailAddress()};
            String formattedString = String.format(getString(R.string.printable_claim_form_forwarded_email_description),stringArgs);
            forwardedEmailDisplay.setText(formattedString);
        }

	    // Assumes a current certificate exists. The list may be null or empty, and the adapter is
	    // set either way.
	    List<PBCBenefits> printableClaimTypes = accountManager.getCurrentCertificate().getPrintableFormTypes();
	    spinner.setAdapter(new PlanSpinnerAdapter(getActivity(), printableClaimTypes));
	    // Without items the button is disabled and gets no listener, so getSelectedItem below
	    // always has an item to return.
	    if (printableClaimTypes == null || printableClaimTypes.isEmpty())
	    {
	        sendClaimButton.setEnabled(false);
	    }
	    else
	    {
	        sendClaimButton.setEnabled(true);
	        sendClaimButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // The busy check blocks a second request while one is running, and the active
                    // check avoids touching a detached fragment.
                    if (!isViewBusy() && AppUtils.isFragmentActive(PrintableClaimFormFragment.this))
                    {
                        PBCBenefits possibleBenefits = (PBCBenefits) spinner.getSelectedItem();
                        showAlert(getString(R.string.PLEASE_WAIT_DURING_AN_OPERATION));
                        AccountManager accountManager = AccountManager.INSTANCE;
                        // Only the selected plan's type is sent; the e-mail destination comes from
                        // the account, not from this screen.
                        accountManager.getClaimForm(getContext(),
                                                    possibleBenefits.getPlanType(),
                                                    new AccountManager.ResultCallback()
                        {
                            @Override
                            public void onResult(Object result, PBCError[] errors)
                            {
                                handleResult((String) result, errors);
                            }
                            public void handleResult(String result, PBCError[] errors)
                            {
                                dismissProgress();
                                // Success is shown through the error-dialog helper with a success
                                // title; its button closes the dialog and returns to the previous
                                // screen.
                                if (errors == null)
                                {
                                    android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            getParentFragmentManager().popBackStack();
                                        }
                                    };

                                    FragmentActivity activity = getActivity();
                                    String title = getString(R.string.SUCCESS);
                                    // The address comes from the field, filled either from the
                                    // cache or by the earlier fetch.
                                    Object[] stringArgs = new Object[] {PrintableClaimFormFragment.this.registrationInfo
                                                                                                      .getEmailAddress()};
                                    String message = getString(R.string.file_claim_request_message, stringArgs);
                                    DialogHelper.showErrorDialog(activity, title, message, listener).show();

                                }
                                else
                                {
                                    showErrors(errors, null);
                                }
                            }
                        });
                    }
                }
            });
	    }
	    //required for ActionBar
		setHasOptionsMenu(true);

	    return v;
	}

	@Override
	protected String getScreenName()
	{
		return "Printable Claim Form";
	}

	@Override
	public String getActivityTitle()
	{
		return getString(R.string.printable_claim_form_fragment_title);
	}

	/**
	 * Cached in each row view's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
	    TextView text;
	}

	/**
	 * Builds the closed spinner and its drop-down rows identically, from one row layout, with each
	 * row labelled by the plan's eligibility name.
	 */
	private class PlanSpinnerAdapter extends ArrayAdapter<PBCBenefits>
	{
	    final int layoutId;
	    final List<PBCBenefits> items;
	    final Context context;
	    /**
	     * Shared across calls and reassigned on every getView or getDropDownView, so it only
	     * describes the row currently being bound.
	     */
	    ViewHolder holder;

	    public PlanSpinnerAdapter(Context context, List<PBCBenefits> items)
        {
	        // The layout and items are also passed to ArrayAdapter, so getItem and getCount work
	        // from the same list.
	        super(context, R.layout.ca_common_spinner_row_item, items);
	        this.context = context;
	        this.layoutId = R.layout.ca_common_spinner_row_item;
	        this.items = items;
        }

	    @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
	    {
	        // A null convertView means a new row is inflated and tagged; otherwise the tagged
	        // holder is reused.
	        if (convertView == null)
	        {
	            LayoutInflater inflater = getActivity().getLayoutInflater();
	            convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

	        PBCBenefits item = getItem(position);
	        holder.text.setText(item.getPlanNameForEligibility(getContext()));

            return convertView;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        // Same recycling as getDropDownView, for the view shown when the spinner is closed.
	        if (convertView == null)
	        {
	            LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            PBCBenefits item = getItem(position);
            holder.text.setText(item.getPlanNameForEligibility(getContext()));

            return convertView;
	    }
	}
}
