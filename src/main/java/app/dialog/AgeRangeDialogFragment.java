/*
 * Shows an age restriction notice whose text depends on how it was built. Each of the three
 * factory methods packs a minimum age, a maximum age and sometimes an error message into the
 * arguments bundle. onCreateView reads them back to choose the description string. A minimum of -1
 * stands for no lower bound, and a contact button opens ContactUsFragment as a child dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.ContactUsFragment;

public class AgeRangeDialogFragment extends BaseCaresnetFragment
{
    public static final String TAG = "O";
    private static final String KEY_MIN_AGE = "key-min-age";
    private static final String KEY_MAX_AGE = "key-max-age";
    private static final String KEY_ERROR_MESSAGE = "key-error-message";

    /**
     * Stores -1 as the minimum so that onCreateView picks the maximum-only text. For example,
     * ageMax 12 produces lblRestrictionDescriptionMax formatted with 12.
     */
    public static AgeRangeDialogFragment newInstanceWithMaxAge(int ageMax)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_MIN_AGE, -1);
        args.putInt(KEY_MAX_AGE, ageMax);
        AgeRangeDialogFragment fragment = new AgeRangeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any negative ageMin gets the same text as newInstanceWithMaxAge, because onCreateView only
     * tests ageMin < 0.
     */
    public static AgeRangeDialogFragment newInstanceWithRange(int ageMin, int ageMax)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_MIN_AGE, ageMin);
        args.putInt(KEY_MAX_AGE, ageMax);
        AgeRangeDialogFragment fragment = new AgeRangeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView checks whether the error key is present, not what it holds, so this message is
     * shown instead of either age text.
     */
    public static AgeRangeDialogFragment newInstanceWithError(String errorMessage)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_MIN_AGE, -1);
        args.putInt(KEY_MAX_AGE, -1);
        args.putString(KEY_ERROR_MESSAGE, errorMessage);
        AgeRangeDialogFragment fragment = new AgeRangeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName()
    {
        // Returns null, so this screen supplies no screen name.
        return null;
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.lblRestriction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.popup_limited_access, container, false);

        TextView lblDescription = (TextView) root.findViewById(R.id.lblDescription);
        int ageMin = getArguments().getInt(KEY_MIN_AGE);
        int ageMax = getArguments().getInt(KEY_MAX_AGE);
        if (getArguments().containsKey(KEY_ERROR_MESSAGE))
        {
            lblDescription.setText(getArguments().getString(KEY_ERROR_MESSAGE));
        }
        else if (ageMin < 0)
        {
            lblDescription.setText(getString(R.string.lblRestrictionDescriptionMax, ageMax));
        }
        else
        {
            // Range case. For example, newInstanceWithRange(18, 65) formats
            // lblRestrictionDescription with 18 and 65.
            lblDescription.setText(getString(R.string.lblRestrictionDescription, ageMin, ageMax));
        }

        View btnContactUs = root.findViewById(R.id.btnContactUs);
        btnContactUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shown through the child fragment manager, so the contact dialog is owned by this
                // fragment.
                ContactUsFragment.newInstance().show(getChildFragmentManager(), "contact-us-fragment");
            }
        });

        return root;
    }
}
