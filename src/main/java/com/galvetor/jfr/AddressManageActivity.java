/*
 * Edits an existing address passed in as the parcelable "address" extra, fills the form from it
 * and sends the changes with HttpClient.reqEditAddress. If an area was picked in AddressDialog the
 * request sends that area's region_id, otherwise the address's original area_id, so the area can
 * be left as it was. If the city table is empty, opening the picker first downloads it through
 * AddressUpdater, and onUpdateFinish then calls the same click handler again. Any reply sets
 * editaddr, and leaving the screen returns RESULT_OK only after that, so the list reloads only
 * after an edit request got a reply.
 */
package com.galvetor.jfr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvetor.Address.AddressUpdater;
import com.galvetor.Address.City;
import com.galvetor.Address.CityDBManager;
import com.galvetor.Address.UserAddress;
import com.galvetor.AlertDialog.AddressDialog;
import com.galvetor.http.HttpClient;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.InputTools;

public class AddressManageActivity extends YYActivity implements
        HttpClient.HttpRequestListener, AddressDialog.OnAreaChangeListener, AddressUpdater.CityUpdateListener {
    /**
     * Null until a new area is picked; whether it is null decides which area id reqEditAddress
     * sends.
     */
    private City country;
    private EditText edt_name;
    private EditText edt_tel;
    private TextView edt_city;
    private EditText edt_street;
    UserAddress mUserAddress;
    private String areaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // The extra must be present, because every field below is read from it without a null
        // check.
        mUserAddress = getIntent().getParcelableExtra("address");
        edt_name = (EditText) findViewById(R.id.edt_addressee);
        edt_tel = (EditText) findViewById(R.id.edt_tel);
        edt_city = (TextView) findViewById(R.id.edt_city);
        edt_street = (EditText) findViewById(R.id.edt_street);

        edt_name.setText(mUserAddress.name);
        edt_tel.setText(mUserAddress.phone);
        edt_city.setText(mUserAddress.area_name);
        edt_street.setText(mUserAddress.address);

        areaid = mUserAddress.area_id;
    }

    private final int LOAD_SUCCESS = 0x01;
    private final int LOAD_FAAILED = 0x02;
    /**
     * Uses the same check order as adding: phone format first, then non-empty name, phone and
     * street. Each failure shows a toast and returns before any request. Unlike adding, no area
     * pick is needed.
     */
    private void reqEditAddress() {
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

        this.showProgressDialog();
        UserAccount account = new UserAccount();
        HttpClient client = new HttpClient();
        // Without a new pick the stored area_id is sent, so editing only the phone keeps the
        // original area.
        if (country != null) {
            client.reqEditAddress(account.getUserId(), name, phone, address,
                    country.region_id, mUserAddress.id, this);
        } else {
            client.reqEditAddress(account.getUserId(), name, phone, address,
                    mUserAddress.area_id, mUserAddress.id, this);
        }
    }
    private boolean editaddr = false;
    /**
     * editaddr becomes true on any reply, failed or not. A parsed reply toasts the server message
     * and returns. A failed request or a parse exception falls through to the generic edit-error
     * toast, and the screen stays open in every case.
     */
    @Override
    public void onReceiveHttpRequestResult(boolean sucess, String result) {
        this.hideProgressDialog();
        editaddr = true;
        if (sucess) {
            try {
                Gson gson = new Gson();
                HTTPBasicJson json = gson.fromJson(result,
                        HTTPBasicJson.class);
                AppToastUtils.showToast(json.msg);
                return;
            } catch (Exception e) {
            }
        }

        AppToastUtils.showToast(getString(R.string.notice_edit_address_error));
    }

    Handler mhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    break;
                case LOAD_FAAILED:
                    break;
            }
        }
    };
    public void onBackViewClick(View v){
        onBackPressed();
    }
    
    /**
     * RESULT_OK is set only after a reply has arrived, so AddressListActivity reloads only then.
     */
    @Override
    public void onBackPressed(){
        if (editaddr) {
            setResult(RESULT_OK);
        }
        finish();
    }
    public void onEditAddressClick(View v) {
        reqEditAddress();
    }

    public void onSelectCityClick(View v) {
        // 地区表为空（如换机登录后）时先下载，同新增地址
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

    @Override
    public void onAreaChange(City provice, City city, City country) {
        this.country = country;
        edt_city.setText(provice.region_name + " " + city.region_name + " " + country.region_name);
    }

    /**
     * On success it reruns onSelectCityClick on the UI thread. The table is no longer empty, so
     * that call opens the dialog directly, and null is passed because the handler never reads its
     * View argument.
     */
    @Override
    public void onUpdateFinish() {
        this.hideProgressDialog();
        if (CityDBManager.getInstance().getCityList("1").size() == 0) {
            AppToastUtils.showToast(getString(R.string.notice_getcitylist_failed));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSelectCityClick(null);
                }
            });
        }
    }

}
