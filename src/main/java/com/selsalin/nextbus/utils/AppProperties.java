/*
 * Loads app-wide settings once from the bundled "main.properties" asset and serves them through a
 * process-wide singleton. The getInstance that takes a Context builds the instance, fills the
 * agent-name and direction maps from "id:name" lists, and reads the database name, default
 * location, display flags and pluggable class names. The no-argument getInstance only returns what
 * was already built, so it yields null until the Context version has run. Every other public
 * method is a plain read of the loaded fields or maps.
 */
package com.selsalin.nextbus.utils;

import android.content.Context;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.adapters.MapAdapterFactory;
import com.selsalin.nextbus.data.GeoCoordinate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppProperties {
    private static AppProperties instance;

    private String dbName;
    private GeoCoordinate defaultLoc;
    private boolean displayAgent;
    private boolean showTripHeadSign;

    private MapAdapterFactory factory;
    private IIntKeyMapAdapter<String> agentNameMap;
    private IIntKeyMapAdapter<Integer> agentIconMap;
    private IIntKeyMapAdapter<String> directionIdMap;

    private String routeDisplayClass;
    private String stopDisplayClass;
    private String dataAccessLayerClass;
    private String agentIconSelectorClass;

    /**
     * The defaults set here (empty class names, head signs shown) are what remain if opening or
     * loading the asset throws IOException, because the catch keeps the partly filled instance.
     */
    private AppProperties() {
        factory = new MapAdapterFactory();
        agentNameMap = factory.createAgentNameMap();
        agentIconMap = factory.createIconMap();
        directionIdMap = factory.createDirectionMap();
        routeDisplayClass = "";
        stopDisplayClass = "";
        dataAccessLayerClass = "";
        showTripHeadSign = true;
        agentIconSelectorClass = "";
        instance = null;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The instance is assigned
     * before loading, so after any failure later calls return the partly loaded object and never
     * retry. Only IOException is caught: a missing "db.name.prefix", "default.loc.lat" or
     * "default.loc.lon" key, or a non-numeric coordinate, throws out of this method.
     */
    public synchronized static AppProperties getInstance(Context context) {
        if (instance == null) {
            instance = new AppProperties();
            try {
                InputStream input = context.getAssets().open("main.properties");
                Properties prop = new Properties();
                prop.load(input);
                input.close();
                String nameMap = prop.getProperty("agent.name.map");
                instance.loadAgentNameMap(nameMap);
                String directionMap = prop.getProperty("direction.name.map");
                instance.loadDirectionMap(directionMap);
                // The prefix is trimmed and ".db" is appended, so a value of "dc " gives "dc.db".
                instance.dbName = prop.getProperty("db.name.prefix").trim() + ".db";
                // Only a case-insensitive "true" enables the flag, and a missing key counts as
                // "true"; any other text, such as "yes", gives false.
                instance.displayAgent = prop.getProperty("agent.display", "true").equalsIgnoreCase("true");
                double lat = Double.parseDouble(prop.getProperty("default.loc.lat"));
                double lon = Double.parseDouble(prop.getProperty("default.loc.lon"));
                instance.defaultLoc = new GeoCoordinate(lat, lon);
                System.out.println("default location: " + instance.defaultLoc.toString());
                instance.showTripHeadSign = prop.getProperty("show.trip_headsign", "true").equalsIgnoreCase("true");
                instance.routeDisplayClass = prop.getProperty("route.display.class", "");
                instance.stopDisplayClass = prop.getProperty("stop.display.class", "");
                instance.dataAccessLayerClass = prop.getProperty("dal.class", "");
                instance.agentIconSelectorClass = prop.getProperty("agent.icon.selector.class", "");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has been called at least once.
     */
    public static AppProperties getInstance() {
        return instance;
    }

    public String getAgentName(int agentId) {
        return agentNameMap.get(agentId);
    }

    public int getAgentIcon(int agentId) {
        Integer icon = agentIconMap.get(agentId);
        // An agent with no icon entry gets 0 instead of a null unboxing error.
        return icon == null ? 0 : icon;
    }

    public GeoCoordinate getDefaultLocation() {
        return defaultLoc;
    }

    public String getDBName() {
        return dbName;
    }

    public String getDirection(int directionId) {
        return directionIdMap.get(directionId);
    }

    private void loadAgentNameMap(String map) {
        loadIdNameMap(map, agentNameMap);
    }

    private void loadDirectionMap(String map) {
        loadIdNameMap(map, directionIdMap);
    }

    // Parses "id:name,id:name,..." into the given map
    private void loadIdNameMap(String map, IIntKeyMapAdapter<String> mapAdapter) {
        // A null or empty list leaves the map unchanged. Each token needs a colon and an id that
        // parses as written, because only the name is trimmed: "1:North, 2:South" fails on " 2"
        // with NumberFormatException, and a token without a colon throws
        // ArrayIndexOutOfBoundsException.
        if (map != null && !map.isEmpty()) {
            String[] tokens = map.split(",");
            for (String token: tokens) {
                String[] elements = token.split(":");
                int id = Integer.parseInt(elements[0]);
                mapAdapter.put(id, elements[1].trim());
            }
        }
    }

    public boolean displayAgent() {
        return displayAgent;
    }

    public boolean showTripHeadSign() {
        return showTripHeadSign;
    }

    public String getRouteDisplayClass() {
        return routeDisplayClass;
    }

    public String getDataAccessLayerClass() {
        return dataAccessLayerClass;
    }

    public String getStopDisplayClass() {
        return stopDisplayClass;
    }

    public String getAgentIconSelectorClass() {
        return agentIconSelectorClass;
    }
}
