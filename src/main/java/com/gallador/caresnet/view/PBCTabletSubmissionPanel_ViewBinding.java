/*
 * Binds the tablet panel's three step TextViews into its fields when constructed, and clears them
 * on unbind. Unbind may run only once; a second call throws IllegalStateException.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCTabletSubmissionPanel_ViewBinding implements Unbinder
{
    private PBCTabletSubmissionPanel target;

    public PBCTabletSubmissionPanel_ViewBinding(PBCTabletSubmissionPanel target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not a TextView.
        target.mSubmissionStep1 = Utils.findRequiredViewAsType(source, R.id.submission_step_1, "field 'mSubmissionStep1'", TextView.class);
        target.mSubmissionStep2 = Utils.findRequiredViewAsType(source, R.id.submission_step_2, "field 'mSubmissionStep2'", TextView.class);
        target.mSubmissionStep3 = Utils.findRequiredViewAsType(source, R.id.submission_step_3, "field 'mSubmissionStep3'", TextView.class);
    }

    @Override
    public void unbind()
    {
        PBCTabletSubmissionPanel target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first means a repeated unbind fails the check above.
        this.target = null;

        target.mSubmissionStep1 = null;
        target.mSubmissionStep2 = null;
        target.mSubmissionStep3 = null;
    }
}
