package com.gallador.caresnet.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;

import java.io.File;
import java.io.IOException;

/**
 * Phone calls after a confirmation, and receipt photos taken with the camera (request code 0 for
 * the capture, 650 and 750 for the permissions).
 */
public final class PhoneCallHelper {

    public interface PermissionGrantedCallback {
        void onPermissionGranted();
    }

    private PhoneCallHelper() {
    }

    /** Asks whether to call the number, then dials it. */
    public static void promptCall(final Fragment fragment, final String number) {
        DialogHelper.showConfirmDialog(fragment.getActivity(), fragment.getString(R.string.CALL), number,
                fragment.getString(R.string.CALL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragment.getActivity() != null) {
                            try {
                                fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                            } catch (ActivityNotFoundException e) {
                                // No dialer on this device, so the number is not dialled.
                            }
                        }
                    }
                }).show();
    }

    /**
     * Starts the capture when the camera permission is held; otherwise asks for it through the
     * launcher and returns null.
     */
    public static Uri captureReceipt(Fragment fragment, ActivityResultLauncher<String> permissionLauncher) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return startReceiptCapture(fragment);
        }
        permissionLauncher.launch(Manifest.permission.CAMERA);
        return null;
    }

    /** Opens the camera on a new file; the result comes back with request code 0. */
    public static Uri startReceiptCapture(Fragment fragment) {
        Context context = fragment.requireContext();
        try {
            File dir = new File(context.getCacheDir(), "receipts");
            dir.mkdirs();
            File file = File.createTempFile("receipt", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.provider_authority), file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, 0);
            return uri;
        } catch (IOException e) {
            return null;
        }
    }

    public static void showPermissionDeniedDialog(Context context, int requestCode) {
        DialogHelper.showMessageDialog(context, R.string.permission_denied_title,
                requestCode == 750 ? R.string.permission_denied_camera : R.string.permission_denied_photos).show();
    }

    /** Runs the callback at once when storage can be read, or asks for the permission (650). */
    public static void ensureStoragePermission(Activity activity, PermissionGrantedCallback callback) {
        String permission = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 650);
        }
    }
}
