/*
 * Represents one stop on a trip as a stop id plus an optional headsign id, and rebuilds a list of
 * them from compressed bytes. Equality and hash code use only the stop id, so entries for one stop
 * with different headsigns are treated as equal.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.utils.Compressor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TripStop {
	int stopId;
	Integer stop_headsign_id;
	public TripStop(int stopId, Integer stop_headsign_id) {
		this.stopId = stopId;
		this.stop_headsign_id = stop_headsign_id;
	}
	@Override
	public int hashCode() {
		return stopId;
	}
	@Override
	public boolean equals(Object rhs) {
		return rhs instanceof TripStop && stopId == ((TripStop)rhs).stopId;
	}
	@Override
	public String toString() {
		return "stopId="+stopId;
	}
	
	public static List<TripStop> deserialize(byte[] data) {
		// Null or empty input gives an empty list without decompressing anything.
		if (null == data || 0 == data.length) {
			return new ArrayList<>();
		}
		List<TripStop> result = new ArrayList<>();
		ByteBuffer buffer = ByteBuffer.wrap(Compressor.decompress(data));
		// The decompressed layout is an int count followed by that many pairs of ints, each a stop
		// id then a headsign id.
		int numOfStops = buffer.getInt();
		for (int i = 0; i < numOfStops; i++) {
			int stopId = buffer.getInt();
			int headsignId = buffer.getInt();
			result.add(new TripStop(stopId, headsignId));
		}
		return result;
	}
}
