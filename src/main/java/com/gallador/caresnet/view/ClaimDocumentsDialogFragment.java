/*
 * Shows a bulleted list of the documents a claim needs, each optionally followed by a tappable
 * download link that opens its URL. The acknowledged flag decides both the layout and how closing
 * works. When it is true, the warning text is replaced and the bottom close button is hidden. When
 * it is false, the corner close first shows a notice that the documents must be acknowledged and
 * resets the add-expense fragment's spinner. The bottom close button instead dismisses and asks
 * that same fragment, found in the parent fragment manager, to show its receipt link.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionExpenseServiceDocType;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.util.List;

public class ClaimDocumentsDialogFragment extends BasePBCFragment implements View.OnClickListener
{
    private Button closeButton;
    /**
     * Raw list whose elements are cast to PBCClaimSubmissionExpenseServiceDocType when the view is
     * built.
     */
    private List documents;
    private TextView documentList;
    /**
     * Boxed and unboxed in onCreateView, so it and documents must be non-null before the view is
     * created.
     */
    private Boolean acknowledged;

    public ClaimDocumentsDialogFragment(List documents, Boolean acknowledged)
    {
        this.documents = documents;
        this.acknowledged = acknowledged;
    }

    public ClaimDocumentsDialogFragment()
    {
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    protected String getTitleText()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.pbc_add_claim_dialog, container, false);

        documentList = (TextView)v.findViewById(R.id.pbc_claim_documents);
        ImageView closeButtonR = (ImageView)v.findViewById(R.id.pbc_close_document_list_r);
        TextView title = (TextView)v.findViewById(R.id.pbc_claim_document_title);

        TextView msg = (TextView)v.findViewById(R.id.pbc_warning_message);
        closeButton = (Button)v.findViewById(R.id.pbc_close_document_list);
        closeButton.setOnClickListener(this);

        title.setText(R.string.PLEASE_SUBMIT_THE_FOLLOWING);

        // Only the true case changes the view; for false the layout's default message and close
        // button stay as inflated.
        if(acknowledged)
        {
            msg.setText(R.string.LONG_TEST_STRING);
            closeButton.setVisibility(View.GONE);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        for(int i = 0; i < documents.size(); i++)
        {
            // Builds one entry: description "Receipt" with additional information "original" gives
            // "• Receipt (original)". Blank or whitespace-only additional information adds
            // nothing, but a non-blank value is appended untrimmed.
            String add = "\u2022 " + ((PBCClaimSubmissionExpenseServiceDocType)documents.get(i)).getDescription() +
                    (((PBCClaimSubmissionExpenseServiceDocType)documents.get(i)).getAdditionalInformation().trim().isEmpty() ? "" : " (" + ((PBCClaimSubmissionExpenseServiceDocType)documents.get(i)).getAdditionalInformation() + ")")
                    ;

            sb.append(add);

            // Parsed for every entry, but only used when the URL is non-empty; the final variable
            // is captured by this entry's span.
            final Uri uri = Uri.parse(((PBCClaimSubmissionExpenseServiceDocType)documents.get(i)).getUrl());

            if(((PBCClaimSubmissionExpenseServiceDocType)documents.get(i)).getUrl().length() > 0)
            {
                // The span starts at the space before the label, so it covers one character more
                // than the label. With the builder at length 20 and an 8-character label, the link
                // spans 20 to 29.
                int appendPos = sb.length();
                sb.append(" " + getString(R.string.pbc_download));
                ClickableSpan myClickableSpan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                };
                // Exclusive bounds keep the newline appended next from joining the link.
                sb.setSpan(myClickableSpan, appendPos, appendPos + getString(R.string.pbc_download).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Every entry, the last included, ends with a newline.
            sb.append("\n");
        }

        documentList.setText(sb);

        // This is the same view as documentList. LinkMovementMethod is what makes the clickable
        // spans respond to taps, and the transparent highlight hides the tap colour.
        TextView describedDocuments = (TextView)v.findViewById(R.id.pbc_claim_documents);
        describedDocuments.setText(sb);
        describedDocuments.setMovementMethod(LinkMovementMethod.getInstance());
        describedDocuments.setHighlightColor(Color.TRANSPARENT);

        //close
        closeButtonR.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while the fragment reports itself busy.
                if (isBusy())
                {
                    return;
                }

                if (!ClaimDocumentsDialogFragment.this.acknowledged)
                {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }
                    };

                    // The notice's button listener does nothing, and this code does not wait for
                    // the user: the spinner reset and dismiss below run at once, behind the
                    // notice.
                    DialogHelper.showNegativeDialog(ClaimDocumentsDialogFragment.this.getContext(),
                                                    0,
                                                    R.string.MUST_ACKNOWLEDGE_DOCUMENTS,
                                                    R.string.CANCEL,
                                                    onClickListener).show();
                    ClaimDocumentsDialogFragment.this.clearSelection();
                }

                // The dialog closes on every non-busy tap, acknowledged or not.
                ClaimDocumentsDialogFragment.this.dismiss();
            }
        });
        return v;
    }


    /**
     * Returns the first fragment in the parent manager whose class equals classType exactly, so
     * subclasses do not match; returns null when none does.
     */
    public Object findFragmentByClass(Class classType) {
        FragmentManager fragmentManager = getParentFragmentManager();
        for (Fragment fragment: fragmentManager.getFragments()) {
            if (fragment.getClass().equals(classType)) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog d = getDialog();
        if(d != null)
        {
            // On phones the dialog fills the window and is anchored to the bottom.
            if (!AppUtils.isLargeScreen(getActivity())) {

                WindowManager.LayoutParams wlp = d.getWindow().getAttributes();
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.gravity = Gravity.BOTTOM;
                d.getWindow().setAttributes(wlp);
            }

            d.getWindow().setBackgroundDrawableResource(R.drawable.ca_for_special_dialog);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the bottom close button is routed here; the corner close has its own listener.
        if(v.getId() == R.id.pbc_close_document_list)
        {
            dismiss();
            PBCAddExpenseDialogFragment fragment = (PBCAddExpenseDialogFragment) findFragmentByClass(PBCAddExpenseDialogFragment.class);
            if( fragment != null )
            {
                fragment.showReceiptLink();
            }
        }
    }

    private void clearSelection()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Document_Acknowledged", false);

        PBCAddExpenseDialogFragment fragment = (PBCAddExpenseDialogFragment) findFragmentByClass(PBCAddExpenseDialogFragment.class);
        if( fragment != null )
        {
            // Position 0 is the spinner's first entry, which undoes the expense type that opened
            // this list.
            fragment.expenseTypeSpinner.setSelection(0);
        }
    }
}
