/*
 * Tracks whether any certificate file stored in the app's private storage is currently in force,
 * and shows or hides an indicator view to match. The constructor checks once right away and
 * schedules a timer to recheck daily. After each recheck it pushes the result, on the UI thread,
 * to the last view given to updateIndicator. getInstance keeps one shared instance, built with the
 * first activity it receives.
 */
package travel;

import android.app.Activity;
import android.view.View;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import app.util.DialogUtils;
import app.util.PolicyJson;

public class CertificateIndicator {

    private static CertificateIndicator instance;
    private final Activity activity;
    private View indicatorView;
    private boolean hasActiveCertificate;

    public CertificateIndicator(Activity activity) {
        this.activity = activity;

        // The first recheck runs one day after the date from DialogUtils.today; the period of
        // 86400000 ms is 24 hours.
        Date start = DialogUtils.addDays(DialogUtils.today(), 1);
        Timer timer = new Timer();

        // Re-check the certificates once a day, starting one day from now
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshCertificateState();
                if (indicatorView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateIndicator(indicatorView);
                        }
                    });
                }
            }
        }, start, 86400000L);

        refreshCertificateState();
    }

    private boolean isCertificateValid(String fileName) {
        try {
            PolicyJson policyJson = new PolicyJson(activity, fileName);
            Date start = policyJson.getDate("StartDate");
            Date end = policyJson.getDate("EndDate");
            Date now = new Date();

            // The bounds are strict, so a certificate is not valid at exactly its start or end
            // instant.
            return now.after(start) && now.before(end);
        } catch (JSONException | IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    private boolean hasValidCertificate() {
        boolean hasValidCertificate = false;
        String[] files = activity.fileList();
        for (String path : files) {
            // Only files ending in .pbccert are checked, and the loop stops at the first valid
            // one.
            if (path.endsWith(".pbccert")) {
                if (isCertificateValid(path)) {
                    hasValidCertificate = true;
                    break;
                }
            }
        }
        return hasValidCertificate;
    }

    public static CertificateIndicator getInstance(Activity activity) {
        // This check is not synchronized, and later calls ignore their activity argument.
        if (instance == null)
            instance = new CertificateIndicator(activity);
        return instance;
    }

    public synchronized boolean updateIndicator(View indicatorView) {
        // The view is remembered so the daily timer can refresh it; passing null clears it and
        // stops those timer updates.
        this.indicatorView = indicatorView;
        if (indicatorView != null)
            indicatorView.setVisibility(hasActiveCertificate ? View.VISIBLE : View.GONE);
        return hasActiveCertificate;
    }

    public void refreshCertificateState() {
        hasActiveCertificate = hasValidCertificate();
    }
}
