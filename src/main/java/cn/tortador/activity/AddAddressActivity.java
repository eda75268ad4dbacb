/*
 * Shows a form for creating a delivery address for the logged-in user, or for editing one when an
 * address is passed in. onCreate checks login, wires the form, configures a Baidu LocationClient,
 * then fetches the province list. Picking a province fetches its cities once and caches them on
 * that province object through setChildList, so later picks reuse them. The locate button builds a
 * street address from a location fix and asks the server to match it to a province and city, which
 * are then selected. Confirm validates the fields and posts them, and success returns RESULT_OK to
 * the caller.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.bean.Address;
import cn.tortador.bean.LocationVerifyResult;
import cn.tortador.bean.ServiceArea;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddAddressRequest;
import cn.tortador.net.request.ServiceAreaRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.widget.HintView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtraJson;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * Field injection fills the extra and the views declared below, and onCreate reads them right
 * after super.onCreate.
 */
@InjectParentMember
@InjectContentView(R.layout.activity_add_address)
public class AddAddressActivity extends MyActivity {
    /**
     * launchEdit stores the address as Gson JSON under this key; when the key is absent,
     * editAddress stays null and the screen works in add mode.
     */
    public static final String PARAM_OPTIONAL_STRING_JSON_EDIT_ADDRESS = "PARAM_OPTIONAL_STRING_JSON_EDIT_ADDRESS";
    /**
     * A non-null value switches the title, pre-fills the fields, picks the default province and
     * city, and adds an address id to the submit request.
     */
    @InjectExtraJson(PARAM_OPTIONAL_STRING_JSON_EDIT_ADDRESS)
    private Address editAddress;

    @InjectView(R.id.hint_addAddressActivity_hint) HintView hintView;
    @InjectView(R.id.edit_addAddressActivity_address) EditText addressEditText; //地址
    @InjectView(R.id.text_addAddressActivity_mainArea) TextView provinceTextView; //省
    @InjectView(R.id.text_addAddressActivity_childArea) TextView cityTextView; //市
    @InjectView(R.id.image_addAddressActivity_location) View locationView; //定位图标
    @InjectView(R.id.progress_addAddressActivity_location) ProgressBar locationProgressBar; //定位进度条
    @InjectView(R.id.progress_addAddressActivity_child) ProgressBar cityLoadProgressBar; //加载市列表的进度条
    @InjectView(R.id.edit_addAddressActivity_name) EditText nameEditText; //姓名
    @InjectView(R.id.checkbox_addAddressActivity_sex_man) CheckBox manCheckBox; //男
    @InjectView(R.id.checkbox_addAddressActivity_sex_woman) CheckBox womanCheckBox; //女
    @InjectView(R.id.edit_addAddressActivity_phone) EditText phoneEditText; //手机号
    @InjectView(R.id.text_addAddressActivity_confirm) View confirmView; //确认
    /**
     * selectedProvince and selectedCity hold what confirm submits; showCity sets selectedCity to
     * null when the province has no cities, which blocks submission.
     */
    private ServiceArea selectedProvince; //选择的省
    private ServiceArea selectedCity; //选择的市
    /**
     * Built in the same order as provinceList, so the index the province dialog returns maps
     * straight into provinceList.
     */
    private String[] provinceNames; //省名称数组
    private List<ServiceArea> provinceList; //省列表
    /**
     * Created and registered on the first location() call only; onDestroy treats a non-null value
     * as proof that the client was started.
     */
    private BDLocationListener bdLocationListener;
    private LocationClient locationClient;
    private String address;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code reads getUser() on the UserManager, so a logged-out user is sent back before
        // any setup; the return skips the rest of onCreate after finish.
        if(!UserManager.getInstance(getBaseContext()).isLogin()){
            Toast.makeText(getBaseContext(), "没有登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if(editAddress != null){
            setTitle("编辑地址");
        }else{
            setTitle("添加地址");
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirm();
            }
        });

        // Together with the listener on womanCheckBox, this makes the two boxes act as a radio
        // pair. Unchecking the checked box leaves both clear, which confirm rejects.
        manCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    womanCheckBox.setChecked(false);
                }
            }
        });

        womanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    manCheckBox.setChecked(false);
                }
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                location();
            }
        });

        phoneEditText.setText(UserManager.getInstance(getBaseContext()).getUser().getName());

        // The spinner stays hidden until location() swaps it in for the locate icon.
        locationProgressBar.setVisibility(View.GONE);
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        // A non-zero span makes the client keep reporting fixes, so each fix may call
        // verifyLocationAddress until one response stops the client.
        int span = 1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        locationClient.setLocOption(option);

        // Listeners and pre-filled values are set before the asynchronous province request starts,
        // so its result lands on a ready form.
        initViews();
        loadProvinceList();
    }

    private void initViews() {
        if(editAddress != null){
            addressEditText.setText(editAddress.getPlaceName());
            nameEditText.setText(editAddress.getShipName());
            phoneEditText.setText(editAddress.getShipMobilePhone());

            // Checking one box fires its listener, which clears the other box.
            CheckBox sexCheckBox = editAddress.isMan() ? manCheckBox : womanCheckBox;
            sexCheckBox.setChecked(true);
        }

        provinceTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
                builder.setTitle("选择省份");
                // The which index points into provinceList because provinceNames was filled from
                // it in the same order.
                builder.setItems(provinceNames, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        selectedProvince = provinceList.get(which);
                        provinceTextView.setText(selectedProvince.getName());

                        // A non-null child list means the cities were already fetched, so they are
                        // shown from the cache. -1 matches no city, so the first one is picked.
                        if(selectedProvince.getChildList() != null){
                            showCity(-1);
                        }else{
                            // first is false so that a manual province pick never starts
                            // auto-location.
                            loadCityList(selectedProvince, -1, false);
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });

        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
                builder.setTitle("选择地区");
                // The names come from the selected province's cached child list, in the same order
                // as getChildList, so which indexes that list.
                builder.setItems(selectedProvince.getChildAreaNames(), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        selectedCity = selectedProvince.getChildList().get(which);
                        cityTextView.setText(selectedCity.getName());
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    /**
     * 加载省列表
     */
    private void loadProvinceList() {
        // The hint view covers the form until the list arrives or the request fails.
        hintView.loading().show();
        new ServiceAreaRequest(new MyResponseListener<List<ServiceArea>>() {
            @Override public void onCompleted(List<ServiceArea> list) {
                // A null or empty list leaves nothing to pick, so the form stays blocked behind a
                // failure message.
                if(list != null && list.size() > 0){
                    provinceList = list;

                    provinceNames = new String[provinceList.size()];
                    int index = 0;
                    for(ServiceArea mainArea : provinceList){
                        provinceNames[index] = mainArea.getName();
                        index++;
                    }

                    // The first province is the default. In edit mode it is replaced by the
                    // province whose id equals the address's provinceId. For example, provinceId 5
                    // found at index 3 selects that element, and no match keeps index 0.
                    selectedProvince = provinceList.get(0);
                    int defaultCityId = -1;
                    if(editAddress != null){
                        defaultCityId = editAddress.getCityId();
                        for(ServiceArea province : provinceList){
                            if(province.getId() == editAddress.getProvinceId()){
                                selectedProvince = province;
                                break;
                            }
                        }
                    }

                    provinceTextView.setText(selectedProvince.getName());
                    // first is true here. In add mode, defaultCityId stays -1, so auto-location
                    // starts once the cities arrive.
                    loadCityList(selectedProvince, defaultCityId, true);

                    hintView.hidden();
                }else {
                    if(editAddress != null) {
                        hintView.failed().message("没有地区信息，无法编辑地址").show();
                    }else {
                        hintView.failed().message("没有地区信息，无法添加地址").show();
                    }
                }
            }

            @Override public void onStatusException(MyResponse status) {
                // Retrying simply runs the whole province load again.
                status.showHintView(hintView, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        loadProvinceList();
                    }
                });
            }

            @Override public void onError(MyResponseError error) {
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        loadProvinceList();
                    }
                });
            }
        }).commit(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The listener is only non-null if location() ran, so a client that was never started is
        // left alone.
        if (bdLocationListener != null) {
            locationClient.unRegisterLocationListener(bdLocationListener);
            locationClient.stop();
        }
    }

    /**
     * 加载指定省份的市
     * @param first 是否首次加载，首次加载且未指定市时自动定位
     */
    private void loadCityList(final ServiceArea province, final int selectedId, final boolean first){
        // The city text is cleared and hidden behind a spinner until this request ends.
        cityLoadProgressBar.setVisibility(View.VISIBLE);
        cityTextView.setVisibility(View.INVISIBLE);
        cityTextView.setText(null);
        new ServiceAreaRequest(new MyResponseListener<List<ServiceArea>>() {
            @Override public void onCompleted(List<ServiceArea> cityList) {
                cityLoadProgressBar.setVisibility(View.INVISIBLE);
                cityTextView.setVisibility(View.VISIBLE);

                // A null result is stored as an empty list. The province then counts as loaded,
                // and showCity turns off the city picker.
                if (cityList == null) {
                    cityList = new ArrayList<ServiceArea>(0);
                }
                province.setChildList(cityList);

                // The user may pick another province before this response arrives. The cache is
                // filled either way, but the view only changes if this province is still selected.
                // For example, loading A, then picking B, stores A's cities without showing them.
                if(province == selectedProvince){
                    showCity(selectedId);
                    // Auto-location runs only for the initial load with no preset city, which is
                    // add mode.
                    if(selectedId == -1 && first){
                        location();
                    }
                }
            }

            @Override public void onStatusException(MyResponse status) {
                cityLoadProgressBar.setVisibility(View.INVISIBLE);
                cityTextView.setVisibility(View.VISIBLE);
                status.showToast(getBaseContext());
            }

            @Override public void onError(MyResponseError error) {
                cityLoadProgressBar.setVisibility(View.INVISIBLE);
                cityTextView.setVisibility(View.VISIBLE);
                error.showToast(getBaseContext());
            }
        }).putParam("areaId", "" + province.getId()).commit(this);
    }

    /**
     * Selects the first city, unless one has the id selectedId. A selectedId that matches no id,
     * such as -1 from a manual pick, leaves the first city.
     */
    private void showCity(int selectedId) {
        List<ServiceArea> cityList = selectedProvince.getChildList();
        if(cityList != null && cityList.size() > 0){
            cityTextView.setClickable(true);
            selectedCity = selectedProvince.getChildList().get(0);
            // 优先选中指定的市
            for(ServiceArea city : cityList){
                if(city.getId() == selectedId){
                    selectedCity = city;
                    break;
                }
            }
        }else {
            selectedCity = null;
            // With no cities, the picker is disabled, and a null selectedCity makes confirm stop
            // at the city check.
            cityTextView.setClickable(false);
        }
        cityTextView.setText(selectedCity !=null ? selectedCity.getName() : null);
    }

    /**
     * 定位
     */
    private void location() {
        // The icon is swapped for a spinner here. Each branch that ends locating swaps them back
        // and stops the client.
        locationView.setVisibility(View.GONE);
        locationProgressBar.setVisibility(View.VISIBLE);

        // Registering only once keeps repeated taps from adding duplicate listeners; later taps
        // just restart the client.
        if(bdLocationListener == null){
            bdLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // The address joins district and street, and building when there is one. It is
                    // null if district or street is missing. For example, district "A", street "B"
                    // and building "C" give "ABC".
                    String address = bdLocation.getDistrict() != null && bdLocation.getStreet() != null ? bdLocation.getDistrict() + bdLocation.getStreet() : null;
                    if(address != null && bdLocation.getBuildingName() != null){
                        address = address + bdLocation.getBuildingName();
                    }
                    AddAddressActivity.this.address = address;
                    if(AddAddressActivity.this.address != null){
                        verifyLocationAddress(address);
                    }else{
                        // With no usable address, locating ends at once and the user is asked to
                        // type it.
                        locationClient.stop();
                        locationView.setVisibility(View.VISIBLE);
                        locationProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "无法定位您的地址，请手动填写", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            locationClient.registerLocationListener(bdLocationListener);
        }
        locationClient.start();
    }

    private void verifyLocationAddress(final String address) {
        // Sends the built address as placeName. The server's answer carries the matching province
        // and city.
        new MyRequest("appAddress/positionAddress.action", LocationVerifyResult.class, new MyResponseListener<LocationVerifyResult>() {
            @Override public void onCompleted(LocationVerifyResult locationVerifyResult) {
                // Any response stops the client, which ends the stream of fixes started with a
                // 1000 ms scan span.
                locationClient.stop();
                locationView.setVisibility(View.VISIBLE);
                locationProgressBar.setVisibility(View.GONE);

                if(locationVerifyResult == null){
                    Toast.makeText(getBaseContext(), "地址信息有错，无法自动匹配地址，请手动填写", Toast.LENGTH_SHORT).show();
                }else {
                    ServiceArea locationProvince = locationVerifyResult.getProvince();
                    ServiceArea locationCity = locationVerifyResult.getCity();
                    if(locationProvince == null || locationCity == null){
                        Toast.makeText(getBaseContext(), "地址信息有错，无法自动匹配地址，请手动填写", Toast.LENGTH_SHORT).show();
                    }else {
                        ServiceArea actLocationProvince = null;
                        // The server's province is matched by id to the instance in provinceList,
                        // because the city cache and the dialogs use those instances.
                        for(ServiceArea province : provinceList){
                            if(province.getId() == locationProvince.getId()){
                                actLocationProvince = province;
                                break;
                            }
                        }

                        if(actLocationProvince == null){
                            Toast.makeText(getBaseContext(), "没有找到匹配的省份，无法自动匹配地址，请手动填写", Toast.LENGTH_SHORT).show();
                        }else {
                            // The address field is only filled when a province matched.
                            addressEditText.setText(address);

                            selectedProvince = actLocationProvince;
                            provinceTextView.setText(selectedProvince.getName());
                            // The located city id is selected from cached cities, or passed to a
                            // fresh load with first false, so no second auto-location starts.
                            if(selectedProvince.getChildList() != null){
                                showCity(locationCity.getId());
                            }else {
                                loadCityList(selectedProvince, locationCity.getId(), false);
                            }
                        }
                    }
                }
            }

            @Override public void onStatusException(MyResponse status) {
                locationClient.stop();
                locationView.setVisibility(View.VISIBLE);
                locationProgressBar.setVisibility(View.GONE);
                // A server status error still puts the located address in the field, without a
                // toast.
                addressEditText.setText(address);
            }

            @Override public void onError(MyResponseError error) {
                locationClient.stop();
                locationView.setVisibility(View.VISIBLE);
                locationProgressBar.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "网络不可用，验证地址失败，请手动填写", Toast.LENGTH_SHORT).show();
            }
        }).putParam("placeName", address).commit(this);
    }

    private void confirm() {
        // Fields are checked in order: address, name, sex, phone, 11-character length, province,
        // city. The first failure shows a toast, shakes that view and returns before any request.
        String address = addressEditText.getEditableText().toString().trim();
        if("".equals(address)){
            Toast.makeText(getBaseContext(), "请输入小区名或大厦名", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(addressEditText);
            return;
        }

        String name = nameEditText.getEditableText().toString().trim();
        if("".equals(name)){
            Toast.makeText(getBaseContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(nameEditText);
            return;
        }

        if(!(manCheckBox.isChecked() || womanCheckBox.isChecked())){
            Toast.makeText(getBaseContext(), "请选择性别", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(manCheckBox);
            AnimationUtils.shake(womanCheckBox);
            return;
        }

        String phone = phoneEditText.getEditableText().toString().trim();
        if("".equals(phone)){
            Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(phoneEditText);
            return;
        }
        // Only the trimmed length is checked; 11 characters pass whatever they are.
        if(!(phone.length() == 11)){
            Toast.makeText(getBaseContext(), "手机号必须是11位", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(phoneEditText);
            return;
        }

        if(selectedProvince == null){
            Toast.makeText(getBaseContext(), "请选择省份", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(provinceTextView);
            return;
        }
        if(selectedCity == null){
            Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(cityTextView);
            return;
        }

        if(!(manCheckBox.isChecked() || womanCheckBox.isChecked())){
            Toast.makeText(getBaseContext(), "请选择性别", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(manCheckBox);
            AnimationUtils.shake(womanCheckBox);
            return;
        }

        // Province and city are non-null past the checks above. Sex is sent as 1 for the man box
        // and 2 otherwise. The address id is null for a new address and the edited address's id as
        // text when editing. Success sets RESULT_OK and closes the screen.
        new AddAddressRequest(new MyResponseListener<String>() {
            @Override
            public void onCompleted(String s) {
                Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                AddAddressActivity.this.finish();
            }

            @Override
            public void onStatusException(MyResponse status) {
                status.showToast(getBaseContext());
            }

            @Override
            public void onError(MyResponseError error) {
                error.showToast(getBaseContext());
            }
        })
                .setProvince(selectedProvince.getId())
                .setCity(selectedCity.getId())
                .setPlaceName(address)
                .setSex(manCheckBox.isChecked() ? 1 : 2)
                .setShipMobilePhone(phone)
                .setShipName(name)
                .setUserId(UserManager.getInstance(getBaseContext()).getUser().getId())
                .setAddressId(editAddress != null ? "" + editAddress.getId() : null)
                .commit(this);
    }

    /**
     * Serializes the address with Gson under the extra key and starts the screen for a result, so
     * the caller gets RESULT_OK with requestCode after a successful save.
     */
    public static void launchEdit(Activity activity, Address address, int requestCode){
        Intent intent = new Intent(activity, AddAddressActivity.class);
        intent.putExtra(PARAM_OPTIONAL_STRING_JSON_EDIT_ADDRESS, new Gson().toJson(address));
        activity.startActivityForResult(intent, requestCode);
    }
}
