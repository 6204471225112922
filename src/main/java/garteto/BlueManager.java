package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.anfu.pos.library.bluetooth4.BluetoothLeService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BlueManager {


    public ClassicConnector classicConnector;
    public BleDevice bleDevice;


    public BlueListener listener;

    private List<String> uuidFilter = null;
    public List<String> nameFilter = null;

    public boolean bleMode = false;

    public char sequence = 0x01;
    public byte[] lastFrame = null; // Gets set on every command sent
    private int bufferCapacity = 256;

    public static BlueManager instance = null;
    private static WeakReference<Context> contextRef = null;

    public List<DeviceInfo> foundDevices = new ArrayList<>();
    public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public boolean discovering = false;

    private DeviceInfo connectedDevice = null;
    private BroadcastReceiver receiver = new BlueEventReceiver(this);
    private boolean receiverRegistered;

    private int step = 1;
    private int errorCount = 0;
    private int retryCount = 0;
    private int timeoutCount = 0;
    private int pendingCount = 0;

    private Map<String, String> statusMap = new HashMap<>();

    private String lastAddress = "";
    private String lastName = "";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    public static String buildTlv(String tag, String value) {
        return tag + AppLog.bytesToHex(AppLog.stringToBytes(new StringBuilder().append((char) (value.length() / 2)).toString())) + value;
    }

    public static String buildLengthTlv(String tag, String value) {
        int length = value.length();
        String str = tag;
        if (length <= 254) {
            str = str + AppLog.bytesToHex(AppLog.stringToBytes(new StringBuilder().append((char) (value.length() / 2)).toString()));
        } else if (256 <= length && length <= 510) {
            str = str + "81";
            str = str + AppLog.bytesToHex(AppLog.stringToBytes(new StringBuilder().append((char) (value.length() / 2)).toString()));
        } else {
            int len = value.length() / 2;
            String low = AppLog.bytesToHex(AppLog.stringToBytes(new StringBuilder().append((char) (len & 0xFF)).toString()));
            String hight = AppLog.bytesToHex(AppLog.stringToBytes(new StringBuilder().append((char) (len >> 8)).toString()));
            str = tag + "82" + hight + low;
        }
        return str + value;
    }

    public static BlueManager getInstance(Context context, BlueListener listener) {
        String featureName;
        BlueManager blueManager;


        PackageManager packageManager;
        contextRef = new WeakReference(context);
        if (instance == null) {
            AppLog.log("BlueManager", "blueManager is null and new instance");
            instance = new BlueManager();
            packageManager = context.getPackageManager();


            boolean isClassic = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
            blueManager = instance;
            if (isClassic) {
                blueManager.bleMode = false;
            } else {
                blueManager.bleMode = true;
            }
            StringBuilder append = LogHelper.startBuilder("Bluetooth mode:");
            if (isClassic) {
                featureName = "FEATURE_BLUETOOTH";
            } else {
                featureName = "FEATURE_BLUETOOTH_LE";
            }
            AppLog.log("BlueManager", append.append(featureName).toString());
            if (instance.bleMode) {
                instance.bleDevice = new BleDevice(context, listener);
            } else {
                instance.classicConnector = new ClassicConnector();
                if (instance.receiverRegistered) {
                    instance.unregisterReceiver();
                }
                instance.regisitBluetoothReceiver();
            }
        }
        instance.listener = listener;
        return instance;
    }

    public static DeviceInfo setConnectedDevice(BlueManager manager, DeviceInfo device) {
        manager.connectedDevice = device;
        return device;
    }

    public static boolean isBleMode(BlueManager manager) {
        return manager.bleMode;
    }

    public static ClassicConnector getClassicConnector(BlueManager manager) {
        return manager.classicConnector;
    }

    public static WeakReference getContextRef() {
        return contextRef;
    }

    public static DeviceInfo getConnectedDevice(BlueManager manager) {
        return manager.connectedDevice;
    }

    public static BlueListener getListener(BlueManager manager) {
        return manager.listener;
    }

    public static BleDevice getBleDevice(BlueManager manager) {
        return manager.bleDevice;
    }

    public static List getFoundDevices(BlueManager manager) {
        return manager.foundDevices;
    }

    public static List getUuidFilter(BlueManager manager) {
        return manager.uuidFilter;
    }

    public static List getNameFilter(BlueManager manager) {
        return manager.nameFilter;
    }

    private void regisitBluetoothReceiver() {
        AppLog.log("BlueManager", "regisitBluetoothReceiver...");
        this.receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // Bluetooth on/off
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // Bluetooth device disconnected
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        contextRef.get().registerReceiver(this.receiver, filter);
    }

    public final void unregisterReceiver() {
        AppLog.log("BlueManager", LogHelper.startBuilder("unRegistReceive...isRegist::").append(this.receiverRegistered).toString());
        if (this.receiverRegistered) {
            contextRef.get().unregisterReceiver(this.receiver);
        }
        this.receiverRegistered = false;
    }

    public final void nextSequence() {
        if (sequence == 255) {
            sequence = 1;
        } else {
            sequence += 2;
        }
    }

    public final void startDiscovery() {
        AppLog.log("BlueManager", "startDiscovery...");
        this.discovering = true;
        if (this.bleMode) {
            this.bleDevice.foundDevices.clear();
            this.bleDevice.scanner.startScan(this.bleDevice.scanCallback);
        } else {
            this.foundDevices.clear();
            this.adapter.startDiscovery();
        }
    }

    public final void stopDiscovery() {
        AppLog.log("BlueManager", "stopDiscovery...");
        if (this.discovering) {
            this.discovering = false;
            if (this.bleMode) {
                this.bleDevice.stopScan();
            } else {
                this.adapter.cancelDiscovery();
            }
            this.listener.onDiscoveryEvent(0);
        }
    }

    public final boolean cancelTransaction() {
        AppLog.log("BlueManager", "cancleTrans()");
        nextSequence();
        lastFrame = FrameBuilder.buildFrame((char) 29, (char) 8, sequence, AppLog.hexToBytes("00"));
        byte[] receiveRes = sendBytes(lastFrame, 10);
        LogHelper.logBytes(receiveRes, LogHelper.startBuilder("receiveRes::"), "BlueManager");
        return checkResponse(receiveRes, (char) 29, (char) 8);
    }

    public static boolean checkResponse(byte[] response, char cmd1, char cmd2) {
        if (response == null || response.length < 6) {
            return false;
        }
        byte idH = response[1];
        byte idL = response[2];
        AppLog.log("BlueManager", "id::" + AppLog.bytesToHex(new byte[]{idH, idL}));
        if ((idH & 255) == cmd1 && (idL & 255) == cmd2) {
            idH = response[4];
            idL = response[5];
            AppLog.log("BlueManager", "id::" + AppLog.bytesToHex(new byte[]{idH, idL}));
            if ((idH & 255) == '0' && (idL & 255) == '0') {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    public final Map<String, String> queryESignature(int recNum, int locationIndex) {
        Map<String, String> result = LogHelper.logAndNewMap("BlueManager", "getESignatureData...");
        nextSequence();
        String record_number = AppLog.bytesToHex(new byte[]{(byte) (recNum >> 8), (byte) recNum});
        String location_index = AppLog.bytesToHex(new byte[]{(byte) (locationIndex >> 8), (byte) locationIndex});
        String data = buildLengthTlv("01", record_number) + buildLengthTlv("02", location_index);
        lastFrame = FrameBuilder.buildFrame('\u0095', '\u0002', sequence, AppLog.hexToBytes(data));
        StringBuilder builder = LogHelper.startBuilder("sendMsg::");
        LogHelper.logBytes(lastFrame, builder, "BlueManager");
        byte[] receiveRes = sendBytes(lastFrame, 0);
        LogHelper.logBytes(receiveRes, LogHelper.startBuilder("receiveRes::"), "BlueManager");
        if (receiveRes == null) {
            result.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            result.put("0000", "0002");
        } else {
            if (receiveRes.length > 5 && receiveRes[4] == 48 && receiveRes[5] == 48) {
                result.put("0000", "0000");
                byte[] tags = new byte[(receiveRes.length - 6)];
                System.arraycopy(receiveRes, 6, tags, 0, tags.length);
                ArrayList<TlvEntry> tlvs = AppLog.parseTlv(tags);
                if (tlvs == null) {
                    return result;
                }
                Map<String, String> retData = AppLog.toTagMap(tlvs);
                if (retData == null) {
                    return result;
                }
                result.putAll(retData);
            } else if (receiveRes.length > 5 && receiveRes[4] == 48 && receiveRes[5] == 55) {
                result.put("0000", "0002");
            } else if (receiveRes.length > 5 && receiveRes[4] == 48 && receiveRes[5] == 56) {
                result.put("0000", "0006");
            } else {
                result.put("0000", "0001");
            }
        }
        return result;
    }

    public final byte[] sendBytes(byte[] input, int outTime) {
        byte[] revBytes = null;

        if (outTime <= 0) {
            // Set the default timeout value if the caller ignores the parameter
            outTime = 30;
        }
        if (input != null) {
            LogHelper.logBytes(input, LogHelper.startBuilder("sendBytes::"), "BlueManager");
        } else {
            AppLog.e("BlueManager", "sendBytes is null...");
        }
        if (!this.bleMode) {
            classicConnector.connected = classicConnector.socket.connected;
            if (classicConnector.connected && input != null) {
                int l = classicConnector.socket.send(input, outTime);
                AppLog.log("ConnectDevice", "l::" + l);
                BlueSocket socket = classicConnector.socket;
                byte[] received = null;
                if (socket.connected) {
                    AppLog.log("BlueSocket", "mbReceiveThread::" + socket.receiveThreadRunning);
                    if (!socket.receiveThreadRunning) {
                        if (BlueSocket.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                            socket.receiveThread.start();
                        }
                        SystemClock.sleep(50L);
                    }
                    AppLog.log("BlueSocket", "outTime* 1000::" + socket.outTime * 1000);
                    socket.readFlag = false;
                    // Wait until the socket buffer holds data or the timeout passes
                    while (socket.bufDataSize <= 0) {
                        SystemClock.sleep(500L);
                        long curTime = System.currentTimeMillis();
                        AppLog.log("BlueSocket", "curTime::" + curTime);
                        if (curTime - socket.sendTime <= socket.outTime * 1000) {
                            continue;
                        }
                        AppLog.log("BlueSocket", "超时(curTime - sendTime)>outTime * 1000::" + (curTime - socket.sendTime) + ">" + socket.outTime * 1000);
                        AppLog.log("BlueSocket", "curTime::" + curTime);
                        AppLog.log("BlueSocket", "sendTime.in.while::" + socket.sendTime);
                        socket.isTimeOut = true;
                        break;
                    }
                    AppLog.log("BlueSocket", "isTimeOut::" + socket.isTimeOut);
                    if (socket.isTimeOut) {
                        received = new byte[]{48, 55};
                    } else {
                        while (socket.connected) {
                            if (socket.bufDataSize > 0) {
                                AppLog.log("BlueSocket", "miBufDataSite::" + socket.bufDataSize);
                                socket.beginRead((byte) 1);
                                received = new byte[socket.bufDataSize];
                                for (int i = 0; i < socket.bufDataSize; i++) {
                                    received[i] = socket.buffer[i];
                                }
                                socket.bufDataSize = 0;
                                socket.readIndex = 0;
                                socket.writeIndex = 0;
                                BlueSocket.bufferSize = 3072;
                                socket.buffer = new byte[3072];
                                socket.endRead((byte) 2);
                                AppLog.log("BlueSocket", "set outTime = 0");
                                socket.outTime = 0;
                                break;
                            }
                            SystemClock.sleep(100L);
                        }
                    }
                }
                classicConnector.received = received;
                if (l > 0) {
                    revBytes = classicConnector.received;
                }
            } else {
                return null;
            }
        } else if (input != null) {
            BluetoothLeService service = bleDevice.service;
            if (service == null) {
                Log.e("BleDevice", "connect(), mBluetoothLeService is null");
            } else {
                revBytes = service.sendAndReceive(input, outTime);
            }
        }
        if (revBytes == null) {
            return null;

        }
        // The two-byte "07" reply is returned unchanged
        if (revBytes.length == 2 && revBytes[0] == 48 && revBytes[1] == 55) {
            return revBytes;
        }
        LogHelper.logBytes(revBytes, LogHelper.startBuilder("revBytes::"), "BlueManager");
        byte[] verifyRes = null;
        if (revBytes != null && revBytes.length >= 4) {
            int lenH = revBytes[2];
            int lenL = revBytes[3];
            AppLog.log("BlueManager", "lenH::" + (lenH & 255) + ">>>lenL::" + (lenL & 255));
            int dataLength = (lenL & 255) + ((lenH & 255) << 8);
            AppLog.log("BlueManager", "dataLen::" + dataLength);
            if (revBytes.length - 2 < 4 + dataLength) {
                AppLog.log("BlueManager", "revBytes too short for dataLen::" + revBytes.length);
            } else {
                // Length bytes, message body and the trailing bytes used by the LRC check
                byte[] pureVerify = new byte[(4 + dataLength)];
                System.arraycopy(revBytes, 2, pureVerify, 0, pureVerify.length);

                String readableVerifyStr = new String(AppLog.toHexChars(pureVerify));
                boolean lrcVerify = AppLog.verifyLrc(readableVerifyStr);
                if (lrcVerify) {
                    byte[] data = new byte[dataLength];
                    System.arraycopy(revBytes, 4, data, 0, dataLength);
                    verifyRes = data;
                } else {
                    AppLog.log("BlueManager", "LRC 校验失败...");
                }
            }
        }
        LogHelper.logBytes(verifyRes, LogHelper.startBuilder("verifyReVXXX return::"), "BlueManager");
        return verifyRes;
    }

}
