/*
 * Tests LocationHelper with coordinates in micro-degrees, which are degrees times one million.
 * getNearby turns a centre and two half-spans into the corners of a box. The data layer's nearby
 * query uses that box, returns stops nearest first and caps the count with its limit.
 * getLastKnownLocation uses the last GPS fix only once fine location permission is granted.
 */
package com.selsalin.nextbus.location;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private static final GeoCoordinate METRO_CENTER = new GeoCoordinate(38898303, -77028099);

    @Test
    public void nearbyCornersBoundTheStopsQueryNearestFirst() throws Exception {
        // Worked: latitude 38898303 plus and minus 2000 gives 38900303 and 38896303, and longitude
        // -77028099 minus and plus 1500 gives -77029599 and -77026599. So first is the north-west
        // corner and second the south-east one.
        Pair<GeoCoordinate, GeoCoordinate> box = LocationHelper.getNearby(METRO_CENTER, 2000, 1500);
        assertEquals(38900303, box.first.getLatitude());
        assertEquals(-77029599, box.first.getLongtitude());
        assertEquals(38896303, box.second.getLatitude());
        assertEquals(-77026599, box.second.getLongtitude());

        installStopDatabase();
        DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context());
        assertEquals(List.of(1, 5, 9, 10), ids(dal.getNearbyStops(10, box.first, box.second, METRO_CENTER)));
        // A limit of 2 keeps the two nearest of the four stops.
        assertEquals(List.of(1, 5), ids(dal.getNearbyStops(2, box.first, box.second, METRO_CENTER)));
        // stop 9 lies 1401 micro-degrees west: on the edge, which the box leaves out
        Pair<GeoCoordinate, GeoCoordinate> narrow = LocationHelper.getNearby(METRO_CENTER, 2000, 1401);
        // The west edge is now -77028099 - 1401 = -77029500, so stop 9 drops out and the rest keep
        // their order.
        assertEquals(List.of(1, 5, 10), ids(dal.getNearbyStops(10, narrow.first, narrow.second, METRO_CENTER)));
    }

    private static List<Integer> ids(List<Stop> stops) {
        List<Integer> ids = new ArrayList<>();
        for (Stop s : stops) {
            ids.add(s.getId());
        }
        return ids;
    }

    @Test
    public void theLastFixIsUsedOnlyWithPermissionElseTheDefaultLocation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.9);
        fix.setLongitude(-77.04);
        fix.setTime(1000);
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationHelper helper = new LocationHelper();

        // Without permission the fix is ignored and the default location is returned.
        assertEquals(38898303, helper.getLastKnownLocation(activity).getLatitude());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeoCoordinate here = helper.getLastKnownLocation(activity);
        // 38.9 and -77.04 degrees times one million give 38900000 and -77040000.
        assertEquals(38900000, here.getLatitude());
        assertEquals(-77040000, here.getLongtitude());
    }
}
