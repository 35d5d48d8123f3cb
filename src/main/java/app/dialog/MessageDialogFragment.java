/*
 * Inflates a message layout and shows its shared toolbar with the alert dialog title string and
 * the back button hidden. Null screen and activity titles are returned to the base class.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;

/**
 * A fragment showing a message layout under a toolbar that has a title and no back button.
 */
public class MessageDialogFragment extends BaseCaresnetFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        // The toolbar is part of the layout and hidden by default, so it is shown explicitly here.
        rootView.findViewById(R.id.include_main_toolbar).setVisibility(View.VISIBLE);
        // With the back button gone, the toolbar cannot dismiss this view; closing it is left to
        // the host.
        rootView.findViewById(R.id.main_toolbar_back_button).setVisibility(View.GONE);
        TextView titleView = rootView.findViewById(R.id.main_toolbar_title);
        titleView.setText(getString(R.string.alert_dialog_title));

        return rootView;
    }

    /**
     * A null screen name is returned, with whatever handling the base class gives it.
     */
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }
}
