/*
 * Static front end for a card-reader device: each public command builds a RequestFrame with a
 * numeric command code and argument bytes, sends it through CommManager.transceive, and unpacks
 * the ResponseFrame into a result object whose result field carries the communication result code.
 * Fields beyond result are filled only when that code is NOERROR, so callers must check it first.
 * init sets up CommManager and the manufacturer id before connectPos connects, runs an audio
 * handshake on the audio transport and pushes the current date and time. readPosInfo caches device
 * details in posInfo, and sale keeps the caller's callback in transactionListener while a card
 * read runs.
 */
package garteto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import garteto.Protocol.CardKind;
import garteto.Protocol.DeviceType;
import garteto.Protocol.ResultCode;

public final class Controller
{
    private static String TAG = "Controler";
    /**
     * Defaults to Locale.CHINA until init replaces it with the first locale of the app's
     * configuration.
     */
    public static Locale locale = Locale.CHINA;
    /**
     * Zero until init sets it to 6; connectPos sends it in the date-time frame.
     */
    public static byte manufacturerId = 0;
    public static boolean enabled = true;
    private static String VERSION = "VER2.2.20210628";
    /**
     * Set by readPosInfo after a successful read, and reset to null whenever connectPos's
     * date-time exchange returns NOERROR.
     */
    static DeviceConfig posInfo = null;
    /**
     * The default listener only logs plug-in and plug-out events; assign another to react to them.
     */
    public static DeviceListener deviceListener = new DeviceListener() {
        @Override
        public final void devicePlugin(final String s) {
            Log.i(Controller.TAG, "listener device_Plugin " + s);
        }
        
        @Override
        public final void devicePlugout(final String s) {
            Log.i(Controller.TAG, "listener device_Plugout " + s);
        }
    };
    /**
     * sale stores the card read's callback here at its start and sets it back to null once the
     * read command has completed.
     */
    public static ReadCardParam.Callback transactionListener = null;
    public static ConnectionCallback callback;
    public static ResultListener resultListener;
    static Connector connector;
    
    static {
        // callback and resultListener start null, and one Connector is created when the class
        // loads.
        Controller.callback = null;
        Controller.resultListener = null;
        Controller.connector = new Connector();
    }
    
    /**
     * Opens the installed package file at sourceDir as a zip and returns the name of the first
     * entry whose name contains VER. If no entry matches, or the package cannot be found or read,
     * the built-in VERSION string is returned instead. init only logs the result.
     */
    private static String findVersionEntry(final Context context) {
        try (final ZipFile zipFile = new ZipFile(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final String name = entries.nextElement().getName();
                if (name.contains("VER")) {
                    return name;
                }
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return Controller.VERSION;
    }
    
    /**
     * Returns the EMV tags to request for a function type: 21 for the purchase-style types, 20 for
     * FUNC_TC, 5 for FUNC_REVERSAL and 11 for FUNC_EMV_SCRIPE. Any other type yields an empty
     * list. A new list is built on each call, but its elements are the Tags fields' own arrays,
     * not copies.
     */
    public static List<byte[]> buildFunctionTags(final Protocol.FuncType funcType) {
        final ArrayList<byte[]> list = new ArrayList<byte[]>();
        switch (funcType) {
            case FUNC_BALANCE:
            case FUNC_SALE:
            case FUNC_PREAUTH:
            case FUNC_EC_PURCHASE:
            case FUNC_EC_LOAD_CASH:
            case FUNC_EC_NOT_BIND_IN:
            case FUNC_EC_VOID_LOAD_CASH:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
            case FUNC_INSTALMENT:
            case FUNC_EC_LOAD:
            case FUNC_QPBOC:
                list.add(Tags.APPLICATION_CRYPTOGRAM);
                list.add(Tags.CRYPTOGRAM_INFO_DATA);
                list.add(Tags.ISSUER_APP_DATA);
                list.add(Tags.UNPREDICTABLE_NUMBER);
                list.add(Tags.ATC);
                list.add(Tags.TVR);
                list.add(Tags.TRANSACTION_DATE);
                list.add(Tags.TRANSACTION_TYPE);
                list.add(Tags.AMOUNT_AUTHORIZED);
                list.add(Tags.TRANSACTION_CURRENCY_CODE);
                list.add(Tags.AIP);
                list.add(Tags.TERMINAL_COUNTRY_CODE);
                list.add(Tags.AMOUNT_OTHER);
                list.add(Tags.TERMINAL_CAPABILITIES);
                list.add(Tags.CVM_RESULTS);
                list.add(Tags.TERMINAL_TYPE);
                list.add(Tags.DF_NAME);
                list.add(Tags.TRANSACTION_SEQUENCE_COUNTER);
                list.add(Tags.TERMINAL_APP_VERSION);
                list.add(Tags.IFD_SERIAL);
                list.add(Tags.CARD_PRODUCT_INFO_ALT);
                break;
            // Same tags in the same order as the case above, with TRANSACTION_SEQUENCE_COUNTER
            // left out.
            case FUNC_TC: {
                list.add(Tags.APPLICATION_CRYPTOGRAM);
                list.add(Tags.CRYPTOGRAM_INFO_DATA);
                list.add(Tags.ISSUER_APP_DATA);
                list.add(Tags.UNPREDICTABLE_NUMBER);
                list.add(Tags.ATC);
                list.add(Tags.TVR);
                list.add(Tags.TRANSACTION_DATE);
                list.add(Tags.TRANSACTION_TYPE);
                list.add(Tags.AMOUNT_AUTHORIZED);
                list.add(Tags.TRANSACTION_CURRENCY_CODE);
                list.add(Tags.AIP);
                list.add(Tags.TERMINAL_COUNTRY_CODE);
                list.add(Tags.AMOUNT_OTHER);
                list.add(Tags.TERMINAL_CAPABILITIES);
                list.add(Tags.CVM_RESULTS);
                list.add(Tags.TERMINAL_TYPE);
                list.add(Tags.DF_NAME);
                list.add(Tags.TERMINAL_APP_VERSION);
                list.add(Tags.IFD_SERIAL);
                list.add(Tags.CARD_PRODUCT_INFO_ALT);
                break;
            }
            case FUNC_REVERSAL: {
                list.add(Tags.TVR);
                list.add(Tags.IFD_SERIAL);
                list.add(Tags.ISSUER_APP_DATA);
                list.add(Tags.ATC);
                list.add(Tags.TAG_DF31);
                break;
            }
            case FUNC_EMV_SCRIPE: {
                list.add(Tags.TERMINAL_CAPABILITIES);
                list.add(Tags.TVR);
                list.add(Tags.UNPREDICTABLE_NUMBER);
                list.add(Tags.IFD_SERIAL);
                list.add(Tags.ISSUER_APP_DATA);
                list.add(Tags.APPLICATION_CRYPTOGRAM);
                list.add(Tags.ATC);
                list.add(Tags.AIP);
                list.add(Tags.TAG_DF31);
                list.add(Tags.TERMINAL_COUNTRY_CODE);
                list.add(Tags.TRANSACTION_DATE);
                break;
            }
        }
        return list;
    }
    
    /**
     * Sends command 7170 with the operation code byte followed by the raw data. On NOERROR it
     * returns the length-value payload from the response, with length set to 0 when that payload
     * is null. On any other result, data and length are not set.
     */
    public static BytesResult exchangeData(final Protocol.ListOperation listOperation, final byte[] data) {
        final RequestFrame requestFrame = new RequestFrame(7170);
        requestFrame.addByte((byte)listOperation.value);
        requestFrame.addBytes(data);
        final ResponseFrame transceive = CommManager.transceive(requestFrame);
        final BytesResult bytesResult = new BytesResult();
        bytesResult.result = transceive.getCommResult();
        if (bytesResult.result == ResultCode.NOERROR) {
            bytesResult.data = transceive.readLvBytes();
            int length = 0;
            if (bytesResult.data != null) {
                length = bytesResult.data.length;
            }
            bytesResult.length = length;
        }
        return bytesResult;
    }
    
    /**
     * Same exchange as exchangeData, but with command 7169, an action code and an EncryptedResult.
     */
    public static EncryptedResult exchangeSecure(final Protocol.ListAction listAction, final byte[] data) {
        final RequestFrame requestFrame = new RequestFrame(7169);
        requestFrame.addByte((byte)listAction.value);
        requestFrame.addBytes(data);
        final ResponseFrame transceive = CommManager.transceive(requestFrame);
        final EncryptedResult encryptedResult = new EncryptedResult();
        encryptedResult.result = transceive.getCommResult();
        if (encryptedResult.result == ResultCode.NOERROR) {
            encryptedResult.data = transceive.readLvBytes();
            int length = 0;
            if (encryptedResult.data != null) {
                length = encryptedResult.data.length;
            }
            encryptedResult.length = length;
        }
        return encryptedResult;
    }
    
    /**
     * Asks the device to take a PIN for the given card number and waits up to 100 seconds. The
     * first reply byte picks the outcome: 0 is OK, 2 is TIMEOUT and 6 is CANCEL. Any other value
     * returns with type left unset. Only OK goes on to read the PIN length byte and the PIN block.
     */
    public static ApduResult inputPin(final String pan) {
        final RequestFrame requestFrame = new RequestFrame(6689);
        requestFrame.addByte((byte)6);
        requestFrame.addByte((byte)30);
        requestFrame.addString(pan);
        requestFrame.addByte((byte)0);
        final ResponseFrame transceive = CommManager.transceive(requestFrame, 100000);
        final ApduResult apduResult = new ApduResult();
        apduResult.result = transceive.getCommResult();
        if (apduResult.result != ResultCode.NOERROR) {
            return apduResult;
        }
        final byte status = transceive.readByte();
        final CardKind kind;
        if (status == 0) {
            kind = CardKind.OK;
        }
        else if (status == 2) {
            kind = CardKind.TIMEOUT;
        }
        else if (status == 6) {
            kind = CardKind.CANCEL;
        }
        else {
            return apduResult;
        }
        apduResult.type = kind;
        if (!apduResult.type.equals(CardKind.OK)) {
            return apduResult;
        }
        Log.d(Controller.TAG, ">>>InputPin body len:" + transceive.length);
        apduResult.pinLen = transceive.readByte();
        // The response length decides the layout after the PIN length byte. 32 gives an 8-byte
        // block and a 10-byte KSN, 40 gives a 16-byte block and a 10-byte KSN, and 30 gives a
        // 16-byte block alone. 22 and any other length fall through to an 8-byte block with no
        // KSN.
        if (transceive.length != 22) {
            if (transceive.length == 32) {
                apduResult.pinBlock = transceive.readBytes(8);
                apduResult.ksn = transceive.readBytes(10);
                return apduResult;
            }
            if (transceive.length == 40) {
                apduResult.pinBlock = transceive.readBytes(16);
                apduResult.ksn = transceive.readBytes(10);
                return apduResult;
            }
            if (transceive.length == 30) {
                apduResult.pinBlock = transceive.readBytes(16);
                return apduResult;
            }
        }
        apduResult.pinBlock = transceive.readBytes(8);
        return apduResult;
    }
    
    /**
     * Loads a DUKPT initial key and KSN into the given key slot, using command 36928 with sub-code
     * 4. On NOERROR, a status byte of 0 marks the load valid. The next 4 bytes are kept as
     * signature whatever the status was.
     */
    public static SignedResult loadDukpt(final Protocol.PinIndex pinIndex, final byte[] ipek, final byte[] ksn) {
        Log.d(Controller.TAG, ">>>>>>LoadDukpt");
        final RequestFrame requestFrame = new RequestFrame(36928);
        requestFrame.addByte((byte)4);
        requestFrame.addByte((byte)pinIndex.index);
        requestFrame.addPart(ipek);
        requestFrame.addPart(ksn);
        final ResponseFrame transceive = CommManager.transceive(requestFrame);
        final SignedResult signedResult = new SignedResult();
        signedResult.result = transceive.getCommResult();
        Log.d(Controller.TAG, "LoadDukpt retMap.getCommRet():" + transceive.getCommResult());
        if (transceive.getCommResult() == ResultCode.NOERROR) {
            boolean valid = false;
            if (transceive.readByte() == 0) {
                valid = true;
            }
            signedResult.valid = valid;
            signedResult.signature = transceive.readBytes(4);
        }
        Log.d(Controller.TAG, "LoadDukpt Result:" + signedResult.valid);
        return signedResult;
    }
    
    /**
     * Sends command 14882 with the key kind, slot index and track mode bytes, followed by the key,
     * its check value and extra data as separate parts. flag is set only on NOERROR, and is true
     * only when the status byte is 0.
     */
    public static FlagResult loadMainKey(final Protocol.KeyKind keyKind, final Protocol.PinIndex pinIndex, final Protocol.TrackMode trackMode, final byte[] key, final byte[] checkValue, final byte[] data) {
        Log.d(Controller.TAG, ">>>>>>LoadMainKey");
        final RequestFrame requestFrame = new RequestFrame(14882);
        requestFrame.addByte((byte)keyKind.value);
        requestFrame.addByte((byte)pinIndex.index);
        requestFrame.addByte((byte)trackMode.value);
        requestFrame.addPart(key);
        requestFrame.addPart(checkValue);
        requestFrame.addPart(data);
        final ResponseFrame transceive = CommManager.transceive(requestFrame);
        final FlagResult flagResult = new FlagResult();
        flagResult.result = transceive.getCommResult();
        Log.d(Controller.TAG, "LoadMainKey retMap.getCommRet():" + transceive.getCommResult());
        if (flagResult.result == ResultCode.NOERROR) {
            flagResult.flag = (transceive.readByte() == 0);
        }
        Log.d(Controller.TAG, "LoadMainKey Result:" + flagResult.flag);
        return flagResult;
    }
    
    /**
     * Runs a card read. For FUNC_SALE with a zero amount, it first asks the device to collect the
     * amount with command 32781. It then sends read command 32777 with the full parameters, parses
     * the card data and copies the final amount into the result.
     */
    public static CardReadResult sale(final ReadCardParam readCardParam) {
        final CardReadResult cardReadResult = new CardReadResult();
        Controller.transactionListener = readCardParam.callback;
        if (readCardParam.amount == 0L && readCardParam.funcType == Protocol.FuncType.FUNC_SALE) {
            final int readTimeout = readCardParam.readTimeout;
            final String displayName = readCardParam.getDisplayName();
            final TextResult textResult = new TextResult();
            final RequestFrame requestFrame = new RequestFrame(32781);
            requestFrame.addByte((byte)readTimeout);
            requestFrame.addString(displayName);
            textResult.type = -1;
            // The device gets readTimeout seconds and the host waits 10 seconds more; for example,
            // 60 gives a 70,000 ms wait.
            final ResponseFrame transceive = CommManager.transceive(requestFrame, (readTimeout + 10) * 1000);
            textResult.result = transceive.getCommResult();
            if (textResult.result == ResultCode.NOERROR) {
                textResult.type = transceive.readByte();
                if (textResult.type == 0) {
                    textResult.text = new String(transceive.readBytes(12));
                }
            }
            cardReadResult.result = textResult.result;
            if (textResult.result != ResultCode.NOERROR) {
                return cardReadResult;
            }
            // A reply type of 0 carries a 12-character decimal amount. Any other type means no
            // amount was entered, and it is reported as NOERROR with cardType 0.
            if (textResult.type != 0) {
                cardReadResult.cardType = 0;
                return cardReadResult;
            }
            // The entered amount replaces the zero, so both the read command and the result carry
            // it. The text must be all digits, or Long.parseLong throws.
            readCardParam.amount = Long.parseLong(textResult.text);
        }
        final RequestFrame readRequest = new RequestFrame(32777);
        readCardParam.writeParams(readRequest);
        // The wait is card timeout plus PIN timeout plus 10 seconds, each timeout passed through
        // ByteUtils.toUnsigned. For example, timeout 60 and pinTimeoutSec 30 give (60 + 30 + 10) *
        // 1000 = 100,000 ms.
        final ResponseFrame readResponse = CommManager.transceive(readRequest, (ByteUtils.toUnsigned(readCardParam.timeout) + ByteUtils.toUnsigned(readCardParam.pinTimeoutSec) + 10) * 1000);
        cardReadResult.result = readResponse.getCommResult();
        if (cardReadResult.result == ResultCode.NOERROR) {
            cardReadResult.parseResponse(readResponse);
            cardReadResult.amount = readCardParam.amount;
        }
        Controller.transactionListener = null;
        return cardReadResult;
    }
    
    public static void destroy() {
        Log.d(Controller.TAG, ">>>>>>Destory");
        CommManager.destroy();
    }
    
    /**
     * Logs version and model details, fixes the manufacturer id at 6 and initializes CommManager
     * for the chosen transport. After that, it adopts the app's first configured locale in place
     * of the default.
     */
    public static void init(final Context context, final Protocol.Transport transport) {
        Log.w(Controller.TAG, findVersionEntry(context));
        Log.w(Controller.TAG, "MODEL:" + Build.MODEL);
        Log.w(Controller.TAG, "ModelConnectInfo:" + Config.getModelConnectInfo());
        Log.w(Controller.TAG, "ManufacturerID:6");
        Controller.manufacturerId = 6;
        Log.w(Controller.TAG, "SetManufacturerID:6");
        CommManager.init(context, transport);
        Controller.locale = context.getResources().getConfiguration().getLocales().get(0);
        Log.d(Controller.TAG, "Controller locale:" + Controller.locale);
        Log.d(Controller.TAG, "Controller >>>:" + Locale.CHINA);
    }
    
    public static Protocol.Transport getConnectType() {
        return CommManager.currentChannel();
    }
    
    /**
     * Connects to the address resolved from s, pauses one second, then validates the link. On the
     * audio transport a parameter handshake comes first, and on every transport the device must
     * accept the current date and time with status 0. Any failed check disconnects. For audio, the
     * result also carries AudioDevice's code and a message naming a likely cause of failure.
     */
    public static CheckResult connectPos(final String s) {
        Log.d(Controller.TAG, ">>>>>>connectPos");
        final long currentTimeMillis = System.currentTimeMillis();
        Log.i(Controller.TAG, "connectPos  start ticks=" + currentTimeMillis);
        final String address = Config.resolveAddress(s);
        final CheckResult checkResult = new CheckResult();
        // This stays the message unless the audio branch below replaces it, so a valid result
        // still carries this text.
        checkResult.message = "Connection failed";
        checkResult.valid = CommManager.connect(address);
        Log.d(Controller.TAG, "connectPos:" + checkResult.valid);
        ByteUtils.sleepMs(1000L);
        if (checkResult.valid) {
            // Labelled block: break handshake skips the date-time exchange and goes straight to
            // the validity check.
            handshake: {
                if (CommManager.currentChannel() == Protocol.Transport.AUDIO) {
                    final Map<String, String> params = Config.parseParams(address);
                    // Audio handshake frame 7594 holds the leading number as a short (from the
                    // leadingnumber parameter, else Config.defaultParams[3]) and the packet length
                    // as a short. The nfudu and termtype bytes follow, each 0 when its parameter
                    // is absent. Parameter values must parse as integers.
                    final RequestFrame requestFrame = new RequestFrame(7594);
                    int n = Config.defaultParams[3];
                    if (params.containsKey("leadingnumber")) {
                        n = Integer.parseInt(params.get("leadingnumber"));
                    }
                    requestFrame.addShort((short)n);
                    if (params.containsKey("npacklen")) {
                        requestFrame.addShort((short)Integer.parseInt(params.get("npacklen")));
                    }
                    else {
                        requestFrame.addShort((short)0);
                    }
                    if (params.containsKey("nfudu")) {
                        requestFrame.addByte((byte)Integer.parseInt(params.get("nfudu")));
                    }
                    else {
                        requestFrame.addByte((byte)0);
                    }
                    if (params.containsKey("termtype")) {
                        requestFrame.addByte((byte)Integer.parseInt(params.get("termtype")));
                    }
                    else {
                        requestFrame.addByte((byte)0);
                    }
                    // Only a CANCEL result fails the handshake. A timeout or other error within
                    // the 1000 ms wait still lets the date-time step run.
                    if (CommManager.transceive(requestFrame, 1000).getCommResult() == ResultCode.CANCEL) {
                        checkResult.valid = false;
                        break handshake;
                    }
                }
                // Send the current date and time; the device's answer decides whether the connection holds
                final String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                // The device gets 5 seconds to answer the timestamp and manufacturer id.
                final RequestFrame dateTimeRequest = new RequestFrame(7428);
                dateTimeRequest.addString(format);
                dateTimeRequest.addByte(Controller.manufacturerId);
                final ResponseFrame transceive = CommManager.transceive(dateTimeRequest, 5000);
                final DateTimeResult dateTimeResult = new DateTimeResult();
                dateTimeResult.result = transceive.getCommResult();
                if (dateTimeResult.result == ResultCode.NOERROR) {
                    // A reply with at most two bytes left unread counts as status 0; for example,
                    // pos 4 with length 6 is accepted without reading a byte.
                    if (transceive.pos >= transceive.length - 2) {
                        dateTimeResult.status = 0;
                    }
                    else {
                        dateTimeResult.status = transceive.readByte();
                    }
                }
                Log.d(Controller.TAG, "connectPos SetDatetime:" + dateTimeResult.result);
                if (dateTimeResult.result == ResultCode.NOERROR) {
                    // posInfo is cleared whenever the exchange itself succeeds, even when a
                    // nonzero status rejects the connection.
                    checkResult.valid = (dateTimeResult.status == 0);
                    Controller.posInfo = null;
                }
                else {
                    checkResult.valid = false;
                }
            }
            // Any failed check tears down the link that was just made.
            if (!checkResult.valid) {
                disconnectPos();
            }
        }
        // Checked after any disconnect, so the message reflects the final validity. On failure,
        // the message reports a missing init when AudioState.instance is null and an unplugged
        // device when pluggedIn is false. Otherwise it gives the sound and volume hint.
        if (CommManager.currentChannel() == Protocol.Transport.AUDIO) {
            checkResult.code = AudioDevice.getCode();
            if (!checkResult.valid) {
                checkResult.message = "Make sure the sound is turned off, the volume is the highest, and recording is allowed";
                if (AudioState.instance == null) {
                    checkResult.message = "Controler.Init() Not called";
                }
                else if (!AudioState.instance.pluggedIn) {
                    checkResult.message = "Audio device is not plugged in";
                }
            }
        }
        Log.i(Controller.TAG, "connectPos  " + checkResult.valid + " ticks=" + (System.currentTimeMillis() - currentTimeMillis));
        return checkResult;
    }
    
    /**
     * Requests device details with command 32776 and accepts the reply only if it is NOERROR and
     * echoes that command. Any other outcome, including a communication error, is reported as
     * PARAMSERR. Fields are read in a fixed order: name (trimmed), mode byte, type byte, then
     * host, port and path as length-value strings.
     */
    public static DeviceConfig readPosInfo() {
        final ResponseFrame transceive = CommManager.transceive(new RequestFrame(32776));
        final DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.result = transceive.getCommResult();
        Log.d(Controller.TAG, "readPosInfo getCmd:" + transceive.getCommand());
        Log.d(Controller.TAG, "readPosInfo commResult:" + deviceConfig.result);
        if (deviceConfig.result == ResultCode.NOERROR && transceive.getCommand() == 32776) {
            deviceConfig.name = transceive.readLvString();
            deviceConfig.name = deviceConfig.name.trim();
            DeviceType mode;
            // Mode bytes 0, 1 and 2 map to the three load modes, and any other value becomes
            // DEFAULT.
            switch (transceive.readByte()) {
                case 0: {
                    mode = DeviceType.WORKKEYLOAD;
                    break;
                }
                case 1: {
                    mode = DeviceType.MAINKEYLOAD;
                    break;
                }
                case 2: {
                    mode = DeviceType.KEKLOAD;
                    break;
                }
                default: {
                    mode = DeviceType.DEFAULT;
                    break;
                }
            }
            deviceConfig.mode = mode;
            deviceConfig.type = transceive.readByte();
            deviceConfig.host = transceive.readLvString();
            deviceConfig.port = transceive.readLvString();
            deviceConfig.path = transceive.readLvString();
            // enabled depends on the version text in host passing checkVersion. The whole object
            // is then cached in posInfo.
            deviceConfig.enabled = checkVersion(deviceConfig.host);
            Controller.posInfo = deviceConfig;
        }
        else {
            deviceConfig.result = ResultCode.PARAMSERR;
        }
        return deviceConfig;
    }
    
    /**
     * Sends the hex string, decoded to bytes, under command 7171 and reports only whether the
     * exchange returned NOERROR. The reply body is not examined.
     */
    public static boolean setEmvParam(final String str) {
        Log.d(Controller.TAG, "SetEmvParam:" + str);
        final RequestFrame requestFrame = new RequestFrame(7171);
        requestFrame.addBytes(ByteUtils.hexToBytes(str));
        return CommManager.transceive(requestFrame).getCommResult() == ResultCode.NOERROR;
    }
    
    /**
     * Polls device status under command 7432 with a 1.5 second wait. ok is read only on NOERROR
     * and is true when the first reply byte is 0.
     */
    public static StatusResult queryStatus() {
        final ResponseFrame transceive = CommManager.transceive(new RequestFrame(7432), 1500);
        final StatusResult statusResult = new StatusResult();
        statusResult.result = transceive.getCommResult();
        if (statusResult.result == ResultCode.NOERROR) {
            statusResult.ok = (transceive.readByte() == 0);
        }
        return statusResult;
    }
    
    // True when the four characters after the "M60M-READER-V" prefix, without dots, form a number above 251
    private static boolean checkVersion(final String s) {
        try {
            Log.d(Controller.TAG, "Controller version:" + s);
            if (s != null && s.contains("M60M-READER-V")) {
                // Indices 13 to 17 are the four characters just after the 13-character prefix when
                // s starts with it. For example, prefix then 2.60 gives 260, which is above 251,
                // so true; 2.51 gives 251, so false.
                final String substring = s.substring(13, 17);
                Log.d(Controller.TAG, "Controller versionCode:" + Integer.parseInt(substring.replace(".", "")));
                return Integer.parseInt(substring.replace(".", "")) > 251;
            }
            return false;
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }
    
    /**
     * The disconnect goes through CommManager.cancel; connectPos also calls this after a failed
     * check.
     */
    public static void disconnectPos() {
        Log.d(Controller.TAG, ">>>>>>disconnectPos");
        CommManager.cancel();
    }
    
    public static boolean isConnected() {
        return CommManager.isConnected();
    }
    
    /**
     * Stops the pending receive through CommManager.cancelRecv, unlike disconnectPos, which calls
     * CommManager.cancel.
     */
    public static void cancelComm() {
        Log.d(Controller.TAG, ">>>>>>CancelComm");
        CommManager.cancelRecv();
    }
    
    /**
     * Declares no methods; the resultListener field, null from the static initializer, holds an
     * instance.
     */
    public interface ResultListener
    {
    }
    
    public interface ConnectionCallback
    {
    }
    
    /**
     * Receives device address strings on plug-in and plug-out; the deviceListener field starts
     * with an implementation that only logs them.
     */
    public interface DeviceListener
    {
        void devicePlugin(String address);
        
        void devicePlugout(String address);
    }
}
