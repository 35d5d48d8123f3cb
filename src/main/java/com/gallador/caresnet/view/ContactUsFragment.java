/*
 * Shows a contact screen with a tappable static map image, the app's build version and four phone
 * entries, and can also run as a dialog. The map image is requested once its view has a non-zero
 * laid-out size, and tapping it opens an external map app for a fixed geo location if one is
 * installed. Phone taps pass the matching number string to showPermissionRationale. Map and phone
 * taps are ignored while isBusy() is true. Each resume rechecks the network and hides the map when
 * offline.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.api.BitmapLoadTask;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;

public class ContactUsFragment extends BasePBCFragment {
    @BindView(R.id.map_view)
    ImageView mMapView;

    @BindView(R.id.version_text)
    TextView mVersionText;

    /**
     * Takes no arguments, so the fragment needs no Bundle.
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    protected String getScreenName() {
        // Fixed screen name returned to the base class; unlike the title it is not localized.
        return "Contact Us";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.breadcrumb_contactus);
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_contactus, container, false);

        // Binding goes through ContactUsFragment_ViewBinding, which fills mMapView and
        // mVersionText and wires the @OnClick phone methods, so it must run before mMapView is
        // used below.
        ButterKnife.bind(this, fragmentView);
        ButterKnife.bind(this, fragmentView);

        mMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while busy is dropped rather than queued.
                if(!isBusy()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("geo:45.1234567,-110.7654321?q=45.1234567,-110.7654321?z=15"));
                    // startActivity is only called when some activity can handle the geo URI;
                    // otherwise the tap does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                        requireActivity().startActivity(intent);
                    }
                }
            }
        });
        // This listener runs on every layout pass, not only the first, so a later resize requests
        // a new image at the new size.
        mMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int width = right - left;
                final int height = bottom - top;
                // A view that is GONE or not yet measured reports zero width or height and is
                // skipped.
                if(width > 0 && height > 0) {
                    loadMapImage(mMapView, width, height);
                }
            }
        });

        // Set the build version text.
        PackageInfo packageInfo = null;
        try {
            // Any failure, such as a missing package entry, is printed and leaves the version text
            // as the layout defines it.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mVersionText.setText(getString(R.string.build_version_format, packageInfo.versionName, packageInfo.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is non-null only when the fragment is shown as a dialog; as an embedded page
        // the title bar and window size keep their layout defaults.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(getTitleText());
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Configure title bar
            View titleBar = view.findViewById(R.id.title_bar);
            titleBar.setVisibility(View.VISIBLE);

            TextView title_view = view.findViewById(R.id.title_text);
            title_view.setText(getTitleText());

            View closeButton = view.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isBusy()) return;
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getContext() != null) {
            // GONE rather than INVISIBLE, so the map takes no space while offline; it can reappear
            // on a later resume once the network is back.
            mMapView.setVisibility(AppUtils.isNetworkAvailable(getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    private void loadMapImage(ImageView view, int width, int height) {
        // The base URL can be overridden by the "caresnet.server" system property. The view size
        // is halved and scale=2 is requested so the returned image fills the view's pixels: a
        // 600x300 view asks for size=300x150.
        final String url = System.getProperty("caresnet.server", "https://maps.googleapis.com") + "/maps/api/staticmap?markers=45.1234567,-110.7654321&zoom=15&size=" + (width / 2) + "x" + (height / 2) + "&scale=2";
        new BitmapLoadTask(view).execute(url);
    }

    /**
     * Each of the four phone handlers follows the same pattern: ignore the tap while busy,
     * otherwise pass that entry's number string to showPermissionRationale.
     */
    @OnClick(R.id.lower_mainland_phone)
    public void onLowerMainlandPhoneClicked() {
        if(isBusy()) return;
        showPermissionRationale(getString(R.string.lower_mainland_phone));
    }

    @OnClick(R.id.toll_free_phone)
    public void onTollFreePhoneClicked() {
        if(isBusy()) return;
        showPermissionRationale(getString(R.string.toll_free_phone));
    }

    @OnClick(R.id.in_canada_phone)
    public void onInCanadaMediAssistPhoneClicked() {
        if(isBusy()) return;
        showPermissionRationale(getString(R.string.in_canada_phone));
    }

    @OnClick(R.id.out_of_canada_phone)
    public void onOutsideCanadaMediAssistPhoneClicked() {
        if(isBusy()) return;
        showPermissionRationale(getString(R.string.outside_canada_phone));
    }
}
