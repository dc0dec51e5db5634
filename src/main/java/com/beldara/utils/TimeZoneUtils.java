/*
 * Works out the server's time zone and the state or region of a client address. It tries several
 * sources in turn and, for IP lookups, takes a vote among public geolocation services. The full
 * getBestEffortTimeZone checks configuration, then the external-IP vote, then a local file, then a
 * key-value store, then a default. It writes whatever it settles on back to the store and file,
 * and records it in configuration, so later calls can still be answered from those caches when the
 * network vote fails. The other overloads only fill in fixed keys or nulls, and the nested classes
 * are JSON response shapes.
 */
package com.beldara.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.ralledor.frameworks.ServerApplication;
import org.ralledor.http.client.JSONClient;
import org.ralledor.sqldb.KeyValueStore;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;

public class TimeZoneUtils {

	/**
	 * Response shape for the ip-api.com JSON lookup; only timezone and regionName are read here.
	 */
	static class ipinfo {
		String status;
		String country;
		String countryCode;
		String region;
		String regionName;
		String city;
		String zip;
		Double lat;
		Double lon;
		String timezone;
		String isp;
		String org;
		String as;
		String query;
	}

	static class ipstack_timezone {
		String id;
	}

	static class ipgeolocation_time_zone {
		String name;
	}

	/**
	 * Response shape for ipgeolocation.io; time_zone.name feeds the time zone vote and state_prov
	 * feeds the region vote.
	 */
	static class ipgeolocation {
		String state_prov;
		ipgeolocation_time_zone time_zone;
	}

	static class ipdata_time_zone {
		String name;
	}
	/**
	 * Response shape for ipdata.co; region and time_zone.name are the only fields read.
	 */
	static class ipdata {
		String region;
		ipdata_time_zone time_zone;
	}

	/**
	 * Sources are tried in a fixed order, and the first non-null result ends the search.
	 * TimeZone.getTimeZone returns GMT for an unknown ID rather than null, so an unrecognized
	 * configured, file or stored ID still ends it. Returns null only when every source fails and
	 * defaultTimeZone is null.
	 */
	public static TimeZone getBestEffortTimeZone(Trace parent, ServerApplication service, String configurationKey,
			KeyValueStore store, String storeKey, String fileName, String defaultTimeZone) {
		TimeZone timeZone = null;
		if (configurationKey != null) {
			String id = service.getConfiguration().getValue(configurationKey, null);
			if (id != null) {
				timeZone = TimeZone.getTimeZone(id);
			}
		}
		if (timeZone == null) {
			try {
				JSONClient client;
				// The external IP is fetched first because the ip-api and ipgeolocation lookups
				// are keyed on it.
				String externalIP = new JSONClient(service.getTraceManager(), service.getLogger(), "http://ipinfo.io")
						.getText(parent, null, "/ip").get().trim();

				ArrayList<TimeZone> timeZones = new ArrayList<TimeZone>();
				client = new JSONClient(service.getTraceManager(), service.getLogger(), "http://ip-api.com");
				ipinfo result = client.getJSON(parent, null, "/json/" + externalIP, ipinfo.class).get();
				if (result.timezone != null)
					timeZones.add(TimeZone.getTimeZone(result.timezone));
				client = new JSONClient(service.getTraceManager(), service.getLogger(), "https://api.ipgeolocation.io");
				ipgeolocation geolocation = client
						.getJSON(parent, null, "/timezone?apiKey=YOUR_IPGEOLOCATION_API_KEY&ip=" + externalIP,
								ipgeolocation.class)
						.get();
				if (geolocation.time_zone != null && geolocation.time_zone.name != null)
					timeZones.add(TimeZone.getTimeZone(geolocation.time_zone.name));
				client = new JSONClient(service.getTraceManager(), service.getLogger(), "https://api.ipdata.co");
				ipdata ipData = client.getJSON(parent, null, "?api-key=YOUR_IPDATA_API_KEY", ipdata.class)
						.get();
				if(ipData.time_zone!= null && ipData.time_zone.name!= null)
					timeZones.add(TimeZone.getTimeZone(ipData.time_zone.name));
				
				// pick the zone whose current offset most sources agree on; require at least two
				int max = 0;
				// Zones are grouped by their current UTC offset, not by ID, so two different IDs
				// that share an offset count as agreeing. The winner is the first zone to reach
				// the top count. For example, offsets -5h, -5h, -6h give max 2 and the first -5h
				// zone.
				long now = System.currentTimeMillis();
				HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (TimeZone tz : timeZones) {
					int offset = tz.getOffset(now);
					Integer value = map.get(offset);
					if (value == null)
						value = 1;
					else
						value = value + 1;
					map.put(offset, value);
					if (value > max) {
						timeZone = tz;
						max = value;
					}
				}
				// With fewer than two agreeing sources the vote is discarded, e.g. three different
				// offsets give max 1 and null.
				if (max < 2)
					timeZone = null;
			} catch (Throwable t) {
				// All three lookups share one try block, so a failure in any of them abandons the
				// whole vote and leaves the file, store and default fallbacks to decide.
				System.out.println(t);
			}
		}
		if (timeZone == null && fileName != null) {
			try {
				timeZone = TimeZone.getTimeZone(FileUtils.readTextFile(fileName));
			} catch (Throwable t) {
				System.out.println(t);
			}
		}
		if (timeZone == null && storeKey != null) {
			try {
				timeZone = TimeZone.getTimeZone(store.read(parent, storeKey));
			} catch (Throwable t) {
			}
		}
		if (timeZone == null && defaultTimeZone != null) {
			timeZone = TimeZone.getTimeZone(defaultTimeZone);
		}
		if (timeZone == null) {
			return null;
		}
		// The chosen ID is written back even when it came from the store or file, so both caches
		// end up holding the same zone.
		if (storeKey != null) {
			try {
				store.write(parent, storeKey, timeZone.getID());
			} catch (Throwable t) {
			} 
		}
		if (fileName != null) {
			try {
				FileUtils.writeTextFile(fileName, timeZone.getID());
			} catch (Throwable t) {
				System.out.println(t);
			}
		}
		// Records the display name, not the ID, under a fixed configuration key.
		service.getConfiguration().add("TimeZoneUtils.BestEffortTimeZone", timeZone.getDisplayName());
		return timeZone;
	}

	public static TimeZone getBestEffortTimeZone(Trace parent, ServerApplication service, String configurationKey,
			KeyValueStore store, String storeKey, String defaultTimeZone) {
		return getBestEffortTimeZone(parent, service, configurationKey, store, storeKey, null, defaultTimeZone);
	}

	public static TimeZone getBestEffortTimeZone(Trace parent, ServerApplication service, String configurationKey,
			String fileName, String defaultTimeZone) {
		return getBestEffortTimeZone(parent, service, configurationKey, null, null, fileName, defaultTimeZone);
	}

	public static TimeZone getBestEffortTimeZone(Trace parent, ServerApplication service, KeyValueStore store) {
		// Uses configuration key "Application.TimeZone" and store key "TimeZone" with no default,
		// so it can return null.
		return getBestEffortTimeZone(parent, service, "Application.TimeZone", store, "TimeZone", null);
	}

	public static TimeZone getBestEffortTimeZone(Trace parent, ServerApplication service, String fileName) {
		// Uses configuration key "Application.TimeZone" with no default, so it can return null.
		return getBestEffortTimeZone(parent, service, "Application.TimeZone", fileName, null);
	}
	
	/**
	 * Increments the count for region, starting at 1. A null region is counted like any other key.
	 */
	static void add(HashMap<String, Integer> map, String region) {
		Integer count = map.get(region);
		if(count == null)
			count = 1;
		else
			count += 1;
		map.put(region, count);
	}
	
	/**
	 * Each of the four services is queried in its own try block, so a failing service just casts
	 * no vote.
	 */
	public static String getStateOfAddress(Trace parent, ServerApplication service, String address) throws Exception, Throwable {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		try {
			String region = new JSONClient(service.getTraceManager(), service.getLogger(), "http://ipinfo.io")
					.getText(parent, null, "/" + address + "/region").get().trim();
			add(map, region);
		}
		catch(Throwable t) {}
		try {
			JSONClient client = new JSONClient(service.getTraceManager(), service.getLogger(), "http://ip-api.com");
			ipinfo result = client.getJSON(parent, null, "/json/" + address, ipinfo.class).get();
			add(map, result.regionName);
		}
		catch(Throwable t) {}		
		try {
			JSONClient client = new JSONClient(service.getTraceManager(), service.getLogger(), "https://api.ipgeolocation.io");
			ipgeolocation result = client
					.getJSON(parent, null, "/ipgeo?apiKey=YOUR_IPGEOLOCATION_API_KEY&ip=" + address, ipgeolocation.class)
					.get();
			add(map, result.state_prov);
		}
		catch(Throwable t) {}
		try {
			JSONClient client = new JSONClient(service.getTraceManager(), service.getLogger(), "https://api.ipdata.co");
			ipdata result = client.getJSON(parent, null, "/" + address + "?api-key=YOUR_IPDATA_API_KEY", ipdata.class)
					.get();
			add(map, result.region);
		}
		catch(Throwable t) {}
		
		// the region reported by the most sources wins; require at least two
		TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
		// Inverting the counts into a TreeMap keyed by count keeps one region per count. On a tie,
		// the region that comes later in HashMap iteration order replaces the earlier one.
		for(Map.Entry<String, Integer> entry:map.entrySet()) {
			treeMap.put(entry.getValue(), entry.getKey());
		}
		Map.Entry<Integer, String> last = treeMap.lastEntry();
		// For example, votes "Ohio", "Ohio", "Iowa" give last entry (2, "Ohio"), and four distinct
		// regions give a top count of 1 and null. Two null regions also win with count 2 and
		// return null.
		if(last == null || last.getKey() < 2)
			return null;
		return last.getValue();
	}	
}
