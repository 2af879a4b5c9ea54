/* A stand-in for the e-scooter device (not rebuilt), used by the tests and the start.
 * It plugs into Robolectric's Bluetooth: while switched on and not linked it advertises its name
 * and address every second to the adapter's LE scan callbacks; inside the app's connectGatt it
 * offers the scooter's service (JYDBluetoothCore's UUIDs), sees each frame the app writes and
 * links. It keeps the state a scooter reports, applies each command and answers each ping (a
 * status report) and the password check (the byte it got), always later: posted to the main
 * looper, never inside the app's own call. off() drops a link with status 8.
 * API: Scooter(name, address), on(), off(); setSpeed / setPower /
 * setTotalTrip / setThisTrip (the raw integers the protocol carries), setWrongPassword (answers
 * the check with another byte); getGear(), isLight(),
 * isCruise(), isZeroStart(), isWheelLock(), getCloseTime(), isUnit() (true = km) and
 * getLastCommand() (the JYDBluetoothCore.CMD_* of the last frame applied).
 */
package stubs;

import static com.lannerix.core.JYDBluetoothCore.CCCD_UUID;
import static com.lannerix.core.JYDBluetoothCore.CHARACTERISTIC_UUID;
import static com.lannerix.core.JYDBluetoothCore.CMD_ANSWER;
import static com.lannerix.core.JYDBluetoothCore.CMD_PASSWORD;
import static com.lannerix.core.JYDBluetoothCore.CMD_PING;
import static com.lannerix.core.JYDBluetoothCore.CMD_REPORT;
import static com.lannerix.core.JYDBluetoothCore.CMD_RESET;
import static com.lannerix.core.JYDBluetoothCore.CMD_SET;
import static com.lannerix.core.JYDBluetoothCore.CMD_SET_ALL;
import static com.lannerix.core.JYDBluetoothCore.FLAG_CRUISE;
import static com.lannerix.core.JYDBluetoothCore.FLAG_LIGHT;
import static com.lannerix.core.JYDBluetoothCore.FLAG_WHEEL_LOCK;
import static com.lannerix.core.JYDBluetoothCore.FLAG_ZERO_START;
import static com.lannerix.core.JYDBluetoothCore.HEAD;
import static com.lannerix.core.JYDBluetoothCore.SERVICE_UUID;
import static com.lannerix.core.JYDBluetoothCore.TAIL;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.lannerix.core.JYDBluetoothCore;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Scooter {
    private static final int RSSI = -60, GATT_ERROR = 133;

    private final BluetoothDevice device;
    private final byte[] advertisement;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable advertise = this::advertise;
    private boolean on;
    private BluetoothGatt gatt;              // the app's link while it is up
    private BluetoothGattCallback app;       // the app's callback on that link
    private BluetoothGattCharacteristic characteristic;
    private int lastCommand = -1;

    private int speed, power = 100, totalTrip, thisTrip;
    private int gear, closeTime;
    private boolean light, cruise, zeroStart, wheelLock, unit;
    private boolean wrongPassword;

    public Scooter(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::link);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        advertisement = ByteBuffer.allocate(5 + n.length).put(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}).put(n).array();
        resetSettings();
    }

    /** Switched on: advertises every second while nobody is linked. */
    public void on() {
        on = true;
        main.removeCallbacks(advertise);
        main.post(advertise);
    }

    /** Switched off: no more advertising, and a linked app loses the link with status 8. */
    public void off() {
        on = false;
        main.removeCallbacks(advertise);
        if (isConnected()) {
            BluetoothGatt g = gatt;
            BluetoothGattCallback cb = app;
            gatt = null;
            app = null;
            main.post(() -> cb.onConnectionStateChange(g, JYDBluetoothCore.STATUS_POWER_OFF, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    private boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setTotalTrip(int totalTrip) {
        this.totalTrip = totalTrip;
    }

    public void setThisTrip(int thisTrip) {
        this.thisTrip = thisTrip;
    }

    public void setWrongPassword(boolean wrongPassword) {
        this.wrongPassword = wrongPassword;
    }

    public int getGear() {
        return gear;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isCruise() {
        return cruise;
    }

    public boolean isZeroStart() {
        return zeroStart;
    }

    public boolean isWheelLock() {
        return wheelLock;
    }

    public int getCloseTime() {
        return closeTime;
    }

    /** true = km. */
    public boolean isUnit() {
        return unit;
    }

    /** The command code of the last frame applied (JYDBluetoothCore.CMD_*), -1 before any. */
    public int getLastCommand() {
        return lastCommand;
    }

    private void resetSettings() {
        gear = 1;
        closeTime = 5;
        light = cruise = zeroStart = wheelLock = false;
        unit = true;
    }

    private void advertise() {
        if (!on) {
            return;
        }
        if (!isConnected()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(device, RSSI, advertisement.clone());
            }
        }
        main.postDelayed(advertise, 1000);
    }

    /** Runs inside the app's connectGatt: offers the service, sees the app's writes, then links. */
    private void link(BluetoothGatt g) {
        BluetoothGattCallback appCallback = shadowOf(g).getGattCallback();
        if (!on) { // nobody answers: the phone's stack gives up on the attempt
            main.postDelayed(() -> appCallback.onConnectionStateChange(g, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED), 1000);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(ch);
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gg, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = gg;
                    app = appCallback;
                    characteristic = ch;
                } else if (gg == gatt && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt = null;
                    app = null;
                }
                appCallback.onConnectionStateChange(gg, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gg, int status) {
                appCallback.onServicesDiscovered(gg, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gg, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(gg, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gg, BluetoothGattCharacteristic c, int status) {
                byte[] written = shadowOf(gg).getLatestWrittenBytes();
                byte[] frame = written == null ? null : written.clone();
                main.post(() -> receive(gg, frame));
                appCallback.onCharacteristicWrite(gg, c, status);
            }
        });
        main.post(() -> {
            if (on && !shadowOf(g).isClosed()) {
                g.connect();
            }
        });
    }

    /** Applies one frame from the app and answers it. */
    private void receive(BluetoothGatt from, byte[] f) {
        if (from != gatt || !isConnected() || f == null || f.length < 4 || f[0] != HEAD || f[f.length - 1] != TAIL) {
            return;
        }
        byte sum = 0;
        for (int i = 1; i < f.length - 2; i++) {
            sum += f[i];
        }
        int n = f.length - 3; // command and body
        if (sum != f[f.length - 2]) {
            return;
        }
        lastCommand = f[1];
        if (f[1] == CMD_PING && n == 2) {
            notifyApp(report(f[2]));
        } else if (f[1] == CMD_SET && n == 4) {
            apply(f[3], f[4] & 0xFF);
        } else if (f[1] == CMD_SET_ALL && n == 6) {
            gear = f[3] & 0xFF;
            light = (f[4] & FLAG_LIGHT) != 0;
            cruise = (f[4] & FLAG_CRUISE) != 0;
            zeroStart = (f[4] & FLAG_ZERO_START) != 0;
            wheelLock = (f[4] & FLAG_WHEEL_LOCK) != 0;
            closeTime = f[5] & 0xFF;
            unit = f[6] != 0;
        } else if (f[1] == CMD_RESET && n == 2) {
            resetSettings();
        } else if (f[1] == CMD_PASSWORD && n == 3) {
            notifyApp(CMD_ANSWER, (byte) (wrongPassword ? ~f[3] : f[3]));
        } else {
            lastCommand = -1;
        }
    }

    private void apply(byte key, int value) {
        switch (key) {
            case JYDBluetoothCore.KEY_LIGHT: light = value != 0; break;
            case JYDBluetoothCore.KEY_CRUISE: cruise = value != 0; break;
            case JYDBluetoothCore.KEY_ZERO_START: zeroStart = value != 0; break;
            case JYDBluetoothCore.KEY_WHEEL_LOCK: wheelLock = value != 0; break;
            case JYDBluetoothCore.KEY_UNIT: unit = value != 0; break;
            case JYDBluetoothCore.KEY_CLOSE_TIME: closeTime = value; break;
            case JYDBluetoothCore.KEY_GEAR: gear = value; break;
            default: break;
        }
    }

    /** The status report for a protocol type; type 0 carries no unit. */
    private byte[] report(int type) {
        int flags = (light ? FLAG_LIGHT : 0) | (cruise ? FLAG_CRUISE : 0) | (zeroStart ? FLAG_ZERO_START : 0)
                | (wheelLock ? FLAG_WHEEL_LOCK : 0);
        ByteBuffer b = ByteBuffer.allocate(type == 0 ? 16 : 17)
                .put(CMD_REPORT).put((byte) type).putShort((short) speed).put((byte) power)
                .putInt(totalTrip).putInt(thisTrip).put((byte) gear).put((byte) flags).put((byte) closeTime);
        if (type != 0) {
            b.put((byte) (unit ? 1 : 0));
        }
        return b.array();
    }

    /** Frames the body and notifies it on the characteristic (called from a posted task). */
    @SuppressWarnings("deprecation")
    private void notifyApp(byte... body) {
        byte[] f = new byte[body.length + 3];
        f[0] = HEAD;
        System.arraycopy(body, 0, f, 1, body.length);
        for (byte x : body) {
            f[f.length - 2] += x;
        }
        f[f.length - 1] = TAIL;
        characteristic.setValue(f);
        app.onCharacteristicChanged(gatt, characteristic, f);
    }
}
