/*
 * Checks the Washington settings that AppProperties reads: agent names and icons by id (null for
 * unknown agent 9), direction names, the database name, the default location in micro-degrees, the
 * display flags and the data access layer class.
 */
package com.selsalin.nextbus.utils;

import static com.selsalin.nextbus.AppTestSupport.context;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPropertiesTest {

    @Test
    public void readsTheWashingtonSettingsFromMainProperties() {
        AppProperties props = AppProperties.getInstance(context());
        // Once getInstance(context) has run, the no-argument getInstance returns that same object.
        assertSame(props, AppProperties.getInstance());
        assertEquals("Metrobus", props.getAgentName(3));
        assertNull(props.getAgentName(9));
        assertEquals("Inbound", props.getDirection(1));
        assertEquals("dcstops.db", props.getDBName());
        assertEquals(38898303, props.getDefaultLocation().getLatitude());
        assertEquals(-77028099, props.getDefaultLocation().getLongtitude());
        assertTrue(props.displayAgent());
        assertTrue(props.showTripHeadSign());
        assertEquals(0, props.getAgentIcon(3));
        assertEquals("com.selsalin.nextbus.washington.DcDataAccessLayer", props.getDataAccessLayerClass());
    }
}
