/*
 * Supplies a ListView with one row per route/stop departure item, using the row position as its
 * id. Each inflated row gets one RouteStopViewHolder, kept in the view's tag and rebound to a new
 * item when the row is reused. Departure times are fetched through the holder only while the
 * item's status is NOT_REQUESTED, so scrolling back to an item that is loading or loaded does not
 * fetch it again.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import java.util.List;

public class RouteListItemAdapter extends BaseAdapter {
    private final Context context;
    private final Activity activity;
    /**
     * The caller's list is held by reference, not copied, so changes to it show after the adapter
     * is told its data changed.
     */
    private List<RouteDepatureTimes> listData = null;
    private LayoutInflater layoutInflater;
    private final boolean showRemoveInPopup;
    /**
     * Handed to the holder on every getView, so a listener set later reaches each row the next
     * time it is bound.
     */
    private FavItemChangedListener favItemChangeListener = null;

    public RouteListItemAdapter(Activity activity, Context context, final boolean showRemoveInPopup, List<RouteDepatureTimes> routePredictions) {
        this.activity = activity;
        this.context = context;
        this.listData = routePredictions;
        this.showRemoveInPopup = showRemoveInPopup;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setFavItemChangeListener(FavItemChangedListener favItemChangeListener) {
        this.favItemChangeListener = favItemChangeListener;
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
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteDepatureTimes rs = (RouteDepatureTimes) getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.routestopfragment, null);
            RouteStopViewHolder viewHolder = new RouteStopViewHolder(activity, context, convertView, showRemoveInPopup);
            viewHolder.setFavItemChangeListner(this.favItemChangeListener);
            // requestPrediction sets the titles again itself; if the item is not NOT_REQUESTED, it
            // draws the stored times instead of fetching.
            viewHolder.setStopAndRouteTitle(rs);
            convertView.setTag(viewHolder);
            viewHolder.requestPrediction(rs);
        } else {
            // This is not a new cell, reuse it.
            RouteStopViewHolder viewHolder = (RouteStopViewHolder) convertView.getTag();
            viewHolder.setFavItemChangeListner(this.favItemChangeListener);
            viewHolder.setStopAndRouteTitle(rs);
            // This draws only when the status is RECEIVED_RESULT, because setRoutePredictionText
            // returns early otherwise.
            viewHolder.setRoutePredictionText(rs);
            // NOT_REQUESTED starts a fetch and moves the item to REQUESTING. REQUESTING and
            // RECEIVED_RESULT items are not fetched again.
            if (rs.getRequestStatus() == RouteDepatureTimes.RequestStatus.NOT_REQUESTED) {
                viewHolder.requestPrediction(rs);
            }
        }
        return convertView;
    }
}
