/*
 * Keeps the local region table in step with the server. checkVersion runs at most once an hour
 * after the stored check time. It asks the server for a version string and compares it with the
 * saved one. On a mismatch, updateDb downloads the whole province/city/district tree, flattens it
 * into City rows and hands them to CityDBManager, which replaces the table. Both paths end by
 * calling the CityUpdateListener, so set it before calling checkVersion.
 */
package com.galvetor.Address;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.ProviceCityJson;
import com.galvetor.preference.MyPreference;
import com.galvetor.user.UserAccount;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressUpdater {
	/**
	 * Preference file and keys: the saved version string and the time in milliseconds of the last
	 * successful rebuild.
	 */
	private String PRE_NAME = "cityversion";
	private String PRE_KEY = "version";
	private String PRE_KEY_CHECK_UTC = "checkutc";
	
	MyPreference mPrefernece = new MyPreference();
	public void checkVersion() {
		long checkutc = mPrefernece.readLongData(PRE_NAME, PRE_KEY_CHECK_UTC);
		// One hour in milliseconds; for example a rebuild saved at 10:00 lets the next request go
		// out from 11:00.
		int utc_hour = 1 * 60 * 60 * 1000;
		// Within the hour nothing is requested and the listener is never called.
		if((System.currentTimeMillis() - checkutc) >= utc_hour){
			UserAccount user = new UserAccount();
			HttpClient httpclient = new HttpClient();
			httpclient.reqProviceCityVersion(user.getUserId(), new HttpClient.HttpRequestListener() {
				
				@Override
				public void onReceiveHttpRequestResult(boolean sucess, String data) {
					if(sucess){
						try {
							JSONObject json = new JSONObject(data);
							String remote_version = json.getString("msg");
							String current_version = mPrefernece.readStringData(PRE_NAME, PRE_KEY);
							// Equal versions fall through to the listener call; a different one
							// returns early because updateDb calls the listener itself once its
							// download ends.
							if(current_version.equals(remote_version)){
								
							}else{
								updateDb();
								return;
							}
						} catch (JSONException e) {
							// A malformed reply is only printed and still reaches the listener
							// call below.
							e.printStackTrace();
						}
						
					}
					if(mCityUpdateListener != null)
						mCityUpdateListener.onUpdateFinish();
				}
			});
		}
		
	}
	
	/**
	 * Each province gives one row with parent_id "1", each of its cities a row whose parent is the
	 * province id, and each district a row whose parent is its city id; a province with two cities
	 * of three districts each yields 1 + 2 + 6 = 9 rows.
	 */
	private void updateDb(){
		final HttpClient httpclient = new HttpClient();
		httpclient.reqProviceCityList("1", "1", new HttpClient.HttpRequestListener() {
			
			@Override
			public void onReceiveHttpRequestResult(boolean sucess, String data) {
				if(sucess){
					ArrayList<City> cityList = new ArrayList<City>();
					Gson gson = new Gson();
					try {
						ProviceCityJson jsons = gson.fromJson(data,ProviceCityJson.class);
						for(ProviceCityJson.ProviceJson provice:jsons.list){
							for(ProviceCityJson.CityJson cityjson:provice.province){
								City city = new City();
								city.parent_id = provice.region_id;
								city.region_id = cityjson.region_id;
								city.region_name = cityjson.region_name;
								cityList.add(city);
								for(ProviceCityJson.CityJson countryjson:cityjson.city){
									City country = new City();
									country.parent_id = cityjson.region_id;
									country.region_id = countryjson.region_id;
									country.region_name = countryjson.region_name;
									cityList.add(country);
								}
							}
							City provicecity = new City();
							provicecity.parent_id = "1";
							provicecity.region_id = provice.region_id;
							provicecity.region_name = provice.region_name;
							cityList.add(provicecity);
						}
						// All existing rows are replaced in one call, and the check time is stored
						// only after it returns; any exception skips that store, so the next
						// checkVersion checks again.
						CityDBManager.getInstance().addCity(cityList.toArray(new City[cityList.size()]));
						cityList.clear();
						mPrefernece.saveData(PRE_NAME, PRE_KEY_CHECK_UTC, System.currentTimeMillis());
					} catch (Exception e) {
					}
				}
				// Reached whether the download succeeded or not.
				if(mCityUpdateListener != null)
					mCityUpdateListener.onUpdateFinish();
			}
		});
	}
	
	private CityUpdateListener mCityUpdateListener;
	public void setCityUpdateListener(CityUpdateListener listener){
		mCityUpdateListener = listener;
	}
	
	public interface CityUpdateListener{
		public void onUpdateFinish();
	}
}
