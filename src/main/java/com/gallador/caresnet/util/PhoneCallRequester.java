package com.gallador.caresnet.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for the phone permission before a call prompt, and prompts the call once it is granted.
 */
public class PhoneCallRequester {
    private static final int REQUEST_CALL_PHONE = 550;

    private Fragment pendingFragment;
    private String pendingNumber;

    public void requestCall(Fragment fragment, String number) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            PhoneCallHelper.promptCall(fragment, number);
        } else {
            pendingFragment = fragment;
            pendingNumber = number;
            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    /** True when the result was this requester's; the call is then prompted if it was granted. */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CALL_PHONE) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && pendingFragment != null && AppUtils.isActivityActive(activity)) {
            PhoneCallHelper.promptCall(pendingFragment, pendingNumber);
        }
        pendingFragment = null;
        pendingNumber = null;
        return true;
    }
}
