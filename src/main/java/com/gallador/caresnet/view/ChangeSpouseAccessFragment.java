/*
 * Shows the current spouse access setting from AccountManager on a switch and saves it when the
 * update button is pressed. The switch only updates the accessEnabled field, and the update
 * handler copies that value into the loaded access object before passing it to
 * AccountManager.updateSpouseAccess. On a successful save the screen closes, by dismissing on
 * large screens or by popping the back stack otherwise; on failure the errors are shown and the
 * screen stays open. When hosted as a dialog, onViewCreated makes it non-cancelable and sends both
 * the back key and the back arrow to showSessionExpiredDialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.lockscreen.SecureBaseActivity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCSpouseAccess;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

public class ChangeSpouseAccessFragment extends BasePBCFragment {
	/**
	 * Holds the switch state between toggling and pressing update; nothing is saved until the
	 * update button is pressed.
	 */
	private boolean accessEnabled;

	/**
	 * Inflates the spouse access screen, loads the current access setting and
	 * saves the toggled value when the update button is pressed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		accessEnabled = false;

		final View root = inflater.inflate(R.layout.fragment_change_access, container, false);

		ImageView imgHelpButton = root.findViewById(R.id.imgChangeAccessHelp);
		SwitchCompat toggleEnableAccess = root.findViewById(R.id.toggleEnableSpouseAccess);
		Button btnUpdateAccess = root.findViewById(R.id.btnUpdateAccess);

		// This same object is modified at the update step and passed back to updateSpouseAccess.
		PBCSpouseAccess access = AccountManager.INSTANCE.getSpouseAccess();
		accessEnabled = access.isEnableAccess();
		// The switch is set before its listener is registered, so loading the stored value does
		// not fire onCheckedChanged.
		toggleEnableAccess.setChecked(accessEnabled);
		toggleEnableAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				accessEnabled = isChecked;
			}
		});
		imgHelpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// Taps are ignored while isBusy() is true.
				if (isBusy()) {
					return;
				}

				HelpDialogFragment help = HelpDialogFragment.newInstance(
					getString(R.string.change_access_help_html));

				help.show(getFragmentManager(), getString(R.string.helpTitle));

			}
		});
		btnUpdateAccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				if (isBusy()) {
					return;
				}

				((SecureBaseActivity)getActivity()).hideKeyboard(root);
				showProgress(getString(R.string.updating_changes));
				// The toggled value reaches the model only at this point, so toggling and then
				// leaving without pressing update saves nothing.
				access.setEnableAccess(accessEnabled);
				ClaimManager.ErrorCallback callback = new ClaimManager.ErrorCallback() {
					@Override
					public void onComplete(PBCError[] errors) {
						// Progress is hidden before branching, so both success and failure clear
						// the spinner.
						hideProgress();
						if (errors == null) {
							Toast.makeText(getActivity(), getString(R.string.changes_all_saved), Toast.LENGTH_SHORT)
								.show();

							// Close the fragment after a successful save
							if (AppUtils.isLargeScreen(getActivity())) {
								dismiss();
							} else {
								getFragmentManager().popBackStack();
							}
						} else {
							// The screen stays open with the switch as the user left it, so they
							// can retry.
							showErrors(errors, null);
						}
					}
				};
				// The save completes asynchronously, and the callback above decides whether the
				// screen closes.
				AccountManager.INSTANCE.updateSpouseAccess(getContext(), access, callback);
			}
		});
		return root;
	}

	/*
	 * onViewCreated(View, Bundle).
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All of the dialog setup below is skipped when getDialog() returns null.
		final Dialog d = getDialog();
		if (d != null) {
			/*
			 * Keep dialog open if user taps outside the dialog area
			 * or presses the back button. We'll handle it ourselves.
			 */
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);

			/* Set window title. */
			d.setTitle(getTitleText());

			d.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT /*width*/,
				LinearLayout.LayoutParams.WRAP_CONTENT /*height*/);

			/* Handle back button pressed from within dialog. */
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(
					DialogInterface dialog,
					int keyCode,
					KeyEvent event)
				{

					// Only the key-up event of a back press is acted on, so one press opens one
					// session-expired dialog; the key-down event returns false.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (
							event.getAction() == KeyEvent.ACTION_UP)) {
						showSessionExpiredDialog();
						return true;  // Back key handled by us.
					} else {
						return false;
					}
				}
			});

			/* Show the custom navigation bar with the screen title. */
			View customActionBar = view.findViewById(R.id.einsurance_action_bar);
			customActionBar.setVisibility(View.VISIBLE);
			TextView titleText = view.findViewById(R.id.einsurance_action_bar_title);
			titleText.setText(getTitleText());

			/* Handle back arrow pressed. */
			View backArrow = view.findViewById(R.id.einsurance_home_back_arrow);
			backArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isBusy()) {
						return;
					}

					// The back arrow takes the same path as the hardware back key rather than
					// dismissing directly.
					showSessionExpiredDialog();
				}
			});
		}
	}

	@Override
	protected String getScreenName() {
		// This is a fixed screen identifier, separate from the localized title returned by
		// getTitleText.
		return "Change Spouse Access";
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.spouse_access);
	}
}
