/*
 * Queries the screen's pixel size and type. The request carries no fields, only its command code,
 * and the reply is decoded into ScreenParamsDef. Callers read the decoded width, height and screen
 * type through its getters, or bundle them with toLcdClass.
 */
package com.newland.me.lcd;

import com.newland.me.cmd.field.ShortIntConverter;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.instruction.CommandEntry;
import com.newland.mtypex.instruction.CommandResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntry;

/**
 * The second code byte 6 sets this query apart from the other screen commands that share the first
 * byte -95.
 */
@CommandEntry(code = {(byte) -95, (byte) 6}, responseClass = ScreenParams.ScreenParamsDef.class)
public class ScreenParams extends BaseCommand {

    // The reply is laid out by index as a two-byte width, a two-byte height and a one-byte screen
    // type, 5 bytes in all.
    @ResponseEntry
    public static class ScreenParamsDef extends CommandResponse {
        /**
         * 像素宽度
         */
        @InstructionField(name = "像素宽度", index = 0, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
        private int width;

        /**
         * 像素高度
         */
        @InstructionField(name = "像素高度", index = 1, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
        private int height;

        /**
         * 液晶屏类型
         */
        @InstructionField(name = "液晶屏类型", index = 2, maxLen = 1, fixLen = 1, encoder = ScreenTypeConverter.class)
        private ScreenType screenType;

        /**
         * Builds a new LCDClass on each call. Before a reply is decoded, the fields still hold 0,
         * 0 and null.
         */
        public LCDClass toLcdClass() {
            return new LCDClass(width, height, screenType);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ScreenType getScreenType() {
            return screenType;
        }
    }

    public static class ScreenTypeConverter extends EnumConverter {
        public ScreenTypeConverter() {
            super(ScreenType.class, new byte[][]{new byte[]{0}, new byte[]{1}});
        }
    }
}
