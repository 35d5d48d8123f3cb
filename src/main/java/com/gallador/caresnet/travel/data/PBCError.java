/*
 * Describes a user-facing error as either a literal message or a string resource ID. It also holds
 * a title resource that callers test to tell plan-constraint errors and server errors apart. show
 * displays the error in a dialog with OK and Contact Us buttons.
 */
package com.gallador.caresnet.travel.data;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.ContactUsFragment;

import java.io.Serializable;

import app.util.DialogUtils;

public class PBCError implements Serializable {

	public int _ID;
	public String m_msg;
	public int m_titleResID;
	public int m_msgResID;
	
	public String getMessage(Context context) {
		// Android resource IDs are positive, so the 0 set by the String constructor selects the
		// literal message.
		if(m_msgResID > 0)
			return context.getResources().getString(m_msgResID);
		else return m_msg;
	}

	public boolean isPlanConstraint() {
		return m_titleResID == R.string.ErrorPlanConstraintsTitle;
	}
	
	public boolean isServerError() {
		return m_titleResID == R.string.quote_error_title;
	}
	
	public PBCError(String msg) {
		m_msgResID = 0;
		m_titleResID = R.string.ErrorPBCTitle;
		m_msg = msg;
	}
	
	/**
	 * m_msg stays null here, so getMessage and show depend on a nonzero msg ID.
	 */
	public PBCError(int title, int msg) {
		m_titleResID = title;
		m_msgResID = msg;
	}
	
	public void show(final FragmentActivity activity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the neutral button acts, opening the contact-us fragment.
				if(which == DialogInterface.BUTTON_NEUTRAL)
					ContactUsFragment.newInstance().show(activity.getSupportFragmentManager(), "contact-us-fragment");
			}
		};
		
		if(m_msgResID != 0)
			DialogUtils.showMessageWithButtons(activity, m_msgResID, m_titleResID, R.string.DialogOK, R.string.BtnContactUs, listener);
		else
			DialogUtils.showDialog(activity, m_msg, m_titleResID, R.string.DialogOK, R.string.BtnContactUs, listener);
	}
}
