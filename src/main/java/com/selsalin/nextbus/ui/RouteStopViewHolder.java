/*
 * Binds one list row to a route/stop item: it draws the stop and route, fetches departure times in
 * the background, and draws the returned trips. An item's status goes from NOT_REQUESTED to
 * REQUESTING in requestPrediction, then to RECEIVED_RESULT in the fetch task's onPostExecute, and
 * trips are drawn only in that last state. The routeId and stopId the row currently shows are
 * shared with the popup actions, and they let a finishing fetch tell whether the row still shows
 * its item. The menu button opens a popup that adds or removes the favourite through a second
 * task, which calls the listener when done, or opens schedule screens.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.TripDepartureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.FullScheduleActivity;
import com.selsalin.nextbus.lib.activity.RouteSchedulesActivity;
import com.selsalin.nextbus.utils.AppProperties;
import com.selsalin.nextbus.utils.Logger;
import com.selsalin.nextbus.utils.RouteDisplayFactory;
import com.selsalin.nextbus.utils.StopDisplayFactory;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RouteStopViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = "RouteStopViewHolder";
    private final Context context;
    private final Activity activity;
    private final LayoutInflater layoutInflater;
    private final View parent;
    private final boolean showRemoveInPopupMenu;
    private TextView routeTitleView;
    private TextView stopTitleView;
    private TextView noRouteView;
    private LinearLayout tripList;
    private ImageButton btnPopup;
    /**
     * Called by AsyncSaveFavStopRequest.onPostExecute after each save or remove, whether or not it
     * failed. It may be null.
     */
    private volatile FavItemChangedListener favItemChangeListener;
    /**
     * Together with stopId, this is rewritten each time setStopAndRouteTitle rebinds the row.
     */
    private int routeId;
    private int stopId;

    /**
     * The view must contain txtRoute, txtStop, txtNoRoute, btnMenu, the trip list,
     * progressLoading, txtRouteIcon and txtRouteDes. The holder itself handles clicks on the menu
     * button.
     */
    public RouteStopViewHolder(Activity activity, Context ctx, View view, final boolean showRemoveInPopupMenu) {
        this.activity = activity;
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(context);
        this.parent = view;
        this.favItemChangeListener = null;
        this.showRemoveInPopupMenu = showRemoveInPopupMenu;
        this.routeTitleView = parent.findViewById(R.id.txtRoute);
        this.stopTitleView = parent.findViewById(R.id.txtStop);
        this.noRouteView = parent.findViewById(R.id.txtNoRoute);
        this.btnPopup = parent.findViewById(R.id.btnMenu);
        this.tripList = view.findViewById(R.id.trip_departuretime_list);
        this.btnPopup.setOnClickListener(this);
    }

    public void setFavItemChangeListner(FavItemChangedListener favItemChangeListener) {
        this.favItemChangeListener = favItemChangeListener;
    }

    /**
     * Shows the stop name; the route terminal is not displayed.
     *
     * @param stopName
     * @param routeTerminal
     */
    private void setStopAndRouteTitle(String stopName, String routeTerminal) {
        stopTitleView.setText(stopName);
    }

    public void setStopAndRouteTitle(RouteDepatureTimes rs) {
        // The stop text comes from a display chosen by the app properties and depends on the
        // item's agent id.
        String stopName = StopDisplayFactory.createStopDisplay(AppProperties.getInstance(context)).getDisplay(rs.getStop(), rs.getAgentId());
        IRouteDisplay routeDisplayer = RouteDisplayFactory.createRouteDisplay(context);
        // Throws at once if the factory yields no displayer, before any view is changed.
        Objects.requireNonNull(routeDisplayer);
        TextView routeIconView = parent.findViewById(R.id.txtRouteIcon);
        TextView routeNameView = parent.findViewById(R.id.txtRouteDes);
        routeDisplayer.renderRouteView(rs.getRoute(), routeIconView, routeTitleView, routeNameView);
        setStopAndRouteTitle(stopName, "");
        // Recording the ids here keeps the popup actions and the fetch task's bound check pointed
        // at the item the row shows now.
        routeId = rs.getRoute().getId();
        stopId = rs.getStop().getId();
    }

    public void requestPrediction(RouteDepatureTimes rs) {
        // The titles are set here too, so fresh can rebind a row with this one call.
        setStopAndRouteTitle(rs);
        if (rs.getRequestStatus() == RouteDepatureTimes.RequestStatus.NOT_REQUESTED) {
            showLoading(true);
            // The status is set before the task starts, so a getView for the same item while the
            // fetch runs does not start a second one.
            rs.setRequestStatus(RouteDepatureTimes.RequestStatus.REQUESTING);
            // A new task is built for each request because an AsyncTask instance can be executed
            // only once.
            new AsyncGetPredictionRequests(this.context).sendRequest(rs);
        } else {
            setRoutePredictionText(rs);
        }
    }

    /**
     * Show actual route schedule and stop information:
     *
     * @param rp
     */
    public void setRoutePredictionText(RouteDepatureTimes rp) {
        // A null item hides the spinner and leaves the trip rows as they were.
        if (rp == null) {
            showLoading(false);
            Logger.warn(TAG, "No RoutePrediction is returned");
            return;
        }

        if (rp.getRequestStatus() != RouteDepatureTimes.RequestStatus.RECEIVED_RESULT) {
            // This means we haven't received response yet, do nothing and wait till its response is received.
            return;
        }

        // Clearing first keeps the trips from being appended to those of the previous item. Trips
        // are added in the iteration order of getTripMap().values().
        tripList.removeAllViews();
        showLoading(false);

        // A trip count of zero shows the no_route text; any positive count hides it and adds one
        // row per trip.
        int tsize = rp.getTripSize();
        if (tsize > 0) {
            noRouteView.setVisibility(View.GONE);
            for (TripDepartureTimes ti : rp.getTripMap().values()) {
                createTripItem(ti);
            }
        } else {
            // No upcoming route.
            noRouteView.setVisibility(View.VISIBLE);
            noRouteView.setText(R.string.no_route);
        }
    }

    private void createTripItem(TripDepartureTimes tt) {
        final View triplistItem = layoutInflater.inflate(R.layout.triplistitem, null);
        tripList.addView(triplistItem);

        TextView tripName = triplistItem.findViewById(R.id.txtTripName);
        TextView comingIn = triplistItem.findViewById(R.id.txtComing);
        TextView laterIn = triplistItem.findViewById(R.id.txtLater);

        AppProperties props = AppProperties.getInstance(context);
        String tripHeadSign = tt.getTripHeadSign();
        // The headsign is hidden when the setting is off or the sign is null or empty.
        if (!props.showTripHeadSign() || tripHeadSign == null || tripHeadSign.isEmpty()) {
            tripName.setVisibility(View.GONE);
        } else {
            tripName.setText(tripHeadSign);
        }
        String minuteDesp = context.getResources().getString(R.string.minute_short);
        List<String> minuteDurations = tt.getDepartureTime(NextBusConfig.currentDate(), minuteDesp);

        // Entry 0 is ignored, entry 1 fills comingIn (or hides it if empty), and each later entry
        // overwrites laterIn. So with four entries, laterIn ends on entry 3. Null entries are
        // skipped at any index.
        for (int i = 0; i < minuteDurations.size(); i++) {
            String minuteDuration = minuteDurations.get(i);
            if (minuteDuration == null) {
                continue;
            }

            if (i == 0) {
                // skip first one.
            } else if (i == 1) {
                // This is coming in
                if (minuteDuration.length() > 0) {
                    comingIn.setText(minuteDuration);
                } else {
                    comingIn.setVisibility(View.GONE);
                }
            } else {
                // Later in ...
                laterIn.setText(minuteDuration);
            }
        }
    }

    /**
     * The spinner and the trip list are always shown in opposite states; noRouteView is left as it
     * is.
     */
    private void showLoading(boolean bShow) {
        parent.findViewById(R.id.progressLoading).setVisibility(bShow ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.trip_departuretime_list).setVisibility(bShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(context, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        // Exactly one of the add and remove favourite items stays in the popup: remove when
        // showRemoveInPopupMenu is true, add otherwise.
        if (showRemoveInPopupMenu) {
            popup.getMenu().removeItem(R.id.itemFav);
        } else {
            popup.getMenu().removeItem(R.id.itemRemoveFav);
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemFav) {
            // Both favourite actions run off the main thread and notify the listener when they
            // finish.
            AsyncSaveFavStopRequest saveFav = new AsyncSaveFavStopRequest(context);
            saveFav.save(routeId, stopId);
        } else if (id == R.id.itemRemoveFav) {
            AsyncSaveFavStopRequest saveFav = new AsyncSaveFavStopRequest(context);
            saveFav.remove(routeId, stopId);
        } else if (id == R.id.itemFullSchedule) {
            Intent intent = new Intent(activity, FullScheduleActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets context start the activity even when it is not an
            // Activity. The ids travel as int extras named ROUTE_ID and STOP_ID.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ROUTE_ID", routeId);
            intent.putExtra("STOP_ID", stopId);
            context.startActivity(intent);
        } else if (id == R.id.itemStopMap) {
            Intent intent = new Intent(activity, RouteSchedulesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ROUTE_ID", routeId);
            intent.putExtra("STOP_ID", stopId);
            context.startActivity(intent);
        } else {
            // no action
            return false;
        }

        return true;
    }

    /**
     * Every adapter item is reset to NOT_REQUESTED, but only items with a row on screen are
     * fetched here. The rest fetch when getView next binds them.
     */
    public static void fresh(Activity activity, ListView listView) {
        for (int i = 0; i < listView.getCount(); i++) {
            RouteDepatureTimes rs = (RouteDepatureTimes) listView.getAdapter().getItem(i);
            rs.setRequestStatus(RouteDepatureTimes.RequestStatus.NOT_REQUESTED);
            // getChildAt uses visible-child indices, so adapter index i is child i less the first
            // visible position.
            View itemView = listView.getChildAt(i - listView.getFirstVisiblePosition());
            // getChildAt returns null for positions outside the visible rows, so off-screen items
            // are skipped.
            if (itemView != null) {
                RouteStopViewHolder viewHolder = (RouteStopViewHolder) itemView.getTag();
                if (viewHolder != null) {
                    viewHolder.requestPrediction(rs);
                }
            }
        }
    }

    /**
     * Async task to request route Prediction.
     *
     */
    class AsyncGetPredictionRequests extends AsyncTask<RouteDepatureTimes, Void, RouteDepatureTimes> {
        private Throwable error = null;
        /**
         * The item this request is for, kept so its data is updated even if the row has moved on
         * to another item.
         */
        private RouteDepatureTimes routePrediction;
        private final Context ctx;

        public AsyncGetPredictionRequests(Context ctx) {
            this.ctx = ctx;
        }

        public void sendRequest(RouteDepatureTimes rs) {
            this.routePrediction = rs;
            execute(rs);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RouteDepatureTimes doInBackground(RouteDepatureTimes... params) {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
            RouteDepatureTimes rp = params[0];
            // Any Throwable is caught and stored for onPostExecute, and null is returned.
            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);

            try {
                Date curDate = NextBusConfig.currentDate();
                Logger.info(TAG, "getRouteDepartureTime for route %d, stop %d", rp.getRoute().getId(), rp.getStop().getId());
                return dal.getRouteDepartureTime(rp.getRoute(), rp.getStop(), curDate);
            } catch (Throwable throwable) {
                Logger.error(TAG, "Get NearbyRoutePrediction failed", throwable);
                error = throwable;
            }
            return null;
        }

        @Override
        protected void onPostExecute(RouteDepatureTimes result) {
            Logger.debug(TAG, "onPostExecute");
            // A row rebound to another item while this ran now shows that item, so only the
            // item's data is set here; the row draws it when it shows the item again.
            boolean bound = routePrediction.getRoute().getId() == routeId && routePrediction.getStop().getId() == stopId;
            if (bound) {
                showLoading(false);
            }
            // The status is set on failure too, so getView does not fetch the item again until
            // fresh resets it.
            routePrediction.setRequestStatus(RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
            if (error != null) {
                if (bound) {
                    // On failure the error text shows in noRouteView in place of the trip rows.
                    int errorId = ErrorMessageDialog.getErrorMessageResourceId(error);
                    String txt = context.getString(errorId);
                    noRouteView.setText(txt);
                    noRouteView.setVisibility(View.VISIBLE);
                    tripList.removeAllViews();
                }
            } else {
                // Only the departure times are copied into the adapter's own item, so the list
                // keeps the same object.
                routePrediction.setTripDepartureTime(result.getDepartureTimes());
                if (bound) {
                    setRoutePredictionText(routePrediction);
                }
            }
        }
    }

    class AsyncSaveFavStopRequest extends AsyncTask<Integer, Void, Void> {
        private final Context ctx;
        private Throwable error = null;

        public AsyncSaveFavStopRequest(Context ctx) {
            this.ctx = ctx;
        }

        public void save(int routeId, int stopId) {
            // Parameters go by position: route id, stop id, then 0 to save or 1 to remove.
            execute(routeId, stopId, 0); // save
        }

        public void remove(int routeId, int stopId) {
            execute(routeId, stopId, 1); // remove
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
            int routeId = params[0];
            int stopId = params[1];
            int action = params[2];

            try {
                // onPostExecute notifies the listener whether or not this throws.
                saveFavorate(routeId, stopId, action);
            } catch (Throwable throwable) {
                Logger.error(TAG, "Get NarbyRoutePrediction failed", throwable);
                error = throwable;
            }
            return null;
        }

        public void saveFavorate(int routeId, int stopId, int action/*0: save; 1:remove */) {
            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);
            // TODO: show error message.
            if (action == 0) { // save
                // Saving is skipped when the pair is already a favourite, so no duplicate is
                // added.
                if (!isThisFavorate(routeId, stopId)) {
                    dal.saveFavoriteRouteStop(routeId, stopId);
                }
            } else {
                dal.deleteFavoriteRouteStop(stopId, routeId);
            }
        }

        /**
         * Scans every favourite and returns true at the first one that matches both the route id
         * and the stop id.
         */
        protected boolean isThisFavorate(int routeId, int stopId) {
            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);
            // 10 limits the times read per trip; every favourite is checked.
            List<RouteDepatureTimes> favs = dal.getFavStopInfo(10, new Date(), null);
            for (RouteDepatureTimes route : favs) {
                if (route.getRoute().getId() == routeId && route.getStop().getId() == stopId) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Void voidValue) {
            Logger.debug(TAG, "onPostExecute");
            // The listener is read when the task finishes, so the one most recently set on the
            // holder is called.
            if (favItemChangeListener != null) {
                favItemChangeListener.onFavItemChanged();
            }
        }
    }
}
