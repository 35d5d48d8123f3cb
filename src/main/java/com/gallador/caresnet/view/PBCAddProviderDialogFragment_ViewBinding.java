/*
 * Connects the fragment's view fields to views in an inflated layout and releases them again, in
 * the form ButterKnife's Unbinder expects. ButterKnife.bind(this, view) in the fragment creates
 * this binding. The constructor looks up each id in source and assigns the view to the matching
 * field of target, and unbind sets those same fields back to null.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCAddProviderDialogFragment_ViewBinding implements Unbinder {
    private PBCAddProviderDialogFragment target;

    /**
     * Utils.findRequiredViewAsType throws an exception naming the field when an id is missing from
     * the layout or the view has another type, so a layout lacking any of these twelve views
     * cannot be bound.
     */
    public PBCAddProviderDialogFragment_ViewBinding(PBCAddProviderDialogFragment target, View source) {
        this.target = target;

        target.mFirstName = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_first_name, "field 'mFirstName'", EditText.class);
        target.mLastName = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_last_name, "field 'mLastName'", EditText.class);
        target.mOrWord = Utils.findRequiredViewAsType(source, R.id.or_word, "field 'mOrWord'", TextView.class);
        target.mCompany = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_company_name, "field 'mCompany'", EditText.class);
        target.mAddress = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_address, "field 'mAddress'", EditText.class);
        target.mCity = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_city, "field 'mCity'", EditText.class);
        target.mProvince = Utils.findRequiredViewAsType(source, R.id.enter_address_for_pbc_dental_claim_select_province_spinner, "field 'mProvince'", Spinner.class);
        target.mPostalCode = Utils.findRequiredViewAsType(source, R.id.enter_address_for_dental_claim_postal_code_number, "field 'mPostalCode'", EditText.class);
        target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.enter_address_for_dental_claim_phone_number, "field 'mPhoneNumber'", EditText.class);
        target.mPhoneExt = Utils.findRequiredViewAsType(source, R.id.enter_address_for_dental_claim_phone_ext_number, "field 'mPhoneExt'", EditText.class);
        target.mRegistrationID = Utils.findRequiredViewAsType(source, R.id.dependents_add_provider_registration_number, "field 'mRegistrationID'", EditText.class);
        target.mCreateProvider = Utils.findRequiredViewAsType(source, R.id.create_provider_button, "field 'mCreateProvider'", Button.class);
    }

    /**
     * Works once per binding: the target reference is cleared first, so a second call throws
     * IllegalStateException. Afterwards the fragment's view fields are null again.
     */
    @Override
    public void unbind() {
        PBCAddProviderDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFirstName = null;
        target.mLastName = null;
        target.mOrWord = null;
        target.mCompany = null;
        target.mAddress = null;
        target.mCity = null;
        target.mProvince = null;
        target.mPostalCode = null;
        target.mPhoneNumber = null;
        target.mPhoneExt = null;
        target.mRegistrationID = null;
        target.mCreateProvider = null;
    }
}
