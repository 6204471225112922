/*
 * Builds a MAC-protected print command under a fixed two-byte command code and reads back a
 * printer result. Each constructor stores the print type and data, and configureMac fills the
 * algorithm byte, key index, working key and 8-byte MAC field from the PrintContext. Fields are
 * written in the order of their index attributes, from print type through data to the trailing
 * mark byte. The reply's two-byte code is turned into a PrinterResult by ResultCodeMap, which
 * PrintResponse names as its field serializer.
 */
package com.newland.me.printer.mac;

import com.newland.me.core.serializer.BytesSerializer;
import com.newland.me.core.serializer.ByteSerializer;
import com.newland.me.core.serializer.IntSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AlignType;
import com.newland.mtypex.command.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.ResponseEntity;
import com.newland.mtypex.mapping.EnumCodeSerializer;
import com.newland.mtypex.request.CommandRequest;

import java.util.Arrays;

@CommandEntity(code = {27, 80}, responseClass = MacPrintRequest.PrintResponse.class)
public class MacPrintRequest extends CommandRequest {

    // Values a caller may pass as mark; the constructor takes any byte and checks it against none
    // of these.
    public static final byte MARK_M = (byte) 0x4D;
    public static final byte MARK_Z = (byte) 0x5A;
    public static final byte MARK_J = (byte) 0x4A;

    // Values a caller may pass as printType; neither constructor checks printType against these.
    public static final byte TYPE_ONE = (byte) 1;
    public static final byte TYPE_TWO = (byte) 2;

    // 打印类型
    @CommandField(description = "打印类型", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte printType;
    // 算法标识
    @CommandField(description = "算法标识", index = 1, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte algorithm;
    // 密钥索引 Index
    @CommandField(description = "密钥索引", index = 2, maxLength = 1, minLength = 1, serializer = IntSerializer.class)
    private int keytIndex;
    // 工作密钥(密文)
    @CommandField(description = "工作密钥(密文)", index = 3, maxLength = 24, serializer = BytesSerializer.class)
    private byte[] workingKey;
    // MAC DATA
    @CommandField(description = "MAC DATA", index = 4, maxLength = 8, minLength = 8, align = AlignType.RIGHT, serializer = BytesSerializer.class)
    private byte[] macData;
    // Data
    @CommandField(description = "Data", index = 5, maxLength = 6000, serializer = BytesSerializer.class)
    private byte[] data;
    // mark
    @CommandField(description = "mark(标识)", index = 6, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte mark;

    /**
     * @param printType   打印类型
     * @param printContext 打印MAC
     * @param data 打印数据
     */
    public MacPrintRequest(byte printType,
                           PrintContext printContext, byte[] data) {
        // mark is never assigned here, so it keeps its default of 0 and the mark field carries a 0
        // byte.
        this.printType = printType;
        // A null printContext makes configureMac throw NullPointerException, so the object is
        // never built.
        configureMac(printContext);
        this.data = data;
    }

    /**
     * @param printType   打印类型
     * @param printContext 打印MAC
     * @param data 打印数据
     * @param mark 数据标识
     */
    public MacPrintRequest(byte printType,
                           PrintContext printContext, byte[] data, byte mark) {
        this.printType = printType;
        configureMac(printContext);
        this.data = data;
        this.mark = mark;
    }

    // Chooses field values by the context's algorithm. MAC_NONE gives algorithm 0xFF, key index 0,
    // an empty working key and eight 0xFF MAC bytes. MAC_X99 gives algorithm 0 and takes the MAC
    // data, key index and key bytes from the context. Any other value throws
    // UnsupportedOperationException.
    private void configureMac(PrintContext printContext) {
        if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
            this.algorithm = (byte) 0xFF;
            // A new 8-byte array matches the MAC field's fixed length of 8, so no padding is
            // involved in this case.
            this.macData = new byte[8];
            Arrays.fill(macData, (byte) 0xFF);
            this.keytIndex = 0;
            this.workingKey = new byte[0];
        } else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
            this.algorithm = 0;
            // The context's arrays are held by reference; later changes to them show up in this
            // request. The key index field is declared one byte long.
            this.macData = printContext.getMacData();
            this.keytIndex = printContext.getWorkingKey().getIndex();
            this.workingKey = printContext.getWorkingKey().getWk();
        } else {
            throw new UnsupportedOperationException("not support mac algorithm:"
                    + printContext.getAlgorithm());
        }
    }

    // Parsed reply; its only field is the two-byte result code at index 0.
    @ResponseEntity
    public static class PrintResponse extends CommandResponse {
        @CommandField(serializer = ResultCodeMap.class, description = "应答码", index = 0, maxLength = 2, minLength = 2)
        private PrinterResult printResult;

        public PrinterResult getPrintResult() {
            return printResult;
        }

    }

    // Gives EnumCodeSerializer eleven two-byte codes together with PrinterResult, so a reply's
    // code can become a PrinterResult value.
    public static class ResultCodeMap extends EnumCodeSerializer {

        public ResultCodeMap() {
            super(PrinterResult.class, new byte[][] {
                    { 0x30, 0x30 },
                    { 0x30, 0x31 },
                    { 0x30, 0x32 },
                    { 0x30, 0x34 },
                    { 0x30, 0x38 },
                    { 0x34, 0x30 },
                    { 0x38, 0x30 },
                    { 0x34, 0x31 },
                    { 0x34, 0x32 },
                    { 0x34, 0x33 },
                    { 0x33, 0x35 }
            });
        }
    }



}
