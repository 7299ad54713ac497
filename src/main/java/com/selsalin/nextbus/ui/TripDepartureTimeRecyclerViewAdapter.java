/*
 * A recycler adapter with one column per model. Each bind sets the head-sign header in the shared
 * header colours and gives the column's inner list a new adapter of that model's times. When the
 * context is a FullScheduleActivity, it also scrolls the column to the first position after now
 * that the activity computes. The colours default to a white background and black text and are
 * read only at bind time, so columns bound before a setter call keep the old colours.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalin.nextbus.data.Time;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.FullScheduleActivity;
import com.selsalin.nextbus.ui.model.TripDepartureTimesModel;

import java.util.List;

/**
 * The full schedule as columns, one per head sign: a header in the route's colours over the day's
 * departure times, scrolled to the next one.
 */
public class TripDepartureTimeRecyclerViewAdapter extends RecyclerView.Adapter<TripDepartureTimeRecyclerViewAdapter.ViewHolder> {
    private final List<TripDepartureTimesModel> models;
    private final Context context;
    /**
     * Both colour strings must parse with Color.parseColor, e.g. "#RRGGBB"; a value it cannot
     * parse throws while a column is bound.
     */
    private String tripHeaderBkColor = "#FFFFFF";
    private String tripHeaderTextColor = "#000000";

    public TripDepartureTimeRecyclerViewAdapter(List<TripDepartureTimesModel> models, Context context) {
        this.models = models;
        this.context = context;
    }

    public void setTripHeaderBkColor(String color) {
        this.tripHeaderBkColor = color;
    }

    public void setTripHeaderTextColor(String color) {
        this.tripHeaderTextColor = color;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout parameters but not attached, because the
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.trip_times_column, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TripDepartureTimesModel model = models.get(position);
        holder.header.setText(model.getHeadSign());
        holder.header.setTextColor(Color.parseColor(tripHeaderTextColor));
        GuiRenderHelper.setRoundedCorner(holder.header, tripHeaderBkColor);

        List<Time> times = model.getTimes().getDepartureTimes();
        // Each row shows a Time through its toString.
        holder.times.setAdapter(new ArrayAdapter<Time>(context, android.R.layout.simple_list_item_1, times));
        // The context given to the constructor decides this: an application context or any other
        // activity means the column is not scrolled.
        if (context instanceof FullScheduleActivity) {
            holder.times.setSelection(((FullScheduleActivity) context).getFirstPositionAfterNow(times));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Holds the header and times views so that binding skips repeated view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final ListView times;

        ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.txtTripHeader);
            times = view.findViewById(R.id.listTimes);
        }
    }
}
