/*
 * One row of the region tree: id, display name, parent id.
 */
package com.galvetor.Address;

public class City {
	public String region_id;
	public String region_name;
	public String parent_id;
}
