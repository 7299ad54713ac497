/*
 * Robolectric tests of the data access layer against a freshly installed stop database. They cover
 * saving, listing and deleting route/stop favourites, listing favourites past the first eleven,
 * finding a stop's routes under an Arabic locale, and the agency names. setUp reinstalls the
 * database and gets a new layer before each test.
 */
package com.selsalin.nextbus.data;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataAccessLayerTest {
    private DataAccessLayer dal;

    @Before
    public void setUp() throws Exception {
        installStopDatabase();
        dal = DataLayerFactory.getDataAccessLayer(context());
    }

    @Test
    public void favouritesAreStoredOnceAndListedNearestFirst() {
        dal.saveFavoriteRouteStop(3, 16);
        dal.saveFavoriteRouteStop(3, 1);
        // Saving the same pair a second time must not make it appear twice in the list.
        dal.saveFavoriteRouteStop(3, 1);
        // The expected order puts stop 16 first, so this point has to lie nearer to that stop than
        // to Metro Center.
        GeoCoordinate mountPleasant = new GeoCoordinate(38931000, -77038000);
        List<String> stops = new ArrayList<>();
        for (RouteDepatureTimes fav : dal.getFavStopInfo(3, new Date(), mountPleasant)) {
            stops.add(fav.getStop().getName());
            assertEquals(3, fav.getRoute().getId());
        }
        assertEquals(List.of("Mount Pleasant St NW & Park Rd NW", "Metro Center"), stops);

        // This method takes the stop first and the route second, the reverse of
        // saveFavoriteRouteStop and isSaved.
        dal.deleteFavoriteRouteStop(16, 3);
        assertFalse(dal.isSaved(3, 16));
        assertTrue(dal.isSaved(3, 1));
    }

    @Test
    public void everyFavouriteIsListedAndKnownAsSavedBeyondTheFirstEleven() {
        List<int[]> saved = saveFavourites(dal, 14);
        // A null location still lists all fourteen favourites, and each of them must report as
        // saved.
        assertEquals(14, dal.getFavStopInfo(3, new Date(), null).size());
        for (int[] fav : saved) {
            assertTrue(fav[0] + "/" + fav[1], dal.isSaved(fav[0], fav[1]));
        }
    }

    @Test
    public void aStopsRoutesAreFoundUnderALocaleWithItsOwnDigits() {
        Locale before = Locale.getDefault();
        // ar-EG formats numbers with Arabic-Indic digits by default, yet all four routes of Metro
        // Center must still be found.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            List<String> routes = new ArrayList<>();
            for (RouteDepatureTimes rs : dal.getStopDepartureTimes(1, 3, new Date())) {
                assertEquals("Metro Center", rs.getStop().getName());
                routes.add(rs.getRoute().getShortName());
            }
            assertEquals(4, routes.size());
        } finally {
            // Restores the default locale so that later tests in this JVM are unaffected.
            Locale.setDefault(before);
        }
    }

    @Test
    public void agenciesGetTheirWashingtonNames() {
        List<String> names = new ArrayList<>();
        for (Agent agent : dal.getAllAgents()) {
            names.add(agent.getAgentId() + " " + agent.getAgentCode());
        }
        // Agencies come back in id order, 1, 3 and 4, each with its code.
        assertEquals(List.of("1 Circulator", "3 Bus", "4 Rail"), names);
    }
}
