/*
 * Data access for a transit app that works over two SQLite databases. The stop database holds
 * stops, routes, trips, headsigns and departure blobs; the favorites database holds saved
 * route-stop pairs. Callers must call init first: it stores both handles and loads the service
 * schedule, which every time filter after that depends on. Each query builds SQL from integer ids
 * or bound parameters, reads the cursor into Stop, Route, Trip or Agent objects, and closes the
 * cursor. Schedule methods join a route-stop departure blob with trip headsigns and with stop
 * headsigns taken from trip stop lists, and produce RouteDepatureTimes.
 */
package com.selsalin.nextbus.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.selsalin.nextbus.adapters.HashMapAdapter;
import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.adapters.MapAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataAccessLayer {
	/**
	 * getStopInfo reads these 15 columns by position (stoptime blob first, route text colour
	 * last), so the select list and that method must change together. getFavStopInfo appends its
	 * where clause directly after this string.
	 */
	private static final String SQL_QUERY_STOPINFO = "select s.stoptime, r._id, r.route_id,r.short_name,r.long_name,  st._id, st.code, st.name, st.desc, st.lat, st.lon, st.stop_id, r.agent_id,  r.route_color, r.route_txt_color from route_stops s inner join routes r on r._id = s.route_id inner join stops st on st._id=s.stop_id  ";

	private static final String SQL_SELECT_STOP = "select _id, stop_id, code, name, [desc], lat, lon from stops where _id=%d";
	private static final String SQL_SELECT_ROUTE_INFO = "select short_name, long_name from routes where route_id=%d";
	/**
	 * The format arguments fill the placeholders in this order: top-left latitude, bottom-right
	 * latitude, bottom-right longitude, top-left longitude, then my latitude, my longitude and the
	 * limit. The ordering is Manhattan distance in the stored integer units.
	 */
	private static final String SQL_SELECT_NEARBY_STOPS = "select _id, code, name, [desc], lat, lon from stops where (lat < %d and lat > %d) and (lon < %d and lon > %d) order by abs(%d-lat)+abs(%d-lon) limit %d";
	/**
	 * The in-list is left open. getTripHeaders appends comma-separated trip ids and the closing
	 * parenthesis.
	 */
	private static final String SQL_SELECT_TRIP_HEADSIGN = "select t._id, h.head_sign from trip_headsign h inner join trips t on t.headsignId=h._id where t._id in (";
	private static final String TAG = "DataAccessLayer";
	private SQLiteDatabase _stopdb;
	private SQLiteDatabase _favdb;
	private static String TABLE_ROUTE_STOP = "route_stops";
	/**
	 * Loaded once in init and passed to every departure filter and duplicate-removal call.
	 */
	protected ServiceSchedule _schedule;
	private final MapAdapterFactory _factory = new MapAdapterFactory();

	private static final String SQL_SELECT_ROUTE = "select _id, short_name, long_name, agent_id from routes where short_name like '%%%s%%' or long_name like '%%%s%%'";
	/**
	 * Uses the same column list as SQL_QUERY_STOPINFO so that getStopInfo can read its rows. The
	 * three %s slots all take the same quote-escaped search text.
	 */
	private static final String SQL_SEARCH_STOPTIME = "select s.stoptime, r._id, r.route_id,r.short_name,r.long_name,  st._id, st.code, st.name, st.desc, st.lat, st.lon, st.stop_id, r.agent_id,  r.route_color, r.route_txt_color from route_stops s inner join routes r on r._id = s.route_id inner join stops st on st._id=s.stop_id  where (r.short_name = '%s' or r.long_name = '%s' or st.code='%s') order by abs(%d-lat)+abs(%d-lon) limit %d";

	/**
	 * Both handles must be assigned before the private init runs, because loading the schedule
	 * reads _stopdb.
	 */
	public void init(SQLiteDatabase stopDb, SQLiteDatabase favDb) {
		_stopdb = stopDb;
		_favdb = favDb;
		_schedule = new ServiceSchedule();
		init();
	}

	private void init() {
		_schedule.load(_stopdb);
	}

	public ServiceSchedule getServiceSchedule() {
		return _schedule;
	}

	/**
	 * Reads only the first route_stops row for the pair. If there is no row, it returns the empty
	 * RouteDepartureTimes built below. With afterTime, the decoded blob is filtered against the
	 * service schedule; without it, getDepartureTimes is applied to the whole blob.
	 */
	public RouteDepartureTimes getStopDepartureTime(int routeId, int stopId,
			Date afterTime) {
		RouteDepartureTimes schedstops = new RouteDepartureTimes(routeId,
				stopId);

		String[] columns = new String[] { "stoptime" };
		String[] selectionArgs = new String[] { String.valueOf(routeId),
				String.valueOf(stopId) };
		Cursor cur = _stopdb.query(DataAccessLayer.TABLE_ROUTE_STOP, columns,
				"route_id=? and stop_id=?", selectionArgs, null, null, null);

		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			byte[] blob = cur.getBlob(0);
			RouteDepartureTimes schedstops2 = new RouteDepartureTimes(routeId,
					stopId, blob);
			if (afterTime != null) {
				schedstops = schedstops2.getDepartureTimeAfterDate(afterTime,
						_schedule);
			} else {
				schedstops = schedstops2.getDepartureTimes();
			}
		}

		cur.close();
		return schedstops;
	}

    protected SQLiteDatabase getStopdb() {
		return _stopdb;
	}

    /**
     * Departure times after afterTime are capped by NextBusConfig.maxTimePerTrip and labelled with
     * trip and stop headsigns. Duplicate trip services are then removed.
     */
    public RouteDepatureTimes getRouteDepartureTime(Route route, Stop stop,
			Date afterTime) {
		RouteDepartureTimes sdt = this.getStopDepartureTime(route.getId(),
				stop.getId(), afterTime);
		RouteDepatureTimes schedule = new RouteDepatureTimes(stop, route);
		IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(sdt);
		IIntKeyMapAdapter<String> tripStopHeadSignMapping = this.getTripStopHeadSigns(route.getId(), stop.getId());
		schedule.setStopDepartureTime(sdt,
				NextBusConfig.maxTimePerTrip(), afterTime, this._schedule, tripHeaders, tripStopHeadSignMapping);
				
		schedule.removeDuplicateTripService(afterTime, this._schedule);
		return schedule;
	}
	
	/**
	 * Builds the whole day's schedule for one stop. Integer.MAX_VALUE removes the per-trip cap,
	 * null means no time filter, and duplicate removal is not applied.
	 */
	public RouteDepatureTimes getFullRouteSchedule(int routeId, int stopId) {
		RouteDepartureTimes sdt = this.getStopDepartureTime(routeId,
				stopId, null);
		Stop stop = this.getStop(stopId);
		Route route = this.getRoute(routeId);
		
		Map<Integer, String> stopHeaders = this.getStopHeaders();
		Map<Integer, List<TripStop>> tripStops = this.getTripStops(routeId);
		
		RouteDepatureTimes schedule = new RouteDepatureTimes(stop, route);
		IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(sdt);
		
		IIntKeyMapAdapter<String> tripStopHeadSigns = this.getTripStopHeadSigns(routeId, stopId, stopHeaders, tripStops);
		schedule.setStopDepartureTime(sdt,
				Integer.MAX_VALUE, null, this._schedule, tripHeaders, tripStopHeadSigns);
		return schedule;
	}

	/**
	 * The stop_headsign table and the route's trip stop lists are loaded once and shared by every
	 * stop, instead of being reloaded per stop as the two-argument getTripStopHeadSigns would do.
	 */
	public List<RouteDepatureTimes> getFullRouteSchedule(int routeId,
			List<Stop> stops) {
		List<RouteDepatureTimes> schedules = new ArrayList<RouteDepatureTimes>();
		Route route = this.getRoute(routeId);
		
		Map<Integer, String> stopHeaders = this.getStopHeaders();
		Map<Integer, List<TripStop>> tripStops = this.getTripStops(routeId);

		for (Stop stop : stops) {
			RouteDepartureTimes sdt = this.getStopDepartureTime(routeId,
					stop.getId(), null);
			RouteDepatureTimes schedule = new RouteDepatureTimes(stop, route);
			IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(sdt);
			IIntKeyMapAdapter<String> tripStopHeadSigns = this.getTripStopHeadSigns(routeId, stop.getId(), stopHeaders, tripStops);
			schedule.setStopDepartureTime(sdt,
					Integer.MAX_VALUE, null, this._schedule, tripHeaders, tripStopHeadSigns);
			schedules.add(schedule);
		}
		return schedules;
	}
	
	/**
	 * The query already applies the limit. The loop checks stopInfos.size() against count as well,
	 * so the list never exceeds count. Latitude and longitude are integers, as the %d formats
	 * require. For example, with me at (100, 200), a stop at (103, 195) ranks at 3 + 5 = 8.
	 */
	public ArrayList<Stop> getNearbyStops(int count, GeoCoordinate topLeft, GeoCoordinate bottomRight, GeoCoordinate me){
		ArrayList<Stop> stopInfos = new ArrayList<Stop>();
		
		String sql = String.format(Locale.US, SQL_SELECT_NEARBY_STOPS, 
				topLeft.getLatitude(), bottomRight.getLatitude(), 
				bottomRight.getLongtitude(), topLeft.getLongtitude(),
				me.getLatitude(), me.getLongtitude(), count);
		
		Cursor cur = _stopdb.rawQuery(sql, null);
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			int stopId = cur.getInt(0);
			String code = cur.getString(1);
			String name = cur.getString(2);
			String desc = cur.getString(3);
			int lat = cur.getInt(4);
			int lon = cur.getInt(5);
			
			Stop stop = new Stop(stopId, "", code, name,
					desc, lat,
					lon);

			stopInfos.add(stop);

			cur.moveToNext();
			if (stopInfos.size() >= count) {
				break;
			}
		}
		
		cur.close();
		
		return stopInfos;
	}
	
	/**
	 * Returns one RouteDepatureTimes per route-stop pair found among the nearby stops. Each entry
	 * carries only its stop and route; no departure times are set.
	 */
	public List<RouteDepatureTimes> getNearbyStopsAndRoutes(int count, GeoCoordinate topLeft, GeoCoordinate bottomRight, GeoCoordinate me){
		List<RouteDepatureTimes> results = new ArrayList<RouteDepatureTimes>();
		long start = System.currentTimeMillis();
		ArrayList<Stop> stops = this.getNearbyStops(count, topLeft, bottomRight, me);
		IIntKeyMapAdapter<Stop> stopMap = _factory.createMap();
		long stopQueryTime = System.currentTimeMillis();
		
		// Prints how long the nearby-stop query took. The second print below measures the route
		// query.
		System.out.println("### get nearby stops - " + (stopQueryTime - start));

		ArrayList<Integer> stopIds = new ArrayList<Integer>();
		
		for (Stop stop : stops){
			stopIds.add(stop.getId());
			stopMap.put(stop.getId(), stop);
		}
		
		String sql = "select " +
				"r._id, r.route_id, r.short_name, r.long_name, r.agent_id, r.route_color, r.route_txt_color, " +
				"rs.stop_id " +
				"from route_stops rs inner join routes r on r._id=rs.route_id " +
				"where rs.stop_id in (%s)";
		// The in-list is the comma-joined ids of the nearby stops.
		Cursor cur = _stopdb.rawQuery(String.format(sql, toCsvString(stopIds)), null);
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			Route route = readRoute(cur);
			
			// Column 7 is rs.stop_id, which follows the seven route columns that readRoute
			// consumes. Every stop_id here came from stopIds, so the map lookup finds a stop.
			int stopId = cur.getInt(7);
			Stop stop = stopMap.get(stopId);
			
			RouteDepatureTimes schedule = new RouteDepatureTimes(stop, route);
			results.add(schedule);
			cur.moveToNext();
		}
		cur.close();
		long routeTime = System.currentTimeMillis();
		
		System.out.println("### get nearby stops - " + (routeTime - stopQueryTime));
		
		return results;
	}

    /**
     * The cursor must be positioned on a row shaped like SQL_QUERY_STOPINFO. Each call issues
     * further queries for trip headsigns, and for the route's trips and the whole stop_headsign
     * table, so cost grows with the number of rows.
     */
    private RouteDepatureTimes getStopInfo(int maxTimePerTrip, Date afterTime, Cursor cursor) {		
		byte[] stopTimes = cursor.getBlob(0);
		int routeId = cursor.getInt(1);
		String routeIdText = cursor.getString(2);
		String routeName = cursor.getString(3);
		String routeDesc = cursor.getString(4);
		int stopId = cursor.getInt(5);
		String stopCode = cursor.getString(6);
		String stopName = cursor.getString(7);
		String stopDesc = cursor.getString(8);
		int stopLat = cursor.getInt(9);
		int stopLon = cursor.getInt(10);
		String stopIdText = cursor.getString(11);
		int agentId = cursor.getInt(12);
		String routeColor = cursor.getString(13);
		String routeTextColor = cursor.getString(14);

		RouteDepartureTimes sdt = new RouteDepartureTimes(routeId, stopId,
				stopTimes);
		if (afterTime != null) {
			sdt = sdt.getDepartureTimeAfterDate(afterTime, _schedule);
		}
		IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(sdt);
		Route route = new Route(routeId, routeIdText, routeName, routeDesc, agentId, routeColor, routeTextColor);
		Stop stop = new Stop(stopId, stopIdText, stopCode, stopName,
				stopDesc, stopLat, stopLon);

		RouteDepatureTimes stopInfo = new RouteDepatureTimes(stop, route);
		IIntKeyMapAdapter<String> tripStopHeadSignMapping = this.getTripStopHeadSigns(route.getId(), stop.getId());
		stopInfo.setStopDepartureTime(sdt,
				maxTimePerTrip, afterTime, this._schedule, tripHeaders, tripStopHeadSignMapping);		
		stopInfo.removeDuplicateTripService(afterTime, this._schedule);
		return stopInfo;
    }

	/**
	 * Maps trip id to trip headsign for the trips in sdt. The early return on an empty set skips
	 * the query, which would otherwise end in an empty in-list. For example, trips {4, 9} produce
	 * "... t._id in (4,9)".
	 */
	IIntKeyMapAdapter<String> getTripHeaders(RouteDepartureTimes sdt) {
		IIntKeyMapAdapter<String> map = _factory.createIntKeyStringMap();
		if (sdt.size() == 0) {
			return map;
		}
		Set<Integer> tripIds = sdt.getTripIdSet();
		final StringBuilder sb = new StringBuilder();

		sb.append(SQL_SELECT_TRIP_HEADSIGN);
		Iterator<Integer> iter = tripIds.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext()) {
				sb.append(',');
			}
		}

		sb.append(')');

		Cursor cur = _stopdb.rawQuery(sb.toString(), null);
		cur.moveToFirst();

		while (!cur.isAfterLast()) {
			int tripId = cur.getInt(0);
			String headsign = cur.getString(1);
			map.put(tripId, headsign);
			cur.moveToNext();
		}

		cur.close();
		return map;
		
	}

	/**
	 * Returns one entry per route that serves the stop. Each entry holds only the route and the
	 * stop, with no departure times.
	 */
	public List<RouteDepatureTimes> getStopDepartureTimes(int stopId,
			int maxCount, Date afterTime) {
		List<RouteDepatureTimes> results = new ArrayList<RouteDepatureTimes>();
		String sql = String.format(Locale.US,
				"select r._id, r.route_id, r.short_name, r.long_name, r.agent_id, r.route_color, r.route_txt_color, " +
				"rs.stop_id " +
				"from route_stops rs inner join routes r on r._id=rs.route_id " +
				"where rs.stop_id = %d", stopId);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Route route = readRoute(cursor);
			Stop stop = this.getStop(stopId);
			
			RouteDepatureTimes stopInfo = new RouteDepatureTimes(stop, route);
			results.add(stopInfo);
			cursor.moveToNext();
		}

		cursor.close();
		return results;
	}		
	
	/**
	 * Returns null when no stop has this _id. SQL_SELECT_STOP lists its columns in the order
	 * readStop expects.
	 */
	public Stop getStop(int stopId){
		String sql = String.format(Locale.US, SQL_SELECT_STOP, stopId);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()){
			Stop stop = readStop(cursor);			
			cursor.close();
			return stop;
		} else {
			cursor.close();
			return null;
		}
	}
	
	/**
	 * Expects columns _id, stop_id, code, name, desc, lat, lon at positions 0 to 6.
	 */
	protected Stop readStop(Cursor cursor){
		int stopId = cursor.getInt(0);
		String stopIdText = cursor.getString(1);
		String code = cursor.getString(2);
		String name = cursor.getString(3);
		String desc = cursor.getString(4);
		int lat = cursor.getInt(5);
		int lon = cursor.getInt(6);
		
		return new Stop(stopId, stopIdText, code, name, desc, lat, lon);

	}
	
	/**
	 * Returns null when no route has this _id.
	 */
	public Route getRoute(int routeId){
		String sql = "select _id, route_id, short_name, long_name, agent_id, route_color, route_txt_color from routes where _id = " + routeId;		
		Cursor cursor = _stopdb.rawQuery(sql, null);
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()){
			Route route = readRoute(cursor);
			
			cursor.close();
			return route;
		} else {
			cursor.close();
			return null;
		}		
	}
	
	/**
	 * Expects columns _id, route_id, short_name, long_name, agent_id, route_color, route_txt_color
	 * at positions 0 to 6. Callers may place extra columns after these, as getNearbyStopsAndRoutes
	 * does with stop_id.
	 */
	protected Route readRoute(Cursor cursor){
		int routeId = cursor.getInt(0);
		String routeIdText = cursor.getString(1);
		String shortName = cursor.getString(2);
		String longName = cursor.getString(3);
		int agentId = cursor.getInt(4);
		String routeColor = cursor.getString(5);
		String routeTextColor = cursor.getString(6);
		
		return new Route(routeId, routeIdText, shortName, longName, agentId, routeColor, routeTextColor);
		
	}
	
	/**
	 * Joins ids in iteration order, for example [4, 9, 12] becomes "4,9,12". An empty collection
	 * gives an empty string.
	 */
	private String toCsvString(Collection<Integer> ids){
		final StringBuilder sb = new StringBuilder();

		Iterator<Integer> iter = ids.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext()) {
				sb.append(',');
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds one bound-parameter placeholder per value, for example three values give "(?,?,?)"
	 * and no values give "()".
	 */
	protected String toInClause(Collection<Integer> values){
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < values.size(); ++i)
		{
			sb.append('?');
			if (i < values.size() - 1) {
				sb.append(',');
			}
		}
		sb.append(")");

		return sb.toString();

	}
	
	/**
	 * The parameter order here is (routeId, stopId), while deleteFavoriteRouteStop takes (stopId,
	 * routeId). Nothing is inserted when the route has no matching agent row. The agent's _id,
	 * agent_id and name are stored, with empty text ids for stop and route.
	 */
	public void saveFavoriteRouteStop(int routeId, int stopId){
		if (checkFavRouteStopExists(stopId, routeId)){
			Log.i(TAG, String.format("Favorite stopid=%d and routeid=%d exists, ignore.", stopId, routeId));
		} else {
			String sql = "select a._id, a.agent_id, a.name from routes r inner join agents a on r.agent_id=a._id where r._id=" + routeId;
			Cursor cur = _stopdb.rawQuery(sql, null);
			cur.moveToFirst();
			if (!cur.isAfterLast()){
				this.insertFavRouteStop(stopId, "", routeId, "", cur.getInt(0), cur.getString(1), cur.getString(2));
			}
			
			cur.close();
		}					
	}
	
	public void deleteFavoriteRouteStop(int stopId, int routeId){
		String[] clauses = new String[]{String.valueOf(stopId), String.valueOf(routeId)};
		// Removes every favorite row for the pair, so duplicates go too.
		_favdb.delete("fav_route_stops", "stop_id=? and route_id=?", clauses);
	}
	
	/**
	 * No moveToFirst is needed, because isAfterLast is true for an empty result before any move.
	 * Otherwise exists stays true.
	 */
	private boolean checkFavRouteStopExists(int stopId, int routeId)
	{
		String sql = String.format(Locale.US, "select _id from fav_route_stops where stop_id=%d and route_id=%d", stopId, routeId);
		Cursor cur = _favdb.rawQuery(sql, null);
		boolean exists = true;
		if (cur.isAfterLast()){
			exists = false;
		}		
		cur.close();
		
		return exists;
		
	}
	
	private void insertFavRouteStop(int stopId, String stopIdText, int routeId, String routeIdText, int agentId, String agentIdText, String agentName){
		String sql = "insert into fav_route_stops (_id, stop_id, stop_id2, route_id, route_id2, agent_id, agent_id2, agent_name)";
		sql += " values (NULL, ?,?,?,?,?,?,?)";
		// The values are passed as bind arguments, so the text fields need no quoting.
		_favdb.execSQL(sql, new Object[] { stopId, stopIdText, routeId, routeIdText, agentId, agentIdText, agentName });
	}
	
	/**
	 * Works in two phases. First it reads the saved (stop, route) pairs from the favorites
	 * database. Then it runs a single stop-database query that ORs one condition per pair, and
	 * getStopInfo expands each returned row.
	 */
	public ArrayList<RouteDepatureTimes> getFavStopInfo(int maxTimePerTrip, Date afterTime, GeoCoordinate coordinate){
		List<Pair<Integer, Integer>> stopRouteIds = new ArrayList<Pair<Integer, Integer>>();
		Cursor cursor = _favdb.rawQuery("select stop_id, stop_id2, route_id, route_id2, agent_id, agent_id2, agent_name from fav_route_stops", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			int stopId = cursor.getInt(0);
			int routeId = cursor.getInt(2);
			Pair<Integer, Integer> values = new Pair<Integer, Integer>(stopId, routeId);
			stopRouteIds.add(values);			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		ArrayList<RouteDepatureTimes> results = new ArrayList<RouteDepatureTimes>();

		// With no favorites there would be nothing after "where", so the method returns early.
		if (stopRouteIds.size() == 0){
			return results;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_QUERY_STOPINFO);
		sb.append(" where ");
		
		for (int i = 0; i < stopRouteIds.size(); ++i){
			Pair<Integer, Integer> value = stopRouteIds.get(i);
			// For example, the pairs (5, 7) and (8, 2) produce "(st._id=5 and r._id=7)  or
			// (st._id=8 and r._id=2) ".
			sb.append(String.format(Locale.US, "(st._id=%d and r._id=%d) ", value.first, value.second));
			if (i < stopRouteIds.size() - 1){
				sb.append(" or ");
			}
		}
		
		// Without a coordinate, the rows come back in the database's own order.
		if (coordinate != null){
			sb.append(String.format(Locale.US, " order by abs(%d-st.lat)+abs(%d-st.lon)", coordinate.getLatitude(), coordinate.getLongtitude()));
		}
		
		Cursor cur = _stopdb.rawQuery(sb.toString(), null);
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			RouteDepatureTimes stopInfo = getStopInfo(maxTimePerTrip, afterTime, cur);			
			results.add(stopInfo);
			
			cur.moveToNext();
		}
		cur.close();
		
		return results;
	}	
	
	/**
	 * Routes at the stops whose code, or whose route's short or long name, equals text; nearest
	 * stops to me first.
	 */
	public List<RouteDepatureTimes> searchStopRoutes(String text, int maxTimePerTrip, Date afterTime, GeoCoordinate me, int count){
		// Doubling single quotes keeps the text inside the SQL string literal, for example O'Neil
		// becomes O''Neil.
		String value = text.replace("'", "''");
		String sql = String.format(Locale.US, SQL_SEARCH_STOPTIME, value, value, value, me.getLatitude(), me.getLongtitude(), count);
		List<RouteDepatureTimes> results = new ArrayList<RouteDepatureTimes>();
		Cursor cur = _stopdb.rawQuery(sql, null);
		// A fresh cursor sits before the first row, so moveToNext visits each row starting with
		// the first.
		while (cur.moveToNext()){
			results.add(getStopInfo(maxTimePerTrip, afterTime, cur));
		}
		cur.close();
		return results;
	}

	public List<Route> getAllRoutes(){
		List<Route> routes = new ArrayList<Route>();
		
		String sql = "select r._id, r.route_id, r.short_name, r.long_name, r.agent_id, r.route_color, r.route_txt_color from routes r";
		
		Cursor cur = _stopdb.rawQuery(sql, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			Route route = readRoute(cur);
			routes.add(route);
			cur.moveToNext();
		}
		
		cur.close();
		
		return routes;
		
	}
	
	public List<Stop> getStopsByRouteId(int routeId){
		List<Stop> stops = new ArrayList<Stop>();

		// Returns one Stop per route_stops row for the route, in database order.
		String sql = String.format(Locale.US, "select s._id, s.stop_id, s.code, s.name, s.[desc], s.lat, s.lon from stops s inner join route_stops rs on rs.stop_id=s._id where rs.route_id=%d", routeId);
		Cursor cur = _stopdb.rawQuery(sql, null);
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			Stop stop = readStop(cur);			
			stops.add(stop);			
			cur.moveToNext();
		}
				
		cur.close();
		
		return stops;

	}
	
	public Collection<TripStop> getTripStops(Collection<Integer> tripIds){
		Set<TripStop> result = new LinkedHashSet<TripStop>();
		
		// Results go into a set, so stops shared by several trips collapse to one entry, provided
		// TripStop defines equality. Iteration follows the first trip's stop order.
		String sql = String.format("select stops from trips where _id in (%s)", this.toCsvString(tripIds));
		Cursor cur = _stopdb.rawQuery(sql, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			byte[] buffer = cur.getBlob(0);
			List<TripStop> tripHeadSigns = TripStop.deserialize(buffer);
			result.addAll(tripHeadSigns);
			cur.moveToNext();
		}
		
		cur.close();
		return result;
	}
	
	/**
	 * Stop order follows getTripStops' iteration across all trips in this direction. Trip stop ids
	 * that have no stops row are skipped.
	 */
	public List<Stop> getStopsOrderedBySequence(int routeId, int directionId){
		List<Stop> stops = new ArrayList<Stop>();
		
		List<Trip> trips = this.getTrips(routeId, directionId);
		List<Integer> tripIds = new ArrayList<Integer>();
		
		for (Trip t : trips){
			tripIds.add(t.getId());
		}
		
		Collection<TripStop> tripStops = getTripStops(tripIds);
		for (TripStop tripStop : tripStops) {
			Stop stop = getStop(tripStop.stopId);
			if (stop != null){
				RouteDepartureTimes stopDepartureTime = this.getStopDepartureTime(routeId, tripStop.stopId, null);
				Set<Integer> tripIdSet = stopDepartureTime.getTripIdSet();
				stops.add(stop);
			}
			
		}
		
		
		return stops;
		
	}
	
	/**
	 * The single column string is placed into the select list as written, so it yields four
	 * columns.
	 */
	public List<Trip> getTrips(int routeId, int directionId){
		List<Trip> trips = new ArrayList<Trip>();
		String[] columns = new String[]{"_id, route_id, headsignId, direction_id"};
		String[] args = new String[]{String.valueOf(routeId), String.valueOf(directionId)};
		Cursor cur = _stopdb.query("trips", columns, "route_id=? and direction_id=?", args, null, null, null);
		
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			Trip trip = new Trip(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3));
			trips.add(trip);
			cur.moveToNext();
			
		}
		
		cur.close();
		
		return trips;
		
	}
	
	/**
	 * The agents' _id becomes the agent id and the agent_id text becomes the agent code. Agents
	 * are sorted by that code.
	 */
	public List<Agent> getAllAgents(){
		List<Agent> agents = new ArrayList<Agent>();
		
		Cursor cur = _stopdb.rawQuery("select _id, agent_id, name from agents order by agent_id", null);
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			Agent agent = new Agent();
			agent.setAgentId(cur.getInt(0));
			agent.setAgentCode(cur.getString(1));
			agent.setAgentName(cur.getString(2));
			agents.add(agent);
			cur.moveToNext();
		}
		
		cur.close();
		
		
		return agents;
		
	}
	
	/**
	 * Lists each direction_id that the route's trips use, once each.
	 */
	public List<Integer> getTripDirections(int routeId){
		String sql = String.format(Locale.US, "select distinct direction_id from trips where route_id=%d", routeId);
		Cursor cur = _stopdb.rawQuery(sql, null);
		List<Integer> directions = new ArrayList<Integer>();
		
		cur.moveToFirst();
		while (!cur.isAfterLast()){
			directions.add(cur.getInt(0));
			cur.moveToNext();
		}
		
		cur.close();
		return directions;
		
	}
	
	/**
	 * Loads every favorite through the full schedule path, with a cap of 50 and the current time,
	 * then scans for the pair. A favorite whose stop or route no longer joins in the stop database
	 * counts as not saved.
	 */
	public boolean isSaved(int routeId, int stopId){
		List<RouteDepatureTimes> schedules = this.getFavStopInfo(50, new Date(), null);
		for (RouteDepatureTimes schedule : schedules){
			if ((schedule.getRoute().getId() == routeId) && (schedule.getStop().getId() == stopId)){
				return true;
			}
		}
		
		return false;		
		
	}

	/**
	 * Returns an empty string when no stop_headsign row has this id.
	 */
	private String getStopHeadSign(int id) {
		String[] columns = new String[] { "headsign" };
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor cur = _stopdb.query("stop_headsign", columns, "_id=?",
				selectionArgs, null, null, null);

		String headSign = "";
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			headSign = cur.getString(0);
		}
		cur.close();
		return headSign;
	}

	/**
	 * Loads the entire stop_headsign table into memory as id to headsign.
	 */
	private Map<Integer, String> getStopHeaders() {
		String[] columns = new String[] { "_id", "headsign" };
		Cursor cur = _stopdb.query("stop_headsign", columns, null, null, null,
				null, null);

		Map<Integer, String> values = new HashMap<Integer, String>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			int id = cur.getInt(0);
			String headSign = cur.getString(1);
			values.put(id, headSign);
			cur.moveToNext();
		}

		cur.close();
		return values;
	}
	
	/**
	 * Maps each trip of the route to its deserialized stop list. The lists keep their stored
	 * order, which the headsign scans below rely on.
	 */
	public Map<Integer, List<TripStop>> getTripStops(int routeId){
		Map<Integer, List<TripStop>> tripStops = new HashMap<Integer, List<TripStop>>();
		
		String sql = String.format("select _id, stops from trips where route_Id = %s", routeId);
		Cursor cur = _stopdb.rawQuery(sql, null);
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			int tripId = cur.getInt(0);
			byte[] stopTime = cur.getBlob(1);
			List<TripStop> stops = TripStop.deserialize(stopTime);
			
			tripStops.put(tripId, stops);
			
			cur.moveToNext();
		}
		cur.close();
		
		return tripStops;
		
	}
	
	/**
	 * Loads the route's trips and all stop headsigns itself, then applies the same scan as the
	 * four-argument overload. Only trips whose scan reaches the stop get an entry.
	 */
	public IIntKeyMapAdapter<String> getTripStopHeadSigns(int routeId, int stopId){
		IIntKeyMapAdapter<String> tripStopHeadSigns = new HashMapAdapter<String>();
		
		Map<Integer, List<TripStop>> trips = this.getTripStops(routeId);
		Map<Integer, String> stopHeaders = this.getStopHeaders();
		
		for (Map.Entry<Integer, List<TripStop>> mapEntry : trips.entrySet()){
			int tripId = mapEntry.getKey();
			
			List<TripStop> stops = mapEntry.getValue();
			for (TripStop ts : stops){
				if (ts.stop_headsign_id < 0){
					break;
				}
				
				if (ts.stopId == stopId){
					tripStopHeadSigns.put(tripId, stopHeaders.get(ts.stop_headsign_id));
					break;
				}
			}
			
		}
		
		return tripStopHeadSigns;
		
	}
	
	/**
	 * Scans each trip's stops in order. A negative stop_headsign_id ends the scan for that trip,
	 * so any stops after it are never matched. At the first stop equal to stopId, it records the
	 * headsign; this is null if stopHeaders lacks the id. For example, trip 12 with stops [(3,
	 * headsign 1), (7, headsign 4)] and stopId 7 maps 12 to stopHeaders.get(4).
	 */
	public IIntKeyMapAdapter<String> getTripStopHeadSigns(int routeId, int stopId, Map<Integer, String> stopHeaders, Map<Integer, List<TripStop>> trips){
		IIntKeyMapAdapter<String> tripStopHeadSigns = new HashMapAdapter<String>();
		
		for (Map.Entry<Integer, List<TripStop>> mapEntry : trips.entrySet()){
			int tripId = mapEntry.getKey();
			
			List<TripStop> stops = mapEntry.getValue();
			for (TripStop ts : stops){
				if (ts.stop_headsign_id < 0){
					break;
				}
				
				if (ts.stopId == stopId){
					tripStopHeadSigns.put(tripId, stopHeaders.get(ts.stop_headsign_id));
					break;
				}
			}
			
		}
		
		return tripStopHeadSigns;
		
	}
	
	
}
