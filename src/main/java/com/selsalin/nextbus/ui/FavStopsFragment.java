/*
 * Lists the user's favourite stops with their upcoming departures. Loading is requested when the
 * view is created, on resume, and whenever the adapter reports that a favourite changed, and
 * ThrottleHelper may drop requests that come too close together. AsyncFavStopsRequest shows a
 * progress layer and reads the fragment's last known location on a background thread. It then
 * fetches favourite stop info from the data layer and installs a RouteListItemAdapter that calls
 * back into this fragment. When there are no favourites, the list is hidden and an empty-state
 * text with two buttons is shown.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.utils.Logger;
import com.selsalin.nextbus.utils.ThrottleHelper;

import java.util.List;

/**
 * A {@link Fragment} listing the favorite stops.
 */
public class FavStopsFragment extends Fragment implements FavItemChangedListener {
    /**
     * Also used by the static nested task for its log lines.
     */
    private static final String TAG = "FavStops";
    /**
     * Set in onCreateView; showStopList, showProgress and forceRefresh all dereference it, so none
     * of them may run before the view exists.
     */
    private View rootView = null;
    private final ThrottleHelper throttleHelper = new ThrottleHelper();
    /**
     * Read directly by the background task, so it must be initialised before any load starts.
     */
    private LocationHelper _location;

    public FavStopsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created before populateFavoriteStops below, because the task it starts reads this
        // helper.
        _location = new LocationHelper();
        _location.init(getActivity());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.favbusstopsfragment, container, false);
        // On first display both this call and onResume request a load, and the throttle may drop
        // the second one.
        populateFavoriteStops();
        return rootView;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "OnPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        populateFavoriteStops();
        super.onResume();
    }

    public void repopulateFavoriteStops() {
        Log.d(TAG, "repopulate favorite stops.");
        Activity parentActivity = getActivity();
        // Bails out unless the activity's layout contains the favourites list;
        // getActivity is assumed non-null here.
        if (parentActivity.findViewById(R.id.favstoplist) == null) {
            Log.e(TAG, "cannot find fav stop list layout");
            return;
        }

        populateFavoriteStops();
    }

    private void populateFavoriteStops() {

        // A request dropped here is simply lost; no later retry is scheduled.
        if (throttleHelper.shouldThrottle()) {
            return;
        }

        Log.d(TAG, "populate favorite stops, hashcode=" + this.hashCode());

        Activity parentActivity = getActivity();
        // With no attached activity there is nothing to show, so no task is started.
        if (parentActivity != null) {
            AsyncFavStopsRequest task = new AsyncFavStopsRequest(parentActivity, this);
            task.execute();
        }
    }

    /**
     * The flag is inverted for these views: true hides the no-favourites text and both buttons,
     * and false shows them.
     */
    protected void showStopList(boolean showIndicator) {
        View txtNoFavStops = rootView.findViewById(R.id.noFavStops);
        if (txtNoFavStops != null) {
            txtNoFavStops.setVisibility(showIndicator ? View.GONE : View.VISIBLE);
        }

        View btnShowNearyBy = rootView.findViewById(R.id.btnNoFavShowNearyBy);
        if (btnShowNearyBy != null) {
            btnShowNearyBy.setVisibility(showIndicator ? View.GONE : View.VISIBLE);
        }

        View btnAllRoutes = rootView.findViewById(R.id.btnBrowseAllRoutes);
        if (btnAllRoutes != null) {
            btnAllRoutes.setVisibility(showIndicator ? View.GONE : View.VISIBLE);
        }
    }

    protected void showProgress(boolean visible) {
        View layer = rootView.findViewById(R.id.progressLoading);
        if (layer != null) {
            // INVISIBLE keeps the progress layer's space in the layout when hidden.
            layer.setVisibility(visible ? View.VISIBLE :View.INVISIBLE);
        }
    }

    public void forceRefresh() {
        Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        // rootView is set in onCreateView, so this must not run before the view has been
        // created.
        ListView list = rootView.findViewById(R.id.favstoplist);
        // Passes the activity and the favourites list to RouteStopViewHolder.fresh; this is called
        // after each load completes.
        RouteStopViewHolder.fresh(parentActivity, list);
    }

    /**
     * Invoked through the adapter's listener, set in onPostExecute, whenever a favourite changes,
     * so the list reloads.
     */
    @Override
    public void onFavItemChanged() {
        repopulateFavoriteStops();
    }


    /**
     * Static, so it refers to the fragment only through parentFrame, which it uses for views,
     * location and the fragment manager.
     */
    static class AsyncFavStopsRequest extends AsyncTask<Void, Void, List<RouteDepatureTimes>> {
        private final Context ctx;
        private Throwable error = null;
        private final FavStopsFragment parentFrame;

        public AsyncFavStopsRequest(Context c, FavStopsFragment parentFrame) {
            this.ctx = c;
            this.parentFrame = parentFrame;
        }

        public void execute() {
            // The (Void) cast passes a one-element varargs array holding null instead of a null
            // array.
            super.execute((Void) null);
        }

        @Override
        protected void onPreExecute() {
            parentFrame.showProgress(true);
            super.onPreExecute();
        }


        @Override
        protected List<RouteDepatureTimes> doInBackground(Void ...v) {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
            // The location helper is read from the background thread; the location is passed to
            // the data layer together with the display time limit and the current date.
            GeoCoordinate currLocation = parentFrame._location.getLastKnownLocation();
            return DataLayerFactory.getDataAccessLayer(ctx).getFavStopInfo(
                    NextBusConfig.maxTimePerTripForDisplay(),
                    NextBusConfig.currentDate(),
                    currLocation);
        }

        @Override
        protected void onPostExecute(List<RouteDepatureTimes> result) {
            Logger.debug(TAG, "onPostExecute");
            // Hides the empty-state views first; they are shown again below if the result is
            // empty.
            parentFrame.showStopList(true);

            if (error != null) {
                ErrorMessageDialog errorDialog = new ErrorMessageDialog();
                errorDialog.setThrowable(error);
                errorDialog.show(parentFrame.getFragmentManager(), "Error");
                return;
            }

            // If the fragment has been detached, the list is not touched, but the progress layer
            // is still hidden and forceRefresh runs.
            Activity currentActivity = parentFrame.getActivity();
            if (currentActivity != null) {
                ListView list = currentActivity.findViewById(R.id.favstoplist);
                if (list == null) {
                    return;
                }

                Context context = currentActivity.getApplicationContext();
                // An empty result shows the empty-state views and hides the list, but an adapter
                // is still installed.
                if (result.size() == 0) {
                    parentFrame.showStopList(false);
                    list.setVisibility(View.GONE);
                } else {
                    list.setVisibility(View.VISIBLE);
                }

                RouteListItemAdapter listAdapter = new RouteListItemAdapter(currentActivity, context, true, result);
                // Ties the adapter back to onFavItemChanged so that editing a favourite reloads
                // this list.
                listAdapter.setFavItemChangeListener(parentFrame);
                list.setAdapter(listAdapter);
            }
            parentFrame.showProgress(false);
            parentFrame.forceRefresh();
        }
    }

}
