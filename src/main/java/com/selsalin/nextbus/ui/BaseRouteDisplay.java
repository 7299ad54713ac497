/*
 * Base for route displays that turns a Route into label and description text and paints them into
 * TextViews. The label is the route's short name, falling back to its long name when the short
 * name is empty. renderRouteView sets the agent icon, colours the label with the route's text
 * colour on a rounded background of the route's colour, and shows the description only when it
 * adds something beyond the label. getDisplay and getDisplayNoAgent from IRouteDisplay are left to
 * subclasses.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.utils.AppProperties;

public abstract class BaseRouteDisplay implements IRouteDisplay {
    private final Context context;
    private final AppProperties props;

    public BaseRouteDisplay(Context context) {
        this.context = context;
        // Looked up once at construction and handed to subclasses through getProps.
        this.props = AppProperties.getInstance(context);
    }

    public AppProperties getProps() {
        return props;
    }

    /**
     * Example: short name "42" gives "42"; an empty short name with long name "Downtown" gives
     * "Downtown"; a null route gives "".
     */
    public String getRouteText(Route route) {
        String text = "";
        if (route != null) {

            text = route.getShortName();
            if (text.isEmpty()) {
                text = getRouteDescription(route);
            }
        }
        return text;
    }

    public String getRouteDescription(Route route) {
        String desp = "";
        if (route != null) {
            desp = route.getLongName();
        }

        return desp;
    }

    public void renderRouteView(Route route,
                                TextView txtAgent,
                                TextView txtRouteLabel,
                                TextView txtRouteDesp
                                ) {
        // A null route leaves every view unchanged.
        if (route == null) return;

        // set agent icon
        if (txtAgent != null) {
            // The icon is chosen by the route's agent id and placed to the left of the agent text.
            AgentIconFactory factory = AgentIconFactory.createAgentDrawableSelector(context);
            Drawable drawable = factory.getRouteDisplayIcon(route.getAgentId());
            txtAgent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // route short label
        String label = getRouteText(route);
        txtRouteLabel.setText(label);
        // Both colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        txtRouteLabel.setTextColor(Color.parseColor(route.getRouteTxtColor()));

        // set round corner background
        int color = Color.parseColor(route.getRouteBkColor());
        // Corner family 0 is CornerFamily.ROUNDED, so all four corners get a radius of 15 pixels.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel().toBuilder()
                .setAllCorners(0, 15).build();

        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        shapeDrawable.setFillColor(ColorStateList.valueOf(color));
        ViewCompat.setBackground(txtRouteLabel, shapeDrawable);


        String desp = getRouteDescription(route);
        // When the short name is empty, the label already equals the long name, so the description
        // view is hidden to avoid repeating it.
        if (!label.equals(desp) && txtRouteDesp != null) {
            txtRouteDesp.setVisibility(View.VISIBLE);
            txtRouteDesp.setText(desp);
        } else if (txtRouteDesp != null) {
            txtRouteDesp.setVisibility(View.GONE);
        }
    }
}
