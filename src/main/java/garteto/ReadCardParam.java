/*
 * Holds the options for a card-read request and serialises them into a RequestFrame through
 * writeParams, in a fixed field order that the device reads positionally. Several fields use a
 * sentinel to mean "derive me". A null displayName falls back to a label chosen from funcType and
 * locale, a null tlvBlocks falls back to Controller.buildFunctionTags, a funcCode of -1 maps
 * funcType to a code, and an authAmount of -1 reuses amount. The request ends with a TLV block
 * built from the optional card-data strings.
 */
package garteto;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
*读卡操作参数，写入请求帧后发往设备
*
*/
public final class ReadCardParam {

    /**
     * When null, getDisplayName derives the label from funcType.
     */
    public String displayName = null;
    private byte version = 7;
    public long amount = 0;
    /**
     * -1 means "not set", in which case writeParams sends amount as the authorisation amount.
     */
    private long authAmount = -1;
    private long cashbackAmount = 0;
    public List<byte[]> tlvBlocks = null;
    public Protocol.FuncType funcType = Protocol.FuncType.FUNC_BALANCE;
    private Protocol.DisplayMode displayMode = Protocol.DisplayMode.FULL;
    private Protocol.TradeOption forbidPolicy = Protocol.TradeOption.FORBIT;
    boolean validityChecked = true;
    public byte tradeFlag = (byte)1;
    public byte pinMaxLen = 12;
    public byte pinTimeoutSec = 60;
    private String posSerial = "";
    public byte mode = (byte)0;
    public String posStatus = "";
    public int readTimeout = 60;
    private long checkSum = 0;
    /**
     * -1 means writeParams derives the code from funcType.
     */
    public byte funcCode = -1;
    private byte securityLevel = 0;
    public boolean needSign = true;

    public byte timeout = 60;
    private String cardNo;
    private String icKsn;
    private String magKsn;
    private String macKsn;
    private String encryptedPan;
    private String randomNo;
    private String cardExpiry;
    private String track2Data;
    private String track3Data;

    /**
     * 将值以hex形式放入 map 中，key 为null、value 为null或为空时不加入 map 中
     */
    private static void putTlvEntry(Map<String, String> map, String key, String value) {
        // The key is a two-digit hex tag, and the value is stored as hex of the string's bytes in
        // the platform default charset. Null or empty values are skipped, so absent data sends no
        // entry.
        if ((value != null) && (!value.isEmpty()) && (key != null)) {
            map.put(key, ByteUtils.toHex(value.getBytes()));
        }
    }

    private List<byte[]> getTlvBlocks() {
        // When tlvBlocks is unset, Controller.buildFunctionTags is called on every use.
        // writeParams calls this method twice, once to size and once to copy, so both calls must
        // yield blocks of the same sizes.
        if (this.tlvBlocks == null) {
            return Controller.buildFunctionTags(this.funcType);
        }
        return this.tlvBlocks;
    }

    /**
     * An explicit displayName wins. Otherwise, in the China locale four types get Chinese labels;
     * in other locales BALANCE and SALE get English labels. Every other case returns the enum
     * name, so FUNC_REFUND in an English locale gives "FUNC_REFUND".
     */
    public final String getDisplayName() {
        String funcName = this.displayName;
        if (funcName == null) {
            if (Controller.locale.toString().contains(Locale.CHINA.toString())) {
                switch (this.funcType){
                    case FUNC_SALE:
                        return "消费";
                    case FUNC_REFUND:
                        return "退货";
                    case FUNC_VOID_SALE:
                        return "消费撤销";
                    case FUNC_BALANCE:
                        return "余额查询";
                    default:
                }
            } else {
                switch (this.funcType) {
                    case FUNC_BALANCE:
                        return "Balance";
                    case FUNC_SALE:
                        return "Sale";
                }
            }
        } else {
            return funcName;
        }
        return this.funcType.name();
    }
    public interface Callback{

    }
    public Callback callback;

    /**
     * The write order is the wire layout, and moving any step shifts every later field for the
     * device. The amounts go through padLeft and hexSliceToBytes, so 150 becomes "000000000150"
     * and then the six BCD bytes {00, 00, 00, 00, 01, 50}.
     */
    public final void writeParams(RequestFrame r) {
        //1.版本
        r.addByte(this.version);
        //2.读取卡片数据操作超时时间
        r.addByte(this.timeout);
        //3.固定值1
        r.addByte((byte)1);
        //4.功能名称
        r.addString(this.getDisplayName());
        //5.消费金额（整数，分）
        r.addString(this.amount == 0 ? "" : String.valueOf(this.amount));
        //6.厂商标识
        r.addByte(Controller.manufacturerId);
        //7.授权金额（未设置时取消费金额）
        r.addAmount(ByteUtils.hexSliceToBytes(ByteUtils.padLeft(String.valueOf(this.authAmount != -1 ? this.authAmount : this.amount), "0") , 0, 12));
        //8.消费返现金额
        r.addAmount(ByteUtils.hexSliceToBytes(ByteUtils.padLeft(String.valueOf(cashbackAmount), "0") , 0, 12));
        //9.读卡功能码
        byte byFunctionCode =-1;
        // Any funcCode other than -1 overrides the mapping from funcType.
        if (this.funcCode != -1) {
            byFunctionCode = this.funcCode;
        }
        else {
            switch (this.funcType) {
                case FUNC_SALE:
                case FUNC_QPBOC:
                case FUNC_BONUS_ALLIANCE:
                case FUNC_BONUS_IIS_SALE:
                case FUNC_INSTALMENT:
                case FUNC_EC_PURCHASE:
                    byFunctionCode = (byte)'\0';
                    break;
                case FUNC_BALANCE:
                case FUNC_ALLIANCE_BALANCE:
                    byFunctionCode = (byte)'1';
                    break;
                case FUNC_PREAUTH:
                    byFunctionCode = (byte)3;
                    break;
                case FUNC_PBOC_LOG:
                    byFunctionCode = (byte)10;
                    break;
                case FUNC_LOAD_LOG:
                    byFunctionCode = (byte)11;
                    break;
                case FUNC_EC_VOID_LOAD_CASH:
                    byFunctionCode = (byte)23;
                    break;
                case FUNC_EC_BALANCE:
                    byFunctionCode = (byte)103;
                    break;
                case FUNC_EC_NOT_BIND_IN:
                case FUNC_EC_NOT_BIND_OUT:
                    byFunctionCode = (byte)98;
                    break;
                case FUNC_EC_LOAD_CASH:
                    byFunctionCode = (byte)99;
                    break;
                case FUNC_EC_LOAD:
                    byFunctionCode = (byte)96;
                    break;
                default:
                    // Used for every funcType not listed above.
                    byFunctionCode = (byte)-103;
            }
        }

        r.addByte(byFunctionCode);
        int i = 0;
        byte[] data = null;

        // The first pass sums the block sizes and the second copies the blocks end to end; an
        // empty list sends a zero-length array.
        for(byte[] item :getTlvBlocks()) {
            i += item.length;
        }
        data = new byte[i];
        i = 0;
        for(byte[] item : getTlvBlocks()) {
            System.arraycopy(item, 0, data, i, item.length);
            i += item.length;
        }
        //10.功能参数TLV
        r.addBytes(data);
        //11.操作结果显示的模式
        r.addByte((byte)this.displayMode.value);
        //12.不允许的刷卡类型
        r.addByte((byte)this.forbidPolicy.value);
        //13.是否需要进行日期合法有效性判断
        r.addByte(!validityChecked ? (byte)48 : (byte)49);
        //14.交易标志
        r.addByte(tradeFlag);
        //15.PinPad输入框最大长度
        r.addByte(this.pinMaxLen);
        //16.PinPad超时时间
        r.addByte(this.pinTimeoutSec);
        //17.是否需要签名（1/0）
        r.addByte(this.needSign ? (byte)1 : (byte)0);
        //18.PSAM号，左对齐补足6位
        r.addAscii(String.format("%-6s",this.posSerial));
        //19.状态数据
        r.addString(this.posStatus);
        //20.模式
        r.addByte(this.mode);
        //21.当前操作的安全级别
        r.addByte(this.securityLevel);
        // Tags 1 to 5 and 10 to 13 carry the optional card fields, and their keys are formatted as
        // two-digit hex strings such as "0a".
        HashMap<String,String> tlvMap = new HashMap<String, String>();
        putTlvEntry(tlvMap,String.format("%02x", (byte)1), this.cardNo);
        putTlvEntry(tlvMap,String.format("%02x", (byte)2), this.icKsn);
        putTlvEntry(tlvMap,String.format("%02x", (byte)3), this.magKsn);
        putTlvEntry(tlvMap,String.format("%02x", (byte)4), this.macKsn);
        putTlvEntry(tlvMap,String.format("%02x", (byte)5), this.randomNo);
        putTlvEntry(tlvMap,String.format("%02x", (byte)10), this.cardExpiry);
        putTlvEntry(tlvMap,String.format("%02x", (byte)11), this.track2Data);
        putTlvEntry(tlvMap,String.format("%02x", (byte)12), this.track3Data);
        putTlvEntry(tlvMap,String.format("%02x", (byte)13), this.encryptedPan);
        String input = HexTlvUtil.toHex(HexTlvUtil.encodeTlv(tlvMap));
        Log.d("ReadCardParam", "tlv:" + input);
        // hexToBytes turns the hex text back into bytes and would pad an odd-length string with a
        // trailing zero nibble.
        r.addBytes(ByteUtils.hexToBytes(input));
    }
}
