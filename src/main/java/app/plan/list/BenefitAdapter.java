package app.plan.list;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.TravelActivity;
import com.gallador.caresnet.travel.data.PBCBenefit;
import com.gallador.caresnet.travel.util.SmartEditText;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.HelpDialogFragment;

import java.util.ArrayList;

import app.util.DialogUtils;

/**
 * Each row uses one of three layouts picked by BenefitViewType. pendingValue and visibleParameter
 * are shared by all rows, so they hold whatever the last bound or edited row left.
 */
public class BenefitAdapter extends BaseAdapter {
	private ArrayList benefits;
	private final TravelActivity activity;
	private int pendingValue;
	private int visibleParameter;
	private final BenefitActionListener listener;

	private String getBenefitName(PBCBenefit benefit) {
		switch (benefit._ID) {
			case 0 : return activity.getString(R.string.plan_detail_bene_flex);
			case 1 : return activity.getString(R.string.plan_detail_bene_dvc);
			case 2 : return activity.getString(R.string.plan_detail_bene_dre);
			case 3 : return activity.getString(R.string.plan_detail_bene_dae);
			case 4 : return activity.getString(R.string.plan_detail_bene_atedd);
			case 5 : return activity.getString(R.string.plan_detail_bene_atedd);
			case 6 : return activity.getString(R.string.plan_detail_bene_edr);
			default : return activity.getString(R.string.travel_na);
		}
	}

	/**
	 * The ordinal is the adapter view type, so getItemViewType, getViewTypeCount and getView all
	 * depend on values() keeping this order.
	 */
	private enum BenefitViewType {
		// On/off switch for benefits without a choice of options
		SwitchOption(R.layout.item_benefit_on_off),
		
		// Read-only text for included benefits
		TextOption(R.layout.item_benefit_text_view),

		// A list of options the user may pick from
		SpinnerOption(R.layout.item_benefit_spinner);

		private final int mLayoutId;
		
		BenefitViewType(int iLayoutId) {
			mLayoutId = iLayoutId;
		}
		
		public int getLayoutId() {
			return mLayoutId;
		}
	}
	
	public BenefitAdapter(TravelActivity activity, ArrayList benefits, BenefitActionListener listener) {
		this.benefits = benefits;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return benefits.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private BenefitViewType getViewTypeFor(PBCBenefit benefit) {
		// Included benefits show their text, except benefit 4 which uses a spinner.
		if (benefit._bIncluded) {
			if (benefit._ID == 4)
				return BenefitViewType.SpinnerOption;
			else
				return BenefitViewType.TextOption;
		}
		
		// The flex credit always allows the user to pick.
		else if (benefit._ID == 0)
			return BenefitViewType.SpinnerOption;
		
		// Fewer than two options -- it can only be true/false
		else if (benefit._options == null || benefit._options.length < 2) {
			return BenefitViewType.SwitchOption;
		} else
			return BenefitViewType.SpinnerOption;
	}

	/**
	 * Returns the ordinal of the view type for the PBCBenefit at a specific position in the list.
	 * 
	 * @param position The view to find 
	 */
	@Override
	public int getItemViewType(int position) {
		PBCBenefit benefit = (PBCBenefit) benefits.get(position);
		return getViewTypeFor(benefit).ordinal();
	}
	
	private ArrayList buildOptionList(PBCBenefit benefit) {
		ArrayList entries = new ArrayList();
		
		// For benefit 5 only offer options that are unlimited or at least 100 above the current amount.
		if (benefit._ID == 5) {
			for (int i = 0; i < benefit._options.length; i ++) {
				
				// visibleParameter comes from the last row bound by bindTextInput. For example, if
				// it is 500, only options of 600 or more, or "Unlimited", are listed.
				if (benefit._options[i].equalsIgnoreCase("Unlimited") || DialogUtils.parseDouble(benefit._options[i]) >= visibleParameter + 100 ) {
					entries.add(benefit.getOptionString(i));
				}
			}
		}

		else {
			// Special case where this option is to be included as "None"
			if (benefit._noneAddable) {
				entries.add("None");
			}

			// Normal case, where this option can be included as one of the actual parameter values
			for (int i = 0; i < benefit._options.length; i ++) {
				entries.add(benefit.getOptionString(i));
			}
		}
		
		return entries;
	}

	private void applyInclusion(PBCBenefit benefit, boolean toggle, View itemView) {

		itemView.findViewById(R.id.benefit_edit_box).setVisibility(toggle ? View.VISIBLE : View.GONE);

		if (toggle) {
			EditText textView = (EditText) itemView.findViewById(R.id.amountEditText);
			DialogUtils.showKeyboard(activity, textView);
		}

		if (listener != null) {
			listener.onIncludedChanged(benefit, toggle);
		}
	}


	//////////////// Recycled View Binding

	/**
	 * Resets any of the widgets that might be recycled in a particular view
	 * @param viewToCleans View whose widgets need to be cleared
	 */
	private void resetRecycledView(View viewToCleans) {

		// Clear out the help button (all views use it)
		ImageView helpButton = (ImageView) viewToCleans.findViewById(R.id.helpButton);
		helpButton.setOnClickListener(null);
		helpButton.setTag(null);

		// Clear out the title of the view
		((TextView) viewToCleans.findViewById(R.id.benefitNameTextView)).setText("");

		// Clear out the comments field
		TextView textView = (TextView) viewToCleans.findViewById(R.id.benefitCommentsTextView);
		if (textView != null) {
			textView.setText("");
		}

		// Clear out the label on the comments field
		textView = (TextView) viewToCleans.findViewById(R.id.labelCommentsTextView);
		if (textView != null) {
			textView.setText("");
			textView.setVisibility(View.GONE);
		}

		// Clear out the switch (if applicable)
		SwitchCompat toggleSwitch = (SwitchCompat) viewToCleans.findViewById(R.id.inclusionSwitch);
		if (toggleSwitch != null) {
			// The listener is removed before setChecked(false), so the reset does not report a
			// change for the previous row's benefit.
			toggleSwitch.setOnCheckedChangeListener(null);
			toggleSwitch.setChecked(false);
			toggleSwitch.setTag(null);
		}

		// Hide the box that contains the text option
		View flexBox = viewToCleans.findViewById(R.id.benefit_edit_box);
		if (flexBox != null) {
			flexBox.setVisibility(View.GONE);
		}

		SmartEditText editText = (SmartEditText) viewToCleans.findViewById(R.id.amountEditText);
		if (editText != null) {
			editText.setTag(null);
			// Watchers are removed on every bind. Otherwise a recycled field would run one more
			// watcher each time it is reused.
			editText.clearTextChangedListeners();
			editText.setOnEditorActionListener(null);
			editText.setText("");
		}

		// Clear out the spinner (if applicable)
		Spinner spinner = (Spinner) viewToCleans.findViewById(R.id.spinner);
		if (spinner != null) {
			spinner.setTag(null);
			// The listener is removed before setSelection(0), so the reset does not report a
			// selection to the listener.
			spinner.setOnItemSelectedListener(null);
			spinner.setSelection(0);
			spinner.setPrompt(null);
			spinner.setAdapter(null);
		}

	}

	private void bindTextInput(final PBCBenefit benefit, View itemView, BenefitViewType viewType) {

		// Text doesn't get bound for spinners
		if (viewType == BenefitViewType.SpinnerOption) {
			return;
		}

		final SmartEditText editText = (SmartEditText) itemView.findViewById(R.id.amountEditText);
		// The back key listener reads the benefit back from this tag.
		editText.setTag(benefit);

		// Already selected, so we apply our inclusion logic now
		if (benefit.isSelected()) {

			itemView.findViewById(R.id.benefit_edit_box).setVisibility(View.VISIBLE);

			if (benefit._parameter > 0) {
				editText.setText(AppUtils.formatWholeDollars(benefit._parameter));
			} else {
				editText.setText("");
			}

			// Both branches record the amount, which later limits the options built for benefit 5.
			visibleParameter = benefit._parameter;
		}

		// Not selected, so no trailing $0
		else {
			editText.setText("");
			visibleParameter = benefit._parameter;
		}

		// Reformats the entered amount; amounts that are not positive clear the field
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Disable our text watcher (because we change formatting inside this method)
				editText.removeTextChangedListener(this);

				// The parsed amount is kept until notifyPendingChange reports it.
				pendingValue = (int) AppUtils.parseCurrency(editText.getText().toString());

				if (pendingValue > 0) {
					editText.setText(AppUtils.formatWholeDollars(pendingValue));
					// Reformatting moves the cursor, so it is put back at the end.
					editText.setSelection(editText.getText().length());
				} else {
					editText.setText("");
				}

				// Re-enable our text watcher
				editText.addTextChangedListener(this);
			}
		});

		// Sends the entered value to the listener when the back key is pressed
		editText.setBackKeyListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (listener != null) {
					listener.onTextCommitted((PBCBenefit) view.getTag(), ((EditText)view).getText().toString());
				}
			}
		});

	}

	private void bindSpinner(final PBCBenefit benefit, View itemView) {

		final Spinner spinner = (Spinner) itemView.findViewById(R.id.spinner);

		spinner.getBackground().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lightgray), PorterDuff.Mode.SRC_ATOP);

		ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.spinner_item, buildOptionList(benefit));

		spinner.setAdapter(arrayAdapter);

		// Update the selection
		spinner.setSelection(arrayAdapter.getPosition(benefit.getSelectedValue()));
		spinner.setPrompt(benefit.getResource(activity));
		spinner.setTag(benefit);

		// The listener may veto a selection by returning a different position
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
				// The benefit is taken from the tag rather than captured, so it follows the row
				// the recycled view currently shows.
				PBCBenefit b = (PBCBenefit) adapterView.getTag();
				if (listener != null) {

					int newPosition = listener.onSpinnerChanged(b, position, (String) adapterView.getAdapter().getItem(position));

					if (newPosition != position) {
						// Selecting another position can call onItemSelected again with that
						// position.
						adapterView.setSelection(newPosition);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void bindSwitch(final PBCBenefit benefit, final View itemView) {

		final SwitchCompat toggleSwitch = (SwitchCompat) itemView.findViewById(R.id.inclusionSwitch);
		toggleSwitch.setTag(benefit);
		toggleSwitch.setChecked(benefit.isSelected());
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton toggleButton, boolean toggle) {

				// Immediately hide the keyboard
				if (!toggle) {
					DialogUtils.hideKeyboard(activity);
				}

				PBCBenefit benefit = (PBCBenefit) toggleButton.getTag();

				// Benefit 4 without options uses the text edit box.
				if ( (benefit._ID == 4) && (benefit._options == null)) {
					applyInclusion(benefit, toggle, itemView);
					if (!toggle)
						pendingValue = 0;
				}

				// Otherwise the listener may veto the change
				else if (listener != null) {
					if (!listener.canToggle(benefit, toggle)) {
						// Resetting to the model state fires onCheckedChanged again with the
						// reverted value.
						toggleButton.setChecked(benefit.isSelected());
					}
				}
			}
		});

		// Populate comments field
		TextView comments = (TextView) itemView.findViewById(R.id.benefitCommentsTextView);

		// display comments label too
		View label = itemView.findViewById(R.id.labelCommentsTextView);

		// Without options there is no comment to show.
		if (benefit._options == null || benefit._options.length < 1) {
			comments.setVisibility(View.GONE);
			label.setVisibility(View.GONE);
		} else {
			if (label != null) {
				label.setVisibility(View.VISIBLE);
			}
			comments.setVisibility(View.VISIBLE);
			comments.setText(benefit.getComments());
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final PBCBenefit benefit = (PBCBenefit) benefits.get(position);

		// Determine our item type now
		BenefitViewType viewType = BenefitViewType.values()[getItemViewType(position)];
		
		// Inflate a new view when none is recycled
		if (convertView == null) {
			// A recycled convertView comes from a row of the same view type, so its layout already
			// matches.
			convertView = LayoutInflater.from(activity).inflate(viewType.getLayoutId(), parent, false);
		}

		// Reset any state for the recyclable widgets
		resetRecycledView(convertView);

		// Bind the Title field now (this never changes)
		((TextView) convertView.findViewById(R.id.benefitNameTextView)).setText(benefit.getResource(activity));

		// Bind the widgets we need to make functional.
		switch (viewType) {
			case SwitchOption:
				bindSwitch(benefit, convertView);
				break;
			case TextOption:
				((TextView) convertView.findViewById(R.id.benefitCommentsTextView)).setText(benefit.getComments());
				break;
			case SpinnerOption:
				bindSpinner(benefit, convertView);
				break;
		}

		// ATE/D people have text edits
		if (benefit._ID == 4) {
			// bindTextInput returns early for spinner rows, so only switch and text rows get the
			// amount field.
			bindTextInput(benefit, convertView, viewType);
		}

		convertView.findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Open our help dialog for this benefit
				HelpDialogFragment.newInstance(getBenefitName(benefit)).show(activity.getSupportFragmentManager(), activity.getString(R.string.plan_detail_help_dialog_title));
			}
		});

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover every ordinal that getItemViewType can return.
		return BenefitViewType.values().length;
	}

	/** Returns the benefit at a position in the list. */
	@Override
	public PBCBenefit getItem(int position) {
		return (PBCBenefit) benefits.get(position);
	}

	/** Sends the last amount entered in the text field to the listener. **/
	public void notifyPendingChange() {
		if (listener != null) {
			listener.onValueCommitted(pendingValue);
		}
	}
	
	public interface BenefitActionListener {
		
		public boolean canToggle(PBCBenefit benefits, boolean nowOn);
		public void onIncludedChanged(PBCBenefit benefit, boolean inclusion);
		public int onSpinnerChanged(PBCBenefit benefit, int selectedPosition, String value);
		public void onValueCommitted(int newDeductible);
		public void onTextCommitted(PBCBenefit benefit, String value);
		
	}
	
	public void setBenefits(ArrayList benefits) {
		this.benefits = benefits;
		// The given list is kept as is, so later changes to it show up on the next redraw.
		notifyDataSetChanged();
	}

}
