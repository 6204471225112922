/*
 * Turns a card-read response from the device into named fields. parseResponse first splits the
 * response's LV block into entries made of a one-byte tag, a two-byte length and a value, and
 * stores them in the inherited tags. It then fills each field through the inherited getters keyed
 * by CardTag. For contactless reads with two specific manufacturer IDs, it zeroes the TVR value
 * inside the IC data and rebuilds the icData hex. It trims plain track data to its reported
 * length. toString renders a multi-line report whose wording depends on Controller.locale.
 */
package garteto;

import android.util.Log;

import java.util.Locale;

/**
* 刷卡读卡返回信息实体类
*/
public final class CardReadResult extends TlvResult {

    /**卡类型
    */
    public int cardType;

    /**卡号
    */
    public String pan;

    /**有效期
    */
    public String expiryDate;

    /**服务代码 serviceCode
    */
    public String serviceCode;

    /**2磁道信息长度
    */
    public int track2Len;

    /**3磁道信息长度
    */
    public int track3Len;

    /**2磁道数据
    */
    public String track2;

    /**3磁道数据
    */
    public String track3;

    /**随机数（文本）
    */
    public String randomDataText;

    /**随机数（hex）
    */
    public String randomDataHex;

    /**明文长度
    */
    public int plainLen;

    /**55域
    */
    public String icData;

    /**是否为fallback交易
    */
    public boolean fallback;

    /**fallback失败的原因
    */
    public int fallbackError;

    /**PIN长度
    */
    public int pinLen;

    /**PIN密文
    */
    public String pinBlock;

    /**卡片序列号
    */
    public String panSn;

    /**密钥序列号
    */
    public String ksn;

    /**PIN密钥序列号
    */
    public String pinKsn;

    /**mac
    */
    public String mac;

    /**mac序列号
    */
    public String macKsnText;

    /**ic 序列号
    */
    public String icKsnText;

    /**mag序列号
    */
    public String magKsnText;

    /**加密的PAN（hex）
    */
    public String encryptedPanText;

    /**mac密钥
    */
    public String macRandom;

    /**加密的PAN
    */
    public String encPan;

    /**磁道明文
    */
    public boolean trackIsPlain;

    /**卡片类型名称
    */
    public String cardName;

    /**签名结果
    */
    public String signData;

    /**条码数据
    */
    public String scanCode;

    /**流水号原始数据
    */
    public String traceNo;

    /**金额
    */
    public String amountText;

    /**交易类型原始数据
    */
    public String transType;
    /**
     * Filled from tag 33 as an int. The amount field is not set by parseResponse, which fills only
     * amountText.
     */
    public int emvResult;
    public long amount;

    /**标签枚举
    */
    public enum CardTag {

        /**卡类型
        */
        cardType(1),

        /**卡号
        */
        pan(2),

        /**有效期
        */
        expData(3),

        /**服务代码 serviceCode
        */
        serviceCode(4),

        /**2磁道信息长度
        */
        track2Len(5),

        /**3磁道信息长度
        */
        track3Len(6),

        /**2磁道数据
        */
        track2(7),

        /**3磁道数据
        */
        track3(8),

        /**随机数
        */
        randomdata(9),

        /**明文长度
        */
        plaintlen(10),

        /**55域
        */
        icData(11),

        /**是否为fallback交易
        */
        fallback(12),

        /**PIN长度
        */
        pinLen(13),

        /**PIN密文
        */
        pinblock(14),

        /**卡片序列号
        */
        pansn(15),

        /**密钥序列号
        */
        ksn(16),

        /**mac
        */
        mac(17),

        /**mac密钥
        */
        macrandom(18),

        /**加密的PAN
        */
        encPAN(19),

        /**磁道明文
        */
        trackisplain(20),

        /**卡片类型名称
        */
        cardname(21),

        /**fallback失败的原因
        */
        fallback_error(22),

        /**PIN密钥序列号
        */
        pin_ksn(23),

        /**ic卡序列号
        */
        ic_ksn(24),

        /**mag卡序列号
        */
        mag_ksn(25),

        /**mac卡序列号
        */
        mac_ksn(26),

        /**加密的PAN
        */
        encryptPan(27),

        /**签名结果
        */
        signData(28),

        /**条码数据
        */
        scanCode(29),

        /**流水号原始数据
        */
        traceNo(30),

        /**金额原始数据
        */
        amount(31),

        /**交易类型原始数据
        */
        transType(32),

        /**EMV结果
        */
        emvResult(33),
        Max(255);

        /**
         * A one-byte tag code. Because byte is signed, Max's 255 is stored as -1.
         */
        byte tag;

        private CardTag(int n) {
            tag = (byte)n;
        }
    }

    /**解析设备返回的TLV数据
    */
    public final void parseResponse(ResponseFrame response) {
        // result is copied for every response, but the fields are parsed only for these two
        // command codes; for any other command they keep their defaults.
        result = response.getCommResult();
        if ((response.getCommand() == 32777) || (response.getCommand() == 32793)) {
            byte[] fieldData = response.readLvBytes();
            int pos = 0;
            while (pos < fieldData.length) {
                // pos moves past the tag before the tag is read. If fewer than two bytes remain
                // for the length, parsing stops and a trailing lone tag is dropped.
                pos += 1;
                byte tag = fieldData[pos - 1];
                if (fieldData.length - pos < 2) {
                    break;
                }
                // readBigEndian reads the two length bytes at pos.
                int tlen = readBigEndian(fieldData, pos, 2);
                pos += 2;
                Log.d("CommTLVResult", "loadFromRecv len:" + tlen);
                // A declared length longer than the remaining data ends parsing, and entries
                // stored so far are kept. For example, 10 bytes left with a tlen of 20 stops the
                // loop.
                if (tlen > fieldData.length - pos) {
                    break;
                }
                byte[] data = new byte[tlen];
                System.arraycopy(fieldData, pos, data, 0, tlen);
                tags.put(tag, data);
                pos += tlen;
            }
            // randomdata is read twice, once as text and once as hex, into two separate fields.
            cardType = getInt(CardTag.cardType);
            pan = getString(CardTag.pan);
            expiryDate = getString(CardTag.expData);
            serviceCode = getString(CardTag.serviceCode);
            track2Len = getInt(CardTag.track2Len);
            track3Len = getInt(CardTag.track3Len);
            track2 = getHex(CardTag.track2);
            track3 = getHex(CardTag.track3);
            randomDataText = getString(CardTag.randomdata);
            randomDataHex = getHex(CardTag.randomdata);
            plainLen = getInt(CardTag.plaintlen);
            icData = getHex(CardTag.icData);
            // 挥卡时查找55域中的95标签，值非全零则清零并重新生成icData
            if ((cardType == 3)
                    && ((Controller.manufacturerId == 12) || (Controller.manufacturerId == 23))) {
                // The IC data is walked as BER TLV using the tag and length readers from
                // ByteUtils.
                byte[] tlvBytes = getBytes(CardTag.icData.tag);
                int dataLength = tlvBytes.length;
                int offset = 0;
                while (offset < dataLength) {
                    Buffer bufferInternal = new Buffer();
                    int bytesTag = ByteUtils.readTagHeader(bufferInternal, tlvBytes, offset);
                    if (bytesTag < 0) {
                        break;
                    }

                    offset = offset + bytesTag;
                    int bytesLen = ByteUtils.readTlvField(bufferInternal, tlvBytes, offset);
                    if (bytesLen < 0) {
                        break;
                    }

                    // After the tag and length bytes, offset points at the first byte of the
                    // value.
                    offset = offset + bytesLen;
                    // A match needs both the same tag length and the same tag bytes.
                    if ((bufferInternal.tagLength == Tags.TVR.length)
                            && (ByteUtils.compareBytes(
                            bufferInternal.tag, Tags.TVR, Tags.TVR.length) == 0)) {
                        // This zero-filled array, the same length as the value, serves both as the
                        // comparison reference and as the source of the replacement zeros.
                        byte[] bytesBuf = new byte[bufferInternal.dataLength];
                        if (ByteUtils.compareBytes(bufferInternal.data, bytesBuf,
                                bufferInternal.dataLength) != 0) {
                            // Writes zeros over the value in place and then re-renders icData from
                            // tlvBytes. An all-zero value leaves icData unchanged, and the walk
                            // stops after the first TVR match either way.
                            ByteUtils.copyRange(
                                    tlvBytes, offset, bytesBuf, 0, bufferInternal.dataLength);
                            Log.v("ReadCardResult", "change 95:");
                            Log.v("ReadCardResult", icData);
                            icData = ByteUtils.bytesToHex(tlvBytes, tlvBytes.length * 2);
                            Log.v("ReadCardResult", icData);
                        }
                        break;
                    }
                    // Skips the value so that offset lands on the next tag.
                    offset = offset + bufferInternal.dataLength;
                }
            }
            panSn = getHex(CardTag.pansn);
            fallback = getBoolean(CardTag.fallback);
            pinLen = getInt(CardTag.pinLen);
            pinBlock = getHex(CardTag.pinblock);
            ksn = getString(CardTag.ksn);
            mac = getString(CardTag.mac);
            macRandom = getString(CardTag.macrandom);
            trackIsPlain = getBoolean(CardTag.trackisplain);
            cardName = getString(CardTag.cardname);
            encPan = getHex(CardTag.encPAN);
            fallbackError = getInt(CardTag.fallback_error);
            icKsnText = getHex(CardTag.ic_ksn);
            pinKsn = getHex(CardTag.pin_ksn);
            macKsnText = getHex(CardTag.mac_ksn);
            magKsnText = getHex(CardTag.mag_ksn);
            encryptedPanText = getHex(CardTag.encryptPan);
            signData = getHex(CardTag.signData);
            scanCode = getHex(CardTag.scanCode);
            traceNo = getHex(CardTag.traceNo);
            amountText = getHex(CardTag.amount);
            transType = getHex(CardTag.transType);
            emvResult = getInt(CardTag.emvResult);

            // The length fields count characters, but hex from whole bytes always has even length.
            // A 37-digit track therefore arrives as 38 characters and is cut to 37. Trimming
            // happens only for plain tracks.
            if (trackIsPlain) {
                if ((track2 != null) && (track2.length() > track2Len)) {
                    track2 = track2.substring(0, track2Len);
                }
                if ((track3 != null) && (track3.length() > track3Len)) {
                    track3 = track3.substring(0, track3Len);
                }
            }
        }
    }

    /**转化成字符串
    */
    @Override
    public final String toString() {
        // str collects the whole report, while sb builds one line at a time and is replaced for
        // each section.
        StringBuilder str = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        sb.append("Communication results:");
        Protocol.ResultCode cResult = this.result;
        // By default the enum name is shown. When the locale is not English, five codes are
        // replaced by English phrases, and every other code keeps its enum name.
        String strResult = cResult.name();
        if (!Controller.locale.equals(Locale.ENGLISH)) {
            if (cResult == Protocol.ResultCode.CANCEL) {
                strResult = "Canceled";
            } else if (cResult == Protocol.ResultCode.CMDNOTSUPPORT) {
                strResult = "Command is not supported";
            } else if (cResult == Protocol.ResultCode.CONNDISCONNECT) {
                strResult = "Device is not connected";
            } else if (cResult == Protocol.ResultCode.CONNFAIL) {
                strResult = "Connection failed";
            } else if (cResult == Protocol.ResultCode.TIMEOUT) {
                strResult = "Receive timeout";
            }
        }
        sb.append(strResult).append("\n");
        str.append(sb.toString());
        str.append("Card type:" + this.cardType + "\n");
        sb = new StringBuilder();
        sb.append("Explanation by card type:");
        String cardName;
        // Chinese labels are used only when the locale's string contains Locale.CHINA's string;
        // otherwise English labels are used. Type numbers outside 0 to 6 are printed as numbers.
        if (!Controller.locale.toString().contains(Locale.CHINA.toString())) {
            switch (this.cardType) {
                case 0:
                    cardName = "Canceled";
                    break;
                case 1:
                    cardName = "Swipe card";
                    break;
                case 2:
                    cardName = "Insert card";
                    break;
                case 3:
                    cardName = "Swing card";
                    break;
                case 4:
                    cardName = "Force IC";
                    break;
                case 5:
                    cardName = "Timeout";
                    break;
                case 6:
                    cardName = "Error";
                    break;
                default:
                    cardName = String.format("Card Type:%d", new Object[]{this.cardType});
                    break;
            }
        } else {
            switch (this.cardType) {
                case 0:
                    cardName = "取消";
                    break;
                case 1:
                    cardName = "刷卡";
                    break;
                case 2:
                    cardName = "插卡";
                    break;
                case 3:
                    cardName = "挥卡";
                    break;
                case 4:
                    cardName = "强制IC卡";
                    break;
                case 5:
                    cardName = "超时";
                    break;
                case 6:
                    cardName = "读卡错误";
                    break;
                default:
                    cardName = String.format("用卡类型:%d", new Object[]{this.cardType});
                    break;
            }
        }
        sb.append(cardName).append("\n");
        str.append(sb.toString());
        sb = new StringBuilder();
        cardName = "Whether FallBack:";
        if (this.fallback) {
            cardName = cardName + "Yes";
        } else {
            cardName = cardName + "No";
        }
        sb.append(cardName).append("\n");
        str.append(sb.toString());
        // The remaining lines print the raw fields, so a tag absent from the response shows
        // whatever its getter returned.
        str.append("Main account:" + this.pan + "\n");
        str.append("Card validity:" + this.expiryDate + "\n");
        str.append("Service code:" + this.serviceCode + "\n");
        str.append("Track 2 length:" + this.track2Len + "\n");
        str.append("Track 2 message:" + this.track2 + "\n");
        str.append("Track 3 length:" + this.track3Len + "\n");
        str.append("Track 3 message:" + this.track3 + "\n");
        str.append("Random data:" + this.randomDataText + "\n");
        str.append("Card serial No.:" + this.panSn + "\n");
        str.append("IC card data:" + this.icData + "\n");
        str.append("PIN length:" + this.pinLen + "\n");
        str.append("PIN Ciphertext:" + this.pinBlock + "\n");

        return str.toString();
    }
}
