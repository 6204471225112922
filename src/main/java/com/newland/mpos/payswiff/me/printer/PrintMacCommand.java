/*
 * Builds a print request under code 0x1B 0x50 whose payload is a print type, a MAC algorithm byte,
 * a key index, an encrypted working key, eight bytes of MAC data and up to 1536 bytes of print
 * data. The constructor stores the type and data itself and derives the four MAC fields from a
 * PrintContext through applyContext. The reply holds one two-byte result code, which
 * PrintResultMapping turns into a PrinterResult.
 */
package com.newland.mpos.payswiff.me.printer;

import com.newland.mpos.payswiff.me.instruction.serializer.ByteArraySerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.ByteSerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.IntSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.PaddingType;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

import java.util.Arrays;

/**
 * 打印
 *
 */
@CommandSpec(code = {0x1B,0x50},response = PrintMacCommand.PrintResponse.class)
public class PrintMacCommand extends AbstractCommand {
    // Public byte values of the characters M, Z and J, the same type as the printType constructor
    // argument.
    public static final byte MODE_M = (byte) 'M';
    public static final byte MODE_Z = (byte) 'Z';
    public static final byte MODE_J = (byte) 'J';


    @InstructionField(name = "打印类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte printType;


    @InstructionField(name = "算法标识", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte algorithm;

    @InstructionField(name = "密钥索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntSerializer.class)
    private int keytIndex;

    @InstructionField(name="工作密钥(密文)",index=3,maxLength=24,serializer=ByteArraySerializer.class)
    private byte[] workingKey;

    // Declared with fixed length 8 and right padding, whereas workingKey above has only a maximum
    // length of 24.
    @InstructionField(name = "MAC DATA", index = 4, maxLength = 8, fixedLength = 8, padding = PaddingType.RIGHT, serializer = ByteArraySerializer.class)
    private byte[] macData;

    @InstructionField(name = "Data", index = 5, maxLength = 1536, serializer = ByteArraySerializer.class)
    private byte[] data;



    // applyContext runs before data is assigned, so a null context (NullPointerException) or an
    // unsupported algorithm throws before the command is complete.
    public PrintMacCommand(byte printType,PrintContext printContext,byte[] data) {
        this.printType=printType;
        applyContext(printContext);
        this.data = data;
    }

    private void applyContext(PrintContext context) {

        // With MAC_NONE the MAC fields get fixed values: algorithm 0xFF, eight 0xFF bytes of MAC
        // data, key index 0 and a zero-length working key.
        if(context.getAlgorithm()== PrintMacCheckType.MAC_NONE)
        {
            this.algorithm = (byte) 0xFF;

            this.macData=new byte[8];
            Arrays.fill(this.macData,(byte)0xff);

            this.keytIndex=0;
            this.workingKey=new byte[0];
        }
        else if(context.getAlgorithm()==PrintMacCheckType.MAC_X99)
        {
            this.algorithm=0;
            this.macData=context.getMacData();

            this.keytIndex=context.getWorkingKey().getIndex();
            this.workingKey=context.getWorkingKey().getWk();


        }
        else
        {
            // Any other algorithm value, null included, since both comparisons fail, ends
            // construction with UnsupportedOperationException.
            throw  new UnsupportedOperationException("not support mac algorithm:"+context.getAlgorithm());
        }

    }



    @ResponseEntity
    public static class PrintResponse extends AbstractResponse {

        @InstructionField(name = "应答码", index = 0, maxLength = 2, fixedLength = 2, serializer =PrintResultMapping.class)
        private PrinterResult printResult;

        public PrinterResult getPrintResult() {
            return printResult;
        }




    }


    // Maps the two-byte reply code to PrinterResult through eleven two-byte rows.
    public static class PrintResultMapping extends EnumMappingSerializer {
        public PrintResultMapping() {
            super(PrinterResult.class, new byte[][]{{0x30,0x30},{0x30,0x31},{0x30,0x32},{0x30,0x34},{0x30,0x38},{0x34,0x30},{0x38,0x30},{0x34,0x31},{0x34,0x32},{0x34,0x33},{0x33,0x35}});
        }
    }




}
