/*
 * Lazily builds one DataAccessLayer and caches it. The first call creates the configured class by
 * reflection, or the base class when no class is named, then opens the stop database read-only and
 * the favourites database writable. It makes sure the favourites table exists and hands both
 * databases to init. Every later call returns the cached layer, whatever Context it is given.
 */
package com.selsalin.nextbus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selsalin.nextbus.utils.AppProperties;

/**
 * Builds the process' single DataAccessLayer, of the class named by dal.class in main.properties,
 * on the stop database and the favourites database.
 */
public class DataLayerFactory {
    private static final String FAV_DB_NAME = "favorites.db";
    private static DataAccessLayer instance;

    /**
     * Synchronized so that concurrent first calls build and initialize only one layer.
     */
    public synchronized static DataAccessLayer getDataAccessLayer(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            AppProperties props = AppProperties.getInstance(app);
            DataAccessLayer dal;
            try {
                String className = props.getDataAccessLayerClass();
                // An empty name selects the base class. Any named class needs a public no-argument
                // constructor and must extend DataAccessLayer.
                dal = className.isEmpty() ? new DataAccessLayer()
                        : (DataAccessLayer) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create the data access layer", e);
            }
            // Opened read-only, so the stop database must already be installed in the app's
            // database folder.
            SQLiteDatabase stopDb = SQLiteDatabase.openDatabase(
                    app.getDatabasePath(props.getDBName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            SQLiteDatabase favDb = app.openOrCreateDatabase(FAV_DB_NAME, Context.MODE_PRIVATE, null);
            favDb.execSQL("create table if not exists fav_route_stops (_id integer primary key autoincrement, "
                    + "stop_id integer, stop_id2 text, route_id integer, route_id2 text, "
                    + "agent_id integer, agent_id2 text, agent_name text)");
            dal.init(stopDb, favDb);
            // Assigned only after init succeeds, so if any step above throws, instance stays null
            // and the next call starts over.
            instance = dal;
        }
        return instance;
    }
}
