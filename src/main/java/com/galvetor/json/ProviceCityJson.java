/*
 * Holds a region tree: each top-level entry nests CityJson items under province, and these can
 * nest more CityJson items under city.
 */
package com.galvetor.json;

public class ProviceCityJson extends HTTPBasicJson {

	public ProviceJson[] list;

	public class ProviceJson {
		public String region_id;
		public String region_name;
		public CityJson[] province;
	}

	public class CityJson {
		public String region_id;
		public String region_name;
		public CityJson[] city;
	}
}
