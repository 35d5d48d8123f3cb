/*
 * Abstract RelativeLayout base whose subclasses supply the Checkable state that CheckableGroup
 * reads and sets.
 */
package app.dialog;

import android.content.Context;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public abstract class CheckableLayout extends RelativeLayout implements Checkable
{
    public CheckableLayout(Context context)
    {
        super(context);
    }
}
