/*
 * Holds a parsed address-list response: the base status fields plus an array of address records
 * with string fields.
 */
package com.galvetor.json;

public class AddressListJson extends HTTPBasicJson {

	public AddressJson[] list;

	public class AddressJson {

		/**
		 * Marker values for is_default: "1" for the default address, "0" otherwise.
		 */
		public final static String DEAFULT_ADDRESS = "1";
		public final static String NORMAL_ADDRESS = "0";

		public String id;
		public String address;
		public String area_name;
		public String area_id;
		public String name;
		public String phone;
		public String time;
		public String is_default;

	}

}
