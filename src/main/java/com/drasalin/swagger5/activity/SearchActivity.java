/*
 * Scans for Bluetooth scooters and lists those whose advertised names start with one of the
 * configured prefixes. A scan begins from initData or the refresh icon through startBluetoothScan,
 * which hands the response callback to BluetoothUtil and schedules a timeout message.
 * showScanProgressBar keeps the util's scan flag, the spinner and the pending timeout in step.
 * Scan results fill the adapter's list, and the screen moves to the main screen when the scanned
 * address and name match the saved device state or when a row's pair button is tapped. The timeout
 * hides the spinner and stops scanning and any connection.
 */
package com.drasalin.swagger5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.widgets.SquareImageView;
import com.drasalin.swagger5.BuildConfig;
import com.drasalin.swagger5.R;
import com.drasalin.swagger5.bean.SwaggerBean;
import com.drasalin.swagger5.dialog.DialogListener;
import com.drasalin.swagger5.dialog.Dialog_EchoTip;
import com.drasalin.swagger5.main.activity.MyBaseActivity;
import com.drasalin.swagger5.main.bluetooth.BluetoothBaseResponse;
import com.drasalin.swagger5.main.bluetooth.BluetoothUtil;
import com.drasalin.swagger5.main.data.DataManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends MyBaseActivity {
    ProgressBar searchProgress;
    /**
     * 扫描时长(毫秒)
     */
    private int scanTime = 30000;
    SquareImageView imgRight;
    View imgNotic;
    SwaggerBean swagger;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, R.layout.activity_search);
    }

    @Override
    protected void initView() {
        searchProgress = findViewById(R.id.searchProgress);
        View rvContainer = findViewById(R.id.rv);
        // initRcView calls findViewById with the same id on this view, and that lookup matches the
        // view itself first, so the list is this same view.
        mBluetoothAdapter.initRcView(rvContainer);

        imgNotic = findViewById(R.id.imgNotic);
        imgNotic.setOnClickListener(mOnclick);
    }

    @Override
    protected void setActionBar() {
        imgRight = findViewById(R.id.imgRight);
        imgRight.setOnClickListener(mOnclick);
    }

    @Override
    protected void initData() {
        startBluetoothScan();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void setListener() {

    }
    View.OnClickListener mOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              switch (v.getId()){
                  case R.id.imgNotic:
                      DialogListener dialogListener = new DialogListener() {
                          @Override
                          public void onCancel(Integer requestId) {

                          }

                          @Override
                          public void onConfirm(Integer requestId, Object data) {

                          }
                      };
                      // Shows a tip dialog with request id 111; both dialog callbacks are empty,
                      // so closing it has no further effect.
                      new Dialog_EchoTip(mContext, dialogListener)
                              .show(R.string.searchNoti2, Integer.valueOf(111));
                      break;
                  case R.id.imgRight:
                      // Refresh: any running scan and connection are stopped and the scan flag
                      // cleared first, because startBluetoothScan does nothing while scanning or
                      // connected.
                      mBluetoothUtil.stopScanAndDisconnect();
                      mBluetoothUtil.setScan(false);
                      startBluetoothScan();
                      break;
              }
        }
    };

    /**
     * Shared BluetoothUtil instance whose scan and connect flags decide whether startBluetoothScan
     * may begin.
     */
    BluetoothUtil mBluetoothUtil = BluetoothUtil.getInstance();
    /**
     * 开始蓝牙扫描
     */
     void startBluetoothScan() {
        // Scanning begins only when neither scanning nor connected; otherwise the call changes
        // nothing, so a running scan keeps its original timeout.
        if(!mBluetoothUtil.isScan() && !mBluetoothUtil.isConnect())
            showScanProgressBar(true);
    }

    /**
     * 展示蓝牙扫面进度
     */
    private void showScanProgressBar(boolean show){
        // show is replaced by whether the scan actually started, so a failed start leads to the
        // hidden-spinner branch and a false scan flag.
        if(show)
            show = mBluetoothUtil.start(this,mBluetoothResponseSearch);
        mBluetoothUtil.setScan(show);
        // Any earlier timeout is dropped first, so at most one timeout message is pending and each
        // new scan gets a fresh 30000 ms window.
        mHandler.removeMessages(ACTION_FINISH_SCAN);
        if(show){
            searchProgress.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN,scanTime);
            // The list is cleared only after a successful start, so a refresh whose start fails
            // keeps the previous results.
            mBluetoothAdapter.dataList.clear();
            mBluetoothAdapter.notifyDataSetChanged();
            // Spins the progress view about its centre, with pivots at half its width and height,
            // one 0 to 359 degree turn every 20000 ms, about 18 degrees per second, repeating
            // indefinitely.
            Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            animation.setInterpolator(new LinearInterpolator());//设置动画插值器
            animation.setDuration(20000);
            animation.setRepeatCount(Animation.INFINITE);
            searchProgress.startAnimation(animation);
        }else{
            searchProgress.setVisibility(View.GONE);
        }
    }

    BluetoothBaseResponse mBluetoothResponseSearch = new BluetoothBaseResponse() {
        @Override
        public void leScanListener(String mac, String bluetoothName) {
            super.leScanListener(mac, bluetoothName);
            boolean isBluetooth = false;
            // startsWith is case-sensitive, so each spelling needs its own check; a name is kept
            // when it begins with any one of the five configured prefixes.
            if(bluetoothName.startsWith(BuildConfig.BLUETOOTH_NAME))
                isBluetooth = true;
            else if(bluetoothName.startsWith(BuildConfig.BLUETOOTH_NAME2))
                isBluetooth = true;
            else if(bluetoothName.startsWith(BuildConfig.BLUETOOTH_NAME3))
                isBluetooth = true;
            else if(bluetoothName.startsWith(BuildConfig.BLUETOOTH_NAME4))
                isBluetooth = true;
            else if(bluetoothName.startsWith(BuildConfig.BLUETOOTH_NAME5))
                isBluetooth = true;
            if(isBluetooth) {
                SwaggerBean deviceSate = DataManager.getDeviceSate();
                if(deviceSate != null) {
                    // Both saved fields must be non-null before comparing, and a match needs the
                    // same address and the same name; the scan then stops and the main screen
                    // opens.
                    if (deviceSate.getMac() != null && deviceSate.getBluetoothName() != null) {
                        if (deviceSate.getMac().equals(mac) && deviceSate.getBluetoothName().equals(bluetoothName)) {
                            mBluetoothUtil.stopScan();
                            showScanProgressBar(false);
                            startNewActivity(new Intent(), MainActivity.class);
                            finish();
                        }
                    }
                }
                // Each matching device is appended; the scan reports an address once per scan,
                // and each scan starts with an empty list.
                swagger = new SwaggerBean();
                swagger.setBluetoothName(bluetoothName);
                swagger.setMac(mac);
                mBluetoothAdapter.dataList.add(swagger);
                // runOnUiThread posts the refresh to the UI thread, or runs it at once when
                // already on it.
                runOnUiThread(() -> mBluetoothAdapter.notifyDataSetChanged());
            }
        }

        @Override
        public void connectFailListener(int requestID, String mac) {
            super.connectFailListener(requestID, mac);
        }

        @Override
        public void connectListener(String mac, String bluetoothName) {
            super.connectListener(mac, bluetoothName);
        }

        @Override
        public void disconnectListener(String mac, String bluetoothName) {
            super.disconnectListener(mac, bluetoothName);
        }

        @Override
        public void deviceClose(String mac, String bluetoothName) {
            super.deviceClose(mac, bluetoothName);
        }
    };

    BluetoothAdapter mBluetoothAdapter = new BluetoothAdapter();
    /**
     * Adapter backing the device list; dataList is filled by the scan callback and emptied at each
     * successful scan start.
     */
    class BluetoothAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        RecyclerView mRecyclerView;
        List<SwaggerBean> dataList = new ArrayList<>();

        void initRcView(View rvContainer) {
            mRecyclerView = rvContainer.findViewById(R.id.rv);
            LinearLayoutManager manager = new LinearLayoutManager(mContext,RecyclerView.VERTICAL
                    , false);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(this);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    recyclerView.canScrollVertically(1);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_adapter,parent,false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            Holder holder = (Holder)viewHolder;
            holder.itemView.setTag(position);
            holder.buttonPair.setOnClickListener(this);
            SwaggerBean bean = dataList.get(position);
            // Names beginning with one fixed prefix are shown under a fixed short label, and all
            // others show the advertised name as is.
            holder.textBluetoothName.setText(bean.getBluetoothName().startsWith("HAPPYRUN")?"Yoi":bean.getBluetoothName());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * The same handler serves every row's pair button: whichever row is tapped, it hides the
         * spinner, opens the main screen and closes this one.
         */
        @Override
        public void onClick(View v) {
            showScanProgressBar(false);
             startNewActivity(new Intent(), MainActivity.class);
            finish();

        }

        class Holder extends RecyclerView.ViewHolder {
            TextView textBluetoothName;
            TextView buttonPair;
            public Holder(@NonNull View convertView) {
                super(convertView);
                textBluetoothName = convertView.findViewById(R.id.textBluetoothName);
                buttonPair = convertView.findViewById(R.id.buttonPair);

            }
        }
    }

    /**
     * Message code for the scan timeout, posted scanTime ms after a scan starts and removed
     * whenever the spinner state is reset.
     */
    private final int ACTION_FINISH_SCAN = -1;
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ACTION_FINISH_SCAN:
                    // On timeout the spinner is hidden and the scan flag cleared before the scan
                    // and any connection are stopped.
                    showScanProgressBar(false);
                    mBluetoothUtil.stopScanAndDisconnect();
                    break;
            }
        }
    };
}
