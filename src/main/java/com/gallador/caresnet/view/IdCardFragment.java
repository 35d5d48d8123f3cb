/*
 * Shows the current certificate's ID card, with holder name, policy and number, and adds a menu
 * action to share it as an image. Sharing draws the card layout to a bitmap on the UI thread. A
 * background step writes that bitmap to a JPEG in the external cache. The result is then sent to a
 * share chooser through a FileProvider content URI. The holder name comes from the account's
 * registration info, or from a profile fetch when that info is absent.
 */
package com.gallador.caresnet.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class IdCardFragment extends BaseCaresnetFragment {
    /**
     * Set in onCreateView and read by shareCard, so sharing depends on the view having been
     * created.
     */
    private RelativeLayout cardLayout;

    public static IdCardFragment newInstance() {
        IdCardFragment fragment = new IdCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "My ID Card";
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.title_activity_id_card);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_id_card, menu);
        // The fragment's items are inflated before the base class adds its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false while busy leaves the selection unhandled, so nothing is shared.
        if (isViewBusy()) {
            return false;
        }

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share_id_card:
                shareCard();
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    private void shareCard() {
        showAlert(getString(R.string.alert_message_generic_card));
        new AsyncTask<Void, Void, File>() {
            // Captured in onPreExecute on the UI thread, which AsyncTask runs before
            // doInBackground reads it.
            private Bitmap bitmap;

            @Override
            protected File doInBackground(Void... voids) {
                // A fixed file name means each share overwrites the previous image; deleteOnExit
                // only asks for removal when the VM exits.
                File file = new File(getActivity().getExternalCacheDir(), "temp_card.jpg");
                file.deleteOnExit();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result tells onPostExecute to skip the share intent; the progress is
                    // still dismissed.
                    return null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                dismissProgress();
                if (file != null) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setAction(Intent.ACTION_SEND);
                    // A content URI, together with the read-permission flag below, lets the
                    // receiving app open the file without direct access to this app's storage.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getString(R.string.provider_authority), file);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(emailIntent, null));
                }
            }

            @Override
            protected void onPreExecute() {
                cardLayout.setDrawingCacheEnabled(true);
                cardLayout.buildDrawingCache();
                // A separate bitmap is made from the drawing cache before caching is switched off
                // on the next line.
                bitmap = Bitmap.createBitmap(cardLayout.getDrawingCache());
                cardLayout.setDrawingCacheEnabled(false);
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_card, container, false);

        cardLayout = view.findViewById(R.id.card_layout);
        TextView certificateNameView = view.findViewById(R.id.certificate_name);
        TextView planView = view.findViewById(R.id.group_policy_text);
        TextView certNumberView = view.findViewById(R.id.id_card_number);

        ButterKnife.bind(this, view);

        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);

        AccountManager accountManager = AccountManager.INSTANCE;
        PBCCertificate certificate = accountManager.getCurrentCertificate();
        // With no registration info, the name is filled in later inside the callback, after the
        // profile is stored in PBCPlanManager. The policy and number below are set right away in
        // both cases.
        if(accountManager.getRegistrationInfo() == null) {
            AppUtils.fetchProfile(getActivity(), new AppUtils.ProfileCallback() {
                @Override
                public void onProfileLoaded(PBCProfile profile) {
                    PBCPlanManager.INSTANCE.setProfile(profile);
                    certificateNameView.setText(AccountManager.INSTANCE.getRegistrationInfo().getName());
                }
            });
        }
        else {
            certificateNameView.setText(accountManager.getRegistrationInfo().getName());
        }

        // getCurrentCertificate() must return a certificate here, since both fields are read from
        // it without a check.
        planView.setText(certificate.getPolicy());

        certNumberView.setText(certificate.getNumber());

        return view;
    }
}
