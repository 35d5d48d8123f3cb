/*
 * Shows a titled list of plan option details in a RecyclerView, closed by the toolbar's clear
 * icon. The details travel through the arguments as a Gson JSON string and the title as plain
 * text. onCreateView builds the list, toolbar and adapter, and onResume decodes the JSON and hands
 * the items to that adapter.
 */
package com.gallador.caresnet.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.PlanOption;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BasePBCFragment;

import java.util.List;

public class PlanOptionDetailDialog extends BasePBCFragment {

    /**
     * Created in onCreateView and filled in onResume, so it exists before any resume refills it.
     */
    private PlanOptionDetailAdapter adapter;

    public static PlanOptionDetailDialog newInstance(List planBenefitInfo, String title) {
        PlanOptionDetailDialog dialog = new PlanOptionDetailDialog();
        Bundle args = new Bundle();
        // The list is stored as a JSON string. onResume reads it back as PlanOption.OptionInfo, so the
        // elements must serialize to that shape.
        args.putString("info", AppUtils.createGson().toJson(planBenefitInfo));
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getScreenName() {
        // The same argument title serves as both the analytics screen name and the toolbar title.
        return getArguments().getString("title");
    }

    @Override
    protected String getTitleText() {
        return getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_plan_option_details, container, false);
        ButterKnife.bind(this, view);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.plan_details_option_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PlanOptionDetailAdapter();
        list.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleText());
        toolbar.setNavigationIcon(R.drawable.ic_clear_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decoding runs on every resume, so the adapter gets the full list again each time the
        // dialog returns to the foreground.
        List<PlanOption.OptionInfo> infos = AppUtils.createGson().fromJson(getArguments().getString("info"), new TypeToken<List<PlanOption.OptionInfo>>() {
        }.getType());
        // A stored JSON value of null decodes to null, in which case the adapter is left
        // untouched.
        if (infos != null) {
            adapter.setItems(infos);
        }
    }
}
