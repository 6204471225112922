/*
 * Builds a paper-feed request under code 0x1B 0x46, with an empty response. It carries a one-byte
 * feed type, mapped by ThrowTypeMapping, and a one-byte distance or line count.
 */
package com.newland.mpos.payswiff.me.printer;

import com.newland.mpos.payswiff.me.instruction.serializer.IntSerializer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 走纸命令
 *
 */
@CommandSpec(code = {0x1B,0x46},response = PaperFeedCommand.PaperFeedResponse.class)
public class PaperFeedCommand extends AbstractCommand {

    /**
     * 走纸类型
     */
    @InstructionField(name = "走纸类型", index = 0, maxLength = 1, fixedLength = 1,serializer =ThrowTypeMapping.class)
    private ThrowType throwType = ThrowType.BY_LINE;

    /**
     * 走纸距离或者行数
     */
    @InstructionField(name="走纸距离", index = 1,maxLength=1,fixedLength=1, serializer = IntSerializer.class)
    private int distance;

    // A null throwType leaves the field at its BY_LINE initializer instead of storing null, so new
    // PaperFeedCommand(null, 3) sends BY_LINE with distance 3; distance is stored as given into a
    // field declared one byte long.
    public PaperFeedCommand(ThrowType throwType,int distance){
        if (throwType != null) {
            this.throwType = throwType;
        }
        this.distance=distance;
    }

    @ResponseEntity
    public static class PaperFeedResponse extends AbstractResponse {
    }

    // Hands ThrowType.class and two single-byte rows to EnumMappingSerializer.
    public static class ThrowTypeMapping extends EnumMappingSerializer {
        public ThrowTypeMapping() {
            super(ThrowType.class, new byte[][]{{0x4C}, {0x53}});
        }
    }
}
