/*
 * Confirmation screen shown after a claim is filed. It displays the message passed to newInstance,
 * and its go-home button notifies the user and then hands navigation to the action helper. Because
 * isActionEnabled is false, the inherited button shows a plain title without the arrow icon.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.caresnet.R;

import notification.Notifier;

public class ClaimSuccessFragment extends ActionFragment
{
    /**
     * The message travels in the arguments bundle under the same key onCreateView reads, so it
     * survives fragment re-creation.
     */
    public static ClaimSuccessFragment newInstance(String confirmationMessage)
    {
        Bundle args = new Bundle();
        args.putString("CONFIRMATION_MESSAGE", confirmationMessage);

        ClaimSuccessFragment instance = new ClaimSuccessFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getActivityTitle()
    {
        return null;
    }

    @Override
    public boolean isActionEnabled()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.pbc_successful_claim_filing, container, false);

        TextView message = (TextView) v.findViewById(R.id.pbc_successful_claim_filing_message);
        message.setText(getArguments().getString("CONFIRMATION_MESSAGE"));

        Button goHomeButton = (Button) v.findViewById(R.id.pbc_successful_claim_go_home_button);
        goHomeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The notice is shown before the redirect, so it still has this activity to attach
                // to.
                Notifier.create(getActivity()).setText(getString(R.string.ON_THE_WAY)).show();
                getActionHelper().promptOrRedirect(false, getActivity());
            }
        });

        return v;
    }

    @Override
    protected String getScreenName()
    {
        return "Claim Successful";
    }
}
