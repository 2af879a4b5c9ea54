/*
 * Connects to a scooter-type device over Bluetooth and shows its live state across drawer pages
 * for status, path, settings, battery, user and unit. setActionBar opens an 8-second scan window,
 * and leScanListener picks the first device whose name has a known prefix, sets bluetoothType and
 * connects. The connection then passes through a password check, after which onCheckPassword
 * starts a 1-second ping loop on mHandler. Each device state report is saved and redrawn by
 * updatePageInfo. The path page runs a Google Map with fused location updates, a riding timer and
 * a polyline track. Every failure or disconnect path ends in SearchActivity and finish().
 */
package com.drasalin.swagger5.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.base.util.CopyBeanUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.drasalin.swagger5.R;
import com.drasalin.swagger5.activity.more.AppVersionActivity;
import com.drasalin.swagger5.activity.more.ContactActivity;
import com.drasalin.swagger5.activity.more.UserManmulActivity;
import com.drasalin.swagger5.bean.SwaggerBean;
import com.drasalin.swagger5.dialog.DialogListener;
import com.drasalin.swagger5.dialog.Dialog_A_TextChooser;
import com.drasalin.swagger5.main.activity.MyBaseActivity;
import com.drasalin.swagger5.main.bluetooth.BluetoothBaseResponse;
import com.drasalin.swagger5.main.bluetooth.BluetoothUtil;
import com.drasalin.swagger5.main.data.DataManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One activity holds all page views and device state, because each page-building method stores its
 * views in fields here. The fields keep pointing at the last inflated views, so the null checks in
 * updatePageInfo only skip pages that have never been opened.
 */
public class MainActivity extends MyBaseActivity {
    private AppBarConfiguration mAppBarConfiguration;
    NavController navController;
    /**
     * Written by the destination listener registered in setActionBar and read by onPageChange to
     * pick which tab icon to highlight.
     */
    NavDestination mNavDestination;
    View actionBar;
    TextView  textActionBarTitle;
    View btnMenu1;
    View btnMenu2;
    View btnMenu3;
    View btnMenu4;
    ImageView btnMenu1Image;
    ImageView btnMenu2Image;
    ImageView btnMenu3Image;
    ImageView btnMenu4Image;
    //status
    ImageView btnUser;

    ImageView imgPan;
     ImageView imgCircle;
     TextView textSpeed;
     TextView textTotal;
     TextView textThis;
     TextView textTotalUnit;
     TextView textThisUnit;
     TextView textSpeedUnit;
     TextView textUnit;

    ImageView imgPower;
    ImageView light;
    View gear;
    ImageView gear0;
    ImageView gear1;
    ImageView gear2;
    ImageView gear3;

        //path
    TextView textRidingTime;
    TextView textSpeedMap;
     TextView textUnitMap;
     TextView textThisTripMap;
     TextView textUnit2Map;

     View mapBackground;
     MapView mapView;
     GoogleMap map;
     FusedLocationProviderClient fusedLocationProviderClient;
     Location lastKnownLocation;
    ImageView mapCar;
    ImageView btnGo;
    ImageView btnStop;
    ImageView btnResume;
    ImageView btnDestory;

    //setting
    View batteryStatus;
    ImageView zeroStart;
    ImageView autoCriuse;
    TextView closeTime;
    ImageView wheelLock;
    View selectUnit;
    View resetDevice;
    //user

    View btnContactUs;
    View btnUserManual;
    View btnVersion;

    //unit
    ImageView kmUnitImg;
    ImageView mileUnitImg;

    //battery
    ProgressBar batteryNow;
    TextView batteryNowText;
    ImageView battery;
    ImageView battery2;
    ImageView battery3;

    /**
     * Speed from the previous gauge update, so the rotation animates from the old needle angle to
     * the new one instead of from zero.
     */
    double lastSpeed=0;
    /**
     * True while a ride is recording, between Go or Resume and Stop or Destroy. Location fixes are
     * only added to the track while it is set.
     */
    boolean isMapGo=false;
    /**
     * Set when the map callback delivers a map and cleared when Destroy tears the map view down.
     * Every forwarded mapView lifecycle call is guarded by it.
     */
    boolean mapReady=false;
    /**
     * Device family, taken from the name prefix in leScanListener: 1PLUS gives 0, S1-A or
     * Phantomgogo gives 1, S1--A gives 2. It selects the raw-value scale, unit handling, the
     * close-time choices and the command format sent to BluetoothUtil. It stays 0 until a device
     * is found.
     */
    int bluetoothType=0;
    /**
     * Shared singleton; scanning, connecting, pinging and every device command go through it.
     */
    BluetoothUtil mBluetoothUtil=BluetoothUtil.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_main);
    }

    @Override
    protected void initView() {
        actionBar=findViewById(R.id.actionBar);
        btnMenu1=findViewById(R.id.btnMenu1);
        btnMenu2=findViewById(R.id.btnMenu2);
        btnMenu3=findViewById(R.id.btnMenu3);
        btnMenu4=findViewById(R.id.btnMenu4);
        textActionBarTitle=findViewById(R.id.textActionBarTitle);
        btnMenu1Image=findViewById(R.id.btnMenu1Image);
        btnMenu2Image=findViewById(R.id.btnMenu2Image);
        btnMenu3Image=findViewById(R.id.btnMenu3Image);
        btnMenu4Image=findViewById(R.id.btnMenu4Image);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setActionBar() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // nav_status is the only top-level destination, so the up arrow shows on every other page
        // and navigateUp can leave them.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_status)
                .setDrawerLayout(drawer)
                .build();
         // The scan starts as soon as the navigation host is set up, with the loading dialog shown
         // until a password check succeeds.
         startBluetoothScan();
        // Runs on every page change, including the first destination, so the tab icons are correct
        // from the start.
        navController.addOnDestinationChangedListener((controller, navDestination, bundle) -> {
            mNavDestination=navDestination;

            onPageChange();
        });
    }

    /**
     * Resets the first three tab icons to their plain images, then highlights the one for the
     * current page. The user page counts as status, and the battery and unit pages count as
     * settings. btnMenu4 is left alone, because its icon shows the light state.
     */
    void onPageChange(){
        int id=mNavDestination.getId();

        // Clearing the map removes every drawn track polyline whenever the page changes; points
        // kept in locationList come back on the next writePolyLine.
        if (map!=null) {
            map.clear();
        }
        btnMenu1Image.setImageResource(R.mipmap.satus1);
        btnMenu2Image.setImageResource(R.mipmap.path1);
        btnMenu3Image.setImageResource(R.mipmap.settings1);
        if (textActionBarTitle!=null){
            textActionBarTitle.setText("");
        }
        // A destination that none of these cases match leaves all three tabs plain.
        switch (id){
            case R.id.nav_status:
            case R.id.nav_user:
                btnMenu1Image.setImageResource(R.mipmap.satus);
                break;
            case R.id.nav_setting:
            case R.id.nav_battery:
            case R.id.nav_unit:
                btnMenu3Image.setImageResource(R.mipmap.settings);
                break;
            case R.id.nav_path:
                btnMenu2Image.setImageResource(R.mipmap.path);
                break;
        }
    }

    @Override
    protected void setListener() {
        btnMenu1.setOnClickListener(mOnclick);
        btnMenu2.setOnClickListener(mOnclick);
        btnMenu3.setOnClickListener(mOnclick);
        btnMenu4.setOnClickListener(mOnclick);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Inflates the status page, stores its gauge, trip, power, gear and light views in fields and
     * wires their clicks to mOnclick.
     */
    public View setStatusFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_status, container, false);
        btnUser=root.findViewById(R.id.btnUser);
        imgPan=root.findViewById(R.id.imgPan);
        imgCircle=root.findViewById(R.id.imgCircle);
        textUnit=root.findViewById(R.id.textUnit);
        textSpeed=root.findViewById(R.id.textSpeed);
        textTotal=root.findViewById(R.id.textTotal);
        textThis=root.findViewById(R.id.textThis);
        imgPower=root.findViewById(R.id.imgPower);
        gear=root.findViewById(R.id.gear);
        gear0=root.findViewById(R.id.gear0);
        gear1=root.findViewById(R.id.gear1);
        gear2=root.findViewById(R.id.gear2);
        gear3=root.findViewById(R.id.gear3);
        light=root.findViewById(R.id.light);
        textSpeedUnit=root.findViewById(R.id.textSpeedUnit);
        textTotalUnit=root.findViewById(R.id.textTotalUnit);
        textThisUnit=root.findViewById(R.id.textThisUnit);
        gear0.setOnClickListener(mOnclick);
        gear1.setOnClickListener(mOnclick);
        gear2.setOnClickListener(mOnclick);
        gear3.setOnClickListener(mOnclick);
        btnUser.setOnClickListener(mOnclick);
        light.setOnClickListener(mOnclick);
        // Fills the new views from the current state at once; before a device is chosen,
        // updatePageInfo returns without drawing.
        updatePageInfo();
        return root;
    }


    /**
     * Inflates the path page with its ride buttons and map, and starts the Places and fused
     * location clients. Each inflation builds a new map view whose ready callback starts location
     * updates again.
     */
    public View setPathFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_path, container, false);
        textRidingTime=root.findViewById(R.id.textRidingTime);
        textSpeedMap=root.findViewById(R.id.textSpeedMap);
        textUnitMap=root.findViewById(R.id.textUnitMap);
        textThisTripMap=root.findViewById(R.id.textThisTripMap);
        textUnit2Map=root.findViewById(R.id.textUnit2Map);
        mapBackground=root.findViewById(R.id.mapBackground);
        mapView=root.findViewById(R.id.map);
        mapCar=root.findViewById(R.id.mapCar);
        btnGo=root.findViewById(R.id.btnGo);
        btnStop=root.findViewById(R.id.btnStop);
        btnResume=root.findViewById(R.id.btnResume);
        btnDestory=root.findViewById(R.id.btnDestory);
        btnGo.setOnClickListener(mOnclick);
        btnStop.setOnClickListener(mOnclick);
        btnResume.setOnClickListener(mOnclick);
        btnDestory.setOnClickListener(mOnclick);

        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        placesClient = Places.createClient(this);
        // Created before the map is requested, so openLocationListen finds a client when
        // onMapReady runs.
        fusedLocationProviderClient= LocationServices.getFusedLocationProviderClient(this);

        // mapView makes its map in onCreate; the map callback then fills in map and mapReady. The
        // other lifecycle calls are forwarded to mapView only after that.
        mapView.onCreate(null);
        mapView.getMapAsync(mOnMapReadyCallback);

        return root;
    }
    /**
     * Inflates the settings page with its toggle rows and hides its back button, because settings
     * is reached from the bottom tab.
     */
    public View setSettingFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_setting, container, false);
        root.findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
        ((TextView)root.findViewById(R.id.textActionBarTitle)).setText(getStr(R.string.settings));
        zeroStart=root.findViewById(R.id.zeroStart);
        autoCriuse=root.findViewById(R.id.autoCriuse);
        closeTime=root.findViewById(R.id.closeTime);
        wheelLock=root.findViewById(R.id.wheelLock);
        batteryStatus=root.findViewById(R.id.batteryStatus);
        selectUnit=root.findViewById(R.id.selectUnit);
        resetDevice=root.findViewById(R.id.resetDevice);
        zeroStart.setOnClickListener(mOnclick);
        autoCriuse.setOnClickListener(mOnclick);
        closeTime.setOnClickListener(mOnclick);
        batteryStatus.setOnClickListener(mOnclick);
        selectUnit.setOnClickListener(mOnclick);
        wheelLock.setOnClickListener(mOnclick);
        resetDevice.setOnClickListener(mOnclick);
        // bluetoothType is read when the page is built, so 1PLUS devices never see the reset row.
        // A page built before a device is found also hides it, because the type starts at 0.
        if (bluetoothType==0){
            if (resetDevice!=null){
                resetDevice.setVisibility(View.GONE);
            }
        }
        updatePageInfo();
        return root;
    }

    /**
     * Inflates the battery page; its back button shares the btnBack case in mOnclick, which
     * returns to settings.
     */
    public View setBatteryStatusFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_battery, container, false);
        batteryNow=root.findViewById(R.id.batteryNow);
        batteryNowText=root.findViewById(R.id.batteryNowText);
        battery=root.findViewById(R.id.battery);
        battery2=root.findViewById(R.id.battery2);
        battery3=root.findViewById(R.id.battery3);
        ((TextView)root.findViewById(R.id.textActionBarTitle)).setText(getStr(R.string.batteryTracker2));
        root.findViewById(R.id.btnBack).setOnClickListener(mOnclick);
        updatePageInfo();
        return root;
    }
    public View setUserFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_user, container, false);
        btnContactUs=root.findViewById(R.id.btnContactUs);
        btnUserManual=root.findViewById(R.id.btnUserManual);
        btnVersion=root.findViewById(R.id.btnVersion);
        // The manual row is hidden, although its click handler is still attached.
        btnUserManual.setVisibility(View.GONE);
        btnContactUs.setOnClickListener(mOnclick);
        btnUserManual.setOnClickListener(mOnclick);
        btnVersion.setOnClickListener(mOnclick);
        root.findViewById(R.id.btnBackSettings).setOnClickListener(mOnclick);
        updatePageInfo();
        return root;
    }


    /***
     * unit
     */
    public View setUnitFragment(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.activity_main_fragment_unit, container, false);
        kmUnitImg=root.findViewById(R.id.kmUnitImg);
        mileUnitImg=root.findViewById(R.id.mileUnitImg);
        kmUnitImg.setOnClickListener(mOnclick);
        mileUnitImg.setOnClickListener(mOnclick);
        root.findViewById(R.id.btnBack).setOnClickListener(mOnclick);
        ((TextView)root.findViewById(R.id.textActionBarTitle)).setText(getStr(R.string.unitOfMeansurement));
        updatePageInfo();
        return root;
    }
    /**
     * Receives every Bluetooth event. Each path that loses the device saves the state where it
     * still can, then opens SearchActivity and finishes.
     */
    BluetoothBaseResponse mBluetoothResponseListener=new BluetoothBaseResponse() {
        @Override
        public void onUnknownError() {

        }

        @Override
        public void leScanListener(String mac, String bluetoothName) {
            // Names without one of these prefixes are ignored and the scan window keeps running
            // until a match or the timeout.
            if (bluetoothName.startsWith("S1-A")||bluetoothName.startsWith("S1--A")||bluetoothName.startsWith("1PLUS")||bluetoothName.startsWith("Phantomgogo")||bluetoothName.startsWith("phantomgogo")) {

                SwaggerBean savedSwagger= DataManager.getDeviceSate();
                // A stored device that matches both MAC and name during an open scan is reused, so
                // its saved settings such as the unit carry over. Any other match starts from an
                // empty bean with only name and MAC set.
                if (isScan&&savedSwagger.getMac()!=null && savedSwagger.getBluetoothName()!=null && savedSwagger.getMac().equals(mac) && savedSwagger.getBluetoothName().equals(bluetoothName)){
                    showScanProgressBar(false);
                    swagger=savedSwagger;

                    mBluetoothUtil.connect(savedSwagger.getMac(),mBluetoothResponseListener);
                }
                else {
                    // Closing the scan window here also removes the pending timeout, so the move
                    // to SearchActivity cannot fire while the connection is made.
                    showScanProgressBar(false);
                    swagger=new SwaggerBean();
                    swagger.setBluetoothName(bluetoothName);
                    swagger.setMac(mac);
                    mBluetoothUtil.connect(mac,mBluetoothResponseListener);
                }
                // Example: "S1--A7" fails startsWith("S1-A"), because its fourth character is '-',
                // so it falls to the second test and gets type 2.
                if (swagger.getBluetoothName().startsWith("S1-A")||swagger.getBluetoothName().startsWith("Phantomgogo")||swagger.getBluetoothName().startsWith("phantomgogo")){
                    bluetoothType=1;
                }
                else if (swagger.getBluetoothName().startsWith("S1--A")){
                    bluetoothType=2;
                }
                else if (swagger.getBluetoothName().startsWith("1PLUS")){
                    bluetoothType=0;
                }

            }
        }

        @Override
        public void connectListener(String mac, String bluetoothName) {
            // Only type 2 devices need a password check after connecting. The other types go on
            // as after a passed check.
            if (bluetoothType==2){
                mBluetoothUtil.checkPassword();
            }
            else {
                onCheckPassword(1,true);
            }
        }

        // Saves the last known state before leaving, so a later scan can reuse it through
        // DataManager.
        @Override
        public void disconnectListener(String mac, String bluetoothName) {
            saveSwagger();
            mBluetoothUtil.setConnect(false);
            startNewActivity(new Intent(), SearchActivity.class);
            finish();
        }

        @Override
        public void deviceClose(String mac, String bluetoothName) {
            saveSwagger();
            mBluetoothUtil.setConnect(false);
            startNewActivity(new Intent(), SearchActivity.class);
            finish();
        }

        // Nothing is saved here, because the link never came up and the state holds only name and
        // MAC.
        @Override
        public void connectFailListener(int state, String mac) {
            startNewActivity(new Intent(), SearchActivity.class);
            finish();
        }

        @Override
        public void onCheckPassword(int passwordState, boolean success) {
            super.onCheckPassword(passwordState, success);
            // On a failed password check the link is dropped and, as when the link fails, the
            // search screen opens again.
            if (!success){
                mBluetoothUtil.stopScanAndDisconnect();
                startNewActivity(new Intent(), SearchActivity.class);
                finish();
                return;
            }
            // Closes the loading dialog opened in startBluetoothScan; this success path is the
            // only place it is dismissed.
            getLoading().dismiss();
            saveSwagger();
            mBluetoothUtil.setSwaggerState(swagger);
            // The first ping is due in 1 second, and by then setConnect(true) below has run, so
            // the isConnect check in the handler passes.
            mHandler.sendEmptyMessageDelayed(ACTION_START_PING,1000);
            mBluetoothUtil.setConnect(true);
        }

        @Override
        public void onDeviceState() {
            super.onDeviceState();
            saveSwagger();
            updatePageInfo();
        }
    };
    /**
     * Scan timeout in milliseconds: 8 seconds without a matching device leads back to the search
     * screen.
     */
    private int scanTime=1000*8;
    private boolean isScan=false;
    SwaggerBean swagger;
    /**
     * Opens a scan window, which arms the timeout, and shows a loading dialog with no text that
     * stays up until the password check passes.
     */
    void startBluetoothScan(){
        showScanProgressBar(true);
        getLoading().show("");
    }
    /**
     * Saves nothing until a scan result has created the state bean.
     */
    void saveSwagger(){
        if (swagger!=null){
            DataManager.saveDeviceSate(swagger);
        }
    }
    /**
     * Starts or ends the scan window. isScan is true only while a scan runs; the timeout is armed
     * whenever a scan is asked for, so a scan that fails to start (Bluetooth off) still returns to
     * the search screen. Any earlier timeout is always cleared first, so only one is ever pending.
     */
    private void showScanProgressBar(boolean show){
        isScan=show&&mBluetoothUtil.start(this,mBluetoothResponseListener);
        mHandler.removeMessages(ACTION_FINISH_SCAN);
        if (show){
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN,scanTime);
        }

    }
    /**
     * The message codes for mHandler are -1, 0 and 1, so the three loops never clash in msg.what.
     */
    private final int ACTION_FINISH_SCAN=-1;
    private final int ACTION_START_TIMING=0;
    private final int ACTION_START_PING=1;
    private long ridingTime=0;
    /**
     * Three jobs run on this handler: the scan timeout, the 1-second riding timer and the 1-second
     * ping. removeMessages on one code leaves the other two in place.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Reached only when no matching device was picked within scanTime, because a match
                // clears this message.
                case ACTION_FINISH_SCAN:{
                    showScanProgressBar(false);
                    mBluetoothUtil.stopScanAndDisconnect();

                    startNewActivity(new Intent(),SearchActivity.class);
                    finish();
                    break;
                }
                // Each tick adds a second only while the device reports a non-zero speed, so stops
                // during a ride are not counted. The tick then posts itself again until Stop,
                // Destroy or onDestroy removes it.
                case ACTION_START_TIMING:{
                    runOnUiThread(()->{
                        if (swagger.getSpeed()!=null&&swagger.getSpeed()!=0) {
                            ridingTime+=1000;

                            if (textRidingTime!=null) {
                                // Shown as mm:ss; past an hour the minutes go on counting.
                                textRidingTime.setText(String.format(Locale.US, "%02d:%02d", ridingTime/60000, ridingTime/1000%60));
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(ACTION_START_TIMING,1000);
                    });

                    break;
                }
                // The ping repeats every second while the link is up and ends on its own once
                // BluetoothUtil reports no connection.
                case ACTION_START_PING:{
                    if (mBluetoothUtil.isConnect()){
                        mBluetoothUtil.ping(bluetoothType);
                        mHandler.sendEmptyMessageDelayed(ACTION_START_PING,1000);
                    }
                    else {
                        mHandler.removeMessages(ACTION_START_PING);
                    }
                    break;
                }
            }

        }
    };
    /********************************************************************************************************
     *
     *
     *                                                  map
     *
     *
     *******************************************************************************************************/


    PlacesClient placesClient;

    /**
     * Runs once the map view has a map. It stores the map, turns on the my-location layer, moves
     * the camera and starts the stream of location fixes.
     */
    OnMapReadyCallback mOnMapReadyCallback=new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map=googleMap;
            mapReady=true;
            updateLocationUI();

            getDeviceLocation();
            openLocationListen();
        }
    };
    /**
     * Needs fine or coarse location permission. Without either, it shows an alert and leaves the
     * my-location layer off.
     */
    private void updateLocationUI() {
        if (map==null){
            return;
        }
        if (ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            alert("Please turn on the location");
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

    }

    /**
     * Centers the camera at zoom 13 on the last known fix. A successful lookup with no fix leaves
     * the camera where it is.
     */
    private void getDeviceLocation() {
        if(map==null){
            return;
        }

        if (ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
        locationResult.addOnCompleteListener(this,  new OnCompleteListener<Location>()  {
            @Override
            public void onComplete( Task < Location > task) {
                if (task.isSuccessful()) {
                    lastKnownLocation = task.getResult();
                    if (lastKnownLocation != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( lastKnownLocation.getLatitude(),  lastKnownLocation.getLongitude()),13.0f));

                    }
                }else {
                    // A failed lookup falls back to this fixed point and hides the my-location
                    // button.
                    map.moveCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(37.422277 , -122.084058), 13));
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        });
    }

    /**
     * 开启位置监听服务
     */
    private void openLocationListen() {
        if(map==null){
            return;
        }
        if (fusedLocationProviderClient==null){
            return;
        }
        if (ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return  ;
        }
        // A new list is made each time a map becomes ready, so a new path page starts an empty
        // track.
        locationList=new ArrayList<>();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates arrive every 2 seconds until they are removed.
        locationRequest.setInterval(2000);
        // Looper.myLooper() is the looper of the thread calling here, which is the map-ready
        // callback's thread, so fixes are handled there.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,mLocationCallback, Looper.myLooper());
    }
    /**
     * Receives fixes every 2 seconds once openLocationListen has registered it; Destroy and
     * onDestroy unregister it.
     */
    LocationCallback mLocationCallback=new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult)   {
            super.onLocationResult(locationResult);
            // Fixes are only kept while recording and while moving. Location.getSpeed() returns 0
            // when a fix has no speed, so such fixes are skipped as well.
            if (isMapGo&&locationResult.getLastLocation().getSpeed()>0) {
                locationList.add(locationResult.getLastLocation());
                writePolyLine();
            }
        }
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability)   {
            super.onLocationAvailability(locationAvailability);

        }
    };

    /**
     * Track points of the current map, in arrival order; it stays null until a map is ready with
     * location permission.
     */
    List<Location> locationList;
    /**
     * Every call adds one polyline through all stored locations, in the order they came.
     * Calls are cumulative until map.clear() in onPageChange.
     */
    private void writePolyLine(){

        if (locationList!=null){
            PolylineOptions polylineOptions = new PolylineOptions();
            for (Location location:locationList){
                polylineOptions.add(new LatLng(location.getLatitude(),location.getLongitude()));
            }
            // map is non-null here, because locationList is only created in openLocationListen
            // after its map check and fixes are only added after that.
            map.addPolyline(polylineOptions);
        }


    }
    /*****
     *
     *
     *
     *
     *
     * map end
     */

    @Override
    public void onBackPressed() {

    }

    /**
     * Every way out through finish(), such as disconnect, timeout or a failed check, also stops
     * scanning and drops the link before the activity closes.
     */
    @Override
    public void finish() {
        mBluetoothUtil.stopScanAndDisconnect();
        super.finish();
    }

    /**
     * One listener serves the tabs and every page's buttons, picked by view id. Settings toggles
     * send the opposite of the current state, with null taken as off, so the first press always
     * sends true.
     */
    View.OnClickListener mOnclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id=view.getId();
            boolean iOpen;
            SwaggerBean copySwagger=null;
            // Only S1--A devices get a copy of the current state with their commands; the other
            // types pass null. The copy is taken with CopyBeanUtil, so the command works on a
            // separate bean from the displayed state.
            if (bluetoothType==2){
                copySwagger= CopyBeanUtil.copyBean(swagger,SwaggerBean.class);
            }
            switch (id){

                //status
                case R.id.btnUser:
                    navController.navigate(R.id.nav_user);
                    break;
                case R.id.gear0:
                    mBluetoothUtil.gear(0,copySwagger,bluetoothType);
                    break;
                case R.id.gear1:
                    mBluetoothUtil.gear(1,copySwagger,bluetoothType);
                    break;
                case R.id.gear2:
                    mBluetoothUtil.gear(2,copySwagger,bluetoothType);
                    break;
                case R.id.gear3:
                    mBluetoothUtil.gear(3,copySwagger,bluetoothType);
                    break;
                case R.id.light:
                    // Example: with the light on, iOpen becomes false and a turn-off command is
                    // sent. The icon only changes when the device reports its new state through
                    // onDeviceState.
                    iOpen=true;
                    if (swagger.getLight()!=null&&swagger.getLight()){
                        iOpen=false;
                    }
                    mBluetoothUtil.light(iOpen,copySwagger,bluetoothType);
                    break;
                case R.id.btnMenu1:

                    navController.navigate(R.id.nav_status);
                    break;
                case R.id.btnMenu2:
                    navController.navigate(R.id.nav_path);
                    break;
                case R.id.btnMenu3:
                    navController.navigate(R.id.nav_setting);
                    break;
                case R.id.btnMenu4:
                    // The fourth tab is a light switch, not a page, and sends the same toggle as
                    // the status page's light button.
                    iOpen=true;
                    if (swagger.getLight()!=null&&swagger.getLight()){
                        iOpen=false;
                    }
                    mBluetoothUtil.light(iOpen,copySwagger,bluetoothType);
                    break;

                //path
                case R.id.btnGo:
                    // Go starts recording: track points are collected and the timer runs from the
                    // current ridingTime.
                    btnGo.setVisibility(View.GONE);
                    btnStop.setVisibility(View.VISIBLE);
                    mapCar.setVisibility(View.GONE);

                    isMapGo=true;
                    // Removing any pending tick first keeps a single timer chain; two chains would
                    // add two seconds per second.
                    mHandler.removeMessages(ACTION_START_TIMING);
                    mHandler.sendEmptyMessage(ACTION_START_TIMING);
                    break;
                // Destroy stops location updates and the timer and destroys the map view, which
                // then takes no more lifecycle calls; Go shows again.
                case R.id.btnDestory:
                    btnResume.setVisibility(View.GONE);
                    btnDestory.setVisibility(View.GONE);
                    btnStop.setVisibility(View.GONE);
                    btnGo.setVisibility(View.VISIBLE);
                    mapCar.setVisibility(View.VISIBLE);
                    fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                    mHandler.removeMessages(ACTION_START_TIMING);
                    isMapGo=false;
                    if (mapView!=null&&mapReady) {
                        mapView.onDestroy();
                        mapReady=false;
                    }
                    break;
                case R.id.btnStop:
                    // Stop pauses the ride. Recording and timer halt, but ridingTime and the
                    // stored track are kept for Resume.
                    btnStop.setVisibility(View.INVISIBLE);
                    btnResume.setVisibility(View.VISIBLE);
                    btnDestory.setVisibility(View.VISIBLE);
                    isMapGo=false;
                    mHandler.removeMessages(ACTION_START_TIMING);
                    if (mapView!=null&&mapReady) {
                        mapView.onStop();
                    }
                    break;
                // Resume restarts the timer from the kept ridingTime and resumes the map view, if
                // it still exists.
                case R.id.btnResume:
                    btnResume.setVisibility(View.INVISIBLE);
                    btnDestory.setVisibility(View.INVISIBLE);
                    btnStop.setVisibility(View.VISIBLE);
                    isMapGo=true;
                    mHandler.removeMessages(ACTION_START_TIMING);
                    mHandler.sendEmptyMessage(ACTION_START_TIMING);
                    if (mapView!=null&&mapReady) {
                        mapView.onResume();
                    }

                    break;

                //setting
                case R.id.btnBackSettings:
                    navController.navigate(R.id.nav_status);
                    break;
                case R.id.zeroStart:
                    iOpen=true;
                    if (swagger.getSlideGO()!=null&&swagger.getSlideGO()){
                        iOpen=false;
                    }
                    mBluetoothUtil.zeroStart(iOpen,copySwagger,bluetoothType);
                    break;
                case R.id.autoCriuse:
                    iOpen=true;
                    if (swagger.getAutoCriuse()!=null&&swagger.getAutoCriuse()){
                        iOpen=false;
                    }
                    mBluetoothUtil.autoCriuse(iOpen,copySwagger,bluetoothType);
                    break;

                case R.id.closeTime:

                    String[] values;
                    int[] value;
                    // Auto-off choices: 1PLUS devices get 121 entries from 0 to 120 minutes, where
                    // position equals minutes. Other types get 12 entries in 5-minute steps, where
                    // position i gives (i+1)*5. For example, position 2 is 15 minutes.
                    if (bluetoothType==0){
                        values=new String[121];
                        value=new int[121];
                        for (int i=0;i<values.length;i++){
                            values[i]=i+"min(s)";
                            value[i]=i;
                        }
                    }
                    else {
                        values=new String[12];
                        value=new int[12];
                        for (int i=0;i<values.length;i++){
                            int count=(i+1)*5;
                            values[i]=count+"min(s)";
                            value[i]=count;
                        }
                    }
                    // copySwagger is assigned twice in this method, so the inner class captures
                    // this final copy instead.
                    SwaggerBean finalCopySwagger = copySwagger;
                    new Dialog_A_TextChooser(mContext, new DialogListener() {
                        @Override
                        public void onConfirm(Integer dialogId, Object object) {
                            // The dialog returns the chosen list position, which is mapped back to
                            // minutes through the value array.
                            int postion= (int) object;
                            int setValue=value[postion];
                            mBluetoothUtil.setCloseTime(setValue,  finalCopySwagger,bluetoothType);
                        }

                        @Override
                        public void onCancel(Integer dialogId) {

                        }
                    }).show(Arrays.asList(values));
                    break;

                case R.id.wheelLock:
                    iOpen=true;
                    if (swagger.getWheelLock()!=null&&swagger.getWheelLock()){
                        iOpen=false;
                    }
                    mBluetoothUtil.wheelLock(iOpen,copySwagger,bluetoothType);
                    break;

                case R.id.batteryStatus:
                    navController.navigate(R.id.nav_battery);
                    break;

                case R.id.selectUnit:
                    navController.navigate(R.id.nav_unit);
                    break;
                case R.id.resetDevice:
                    mBluetoothUtil.resetDevice(bluetoothType);
                    break;
                case R.id.btnContactUs:
                    startNewActivity(new Intent(),ContactActivity.class);
                    break;
                case R.id.btnUserManual:
                    startNewActivity(new Intent(),UserManmulActivity.class);
                    break;
                case R.id.btnVersion:
                    startNewActivity(new Intent(),AppVersionActivity.class);
                    break;

                // The battery and unit pages share this back id, and it returns to settings.
                case R.id.btnBack:
                    navController.navigate(R.id.nav_setting);
                    break;
                case R.id.kmUnitImg:
                    // For 1PLUS devices the unit is only changed in the local state, with no
                    // device command. It shows on the next updatePageInfo and is stored on the
                    // next saveSwagger. Other types send the change to the device.
                    if (bluetoothType==0){
                        swagger.setUnit(true);
                    }
                    else {

                        mBluetoothUtil.setUnit(true,copySwagger,bluetoothType);
                    }
                    break;
                case R.id.mileUnitImg:
                    if (bluetoothType==0){
                        swagger.setUnit(false);
                    }
                    else {
                        mBluetoothUtil.setUnit(false,copySwagger,bluetoothType);
                    }
                    break;
            }
        }
    };
    /**
     * Forwards to the map view only while it holds a map; after Destroy the map view gets no more
     * lifecycle calls.
     */
    protected void onStop() {
        super.onStop();
        if (mapView!=null&&mapReady) {
            mapView.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView!=null&&mapReady) {
            mapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending timeout, timer tick and ping, so none runs after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (fusedLocationProviderClient!=null) {
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        if (mapView!=null&&mapReady) {
            mapView.onDestroy();
        }
    }





    /**
     * Turns a raw device integer into a decimal value. Types 0 and 2 divide by 10 and type 1
     * divides by 100, then the result is rounded half-up to count places. Example: type 1 with raw
     * 1234 gives 12.34 and then 12.3.
     */
    private double intToDouble(int source,int count){
        double trip=0;
        if (bluetoothType==0||bluetoothType==2){
            trip = source/ 10.0;
        }
        else {
            trip = source/ 100.0;
        }

        BigDecimal b = new BigDecimal(trip);
        trip = b.setScale(count, BigDecimal.ROUND_HALF_UP).doubleValue();
        return trip;
    }
    /**
     * Converts km to miles by 0.621371 only for types 0 and 2 with the unit set to miles; type 1
     * values are only rounded. Example: 10.0 on type 0 in miles gives 6.21371 and then 6.2.
     */
    private double checkUnit(double source){
        if (swagger.getUnit()==false&&(bluetoothType==0||bluetoothType==2)){
            BigDecimal b = new BigDecimal(source*0.621371);
            return  b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        BigDecimal b = new BigDecimal(source);

        return  b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Display speed: type 0 converts to mph when set to miles, type 2 converts and then caps by
     * gear, and type 1 is only rounded to one place.
     */
    private double checkSpeedUnit(double source){
        if (swagger.getUnit()==false&&bluetoothType==0){//1PLUS
            BigDecimal b = new BigDecimal(source*0.621371);
            return  b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        if (bluetoothType==2){//S1--A
            if (swagger.getUnit()==false) {
                BigDecimal b = new BigDecimal(source * 0.621371);
                double speedMp=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // S1--A mph caps: gear 1 up to 10 and gear 2 up to 15. Gear 3 scales by 1.2 up to
                // 19, so 20 km/h gives 12.4 mph, times 1.2 is 14.88, which shows as 14.9. Other
                // gears return the converted value.
                switch (swagger.getGear()){
                    case 1:
                        return speedMp>10?10:speedMp;
                    case 2:
                        return speedMp>15?15:speedMp;
                    case 3:
                        double max=speedMp*1.2;
                        return max>19?19:(new BigDecimal(max).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
                return speedMp;
            }
            // S1--A km/h caps: gear 1 up to 16 and gear 2 up to 25. Gear 3 scales by 1.2 up to 31,
            // so 20.0 gives 24.0.
            switch (swagger.getGear()){
                case 1:
                    return source>16?16:source;
                case 2:
                    return source>25?25:source;
                case 3:
                    double max=source*1.2;
                    return max>31?31:(new BigDecimal(max).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
            return source;
        }

        BigDecimal b = new BigDecimal(source);

        return  b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Redraws every page view that exists from the current state; onDeviceState and each page
     * builder call it.
     */
    private void updatePageInfo(){
        if (swagger==null){
            return;
        }
        // The work is posted to the UI thread, so Bluetooth callbacks can call this from any
        // thread.
        runOnUiThread(()->{
            if (btnMenu4Image!=null) {
                if (swagger.getLight() != null && swagger.getLight() == true) {
                    btnMenu4Image.setImageResource(R.mipmap.lighting);
                } else {
                    btnMenu4Image.setImageResource(R.mipmap.lighting1);
                }
            }


            if (light!=null) {
                if (swagger.getLight() != null && swagger.getLight() == true) {
                    light.setImageResource(R.mipmap.lighting);
                } else {
                    light.setImageResource(R.mipmap.lighting1);
                }
            }


            // The gauge needs both speed and unit. It uses the scaled raw speed with no unit
            // conversion or gear cap.
            if (imgCircle!=null&&swagger.getSpeed()!=null&&swagger.getUnit()!=null){

                if (bluetoothType==0||bluetoothType==2) {
                    double speed=  intToDouble(swagger.getSpeed(),1);
                    // The angle is speed / 48 × 270 degrees around the image center, so 24.0 turns
                    // the needle 135°, animated from the last angle over 1 second.
                    RotateAnimation rotateAnimation =
                            new RotateAnimation(Math.round(lastSpeed/48.0*270),Math.round(speed/48.0*270),
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(1000);
                    imgCircle.startAnimation(rotateAnimation);
                    lastSpeed=speed;
                }
                else {
                    double speed=  intToDouble(swagger.getSpeed(),1);
                    if (swagger.getUnit()){
                        RotateAnimation rotateAnimation =
                                new RotateAnimation(Math.round(lastSpeed/48.0*270),Math.round(speed/48.0*270),
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(1000);
                        imgCircle.startAnimation(rotateAnimation);
                        lastSpeed=speed;
                    }
                    else {

                        // Type 1 in miles uses 30 as full scale, so 15.0 already gives 135°.
                        RotateAnimation rotateAnimation =
                                new RotateAnimation(Math.round(lastSpeed/30.0*270),Math.round(speed/30.0*270),
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(1000);
                        imgCircle.startAnimation(rotateAnimation);
                        lastSpeed=speed;
                    }

                }
            }

            if (textUnit!=null){
                if (swagger.getUnit()){
                    textUnit.setText("KM/H");
                }else {
                    textUnit.setText("MPH");
                }
            }

            if (imgPower!=null&&swagger.getPower()!=null){
                // Power bands choose the icon, for example 82 selects power75. A value of 0, below
                // 0 or above 100 matches no band and leaves the previous icon.
                if (swagger.getPower()==100){
                    imgPower.setImageResource(R.mipmap.power100);
                }
                else if (swagger.getPower()<100&&swagger.getPower()>=95){
                    imgPower.setImageResource(R.mipmap.power95);
                }
                else if (swagger.getPower()<95&&swagger.getPower()>=85){
                    imgPower.setImageResource(R.mipmap.power85);
                }
                else if (swagger.getPower()<85&&swagger.getPower()>=75){
                    imgPower.setImageResource(R.mipmap.power75);
                }
                else if (swagger.getPower()<75&&swagger.getPower()>=70){
                    imgPower.setImageResource(R.mipmap.power70);
                }
                else if (swagger.getPower()<70&&swagger.getPower()>=60){
                    imgPower.setImageResource(R.mipmap.power60);
                }

                else if (swagger.getPower()<60&&swagger.getPower()>=50){
                    imgPower.setImageResource(R.mipmap.power50);
                }
                else if (swagger.getPower()<50&&swagger.getPower()>=45){
                    imgPower.setImageResource(R.mipmap.power45);
                }

                else if (swagger.getPower()<45&&swagger.getPower()>=35){
                    imgPower.setImageResource(R.mipmap.power35);
                }

                else if (swagger.getPower()<35&&swagger.getPower()>=25){
                    imgPower.setImageResource(R.mipmap.power25);
                }

                else if (swagger.getPower()<25&&swagger.getPower()>=20){
                    imgPower.setImageResource(R.mipmap.power20);
                }

                else if (swagger.getPower()<20&&swagger.getPower()>=10){
                    imgPower.setImageResource(R.mipmap.power10);
                }
                else if (swagger.getPower()<10&&swagger.getPower()>=1){
                    imgPower.setImageResource(R.mipmap.power1);
                }


            }

            if (textSpeed!=null){
                double speedValue=0;
                if (swagger.getSpeed()==null){
                    speedValue=0;

                }
                else {
                    speedValue=swagger.getSpeed();
                }
                // Speed runs through intToDouble then checkSpeedUnit, which for the S1--A type also
                // caps by gear. Example: raw 180 on type 2 gives 18.0 km/h, and in gear 1 that
                // shows as 16.
                textSpeed.setText(checkSpeedUnit(intToDouble((int) speedValue,1))+"");
            }
            if (textTotal!=null){
                double totalTrip=0;
                if (swagger.getTotalTrip()==null){
                    totalTrip=0;
                }
                else {
                    totalTrip=swagger.getTotalTrip();
                }
                // Trip values go through checkUnit, so they are never capped by gear the way the
                // status speed is.
                textTotal.setText(checkUnit(intToDouble((int) totalTrip,1))+"");
            }
            if (textThis!=null){
                double thisTrip=0;
                if (swagger.getThisTrip()==null){
                    thisTrip=0;
                }
                else {
                    thisTrip=swagger.getThisTrip();
                }
                textThis.setText(checkUnit(intToDouble((int) thisTrip,1))+"");
            }

            if (textSpeedUnit!=null){

                String unit="";
                if (swagger.getUnit()!=null&&swagger.getUnit()){
                    unit=getStr(R.string.unitKmH);
                }else {
                    unit=getStr(R.string.unitMph);
                }
                textSpeedUnit.setText(unit);
            }

            if (textTotalUnit!=null){
                String unit="";
                if (swagger.getUnit()!=null&&swagger.getUnit()){
                    unit=getStr(R.string.unitKm);
                }else {
                    unit=getStr(R.string.unitMile);
                }
                textTotalUnit.setText(unit);
            }

            if (textThisUnit!=null){
                String unit="";
                if (swagger.getUnit()!=null&&swagger.getUnit()){
                    unit=getStr(R.string.unitKm);
                }else {
                    unit=getStr(R.string.unitMile);
                }
                textThisUnit.setText(unit);
            }

            if (zeroStart!=null){
                if (swagger.getSlideGO()!=null) {
                    zeroStart.setImageResource(swagger.getSlideGO()==true?R.mipmap.sb_on:R.mipmap.sb_off);
                }
                else {
                    zeroStart.setImageResource(R.mipmap.sb_off);
                }
            }
            if (wheelLock!=null){
                if (swagger.getWheelLock()!=null) {
                    wheelLock.setImageResource(swagger.getWheelLock()==true?R.mipmap.sb_on:R.mipmap.sb_off);
                }
                else {
                    wheelLock.setImageResource(R.mipmap.sb_off);
                }
            }
            if (autoCriuse!=null){
                if (swagger.getAutoCriuse()!=null) {
                    autoCriuse.setImageResource(swagger.getAutoCriuse()==true?R.mipmap.sb_on:R.mipmap.sb_off);
                }
                else {
                    autoCriuse.setImageResource(R.mipmap.sb_off);
                }
            }
            if (closeTime!=null){

                if (swagger.getCloseTime()!=null) {

                    closeTime.setText(swagger.getCloseTime() + " min(s)");
                }
                else {
                    closeTime.setText(0 + " min(s)");
                }
            }
            if (batteryNow!=null){
                batteryNow.setProgress(swagger.getPower());
            }
            if (batteryNowText!=null){
                batteryNowText.setText(swagger.getPower()+"%");
            }



            // Exactly one of the three battery images gets its s-suffixed version: 75 and above,
            // 25 to 74, or below 25. With no power value, all three stay plain.
            if (battery!=null&&battery2!=null&&battery3!=null){
                if (swagger.getPower()==null){
                    battery.setImageResource(R.mipmap.goodu);
                    battery2.setImageResource(R.mipmap.fairu);
                    battery3.setImageResource(R.mipmap.badu);
                }
                else if (swagger.getPower()>=75){
                    battery.setImageResource(R.mipmap.goods);
                    battery2.setImageResource(R.mipmap.fairu);
                    battery3.setImageResource(R.mipmap.badu);
                }
                else if (swagger.getPower()>=25){
                    battery.setImageResource(R.mipmap.goodu);
                    battery2.setImageResource(R.mipmap.fairs);
                    battery3.setImageResource(R.mipmap.badu);
                }
                else {
                    battery.setImageResource(R.mipmap.goodu);
                    battery2.setImageResource(R.mipmap.fairu);
                    battery3.setImageResource(R.mipmap.bads);
                }
            }
            if (kmUnitImg!=null&&mileUnitImg!=null){
                // With no unit yet, only the mile image is marked and the km image is left as it
                // was.
                if (swagger.getUnit()==null){
                    mileUnitImg.setImageResource(R.mipmap.select);
                }
                else {
                    kmUnitImg.setImageResource(swagger.getUnit()?R.mipmap.select:R.mipmap.selectu);
                    mileUnitImg.setImageResource(swagger.getUnit()?R.mipmap.selectu:R.mipmap.select);
                }

            }

            if (gear!=null){
                // Types 0 and 2 show gears 1 to 3, and any other value keeps the current
                // background. Type 1 shows gear 1 for a null or 0 gear as well.
                if (bluetoothType==0||bluetoothType==2){
                    if (swagger.getGear()!=null) {
                        switch (swagger.getGear()){
                            case 1:
                                gear.setBackgroundResource(R.mipmap.speed1);
                                break;
                            case 2:
                                gear.setBackgroundResource(R.mipmap.speed2);
                                break;
                            case 3:
                                gear.setBackgroundResource(R.mipmap.speed3);
                                break;
                        }
                    }

                }
                else {
                    if (swagger.getGear()==null){
                        gear.setBackgroundResource(R.mipmap.speed1);
                    }
                    else {
                        switch (swagger.getGear()){
                            case 0:
                            case 1:
                                gear.setBackgroundResource(R.mipmap.speed1);
                                break;
                            case 2:
                                gear.setBackgroundResource(R.mipmap.speed2);
                                break;
                            case 3:
                                gear.setBackgroundResource(R.mipmap.speed3);
                                break;
                        }

                    }
                }

            }

            if (textSpeedMap!=null){
                double speedValue=0;
                if (swagger.getSpeed()==null){
                    speedValue=0;
                }
                else {
                    speedValue=swagger.getSpeed();
                }
                // The map speed uses checkUnit rather than checkSpeedUnit, so S1--A gear caps do
                // not apply here.
                textSpeedMap.setText(checkUnit(intToDouble((int) speedValue,1))+"");
            }

            if (textUnitMap!=null){
                String unit="";
                // A missing unit falls back to the mile labels on the map page, as on the status
                // page.
                if (swagger.getUnit()!=null) {
                    unit=swagger.getUnit() ? getStr(R.string.unitKmH) : getStr(R.string.unitMph);
                }
                else {
                    unit=getStr(R.string.unitMph);
                }
                textUnitMap.setText(unit);
            }
            if (textThisTripMap!=null){
                double thisTrip=0;
                if (swagger.getThisTrip()==null){
                    thisTrip=0;
                }
                else {
                    thisTrip=swagger.getThisTrip();
                }
                textThisTripMap.setText(checkUnit(intToDouble((int) thisTrip,1))+"");
            }

            if (textUnit2Map!=null){
                String unit="";
                if (swagger.getUnit()!=null) {
                    unit=swagger.getUnit() ? getStr(R.string.unitKm) : getStr(R.string.unitMile);
                }
                else {
                    unit=getStr(R.string.unitMile);
                }
                textUnit2Map.setText(unit);
            }
        });
    }
}
