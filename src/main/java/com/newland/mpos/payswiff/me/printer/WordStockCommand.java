/*
 * Builds a font-library request under code 0x1B 0x53, with an empty response. It is made of a
 * fixed leading byte 0x44 and a one-byte library type mapped from WordStockType.
 */
package com.newland.mpos.payswiff.me.printer;

import com.newland.mpos.payswiff.me.instruction.serializer.ByteSerializer;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 字库设置命令
 *
 */
@CommandSpec(code =  {0x1B,0x53},response = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends AbstractCommand {

    /**
     * 字库类别
     */
    @InstructionField(name = "字库类型", index = 0, maxLength = 1, fixedLength = 1,serializer =ByteSerializer.class)
    private byte type=0x44;

    /**
     * 字库类型
     */
    @InstructionField(name="字库类型",index = 1,maxLength=1,fixedLength=1, serializer = WordStockTypeMapping.class)
    private WordStockType wordStockType;

    // Only the library type comes from the caller; the first byte keeps its 0x44 initializer
    // because no constructor sets it.
    public WordStockCommand(WordStockType wordStockType){
        this.wordStockType=wordStockType;
    }

    // Has no reply fields beyond those of AbstractResponse.
    @ResponseEntity
    public static class WordStockResponse extends AbstractResponse {
    }

    // Gives EnumMappingSerializer WordStockType.class and two single-byte rows.
    public static class WordStockTypeMapping extends EnumMappingSerializer {
        public WordStockTypeMapping() {
            super(WordStockType.class, new byte[][]{{0x31}, {0x32}});
        }
    }
}
