/*
 * Collects a recipient name, phone and street for a new address, lets the user pick an area
 * through AddressDialog, and submits them with HttpClient.reqAddAddress. onAreaChange keeps the
 * last City of the pick in the country field, and the request sends that City's region_id, so an
 * area must be picked before submitting. If the local city table is empty, opening the picker
 * first runs AddressUpdater, and onUpdateFinish opens the dialog once the data is loaded. The
 * server reply arrives in onReceiveHttpRequestResult, which closes the screen with RESULT_OK only
 * when the reply reports success.
 */
package com.galvetor.jfr;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvetor.Address.AddressUpdater;
import com.galvetor.Address.City;
import com.galvetor.Address.CityDBManager;
import com.galvetor.AlertDialog.AddressDialog;
import com.galvetor.http.HttpClient;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.InputTools;

public class AddAddressActivity extends YYActivity implements
        HttpClient.HttpRequestListener, AddressDialog.OnAreaChangeListener, AddressUpdater.CityUpdateListener {
    /**
     * Null until onAreaChange runs; its region_id is the area id sent with the new address.
     */
    private City country;
    private EditText edt_name;
    private EditText edt_tel;
    private TextView edt_city;
    private EditText edt_street;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        edt_name = (EditText) findViewById(R.id.edt_addressee);
        edt_tel = (EditText) findViewById(R.id.edt_tel);
        edt_city = (TextView) findViewById(R.id.edt_city);
        edt_street = (EditText) findViewById(R.id.edt_street);

    }

    private boolean addaddr = false;
    Handler mHandler = new Handler();

    /**
     * Checks run in a fixed order: phone format, then non-empty name, phone and street, then a
     * picked area. Each failure shows a toast and returns before any request. The progress dialog
     * shown once all checks pass is hidden in onReceiveHttpRequestResult.
     */
    public void onAddAddressClick(View v) {

        final String name = edt_name.getText().toString();
        String phone = edt_tel.getText().toString();
        final String address = edt_street.getText().toString();

        if (!InputTools.checkTelFormate(phone)) {
            AppToastUtils.showToast(getString(R.string.notice_tel_error));
            return;
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(address)) {
            Toast.makeText(this, getString(R.string.notice_register_input_error),
                    Toast.LENGTH_SHORT).show();

            return;

        }

        if (country == null) {
            Toast.makeText(this, getString(R.string.notice_select_addr),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        this.showProgressDialog();
        HttpClient client = new HttpClient();
        UserAccount account = new UserAccount();
        // This activity is the listener, so the reply comes back to onReceiveHttpRequestResult
        // below.
        client.reqAddAddress(account.getUserId(), name, phone, address,
                country.region_id, this);

    }

    public void onSelectCityClick(View v) {

        // An empty list for region "1" means the local city table has not been filled yet, so an
        // update is started and onUpdateFinish opens the picker once the data is loaded.
        if (CityDBManager.getInstance().getCityList("1").size() == 0) {
            this.showProgressDialog();
            AddressUpdater updater = new AddressUpdater();
            updater.setCityUpdateListener(this);
            updater.checkVersion();
            return;
        }

        AddressDialog dialog = new AddressDialog(this);
        dialog.setOnAreaChangeListener(this);
        dialog.show();
    }

    public void onBackViewClick(View v) {
        onBackPressed();
    }

    /**
     * Leaving always reports RESULT_OK, so AddressListActivity reloads its list even when nothing
     * was added.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The label joins the three region names with single spaces, so names A, B and C show as "A B
     * C".
     */
    @Override
    public void onAreaChange(City provice, City city, City country) {
        this.country = country;
        edt_city.setText(provice.region_name + " " + city.region_name + " "
                + country.region_name);
    }

    /**
     * Any server message is toasted whether or not the add succeeded. setResult and finish are
     * posted to mHandler, which was created with the activity, so they run on the main thread. The
     * progress dialog is hidden on every path, including a failed request.
     */
    @Override
    public void onReceiveHttpRequestResult(boolean sucess, String result) {
        addaddr = true;
        if (sucess) {
            Gson gson = new Gson();
            HTTPBasicJson json = gson.fromJson(result, HTTPBasicJson.class);
            if (json.msg != null) {
                AppToastUtils.showToast(json.msg);
            }
            if (json.isSucess()) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
        this.hideProgressDialog();

    }

    /**
     * AddressUpdater calls this when its check ends. The city table is queried again to tell a
     * completed load from a failed one, and on success the dialog is built inside a runnable
     * posted to mHandler.
     */
    @Override
    public void onUpdateFinish() {
        this.hideProgressDialog();
        if (CityDBManager.getInstance().getCityList("1").size() == 0) {
            AppToastUtils
                    .showToast(getString(R.string.notice_getcitylist_failed));
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AddressDialog dialog = new AddressDialog(
                            AddAddressActivity.this);
                    dialog.setOnAreaChangeListener(AddAddressActivity.this);
                    dialog.show();
                }
            });
        }
    }

}
