package com.lannerix.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drasalin.swagger5.bean.SwaggerBean;
import com.lannerix.service.BluetoothResponsesListener;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The scooter library's core: one BluetoothAdapter, its LE scan and one GATT link to a scooter.
 * Listener calls that come from the link run on the main thread.
 *
 * <p>Frames, both ways: FE, command, body..., checksum, EF. The checksum is the low byte of the
 * sum of the command and body bytes; numbers wider than a byte are big-endian.
 * <pre>
 * app -> scooter
 *   PING      FE 01 type                                   sum EF   asks for a status report
 *   SET       FE 02 type key value                         sum EF   one setting (modes 0 and 1)
 *   SET_ALL   FE 03 02 gear flags closeTime unit           sum EF   every setting (mode 2)
 *   RESET     FE 04 type                                   sum EF   settings back to the defaults
 *   PASSWORD  FE 05 02 random                              sum EF
 * scooter -> app (notifications)
 *   REPORT    FE 81 type speed(2) power total(4) this(4) gear flags closeTime [unit] sum EF
 *             (no unit byte for type 0)
 *   ANSWER    FE 85 random                                 sum EF   the byte the check sent
 * </pre>
 * type: 0 = 1PLUS, 1 = S1-A / Phantomgogo, 2 = S1--A. Speed and trips are the scooter's raw
 * integers (tenths for types 0 and 2, hundredths for type 1), power in percent, gear 0-3,
 * closeTime in minutes, unit 1 = km. Keys and flag bits are the constants below.
 */
public class JYDBluetoothCore {
    public static final UUID SERVICE_UUID = UUID.fromString("6a5c0001-7d1e-4c59-9b0e-1f3a5e7c2d40");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("6a5c0002-7d1e-4c59-9b0e-1f3a5e7c2d40");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte HEAD = (byte) 0xFE, TAIL = (byte) 0xEF;
    public static final byte CMD_PING = 0x01, CMD_SET = 0x02, CMD_SET_ALL = 0x03, CMD_RESET = 0x04,
            CMD_PASSWORD = 0x05, CMD_REPORT = (byte) 0x81, CMD_ANSWER = (byte) 0x85;
    public static final byte KEY_LIGHT = 1, KEY_CRUISE = 2, KEY_ZERO_START = 3, KEY_WHEEL_LOCK = 4,
            KEY_UNIT = 5, KEY_CLOSE_TIME = 6, KEY_GEAR = 7;
    public static final int FLAG_LIGHT = 1, FLAG_CRUISE = 2, FLAG_ZERO_START = 4, FLAG_WHEEL_LOCK = 8;

    /** connectFailListener codes: the link dropped before it was up / no scooter service / gave up. */
    public static final int FAIL_LINK = 0, FAIL_NO_SERVICE = -1, FAIL_GAVE_UP = -11;
    /** Status of a link dropped because the peer went away (a scooter switched off). */
    public static final int STATUS_POWER_OFF = 8;

    private static final String TAG = "JYDBluetoothCore";
    private static final int MAX_TRIES = 3;
    private static final long CONNECT_TIMEOUT_MS = 10_000, PASSWORD_TIMEOUT_MS = 3_000;

    private static JYDBluetoothCore instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Set<String> seen = new HashSet<>();
    private final Runnable passwordTimeout = () -> answer(-1);
    private BluetoothResponsesListener listener;
    private SwaggerBean bean;
    private boolean scanning;
    private BluetoothGatt gatt;
    private Link link;
    private int password = -1;

    private JYDBluetoothCore(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public static synchronized JYDBluetoothCore getInstance(Context context) {
        if (instance == null) {
            instance = new JYDBluetoothCore(context);
        }
        return instance;
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to turn Bluetooth on; false when it is on already or there is none. */
    public boolean openBluetooth(Activity activity, int requestCode) {
        if (adapter == null || adapter.isEnabled()) {
            return false;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        return true;
    }

    // ------------------------------------------------------------------ scan

    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, record) -> {
        String name = device == null ? null : device.getName();
        if (!scanning || name == null) {
            return;
        }
        synchronized (seen) {
            if (!seen.add(device.getAddress())) {
                return;
            }
        }
        tell(l -> l.leScanListener(device.getAddress(), name));
    };

    public boolean startLeScan(BluetoothResponsesListener listener) {
        this.listener = listener;
        if (!isBluetoothOpen()) {
            return false;
        }
        stopLeScan();
        try {
            scanning = adapter.startLeScan(scanCallback);
        } catch (SecurityException e) {
            DebugUtil.print(TAG, "scan not allowed: " + e.getMessage());
        }
        return scanning;
    }

    public void setBtListener(BluetoothResponsesListener listener) {
        this.listener = listener;
    }

    /** Forgets the devices seen, so each is reported again. */
    public void cleanScanCache() {
        synchronized (seen) {
            seen.clear();
        }
    }

    public boolean stopLeScan() {
        cleanScanCache();
        if (!scanning) {
            return false;
        }
        scanning = false;
        if (isBluetoothOpen()) {
            adapter.stopLeScan(scanCallback);
        }
        return true;
    }

    // ------------------------------------------------------------------ link

    public boolean connect(String address) {
        if (!isBluetoothOpen() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        stopLeScan();
        drop();
        link = new Link(0, SystemClock.elapsedRealtime());
        return open(adapter.getRemoteDevice(address));
    }

    private boolean open(BluetoothDevice device) {
        try {
            gatt = device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            DebugUtil.print(TAG, "connect not allowed: " + e.getMessage());
            gatt = null;
        }
        if (gatt == null) {
            link = null;
        }
        return gatt != null;
    }

    /** Ends the link quietly: the app asked for it, so no listener call follows. */
    public void disconnect() {
        drop();
    }

    public void stopScanAndDisconnect() {
        stopLeScan();
        disconnect();
    }

    public boolean isConnect() {
        return isBluetoothOpen() && link != null && link.up;
    }

    private void drop() {
        BluetoothGatt g = gatt;
        gatt = null;
        link = null;
        password = -1;
        main.removeCallbacks(passwordTimeout);
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** One attempt to link; callbacks of any attempt but the current one are ignored. */
    private final class Link extends BluetoothGattCallback {
        final int tries;
        final long started;
        boolean up;

        Link(int tries, long started) {
            this.tries = tries;
            this.started = started;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            DebugUtil.printInfo(TAG, "link status " + status + ", state " + newState);
            if (this != link) {
                return;
            }
            BluetoothDevice device = g.getDevice();
            String address = device.getAddress(), name = device.getName();
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    fail(g, FAIL_NO_SERVICE);
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                return; // connecting / disconnecting: wait for the end state
            } else if (up) {
                drop();
                if (status == STATUS_POWER_OFF) {
                    tell(l -> l.deviceClose(address, name));
                } else {
                    tell(l -> l.disconnectListener(address, name));
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS || status == STATUS_POWER_OFF) {
                fail(g, FAIL_LINK);
            } else if (tries + 1 < MAX_TRIES && SystemClock.elapsedRealtime() - started < CONNECT_TIMEOUT_MS) {
                drop(); // the link never came up: try again
                link = new Link(tries + 1, started);
                if (!open(device)) {
                    tell(l -> l.connectFailListener(FAIL_LINK, address));
                }
            } else {
                fail(g, FAIL_GAVE_UP);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (this != link) {
                return;
            }
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
            BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            BluetoothGattDescriptor cccd = ch == null ? null : ch.getDescriptor(CCCD_UUID);
            if (cccd == null || !g.setCharacteristicNotification(ch, true)) {
                fail(g, FAIL_NO_SERVICE);
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(cccd) && this == link && !up) {
                fail(g, FAIL_NO_SERVICE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (this != link || up) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(g, status);
                return;
            }
            up = true;
            String address = g.getDevice().getAddress(), name = g.getDevice().getName();
            tell(l -> l.connectListener(address, name));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            if (this == link && CHARACTERISTIC_UUID.equals(ch.getUuid()) && value != null) {
                byte[] frame = value.clone();
                onMain(() -> receive(frame));
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        private void fail(BluetoothGatt g, int code) {
            String address = g.getDevice().getAddress();
            drop();
            tell(l -> l.connectFailListener(code, address));
        }
    }

    // ------------------------------------------------------------------ frames from the scooter

    private void receive(byte[] frame) {
        DebugUtil.print(TAG, "<- " + ByteTool.bytesArray2HexStr(frame));
        byte[] body = unframe(frame);
        if (body == null) {
            return;
        }
        if (body[0] == CMD_ANSWER && body.length == 2) {
            answer(body[1] & 0xFF);
        } else if (body[0] == CMD_REPORT && body.length == (body.length > 1 && body[1] == 0 ? 16 : 17)) {
            report(ByteBuffer.wrap(body, 1, body.length - 1));
        }
    }

    /** Writes a status report into the bean, then tells the listener. */
    private void report(ByteBuffer b) {
        int type = b.get();
        int speed = b.getShort() & 0xFFFF, power = b.get() & 0xFF, total = b.getInt(), trip = b.getInt();
        int gear = b.get() & 0xFF, flags = b.get(), closeTime = b.get() & 0xFF;
        SwaggerBean s = bean;
        if (s != null) {
            s.setSpeed(speed);
            s.setPower(power);
            s.setTotalTrip(total);
            s.setThisTrip(trip);
            s.setGear(gear);
            s.setLight((flags & FLAG_LIGHT) != 0);
            s.setAutoCriuse((flags & FLAG_CRUISE) != 0);
            s.setSlideGO((flags & FLAG_ZERO_START) != 0);
            s.setWheelLock((flags & FLAG_WHEEL_LOCK) != 0);
            s.setCloseTime(closeTime);
            if (type != 0) {
                s.setUnit(b.get() != 0);
            }
        }
        tell(BluetoothResponsesListener::onDeviceState);
    }

    private void answer(int got) {
        if (password < 0) {
            return;
        }
        boolean ok = got == password;
        password = -1;
        main.removeCallbacks(passwordTimeout);
        tell(l -> l.onCheckPassword(ok ? 1 : 2, ok));
    }

    // ------------------------------------------------------------------ commands

    public void setSwaggerState(SwaggerBean bean) {
        this.bean = bean;
    }

    /** Asks for a status report; type is the scooter's protocol type (0, 1 or 2). */
    public boolean ping(int type) {
        return send(CMD_PING, (byte) type);
    }

    /** The S1--A check: sends a fresh random byte; onCheckPassword tells whether it came back. */
    public boolean checkPassword() {
        password = random.nextInt(256);
        main.removeCallbacks(passwordTimeout);
        main.postDelayed(passwordTimeout, PASSWORD_TIMEOUT_MS);
        return send(CMD_PASSWORD, (byte) 2, (byte) password);
    }

    public boolean light(boolean on, int mode) {
        return set(mode, KEY_LIGHT, on ? 1 : 0);
    }

    public boolean zeroStart(boolean on, int mode) {
        return set(mode, KEY_ZERO_START, on ? 1 : 0);
    }

    public boolean autoCriuse(boolean on, int mode) {
        return set(mode, KEY_CRUISE, on ? 1 : 0);
    }

    public boolean wheelLock(boolean on, int mode) {
        return set(mode, KEY_WHEEL_LOCK, on ? 1 : 0);
    }

    /** true = km. */
    public boolean setUnit(boolean km, int mode) {
        return set(mode, KEY_UNIT, km ? 1 : 0);
    }

    public boolean setCloseTime(int minutes, int mode) {
        return set(mode, KEY_CLOSE_TIME, minutes);
    }

    public boolean gear(int gear, int mode) {
        return set(mode, KEY_GEAR, gear);
    }

    /** Sends the bean's whole set of settings (mode 2); the bean itself is not kept. */
    public boolean setButton(SwaggerBean s) {
        int flags = (is(s.getLight()) ? FLAG_LIGHT : 0) | (is(s.getAutoCriuse()) ? FLAG_CRUISE : 0)
                | (is(s.getSlideGO()) ? FLAG_ZERO_START : 0) | (is(s.getWheelLock()) ? FLAG_WHEEL_LOCK : 0);
        return send(CMD_SET_ALL, (byte) 2, (byte) num(s.getGear()), (byte) flags, (byte) num(s.getCloseTime()),
                (byte) (is(s.getUnit()) ? 1 : 0));
    }

    public boolean reset(int type) {
        return send(CMD_RESET, (byte) type);
    }

    private boolean set(int mode, byte key, int value) {
        return send(CMD_SET, (byte) mode, key, (byte) value);
    }

    @SuppressWarnings("deprecation")
    private boolean send(byte... body) {
        BluetoothGatt g = gatt;
        if (g == null || link == null || !link.up) {
            return false;
        }
        BluetoothGattService service = g.getService(SERVICE_UUID);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
        if (ch == null) {
            return false;
        }
        byte[] frame = frame(body);
        DebugUtil.print(TAG, "-> " + ByteTool.bytesArray2HexStr(frame));
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        ch.setValue(frame);
        return g.writeCharacteristic(ch);
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] frame(byte... body) {
        byte[] f = new byte[body.length + 3];
        f[0] = HEAD;
        System.arraycopy(body, 0, f, 1, body.length);
        f[f.length - 2] = sum(body);
        f[f.length - 1] = TAIL;
        return f;
    }

    /** The command and body of a well-formed frame, else null. */
    private static byte[] unframe(byte[] f) {
        if (f == null || f.length < 4 || f[0] != HEAD || f[f.length - 1] != TAIL) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(f, 1, f.length - 2);
        return sum(body) == f[f.length - 2] ? body : null;
    }

    private static byte sum(byte[] bytes) {
        byte s = 0;
        for (byte b : bytes) {
            s += b;
        }
        return s;
    }

    private static boolean is(Boolean b) {
        return b != null && b;
    }

    private static int num(Integer i) {
        return i == null ? 0 : i;
    }

    private interface Call {
        void to(BluetoothResponsesListener listener);
    }

    /** Calls the listener on the main thread (at once when already there). */
    private void tell(Call call) {
        onMain(() -> {
            BluetoothResponsesListener l = listener;
            if (l != null) {
                call.to(l);
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
