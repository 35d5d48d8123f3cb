/*
 * Base for fragments that show a shared green button and need confirmation before leaving. On each
 * resume the button label is rebuilt from getTitleResId, with a left-arrow icon only when the
 * subclass's isActionEnabled returns true. The inherited performAction asks the user to confirm
 * leaving without saving, and only then hands navigation to the action helper.
 */
package com.gallador.caresnet.view;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Button;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

public abstract class ActionFragment extends BaseCaresnetFragment
{
	public abstract boolean isActionEnabled();
	
	/**
	 * Subclasses override this to relabel the button; the same resource serves both the enabled
	 * and the disabled label.
	 */
	public int getTitleResId()
	{
		return R.string.common_done_with_left_arrow;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		//The order these are called determines their order on the menu bar
		inflater.inflate(R.menu.pbc_main, menu);
    	
    	super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// The view is null before onCreateView has returned one, and a subclass layout may lack
		// the button, so both lookups are guarded.
		if (this.getView() != null)
		{
			Button actionButton = (Button)this.getView().findViewById(R.id.pbc_common_green_button);
			if (actionButton != null)
			{
				if (isActionEnabled())
				{
					actionButton.setText(AppUtils.createIconTextFromResource(getActivity(),getTitleResId(), R.drawable.pbc_left_arrow));
				}
				else
				{
					actionButton.setText(getTitleResId());
				}
			}
		}
	}
	
	@Override
	protected void performAction()
	{
		// The helper's redirect runs only when the user confirms; cancelling leaves the fragment
		// on screen.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				getActionHelper().promptOrRedirect(false, getActivity());
				dialog.dismiss();
			}
		};

		DialogHelper.showPositiveDialog(getActivity(), 0, R.string.TITLE_LEAVE_SCREEN, R.string.MESSAGE_CONFIRM_LEAVE_SCREEN_WITHOUT_SAVING, listener).show();
	}
}
