/*
 * onCreateView builds three pages: the plans list, a child StatisticsListFragment placed in the
 * statistics container, and the apps list. selectTab shows exactly one page and saves its index.
 * onResume reloads the plans into the adapter every time. Taps from both lists reach onItemClick,
 * which tells them apart by the RecyclerView passed in. A plan row opens the goal editor, the row
 * after the last plan is the rate row, and an app row opens the app or its store page.
 */
package com.talvenix.weightlost.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.AppUtils;
import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.adapters.GroupAdapter;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.helpers.Navigator;

import app.adapter.AppsAdapter;
import app.promo.RecyclerTouchHelper;

import java.util.List;

/**
 * Main screen with three tabs: the plans, the statistics and the other apps. The tab last chosen
 * is remembered in AppSettings.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, RecyclerTouchHelper.OnItemClickListener {
	/**
	 * TAB_IDS and PAGE_IDS are parallel, so entry i of one pairs with entry i of the other, and i
	 * is the index AppSettings stores; reordering changes what a saved index means.
	 */
	private static final int[] TAB_IDS = {R.id.tab_plans, R.id.tab_statistics, R.id.tab_apps};
	private static final int[] PAGE_IDS = {R.id.plans, R.id.statistics, R.id.apps};

	private View root;
	private RecyclerView plansList;
	private RecyclerView appsList;
	/**
	 * Created with the fragment, so it outlives a rebuilt view.
	 */
	private GroupAdapter groupAdapter = new GroupAdapter();
	/**
	 * Set in onResume and read by onItemClick, so plan taps depend on onResume having run.
	 */
	private List<Workout> plans;

	private void selectTab(int index) {
		// For example, selectTab(1) saves 1, marks tab_statistics selected, shows the statistics
		// page and sets the other two pages to GONE.
		AppSettings.setSelectedTab(index);
		for (int i = 0; i < TAB_IDS.length; i++) {
			root.findViewById(TAB_IDS[i]).setSelected(i == index);
			root.findViewById(PAGE_IDS[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked and the settings item does not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_main, container, false);
		for (int id : TAB_IDS)
			root.findViewById(id).setOnClickListener(this);

		plansList = root.findViewById(R.id.plans);
		plansList.setLayoutManager(new LinearLayoutManager(getActivity()));
		plansList.setAdapter(groupAdapter);
		// Both lists send their taps to this fragment, so onItemClick must check which list was
		// tapped.
		new RecyclerTouchHelper(plansList, this);

		appsList = root.findViewById(R.id.apps);
		appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		appsList.setAdapter(new AppsAdapter());
		new RecyclerTouchHelper(appsList, this);

		// Only on first creation; after a state restore the child fragment manager brings the
		// statistics fragment back by itself.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.statistics, new StatisticsListFragment()).commit();
		}
		// Runs on every view creation, which is what restores the saved tab after a restart.
		selectTab(AppSettings.getSelectedTab());
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(getString(R.string.app_name));
		// Fetched again on each resume, so plans changed on other screens show up after returning.
		plans = WorkoutPlans.getPlans();
		groupAdapter.setItems(plans);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// The ids are distinct, so at most one tab matches.
			if (v.getId() == TAB_IDS[i])
				selectTab(i);
		}
	}

	@Override
	public void onItemClick(RecyclerView recyclerView, View view, int index) {
		if (recyclerView == appsList) {
			// The row index goes straight into AppsAdapter.packages, so rows must follow that
			// array's order.
			AppUtils.openApp(getActivity(), AppsAdapter.packages[index], "apps");
		} else if (index < plans.size()) {
			Navigator.openGoalEditor(plans.get(index).workoutId);
		} else {
			// The rate row: it goes away once liked.
			AppSettings.setLiked(true);
			// Setting the items again rebuilds the rows now that liked is true, so the rate row
			// goes away (3 rows become 2 in MainScreenTest).
			groupAdapter.setItems(plans);
			// Passing this app's own package makes openApp open the store page with campaign
			// "rate".
			AppUtils.openApp(getActivity(), getActivity().getPackageName(), "rate");
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			Navigator.openSettings();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
