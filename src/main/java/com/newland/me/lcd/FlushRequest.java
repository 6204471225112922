/*
 * Builds the screen refresh command. Its request body is a single byte encoding the chosen
 * FlushType, and its reply is decoded into an empty response type.
 */
package com.newland.me.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.instruction.CommandEntry;
import com.newland.mtypex.instruction.CommandResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntry;

/**
 * 刷新屏幕请求
 */
@CommandEntry(code = {(byte) -95, (byte) 3}, responseClass = FlushRequest.FlushRequestDef.class)
public class FlushRequest extends BaseCommand {

    @ResponseEntry
    public static class FlushRequestDef extends CommandResponse {

    }

    /**
     * 刷新模式
     */
    @InstructionField(name = "刷新模式", index = 0, maxLen = 1, fixLen = 1, encoder = FlushTypeConverter.class)
    private FlushType flushType;

    public FlushRequest(FlushType flushType) {
        this.flushType = flushType;
    }


    // Gives EnumConverter the FlushType class and a table of one-byte codes, so each encoded mode
    // fits the one-byte field.
    public static class FlushTypeConverter extends EnumConverter {
        public FlushTypeConverter() {
            super(FlushType.class, new byte[][]{new byte[]{0}, new byte[]{1}});
        }
    }
}
