package com.gallador.caresnet.model.certificate;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the old and new password for a password change as a Gson-mapped bean.
 */
public class PBCPassword {

    /**
     * Gson writes this field under the JSON key "newPassword"; without the annotation the key
     * would be the field name "mNewPassword".
     */
    @SerializedName("newPassword")
    private String mNewPassword;

    @SerializedName("oldPassword")
    private String mOldPassword;

    public String getNewPassword() {
        return mNewPassword;
    }

    public String getOldPassword() {
        return mOldPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        mOldPassword = oldPassword;
    }
}
