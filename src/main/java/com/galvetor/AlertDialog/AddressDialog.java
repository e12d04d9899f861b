/*
 * Shows three linked wheels for choosing province, city and district from the local region table.
 * The province list loads once in the constructor. Turning a wheel reloads the lists below it and
 * resets their positions to zero. The three index fields track the selection, and onClick uses
 * them to pass the chosen City objects to the listener before dismissing.
 */
package com.galvetor.AlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.galvetor.Address.City;
import com.galvetor.Address.CityDBManager;
import com.galvetor.jfr.R;

import java.util.ArrayList;

public class AddressDialog extends AlertDialog implements
		NumberPicker.OnValueChangeListener, View.OnClickListener {

	private NumberPicker lsv_provice;
	private NumberPicker lsv_city;
	private NumberPicker lsv_county;
	private Button btn_ok;

	/**
	 * Rows shown by each wheel in display order; wheel value i maps to element i.
	 */
	private ArrayList<City> proviceList = new ArrayList<City>();
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<City> countryList = new ArrayList<City>();

	/**
	 * Current selection, kept by onValueChange rather than read back from the pickers.
	 */
	private int cityitem;
	private int countyitem;
	private int proviceitem;

	public AddressDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_selectaddress, null);

		lsv_provice = (NumberPicker) view.findViewById(R.id.lsv_provice);
		lsv_city = (NumberPicker) view.findViewById(R.id.lsv_city);
		lsv_county = (NumberPicker) view.findViewById(R.id.lsv_county);
		btn_ok = (Button) view.findViewById(R.id.btn_changearea);
		btn_ok.setOnClickListener(this);
		
		// Keeps the wheels' inner text fields from taking focus, so values cannot be typed in.
		lsv_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		lsv_provice.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		lsv_county.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		this.setView(view, 0, 0, 0, 0);

		// Provinces are the rows whose parent is "1".
		proviceList = CityDBManager.getInstance().getCityList("1");
		lsv_provice.setDisplayedValues(getCityList(proviceList));
		lsv_provice.setValue(proviceList.size());
		lsv_provice.setMinValue(0);
		lsv_provice.setMaxValue(proviceList.size() - 1);

		// Starts on the first province and its first city. The callers open the dialog only once
		// the province list has entries.
		changeCityValue(0);
		changeCountryValue(0);

		lsv_city.setOnValueChangedListener(this);
		lsv_county.setOnValueChangedListener(this);
		lsv_provice.setOnValueChangedListener(this);
	}

	/**
	 * Loads the cities of the province at the given index onto the city wheel.
	 */
	private void changeCityValue(int proviceitem) {
		cityList = CityDBManager.getInstance().getCityList(proviceList.get(proviceitem).region_id);
		// A province with no cities stands for its own city, as a picker needs one value.
		if (cityList.isEmpty())
			cityList.add(proviceList.get(proviceitem));
		String[] citys = getCityList(cityList);
		changeDataSource(citys, lsv_city);
	}

	/**
	 * Reads the city at the given index from the current cityList, so after a province change it
	 * must run after changeCityValue.
	 */
	private void changeCountryValue(int cityitem) {
		countryList = CityDBManager.getInstance().getCityList(cityList.get(cityitem).region_id);
		// A city with no districts stands for its own district.
		if (countryList.isEmpty())
			countryList.add(cityList.get(cityitem));
		String[] citys = getCityList(countryList);
		changeDataSource(citys, lsv_county);
	}

	// Shrinks the range before swapping values (and vice versa) so the picker never holds more values than its range
	private void changeDataSource(String[] list, NumberPicker picker) {
		// For example, going from 10 cities (max 9) to 4: 4 <= 9, so max becomes 3 before the 4
		// names are set; going from 4 to 10 sets the 10 names first, then max becomes 9.
		int count = list.length;
		if (count <= picker.getMaxValue()) {
			picker.setMinValue(0);
			picker.setMaxValue(count - 1);
			picker.setDisplayedValues(list);
		} else {
			picker.setDisplayedValues(list);
			picker.setMinValue(0);
			picker.setMaxValue(count - 1);
		}
	}

	/**
	 * Display names in the same order as the rows, so a wheel value indexes both.
	 */
	private String[] getCityList(ArrayList<City> citylist) {

		String[] list = new String[citylist.size()];

		for (int i = 0; i < citylist.size(); i++) {
			list[i] = citylist.get(i).region_name;
		}
		return list;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == lsv_city) {
			cityitem = newVal;
			changeCountryValue(cityitem);
			countyitem = 0;
			lsv_county.setValue(0);
		} else if (picker == lsv_county) {
			countyitem = newVal;
		} else if (picker == lsv_provice) {
			proviceitem = newVal;
			changeCityValue(newVal);
			changeCountryValue(0);
			cityitem = 0;
			countyitem = 0;
			lsv_city.setValue(0);
			lsv_county.setValue(0);
		}
	}

	public interface OnAreaChangeListener {
		public void onAreaChange(City province, City city, City county);
	}

	private OnAreaChangeListener listener;

	public void setOnAreaChangeListener(OnAreaChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Reads the three lists at the saved indexes; city and county lists are never empty.
			listener.onAreaChange(proviceList.get(proviceitem),cityList.get(cityitem), countryList.get(countyitem));
		}
		this.dismiss();
	}
}
