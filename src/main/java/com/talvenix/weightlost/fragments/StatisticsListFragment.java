/*
 * Lists the saved workout statistics and, until billing reports the app as activated, covers the
 * list with a blur layer and a lock view that open the activation screen when tapped. The adapter
 * is created once in onCreate, attached in onCreateView, and reloaded from AppSettings by
 * updateVisibility. That method runs on resume, after activity creation, and whenever a local
 * "statistics.updated" or "app.activated" broadcast arrives. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, so it is tied to one view lifetime. Tapping
 * a day row opens that day's details.
 */
package com.talvenix.weightlost.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.ui.DividerDecoration;
import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.adapters.StatisticsAdapter;
import com.talvenix.weightlost.billing.BillingHelper;
import com.talvenix.weightlost.helpers.Navigator;
import com.talvenix.weightlost.ui.BlurringView;
import com.talvenix.weightlost.ui.CalendarView;

import app.promo.RecyclerTouchHelper;

public class StatisticsListFragment extends BaseFragment implements RecyclerTouchHelper.OnItemClickListener {
    private RecyclerView list;
    private View lockView;
    private BlurringView blurView;

    private StatisticsAdapter adapter;

    /**
     * Reloads the list data and switches the lock overlay on or off. It touches lockView and
     * blurView, so it can only run after onCreateView has assigned them.
     */
    private void updateVisibility() {
        if (adapter != null) {
            adapter.setData(AppSettings.getStatistics());
        }

        if (!BillingHelper.isActivated(Program.getContext())) {
            lockView.setVisibility(View.VISIBLE);
            blurView.setVisibility(View.VISIBLE);
            // The blur view is redrawn after the data reload so its overlay is rebuilt from the
            // current content.
            blurView.invalidate();
        } else {
            // INVISIBLE rather than GONE keeps the overlay's layout space while hiding it.
            blurView.setVisibility(View.INVISIBLE);
            lockView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both actions trigger the same refresh; any other action falls through the switch untouched.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "statistics.updated":
                case "app.activated":
                    updateVisibility();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets CalendarView's static month state each time this fragment is created.
        CalendarView.resetCurrentMonth();
        super.onCreate(savedInstanceState);

        // The adapter lives as long as the fragment, so a recreated view reattaches the same
        // instance in onCreateView.
        adapter = new StatisticsAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_list, container, false);

        list = view.findViewById(R.id.list);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        list.setLayoutManager(new LinearLayoutManager(Program.getContext()));
        list.setAdapter(adapter);

        blurView = view.findViewById(R.id.blur);
        // The whole root layout is the source the blur view renders over.
        blurView.setBlurredView(view);
        lockView = view.findViewById(R.id.lock);

        // One listener is shared by the blur and lock views, so tapping anywhere on the overlay
        // opens activation.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openActivation();
            }
        };
        blurView.setOnClickListener(listener);
        lockView.setOnClickListener(listener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helper is not stored; it hooks into the list and reports taps to onItemClick.
        new RecyclerTouchHelper(list, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("statistics.updated");
        filter.addAction("app.activated");
        // Local broadcasts only; the registration is undone in onDestroyView.
        LocalBroadcastManager.getInstance(Program.getContext()).registerReceiver(receiver, filter);

        updateVisibility();
    }

    @Override
    public void onItemClick(RecyclerView rv, View v, int position) {
        // Only rows of the day view type navigate; taps on rows of any other type are ignored.
        if (adapter.getItemViewType(position) != StatisticsAdapter.viewTypeDay) return;

        Navigator.openStatistic(adapter.getDayStats(position));
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onActivityCreated, so a recreated view
        // does not stack receivers.
        LocalBroadcastManager.getInstance(Program.getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
