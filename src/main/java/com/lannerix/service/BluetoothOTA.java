/*
 * Runs Bluetooth LE firmware updates for two kinds of target. One is a block image sent as 18-byte
 * writes: a 2-byte block index plus 16 data bytes, paced by write callbacks and device
 * notifications. The other is a controller image sent as 20-byte framed packets, each acknowledged
 * by the device. One process-wide instance holds the adapter, the single BluetoothGatt, the scan
 * state and every transfer counter, and the public methods delegate to private "P" methods. The
 * usual order is scan, connect, service discovery and notification setup in
 * MBluetoothGattCallback, then startOTA or startControllerOTA, which start a worker thread that
 * GATT callbacks and a main-looper Handler steer. Results go to BluetoothOTAListener, which most
 * paths call without a null check, so it must be set before scanning or connecting.
 */
package com.lannerix.service;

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
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.main.sys.Console;
import com.lannerix.core.ByteTool;
import com.lannerix.core.DebugUtil;
import com.lannerix.core.JYDBluetoothCore;
import com.lannerix.core.OTAHelp_BK3432;
import com.lannerix.core.XXTEATools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothOTA {
    /**
     * Capacity of mFileBuffer (256 KiB); loadFile makes one read call of at most this many bytes,
     * so any part of a larger image is never read.
     */
    private static final int FILE_BUFFER_SIZE = 262144;
    /**
     * OadTask sleeps this many milliseconds at the top of each round and adds it to its stats tick
     * counter.
     */
    private static final int SEND_INTERVAL = 10;//发送间隔
    /**
     * The image header counts its length in 4-byte words, so len * 4 is the image size in bytes
     * and len / 4 is the number of 16-byte blocks.
     */
    private static final int HAL_FLASH_WORD_SIZE = 4;
    private static final int OAD_BLOCK_SIZE = 16;
    private static final int OAD_BUFFER_HEAD = 2;
    /**
     * 18 bytes: a 2-byte block index followed by one 16-byte block.
     */
    private static final int OAD_BUFFER_SIZE = OAD_BUFFER_HEAD + OAD_BLOCK_SIZE;

    /**
     * Holds the block image; loadFile parses header fields from bytes 4 to 15, and programBlock
     * copies blocks out at offset iBytes.
     */
    private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    /**
     * Shared run flag for both transfer kinds; worker threads, the Handler and GATT callbacks all
     * read it, and clearing it ends OadTask and ControllerOadTask on their next check.
     */
    private boolean mProgramming = false;
    /**
     * Milliseconds OadTask sleeps after each block. startProgram resets it to 2. A resend request
     * from the device raises it to at least 50, and each later block lowers it by one until it is
     * back at 2.
     */
    private int DelayTimer = 2;
    Context mContext;
    /**
     * startProgram sets this to 1; OadTask only sends blocks while it is above zero.
     */
    private int mReadyToUpdate = 0;
    private boolean isOTADone = false;
    /**
     * One-write-in-flight gate: programBlock writes only while it is true and clears it once a
     * write is accepted, and setBlockIndex sets it again from the write callback.
     */
    private boolean canGo = false;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * OadTask sends nothing until the device's first block notification, with index 0, sets this.
     */
    private boolean flagTag = false;
    /**
     * Guards ProgInfo counters and canGo, which OadTask and the GATT callback threads both change.
     */
    private final Lock mLock = new ReentrantLock();
    private byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    private boolean ifBlockSend = false;
    private ProgInfo mProgInfo = new ProgInfo();
    private ImgHdr mFileImgHdr = new ImgHdr();
    private static BluetoothOTA mBluetoothOTA;
    /**
     * Index of the next controller packet; it advances only when the device sends a positive
     * acknowledgement.
     */
    private int packNum = 0;
    /**
     * The whole controller image, read by loadFileController with no size limit.
     */
    private byte[] mbuffer = null;
    /**
     * Time of the last accepted controller packet write; the ACTION_CODESEND check compares it
     * against a 1-second limit.
     */
    private Long codeSendTimeNow = 0L;
    /**
     * True while a controller packet waits for its acknowledgement; ControllerOadTask sends only
     * while it is false, so at most one packet is in flight.
     */
    private boolean isSend = false;

    /**
     * Number of 16-byte controller packets, rounded up.
     */
    private int total = 0;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private final String uuidService = "";//OTA服务的uuid
    private final String uuidWrite = "";//写入的数据的uuid
    private final String uuidNotify = "";//通知的uuid
    /**
     * Retries after a failed connection are allowed only within this 10-second window, counted
     * from the first attempt.
     */
    private final Long connectTimeOut = 10 * 1000L;
    private long mAlreadyReadCount = 0;
    /**
     * Timeouts on the current controller packet. Each timeout below the limit clears isSend so the
     * same packet is sent again. After four resends, the fifth timeout (tryTime 4 > 3) fails the
     * update.
     */
    private int tryTime = 0;
    /**
     * Negative acknowledgements on the current controller packet. Five resends are allowed, and
     * the sixth negative reply (errorTime 5 > 4) fails the update.
     */
    private int errorTime = 0;
    private BluetoothGatt mBluetoothGatt = null;
    private final static UUID UUID_OTA_SERVICE = UUID.fromString("");
    private final static UUID UUID_IDENTFY = UUID.fromString("");
    private final static UUID UUID_BLOCK = UUID.fromString("");
    private long lastBlockReq = 0;
    /**
     * Send time of the password check; the ACTION_CHECK message compares it against a 4-second
     * limit.
     */
    private long checkConnectPasswordTime;
    /**
     * Passed as the autoConnect argument of connectGatt; it stays false here, so each connect is a
     * direct attempt.
     */
    private boolean connectFlag = false;
    /**
     * Attempt number of the current connect sequence: 0 for the call from connect, then increased
     * by the callback for each retry.
     */
    private int tryConnect = 0;
    /**
     * connectP clears this field, but inside MBluetoothGattCallback the same name refers to the
     * callback's own field.
     */
    private boolean descriptorWrite = true;
    /**
     * Counts 0xE0 controller replies; onConnectControllerSuccess fires on every second one, and
     * the counter is then reset.
     */
    private int successTime = 0;
    /**
     * Set only on attempt 0, so all retries share one 10-second window.
     */
    private Long firstConnect;


    private final String TAG = "";
    /**
     * ProgTimerTask adds this value on each tick, so iTimeElapsed tracks milliseconds since
     * startProgram.
     */
    private static final long TIMER_INTERVAL = 1000;

    /**
     * Runs initBLE at once, so the adapter is resolved when the singleton is created.
     */
    BluetoothOTA(Context context) {
        this.mContext = context;
        initBLE(context);
    }

    /**
     * Lazily creates the single instance. Later calls return it unchanged and ignore their
     * context, so the first context is the one used for connectGatt.
     */
    public static BluetoothOTA getInstance(Context context) {
        if (mBluetoothOTA == null) {
            mBluetoothOTA = new BluetoothOTA(context);
        }
        return mBluetoothOTA;
    }

    /**
     * 初始化
     */
    private void initBLE(Context context) {
        // If the system returns no BluetoothManager, the adapter stays null and every
        // isSupperBluetoothP check reports false.
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
    }


    /**
     * get the image version, String version
     */
    public String getFileVersion(File file) {
        return OTAHelp_BK3432.getFileVerion(file);
    }

    /**
     * 判断设备蓝牙是否可用
     */
    public boolean isBluetoothOpen() {
        return isBluetoothOpenP();

    }

    /**
     * 打开蓝牙
     *
     * @return 是否成功
     */
    public boolean openBluetooth(Activity activity, int requsetCode) {
        // Returns true only when an enable request was launched. It returns false when Bluetooth
        // is already on or there is no adapter, and the user's answer arrives in the activity's
        // onActivityResult under requsetCode.
        return openBluetoothP(activity, requsetCode);
    }

    /**
     * 开始扫描
     *
     * @return 是否成功
     */
    public boolean startLeScan(BluetoothOTAListener bluetoothOTAListener) {
        return startLescanP(bluetoothOTAListener);
    }

    //绑定监听
    public void setBtListener(BluetoothOTAListener mBluetoothOTAListener) {
        setBluetoothOTAListener(mBluetoothOTAListener);
    }

    /**
     * 清除扫描到的设备
     */
    public void cleanScanCache() {
        cleanScanCacheP();
    }

    /**
     * 停止设备扫描
     */
    public boolean stopLeScan() {
        return stopLeScanP();
    }

    //开始OTA
    public void startOTA(File otaFile) {
        startProgram(otaFile);
    }


    /**
     * 判断是否连接
     */
    public boolean isConnect() {
        return isConnectP();
    }

    /**
     * 连接设备
     *
     * @param deviceAddress 连接的地址
     */
    public boolean connect(String deviceAddress) {
        // Attempt number 0 stamps firstConnect and starts the retry window.
        return connectP(deviceAddress, 0);
    }


    //断开连接
    public void disconnect() {
        disconnectP();
    }

    /**
     * 断开连接，清楚连接map
     */
    public void stopScanAndDisconnect() {
        stopScanAndDisconnectP();
    }

    public boolean isProgramming() {
        return mProgramming;
    }

    public boolean isDown() {
        return isOTADone;
    }

    /**
     * 发送查询包
     */
    public boolean queryVersion() {
        // Sends a single 0x00 byte on the identify characteristic; the device's reply reaches
        // GETVersionData through onCharacteristicChanged.
        return writeOTAIdentfy(new byte[]{(byte) 0x00});
    }

    public boolean finishControllerOTA() {
        // Like connectController, deleteRom and queryControllerVersion, this writes an empty
        // payload to the controller characteristic; the device's reply code in
        // GETControllerOTAData decides which listener method fires.
        return writeControllerOTAIdentfy(new byte[]{});
    }

    public boolean queryControllerVersion() {
        boolean b = writeControllerOTAIdentfy(new byte[]{});
        // The timestamp is set before the message is posted, so the first ACTION_QUERYSEND check
        // sees a fresh value and only re-arms; a missing 0xE3 reply fails the update after about 4
        // s.
        querySendTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(ACTION_QUERYSEND);

        return b;
    }

    public boolean connectController() {
        return writeControllerOTAIdentfy(new byte[]{});
    }


    public boolean deleteRom() {
        return writeControllerOTAIdentfy(new byte[]{});
    }

    public void startControllerOTA(File otaFile) {
        startControllerOTAProgram(otaFile);
    }

    public boolean checkConnectPassword(char char1, char char2, char char3, char char4, char char5) {
        // nextInt(251) yields 0 to 250, so random is 2 to 252. It is also the key byte for
        // encryption and the value the device must echo back.
        random = new Random().nextInt(251) + 2;//[2,253]
        // 7-byte body: 0x06, the random byte, then the five characters, each cast to its low 8
        // bits.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0x06;
        bytes[1] = (byte) random;
        bytes[2] = (byte) char1;
        bytes[3] = (byte) char2;
        bytes[4] = (byte) char3;
        bytes[5] = (byte) char4;
        bytes[6] = (byte) char5;

        // 12-byte frame: FE F5 02, the seven body bytes, the wrapped byte sum of the body, then
        // EF. GETConnectPasswordData checks the reply's second and third values against F5 and 02
        // and its fifth value against the random byte.
        byte[] correctBytes = new byte[]{(byte) 0xFE, (byte) 0xF5, (byte) 0x02, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], check(bytes), (byte) 0xEF};
        checkConnectPasswordTime = System.currentTimeMillis();
        // Starts the 4-second watchdog; a reply handled by GETConnectPasswordData removes it
        // first.
        mHandler.sendEmptyMessage(ACTION_CHECK);
        return writeCheckConnectPassword(correctBytes);
    }


    /**
     * Sums with byte wraparound, keeping the low 8 bits; for example {0x80, 0x90} gives 0x110,
     * which becomes 0x10.
     */
    byte check(byte... bytes) {
        byte b = 0;
        for (byte aByte : bytes) {
            b += aByte;
        }
        return b;
    }


    /**
     * load firmware file
     */

    private boolean loadFile(File file) {
        try {
            InputStream inStream = new FileInputStream(file);
            // A single read fills at most mFileBuffer.length bytes; the header fields below assume
            // at least the first 16 bytes arrived.
            inStream.read(mFileBuffer, 0, mFileBuffer.length);
            inStream.close();
        } catch (IOException e) {
            return false;
        }
        // Each 16-bit header field is built from two bytes, with the odd-index byte passed first:
        // ver from bytes 4–5, len from 6–7, rom_ver from 14–15; uid is bytes 8–11.
        mFileImgHdr.ver = OTAHelp_BK3432.buildUint16(mFileBuffer[5], mFileBuffer[4]);
        mFileImgHdr.len = OTAHelp_BK3432.buildUint16(mFileBuffer[7], mFileBuffer[6]);
        mFileImgHdr.rom_ver = OTAHelp_BK3432.buildUint16(mFileBuffer[15], mFileBuffer[14]);
        System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);
        // On a first run iTimeElapsed is still 0, so this returns without reporting.
        displayStats();
        return true;
    }

    private boolean loadFileController(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len;
            // Copies the whole file in 1000-byte chunks until end of stream.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            mbuffer = out.toByteArray();
            inputStream.close();
            out.close();
        } catch (IOException e) {
            return false;
        }

        // Rounds up: a 1000-byte image gives 62 full packets plus one partial packet, so total is
        // 63.
        total = mbuffer.length / 16;
        if (mbuffer.length % 16 != 0) {
            total++;
        }
        return true;
    }

    private void displayStats() {
        try {
            // Whole seconds. Under one second it reports nothing, which also keeps the divisions
            // below from using zero.
            int elapsed = mProgInfo.iTimeElapsed / 1000;
            if (elapsed <= 0)
                return;

            int speed = (int) (mProgInfo.iBytes / elapsed);
            // speed is bytes sent per second. estimated scales elapsed time by total bytes over
            // sent bytes: for len 4096 words (16384 bytes), 4096 bytes sent after 10 s gives speed
            // 409 and an estimate of 40 s.
            int estimated = (int) ((((float) ((long) mFileImgHdr.len * HAL_FLASH_WORD_SIZE)) / (float) mProgInfo.iBytes) * (float) elapsed);
            mBluetoothOTAListener.displayStats(elapsed, estimated, mProgInfo.iBytes, speed);
        } catch (Exception e) {
            DebugUtil.print("ERROR", e.getMessage());
        }
    }

    private void displayControllerStats() {
        // Reuses the displayStats slots: the third argument carries the packet total and the
        // fourth the count of acknowledged packets.
        mBluetoothOTAListener.displayStats(0, 0, total, packNum);
    }

    private void displayProgress() {
        // Runs before packNum is incremented, so for 63 packets the last acknowledgement shows
        // 62/63 = 98; otaFinish follows when the thread finds nothing left.
        double v = (double) packNum / (double) total;
        mBluetoothOTAListener.progress((short) (v * 100));
    }

    private void startProgram(File file) {
        // A load failure resets state through stopProgram without calling the listener.
        if (!loadFile(file)) {
            stopProgram();
            return;
        }
        mProgramming = true;
        mBluetoothOTAListener.progress((short) 0);
        // Starts each transfer at the fastest pace.
        DelayTimer = 2;

        byte[] tmpBuffer = new byte[16];
        System.arraycopy(mFileBuffer, 0, tmpBuffer, 0, 16);
        StringBuilder stringBuilder = new StringBuilder(tmpBuffer.length);

        for (int i = 0; i < 16; i++) {
            String s1 = "";
            stringBuilder.append(String.format(s1, tmpBuffer[i]));
        }

        // The 16-byte image header goes to the identify characteristic first; the device answers
        // with block-index notifications that set flagTag and the counters.
        writeOTAIdentfy(tmpBuffer);

        // Reset runs after loadFile, so nBlocks comes from the new header's len.
        mProgInfo.reset();
        mReadyToUpdate = 1;
        // Opens the gate so the first block can go without waiting for a write callback.
        canGo = true;
        new Thread(new OadTask()).start();
        mTimer = new Timer();
        mTimerTask = new ProgTimerTask();
        // The timer's first tick runs at once, so iTimeElapsed already reads 1000 within the first
        // second.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
    }

    private class ProgTimerTask extends TimerTask {
        @Override
        public void run() {
            mProgInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }

    /**
     * Sends blocks in rounds: a 10 ms sleep, then up to four programBlock calls each followed by a
     * DelayTimer sleep. About every 500 ms of summed sleep it reports stats.
     */
    private class OadTask implements Runnable {
        int x = 0;

        @Override
        public void run() {
            while (mProgramming) {
                try {
                    x += SEND_INTERVAL;
                    Thread.sleep(SEND_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int iBlocks = 0;
                // Without flagTag the inner loop breaks at once, so before the device's first
                // notification the thread only cycles on the 10 ms sleep.
                while (iBlocks < 4 && mProgramming) {
                    if (flagTag) {
                        if (mReadyToUpdate > 0) {
                            // Taking the lock keeps notifications from moving iBlocks or iBytes
                            // between building a block and writing it.
                            mLock.lock();
                            programBlock();
                            mLock.unlock();
                            iBlocks++;
                            if (DelayTimer > 2)
                                DelayTimer--;
                        }
                    } else
                        break;
                    try {
                        x += DelayTimer;
                        Thread.sleep(DelayTimer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (x >= 500) {
                    // Keeps the remainder so reporting stays on a roughly 500 ms rhythm.
                    x = x % 500;
                    displayStats();
                }
            }
        }
    }


    //开始OTA发送数据
    private void programBlock() {
        if (!mProgramming) {
            return;
        }
        ifBlockSend = true;

        // Blocks remain while iBlocks < nBlocks; iBytes moves in step as iBlocks * 16.
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            mOadBuffer = new byte[OAD_BUFFER_SIZE];
            // Block index low byte first: block 300 (0x012C) gives 2C 01.
            mOadBuffer[0] = OTAHelp_BK3432.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = OTAHelp_BK3432.hiUint16(mProgInfo.iBlocks);

            System.arraycopy(mFileBuffer, (int) (mProgInfo.iBytes), mOadBuffer, OAD_BUFFER_HEAD, OAD_BLOCK_SIZE);
            try {
                // When the write is refused, canGo stays true and the same block is retried on the
                // next call; when it is accepted, the gate waits for onCharacteristicWrite.
                if (canGo) {
                    if (writeOTABlock(mOadBuffer))
                        canGo = false;
                }
            } catch (Exception e) {
                mProgramming = false;
            }
        } else {
            isOTADone = true;
            mProgramming = false;
            mTimer.cancel();
        }
        ifBlockSend = false;
        // Reached both after completion and after a write exception, so otaFinish is reported in
        // both cases.
        if (!mProgramming) {
            DebugUtil.print("", "11111111111111111");
            displayStats();
            mBluetoothOTAListener.otaFinish();
        }
    }

    //停止那发送
    private void stopProgram() {
        // Stops the elapsed-time timer and clears the flags. OadTask exits on its next check of
        // mProgramming. refreshDeviceCache calls this on every disconnect or failed connection.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mTimerTask != null)
            mTimerTask.cancel();
        mTimerTask = null;
        mProgramming = false;
        isOTADone = false;
    }

    private final int ACTION_CODESEND = 1;
    private final int ACTION_QUERYSEND = 2;
    private final int ACTION_CHECK = 3;
    private long querySendTime = 0;

    /**
     * Created with the no-argument constructor when the singleton is built, so messages run on the
     * looper of the thread that first called getInstance.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ACTION_CODESEND) {
                // Timeout check for the packet in flight. Until the condition holds, the message
                // re-posts itself with no delay, so it keeps polling until an acknowledgement
                // removes it in GETControllerOTAData.
                if (System.currentTimeMillis() - codeSendTimeNow > 1000L && isSend && mProgramming) {
                    if (tryTime > 3) {
                        mProgramming = false;
                        mBluetoothOTAListener.otaFail();
                    } else {
                        Console.log("", (tryTime + 1) + "");
                        tryTime++;
                        // Clearing isSend makes ControllerOadTask send the same packNum again.
                        isSend = false;
                    }
                } else {
                    mHandler.sendEmptyMessage(ACTION_CODESEND);
                }
            } else if (msg.what == ACTION_QUERYSEND) {
                // The first check comes right after sending and only re-arms. The next, 4 s later,
                // fails the update unless a 0xE3 reply has removed the message.
                if (System.currentTimeMillis() - querySendTime > 4000) {
                    mProgramming = false;
                    mBluetoothOTAListener.otaFail();
                } else {
                    mHandler.sendEmptyMessageDelayed(ACTION_QUERYSEND, 4000);
                }
            } else if (msg.what == ACTION_CHECK) {
                // Same two-step pattern: with no password reply within about 4 s, the listener
                // gets code 1 and false.
                if (System.currentTimeMillis() - checkConnectPasswordTime > 4000) {
                    mHandler.removeMessages(ACTION_CHECK);
                    mBluetoothOTAListener.onCheckPassword(1, false);
                    return;
                }
                mHandler.sendEmptyMessageDelayed(ACTION_CHECK, 4000);
            }
        }
    };

    private void startControllerOTAProgram(File file) {
        // Unlike startProgram, a load failure here is reported through otaFail.
        if (!loadFileController(file)) {
            mBluetoothOTAListener.otaFail();
            return;
        }
        // Resets packNum and the retry counters before the thread starts, so the transfer begins
        // at packet 0.
        cleanControllerOTAcache();
        mBluetoothOTAListener.progress((short) 0);
        mProgramming = true;
        new Thread(new ControllerOadTask()).start();
    }

    private void controllerProgramBlock() {

        if (packNum < total) {
            byte[] packet = new byte[20];

            // Packet index as two bytes, high byte first: 300 gives 01 2C.
            int high = packNum / 256;
            int low = packNum % 256;
            int sum = 0;
            packet[0] = (byte) 0XFE;
            packet[1] = (byte) high;
            packet[2] = (byte) low;

            // the last packet may be shorter than 16 bytes; the rest stays zero
            System.arraycopy(mbuffer, packNum * 16, packet, 3, Math.min(16, mbuffer.length - packNum * 16));

            // Bytes are signed, but sum % 256 cast to byte keeps the same low 8 bits as an
            // unsigned sum, so byte 19 is the low byte of the sum of bytes 0 to 18.
            for (int i = 0; i < 19; i++) {
                sum = sum + packet[i];
            }

            packet[19] = (byte) (sum % 256);

            try {
                // Only an accepted write marks the packet as in flight and starts the 1-second
                // watchdog; a refused write leaves isSend false and ControllerOadTask tries again
                // at once.
                if (writeControllerOTAIdentfy(packet)) {
                    codeSendTimeNow = System.currentTimeMillis();
                    isSend = true;
                    mHandler.sendEmptyMessage(ACTION_CODESEND);
                }
            } catch (Exception e) {
                mProgramming = false;
                isSend = true;
                // Removing all callbacks and messages cancels every pending watchdog, including
                // the query and password checks.
                mHandler.removeCallbacksAndMessages(null);
                mBluetoothOTAListener.otaFail();
            }
        } else {
            // With every packet acknowledged, pending watchdogs are dropped and setting isSend
            // keeps the thread idle until it sees mProgramming false.
            mHandler.removeCallbacksAndMessages(null);
            isSend = true;
            mProgramming = false;
            mBluetoothOTAListener.otaFinish();
        }
    }


    /**
     * Spins without sleeping, calling controllerProgramBlock whenever no packet is awaiting
     * acknowledgement.
     */
    private class ControllerOadTask implements Runnable {

        @Override
        public void run() {
            while (mProgramming) {
                if (!isSend) {
                    controllerProgramBlock();
                }
            }
        }
    }

    //写入校验密码
    private boolean writeCheckConnectPassword(byte[] bytes) {
        DebugUtil.print("", "" + ByteTool.bytesArray2HexStr(bytes));
        // The 12-byte frame is encrypted with the random byte as key. The random byte's hex,
        // followed by the encrypted hex string, is then turned back into bytes, so the device can
        // read the key from the front.
        String encrypted = XXTEATools.encrypt(bytes, (byte) random);
        bytes = ByteTool.hexStr2BytesArray(ByteTool.intToHex(random) + encrypted);
        DebugUtil.print("", "" + "连接密码加密后:" + ByteTool.bytesArray2HexStr(bytes));
        if (mBluetoothGatt != null) {
            BluetoothGattService OTAService = mBluetoothGatt.getService(UUID.fromString(""));
            if (OTAService != null) {
                BluetoothGattCharacteristic otaIdentfyCharacteristic = OTAService.getCharacteristic(UUID.fromString(""));
                if (otaIdentfyCharacteristic != null) {
                    // No-response writes get no acknowledgement from the device; the reply arrives
                    // later as a notification.
                    otaIdentfyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    otaIdentfyCharacteristic.setValue(bytes);
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(otaIdentfyCharacteristic);
                    if (isSuccess) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //写入查询包
    private boolean writeOTAIdentfy(byte[] bytes) {
        DebugUtil.print("", "" + ByteTool.bytesArray2HexStr(bytes));
        if (mBluetoothGatt != null) {
            BluetoothGattService OTAService = mBluetoothGatt.getService(UUID_OTA_SERVICE);
            if (OTAService != null) {
                BluetoothGattCharacteristic otaIdentfyCharacteristic = OTAService.getCharacteristic(UUID_IDENTFY);
                if (otaIdentfyCharacteristic != null) {
                    otaIdentfyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    otaIdentfyCharacteristic.setValue(bytes);
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(otaIdentfyCharacteristic);
                    if (isSuccess)
                        return true;
                }
            }
        }
        return false;
    }

    private boolean writeControllerOTAIdentfy(byte[] bytes) {
        DebugUtil.print("", "" + ByteTool.bytesArray2HexStr(bytes));
        if (mBluetoothGatt != null) {
            BluetoothGattService OTAService = mBluetoothGatt.getService(UUID.fromString(""));
            if (OTAService != null) {
                BluetoothGattCharacteristic otaIdentfyCharacteristic = OTAService.getCharacteristic(UUID.fromString(""));
                if (otaIdentfyCharacteristic != null) {
                    otaIdentfyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    otaIdentfyCharacteristic.setValue(bytes);
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(otaIdentfyCharacteristic);
                    if (isSuccess) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //写入数据包
    private boolean writeOTABlock(byte[] bytes) {
        DebugUtil.print("", "" + ByteTool.bytesArray2HexStr(bytes));
        if (mBluetoothGatt != null) {
            BluetoothGattService OTAService = mBluetoothGatt.getService(UUID_OTA_SERVICE);
            if (OTAService != null) {
                BluetoothGattCharacteristic otaBlockCharacteristic = OTAService.getCharacteristic(UUID_BLOCK);
                if (otaBlockCharacteristic != null) {
                    otaBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    otaBlockCharacteristic.setValue(bytes);
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(otaBlockCharacteristic);
                    if (isSuccess)
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Called with 1 after a successful block write: it moves the counters forward one block and
     * reopens the gate. Any other value only reopens the gate. Progress uses long arithmetic: 256
     * of 1024 blocks gives 25.
     */
    private void setBlockIndex(int iBlocks) {
        if (!mProgramming) {
            return;
        }
        try {
            if (iBlocks == 1) {
                mLock.lock();
                canGo = true;
                mAlreadyReadCount = mProgInfo.iBlocks + 1;
                mProgInfo.iBlocks += 1;
                mProgInfo.iBytes += OAD_BLOCK_SIZE;
                mLock.unlock();
                // The listener call stays outside the lock so UI work cannot hold up OadTask.
                mBluetoothOTAListener.progress((short) (mProgInfo.iBlocks * 100L / mProgInfo.nBlocks));
            } else {
                mLock.lock();
                canGo = true;
                mLock.unlock();
            }
        } catch (NullPointerException e) {
        }
    }

    private int random = 0;

    /**
     * The device reports in the first two bytes the block index it expects next, and this moves
     * the counters to match.
     */
    private void GETOTANotifyData(byte[] values) {
        if (values == null || values.length < 2) {
            return;
        }
        //first two bytes are 'currentCount'
        long currentCount = OTAHelp_BK3432.buildUint16(values[1], values[0]);
        // An index equal to nBlocks marks the end, so the next programBlock call finds no blocks
        // left and finishes.
        if ((mProgInfo.nBlocks == currentCount) && mProgramming) {

            // Notify Completed
            mLock.lock();
            mProgInfo.iBlocks = currentCount;
            mLock.unlock();
        } else if (((currentCount == 0)) && (!flagTag)) {

            // The first index-0 notification opens sending in OadTask; later index-0 notifications
            // take the resend branch.
            flagTag = true;
            mLock.lock();
            lastBlockReq = currentCount;
            mAlreadyReadCount = currentCount;
            mProgInfo.iBlocks = currentCount;
            mProgInfo.iBytes = ((long) currentCount) * OAD_BLOCK_SIZE;
            mLock.unlock();
        } else {

            // Jumps the counters to the device's index so the next block is resent from there; for
            // index 40, iBytes becomes 640. The pace slows to at least 50 ms and then speeds up
            // again.
            mLock.lock();
            lastBlockReq = currentCount;
            mAlreadyReadCount = currentCount;
            mProgInfo.iBlocks = currentCount;
            mProgInfo.iBytes = ((long) currentCount) * OAD_BLOCK_SIZE;
            if (DelayTimer < 50)
                DelayTimer = 50;
            mLock.unlock();
        }
    }

    //得到版本信息
    private void GETVersionData(byte[] values) {
        if (values == null || values.length < 2) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(values.length);
        stringBuilder.append(String.format("", values[1]));
        stringBuilder.append(String.format("", values[0]));

        String softwareVersion = stringBuilder.toString();
        stringBuilder = new StringBuilder(values.length);
        if (values.length == 10) {
            stringBuilder.append(String.format("", values[9]));
            stringBuilder.append(String.format("", values[8]));
        } else {
            stringBuilder.append("FF");
            stringBuilder.append("FF");
        }
        String hardwareVersion = stringBuilder.toString();
        mBluetoothOTAListener.queryVersion(softwareVersion, hardwareVersion);

    }


    private BluetoothOTAListener mBluetoothOTAListener;

    /**
     * 连接
     */
    private boolean connectP(String address, int tryConnect) {
        // Needs the adapter to be enabled. It stops any scan (which also clears the seen-address
        // set), records the attempt, then opens a GATT connection over LE transport.
        if (!isBluetoothOpenP()) {
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            mBluetoothOTAListener.connectFailListener(0, address);
            return false;
        }
        stopLeScanP();
        this.tryConnect = tryConnect;
        descriptorWrite = false;
        if (tryConnect == 0) {
            firstConnect = System.currentTimeMillis();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later use the public overload with the LE 1M PHY; older versions reach
            // the four-argument connectGatt through reflection.
            mBluetoothGatt = device.connectGatt(mContext, connectFlag, new MBluetoothGattCallback(), BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        } else {
            try {
                Method m = device.getClass().getDeclaredMethod("connectGatt", new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, int.class});
                mBluetoothGatt = (BluetoothGatt) m.invoke(device, mContext, connectFlag, new MBluetoothGattCallback(), BluetoothDevice.TRANSPORT_LE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns true once the attempt is issued, even when the reflective call threw; the
        // outcome arrives through the callback.
        return true;
    }

    private void GETConnectPasswordData(byte[] values) {
        // Cancels the password watchdog before the reply is checked, so a reply in an unexpected
        // format produces no listener call at all.
        mHandler.removeMessages(ACTION_CHECK);

        String s = ByteTool.bytesArray2HexStr(values);
        byte[] data = ByteTool.hexStr2BytesArray(s);
        String decrypt = XXTEATools.decrypt(data, (byte) 0);
        DebugUtil.print("decrypt", decrypt);
        if (decrypt.length() >= 4) {
            if (decrypt.startsWith("") && decrypt.endsWith("")) {
                int[] ints = ByteTool.hexStr2IntArray(decrypt);
                // Values 245 (0xF5) and 2 match the request frame's second and third bytes. The
                // fifth value must equal the random byte sent: equal gives code 0 with true,
                // anything else gives code 1 with false.
                if (ints != null && ints.length > 4 && ints[1] == 245 && ints[2] == 2) {
                    mBluetoothOTAListener.onCheckPassword(random == ints[4] ? 0 : 1, random == ints[4]);
                }
            }
        }
    }

    //得到控制器OTA的回调
    private void GETControllerOTAData(byte[] values) {
        // Dispatches on the second byte: 0xE0 connect, 0xE2 and 0xE1 delete success and failure,
        // 0xE3 version. 00 00 marks a packet acknowledgement whose fourth byte is 0x00 for success
        // or 0x01 for an error.
        Console.log("控制器有回调");
        if (values == null || values.length < 2) {
            return;
        }
        if (values[1] == (byte) 0XE0) {
            successTime++;
            if (successTime==2){
                successTime = 0;
                mBluetoothOTAListener.onConnectControllerSuccess();
            }
        } else if (values[1] == (byte) 0XE2) {
            mBluetoothOTAListener.onDeleteRom(0, true);
        } else if (values[1] == (byte) 0XE1) {
            mBluetoothOTAListener.onDeleteRom(1, false);
        } else if (values[1] == (byte) 0XE3) {
            mHandler.removeMessages(ACTION_QUERYSEND);
            StringBuilder stringBuilder = new StringBuilder(values.length);
            // The version text starts at byte 5; each byte is widened to a char, so only ASCII
            // bytes map to the same character.
            for (int i = 5; i < values.length; i++) {
                stringBuilder.append((char) values[i]);
            }
            mBluetoothOTAListener.queryVersion(stringBuilder.toString(), "");
        } else if (values.length > 3 && values[1] == (byte) 0X00 && values[2] == (byte) 0X00) {
            mHandler.removeMessages(ACTION_CODESEND);
            // Success counts only while a packet is in flight and the transfer runs; it reports
            // stats first, then moves to the next packet and clears both retry counters.
            if (values[3] == (byte) 0X00 && isSend && mProgramming) {
                displayControllerStats();
                displayProgress();
                errorTime = 0;
                tryTime = 0;
                packNum++;
                isSend = false;
            } else if (values[3] == (byte) 0X01 && isSend) {
                // A negative reply resends the same packet by clearing isSend, until the error
                // limit fails the update.
                if (errorTime > 4) {
                    mProgramming = false;
                    mBluetoothOTAListener.otaFail();
                } else {
                    errorTime++;
                    isSend = false;
                }
            }

        }

    }


    /**
     * Addresses already seen in the current scan, so each device reaches leScanListener at most
     * once. Devices with no name are recorded but never reported.
     */
    private Set<String> scanMap = new HashSet<>();
    private boolean isScanFlag = false;

    //扫描回调
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Results arriving after stopLeScanP are dropped.
            if (isScanFlag) {
                synchronized (scanMap) {
                    if (!scanMap.contains(device.getAddress())) {
                        if (device == null) {
                            return;
                        }
                        scanMap.add(device.getAddress());
                        if (device.getName() == null) {
                            return;
                        }
                        mBluetoothOTAListener.leScanListener(device.getAddress(), device.getName());
                    }
                }
            }
        }
    };

    private ScanCallback scanCallback;

    {
        // Built in an instance initializer, and only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (isScanFlag) {
                        synchronized (scanMap) {
                            BluetoothDevice device = result.getDevice();
                            if (!scanMap.contains(device.getAddress())) {
                                if (device == null) {
                                    return;
                                }
                                scanMap.add(device.getAddress());
                                if (device.getName() == null) {
                                    return;
                                }
                                mBluetoothOTAListener.leScanListener(device.getAddress(), device.getName());
                            }
                        }
                    }

                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
        }
    }


    /**
     * 设置BluetoothOTAListener的监听
     * * @param mBluetoothOTAListener mBluetoothOTAListener
     */
    public void setBluetoothOTAListener(BluetoothOTAListener mBluetoothOTAListener) {
        this.mBluetoothOTAListener = mBluetoothOTAListener;
    }

    /**
     * 判断是否支持蓝牙 return 是否支持
     */
    private boolean isSupperBluetoothP() {
        return mBluetoothAdapter != null;
    }

    /**
     * 判断蓝牙是否打开 return 是否打开
     */
    private boolean isBluetoothOpenP() {
        if (isSupperBluetoothP()) {
            return this.mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }

    }


    /**
     * 打开蓝牙
     */
    private boolean openBluetoothP(Activity activity, int requsetCode) {
        if (isSupperBluetoothP()) {
            if (!this.mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, requsetCode);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 开始扫描蓝牙设备
     *
     * @param bluetoothOTAListener 开始扫描蓝牙设备
     */
    private boolean startLescanP(BluetoothOTAListener bluetoothOTAListener) {
        if (!isBluetoothOpenP()) {
            return false;
        }
        stopLeScanP();
        isScanFlag = true;
        setBluetoothOTAListener(bluetoothOTAListener);
        mBluetoothAdapter.startLeScan(leScanCallback);
        return true;
    }

    /**
     * 清除缓存 mac map
     */
    private void cleanScanCacheP() {
        synchronized (scanMap) {
            this.scanMap.clear();
        }
    }

    /**
     * 停止扫描蓝牙设备
     */
    private boolean stopLeScanP() {
        // The cache is cleared even when Bluetooth is off; the method returns true only when a
        // scan was running and has now been stopped.
        cleanScanCacheP();
        if (!isBluetoothOpenP()) {
            return false;
        }
        if (isScanFlag) {
            isScanFlag = false;
            mBluetoothAdapter.stopLeScan(leScanCallback);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 清除蓝牙缓存
     */
    private void refreshDeviceCache(BluetoothGatt bluetoothGatt) {
        // Runs on every disconnect or failed connection. It stops any block transfer, then closes
        // the given and the stored GATT and calls the hidden refresh method through reflection;
        // reflection errors are only printed.
        stopProgram();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                Method refresh = bluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    refresh.invoke(bluetoothGatt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    refresh.invoke(mBluetoothGatt);
                }
                // Clearing the stored GATT makes isConnectP report false until the next connectP.
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否连接
     */
    private boolean isConnectP() {
        // True whenever a GATT object exists, from connectGatt until refreshDeviceCache, so it is
        // already true while a connection is still forming.
        if (!isBluetoothOpenP()) {
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 断开连接
     */
    private void disconnectP() {
        if (mBluetoothGatt != null && mBluetoothAdapter.isEnabled()) {
            // Only requests the disconnect; closing and cleanup follow in onConnectionStateChange
            // when STATE_DISCONNECTED arrives.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 清除缓存列表，并且断开连接
     */
    private void stopScanAndDisconnectP() {
        stopLeScanP();
        disconnectP();
    }

    /**
     * Resets the controller packet index and retry state; startControllerOTAProgram calls it
     * before every transfer.
     */
    public void cleanControllerOTAcache() {
        errorTime = 0;
        tryTime = 0;
        isSend = false;
        packNum = 0;
    }

    private void destoryP() {
    }


    /**
     * Set true when the last queued descriptor write succeeds, and false on status 133.
     */
    boolean isConnect = false;

    /**
     * A new instance is made for each connect attempt, so its descriptor queue and setup flag
     * start fresh every time.
     */
    private class MBluetoothGattCallback extends BluetoothGattCallback {
        /**
         * 是否对服务进行写入改变通知，如果这一步未完成，则服务连接操作视为失败
         */
        boolean descriptorWrite = false;
        /**
         * GATT allows one outstanding operation, so descriptor writes are queued and started one
         * at a time from onDescriptorWrite.
         */
        private final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();


        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt,
                                                         int status, int newState) {
            DebugUtil.printInfo("", "=================================================");
            DebugUtil.printInfo("", "connect status :" + "status:" + status + ";newState:" + newState);
            DebugUtil.printInfo("", "=================================================");
            String address = gatt.getDevice().getAddress();
            String name = gatt.getDevice().getName();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A link alone is not reported; connectListener waits until service discovery
                    // and every descriptor write have finished.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    refreshDeviceCache(gatt);
                    // After setup completed, a drop is reported as a disconnect; before that, it
                    // counts as a failed connection.
                    if (descriptorWrite) {
                        mBluetoothOTAListener.disconnectListener(address, name);
                    } else {
                        mBluetoothOTAListener.connectFailListener(JYDBluetoothCore.FAIL_LINK, address);
                    }
                }
            } else if (status == JYDBluetoothCore.STATUS_POWER_OFF) {
                refreshDeviceCache(gatt);
                if (descriptorWrite) {
                    mBluetoothOTAListener.deviceClose(address, name);
                } else {
                    mBluetoothOTAListener.connectFailListener(JYDBluetoothCore.FAIL_LINK, address);
                }
            } else {
                // Other statuses retry. With tryConnect going 1, 2, 3, a new attempt is made while
                // under 4 and inside the 10-second window, for up to four attempts in total; after
                // that the listener gets FAIL_GAVE_UP.
                tryConnect++;
                Long now = System.currentTimeMillis();
                refreshDeviceCache(gatt);
                if (tryConnect < 4 && now - firstConnect < connectTimeOut) {
                    if (!connectP(address, tryConnect)) {
                        mBluetoothOTAListener.connectFailListener(JYDBluetoothCore.FAIL_LINK, address);
                    }
                } else {
                    mBluetoothOTAListener.connectFailListener(JYDBluetoothCore.FAIL_GAVE_UP, address);
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DebugUtil.print("", "");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService OTAService = gatt.getService(UUID_OTA_SERVICE);
                if (OTAService != null) {
                    BluetoothGattCharacteristic otaCharacter = OTAService.getCharacteristic(UUID_IDENTFY);
                    if (otaCharacter != null) {
                        gatt.setCharacteristicNotification(otaCharacter, true);
                        UUID CCCD = UUID.fromString("");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = otaCharacter.getDescriptor(CCCD);
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        descriptorQueue.add(mBluetoothGattDescriptor);
                    }

                    BluetoothGattCharacteristic notifyCharacter = OTAService.getCharacteristic(UUID_BLOCK);
                    if (notifyCharacter != null) {
                        gatt.setCharacteristicNotification(notifyCharacter, true);
                        UUID CCCD = UUID.fromString("");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = notifyCharacter.getDescriptor(CCCD);
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        descriptorQueue.add(mBluetoothGattDescriptor);
                    }

                    BluetoothGattService service = gatt.getService(UUID.fromString(""));
                    if (service != null) {
                        BluetoothGattCharacteristic com1 = service.getCharacteristic(UUID.fromString(""));
                        if (com1 != null) {
                            gatt.setCharacteristicNotification(com1, true);
                            List<BluetoothGattDescriptor> descriptors = com1.getDescriptors();
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                descriptorQueue.add(descriptor);
                            }
                        }
                    }

                    // Only the first write starts here; the rest are chained from
                    // onDescriptorWrite.
                    BluetoothGattDescriptor firstDescriptor = descriptorQueue.poll();
                    if (firstDescriptor != null) {
                        gatt.writeDescriptor(firstDescriptor);
                    }

                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Only successful block writes move the transfer on; setBlockIndex(1) advances the
            // counters and reopens the gate for OadTask.
            if (UUID_BLOCK.toString().equals(
                    characteristic.getUuid().toString())) {
                if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        && status == BluetoothGatt.GATT_SUCCESS) {
                    setBlockIndex(1);
                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            DebugUtil.print("", "" + ByteTool.bytesArray2HexStr(characteristic.getValue()));

            // Identify notifications carry versions and block notifications carry resend indexes.
            // Anything else is split by its hex prefix into controller replies and password
            // replies.
            if (UUID_IDENTFY.toString().equals(
                    characteristic.getUuid().toString())) {
                GETVersionData(characteristic.getValue());
            } else if (UUID_BLOCK.toString().equals(
                    characteristic.getUuid().toString())) {
                GETOTANotifyData(characteristic.getValue());
                DebugUtil.print("", "22");
            } else {
                if (ByteTool.bytesArray2HexStr(characteristic.getValue()).startsWith("")) {
                    GETControllerOTAData(characteristic.getValue());
                } else {
                    GETConnectPasswordData(characteristic.getValue());
                }
            }


        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // The next queued write is issued whatever the status. connectListener fires only when
            // the last write succeeds with the queue empty.
            BluetoothGattDescriptor nextDescriptor = descriptorQueue.poll();
            if (nextDescriptor != null) {
                gatt.writeDescriptor(nextDescriptor);
            }
            if (status == BluetoothGatt.GATT_SUCCESS && nextDescriptor == null) {
                isConnect = true;
                descriptorWrite = true;
                mBluetoothOTAListener.connectListener(gatt.getDevice().getAddress(), gatt.getDevice().getName());
            } else if (status == 133) {
                isConnect = false;
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }
    }

    /**
     * Header fields parsed by loadFile, set to -1 until an image is loaded.
     */
    private class ImgHdr {
        public long ver = -1;
        public long len = -1;
        public long rom_ver = -1;
        public byte[] uid = new byte[4];
    }

    /**
     * Block transfer counters. iBytes stays equal to iBlocks * 16, and iTimeElapsed is in
     * milliseconds.
     */
    private class ProgInfo {
        long iBytes = 0;
        long iBlocks = 0;
        long nBlocks = 0;
        int iTimeElapsed = 0;

        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;
            // len is at most 65535, so len / 4 is at most 16383 and fits the short cast; a len of
            // 4096 gives 1024 blocks.
            nBlocks = (short) (mFileImgHdr.len / HAL_FLASH_WORD_SIZE);
        }
    }


}
