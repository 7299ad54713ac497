/*
 * Shows every transit route in a list that can be filtered by agency chips. On creation it adds an
 * ad view if one is built, then starts a background task that loads all agents and all routes and
 * sorts the routes by display text. Back on the UI thread, that task stores the routes, builds one
 * checked chip per agent and fills the list. Each chip click and the show-all action rebuild the
 * list from the checked chip ids, so populateRouteList relies on allRoutes having been set first.
 * Tapping a row opens the schedules screen for that route.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.selsalin.nextbus.data.Agent;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.IRouteDisplay;
import com.selsalin.nextbus.ui.OptionsMenuHelper;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.Logger;
import com.selsalin.nextbus.utils.RouteDisplayFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AllRoutesActivity extends AppCompatActivity {
    private static String TAG = AllRoutesActivity.class.getName();
    /**
     * Set only in onPostExecute of the loading task and null until then, while populateRouteList
     * dereferences it without a check.
     */
    private List<Route> allRoutes = null;
    /**
     * Null until the chips are built, and onShowAllRoutes returns early while it is null.
     */
    private List<Chip> allChips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_routes);

        AdView adView = AdMobHelper.createAdView(this);

        if (adView != null) {
            FrameLayout adContainerView = findViewById(R.id.ads_frame);
            adContainerView.addView(adView);
        }

        // load all routes and agents in separate thread and populate the list.
        GetAllRoutesRequest request = new GetAllRoutesRequest(this);
        request.execute();
    }

    /**
     * Each chip's view id is set to the agent id, so getCheckedChipIds in populateRouteList yields
     * agent ids directly. Every chip starts checked, so the first list shows all routes. With zero
     * or one agent the chip group is hidden, since there is nothing to filter.
     */
    protected void populateAgentChips(List<Agent> agents) {
        allChips = new ArrayList<>();

        ChipGroup agentsChipGroup = findViewById(R.id.agents_chip_group);

        for (Agent a : agents) {
            Chip chip = new Chip(this);
            chip.setChipDrawable(ChipDrawable.createFromAttributes(this, null, 0, R.style.AgentChipFilter));
            chip.setText(a.getAgentCode());
            chip.setCheckable(true);
            chip.setId(a.getAgentId());
            chip.setClickable(true);
            chip.setChecked(true);
            // A chip's checked state is already toggled when this listener runs, so
            // populateRouteList sees the new selection.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: test clicked");
                    boolean b = ((Chip) view).isChecked();

                    Log.d(TAG, "onClick: checked=" + b);

                    populateRouteList();
                }
            });

            agentsChipGroup.addView(chip);
            allChips.add(chip);
        }

        if (allChips.size() <= 1)
            agentsChipGroup.setVisibility(View.GONE);
    }

    /**
     * Keeps the routes whose agent id is among the checked chip ids, in the order sorted at load
     * time, and replaces the adapter. Example: with chips for agents 1 and 2 and only 2 checked,
     * only routes with agent id 2 remain; with none checked the list is empty.
     */
    protected void populateRouteList() {
        ChipGroup agentsChipGroup = findViewById(R.id.agents_chip_group);

        List<Integer> checkedAgents = agentsChipGroup.getCheckedChipIds();

        // A set turns the per-route membership test into a lookup instead of a scan of the list.
        Set<Integer> checkedAgentsSet = new TreeSet<Integer>(checkedAgents);

        ListView lv = findViewById(R.id.routelist);
        if (lv != null) {
            List<Route> filtered = allRoutes.stream().filter(rt -> checkedAgentsSet.contains(rt.getAgentId())).collect(Collectors.toList());

            lv.setAdapter(new RouteListItemAdapter(this, filtered));
        }
    }

    /**
     * Rechecks every chip and rebuilds the list once at the end. It does nothing while the load
     * has not yet built the chips.
     */
    public void onShowAllRoutes(View view) {
        Log.d(TAG, "onShowAllRoutes: clicked");
        if (null == allChips)
            return;
        for (Chip c : allChips) {
            c.setChecked(true);
        }
        populateRouteList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenuHelper.createOptionMenus(this, menu, R.id.itemRoutes);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (OptionsMenuHelper.onMenuSelected(item, this))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the route list. A null route list becomes an empty one, and item ids are just the row
     * positions.
     */
    private static class RouteListItemAdapter extends BaseAdapter {
        private final List<Route> listData;
        private final Context context;

        public RouteListItemAdapter(Context ctx, List<Route> routes) {
            this.context = ctx;
            if (routes == null)
                this.listData = new ArrayList<Route>();
            else
                this.listData = routes;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // An out-of-range position returns null rather than throwing.
            if (position < 0 || position >= listData.size())
                return null;

            Route route = listData.get(position);

            // A recycled row is reused when the list offers one, and a new row is inflated
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.route_list_item, null);
            }

            TextView txtRouteDisplay = convertView.findViewById(R.id.txtRoute);
            TextView txtDestination = convertView.findViewById(R.id.txtRouteDes);
            TextView txtPrefix = convertView.findViewById(R.id.txtRouteIcon);

            IRouteDisplay rd = RouteDisplayFactory.createRouteDisplay(context);
            if (null != rd) {
                rd.renderRouteView(route, txtPrefix, txtRouteDisplay, txtDestination);
            }

            // The route id is stored as the row tag, so the listener reads the id of whichever
            // route is bound to this row, even after recycling. Only positive ids open
            // RouteSchedulesActivity, with the id passed as the ROUTE_ID extra.
            convertView.setTag(route.getId());
            convertView.setOnClickListener(view -> {
                Log.i(TAG, "getView: clicked item");
                int routeId = (int) view.getTag();
                if (routeId > 0) {
                    Intent intent = new Intent(context, RouteSchedulesActivity.class);
                    intent.putExtra("ROUTE_ID", routeId);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads agents and routes off the UI thread. Agents are kept in a field because the task
     * returns only the route list, and onPostExecute reads that field afterwards.
     */
    private static class GetAllRoutesRequest extends AsyncTask<Void, Void, List<Route>> {
        private final AllRoutesActivity parent;
        private List<Agent> agents = null;

        public GetAllRoutesRequest(AllRoutesActivity activity) {
            this.parent = activity;
        }

        /**
         * Wraps the varargs execute so callers can start the task with no arguments.
         */
        public void execute() {
            super.execute((Void) null);
        }

        @Override
        protected List<Route> doInBackground(Void... voids) {

            Logger.info(TAG, "execute GetAllRoutesRequest");

            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(parent);

            this.agents = dal.getAllAgents();

            List<Route> result = dal.getAllRoutes();
            // Sorted once in the background; later filtering keeps this order.
            result.sort(new RouteDisplayTextComparator(parent));
            return result;
        }

        @Override
        protected void onPostExecute(List<Route> routes) {
            Logger.debug(TAG, "onPostExecute");

            // The order matters: allRoutes must be set and the chips created before
            // populateRouteList reads both.
            this.parent.allRoutes = routes;
            this.parent.populateAgentChips(agents);
            this.parent.populateRouteList();
        }
    }

    /**
     * Orders routes by their display text without the agent, using String.compareTo. The
     * comparison is case-sensitive and character by character, so a route shown as "10" sorts
     * before one shown as "9".
     */
    private static class RouteDisplayTextComparator implements Comparator<Route> {
        private Context context;
        private IRouteDisplay routeDisplay;

        public RouteDisplayTextComparator(Context context) {
            this.context = context;

            this.routeDisplay = RouteDisplayFactory.createRouteDisplay(context);
        }

        @Override
        public int compare(Route l, Route r) {
            String lText = routeDisplay.getDisplayNoAgent(l);
            String rText = routeDisplay.getDisplayNoAgent(r);

            return lText.compareTo(rText);
        }
    }
}
