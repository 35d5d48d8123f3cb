/*
 * Coordinates a set of CheckableLayout views so that clicking an unchecked one unchecks the rest
 * and checks it, notifying an optional listener of selections and deselections. addCheckable
 * installs the click handler that holds this logic and registers the view. The group records the
 * last clicked view separately from the checked state, which getCheckedChild finds by scanning the
 * children.
 */
package app.dialog;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CheckableGroup
{
    public interface OnSelectionListener
    {
        void onDeselected(CheckableGroup group, Object selection);

        void onSelected(CheckableGroup group, Object selection);
    }

    /**
     * Only decides whether clicking an already checked child unchecks it.
     */
    private boolean singleSelect;
    private CheckableLayout checkedView;
    private List<CheckableLayout> children = new ArrayList<>();
    private OnSelectionListener listener;

    public void setListener(OnSelectionListener listener)
    {
        this.listener = listener;
    }

    public boolean hasCheckedChild()
    {
        for (CheckableLayout child : this.children)
        {
            if (child.isChecked())
                return true;
        }
        return false;
    }

    public CheckableLayout getCheckedChild()
    {
        for (CheckableLayout child : this.children)
        {
            if (child.isChecked())
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the last clicked child, which may be unchecked if that click deselected it. Use
     * getCheckedChild for the current checked state.
     */
    public CheckableLayout getCheckedView()
    {
        return this.checkedView;
    }

    public void addCheckable(final CheckableLayout checkable)
    {
        // Installs the group's own click listener on the view.
        checkable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkedView = checkable;
                if (checkable.isChecked())
                {
                    // A checked child can only be unchecked again in single-select mode
                    if (singleSelect)
                    {
                        checkable.setChecked(false);
                        if (listener != null)
                        {
                            listener.onDeselected(CheckableGroup.this, checkable);
                        }
                    }
                }
                else
                {
                    // Unchecking every child first keeps at most one child checked, whatever
                    // singleSelect holds.
                    for (CheckableLayout child : children)
                    {
                        child.setChecked(false);
                    }
                    checkable.setChecked(true);
                    if (listener != null)
                    {
                        listener.onSelected(CheckableGroup.this, checkable);
                    }
                }
            }
        });
        this.children.add(checkable);
    }

    public CheckableGroup(boolean singleSelect)
    {
        this.singleSelect = singleSelect;
    }
}
