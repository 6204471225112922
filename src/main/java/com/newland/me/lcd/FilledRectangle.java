/*
 * Builds the screen command that draws a filled rectangle by copying a PicRectangle into six
 * annotated fields, which the BaseCommand framework serializes in index order. The request body is
 * 2+2+2+2+1+2 = 11 bytes: the start X and Y, the width and the height as two-byte values, then a
 * one-byte fill mode and a two-byte color. The reply is decoded into an empty response type.
 */
package com.newland.me.lcd;

import com.newland.me.cmd.field.ColorConverter;
import com.newland.me.cmd.field.ShortIntConverter;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.instruction.CommandEntry;
import com.newland.mtypex.instruction.CommandResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntry;

/**
 * Shares the first code byte -95 with the other screen commands; the second byte 9 selects this
 * one.
 */
@CommandEntry(code = {(byte) -95, (byte) 9}, responseClass = FilledRectangle.FilledRectangleDef.class)
public class FilledRectangle extends BaseCommand {


    // Declares no fields, so nothing is read from the reply beyond what CommandResponse itself
    // handles.
    @ResponseEntry
    public static class FilledRectangleDef extends CommandResponse {

    }
    /**
     * 起点X坐标
     */
    @InstructionField(name = "起点X坐标", index = 0, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
    private int x;
    /**
     * 起点Y坐标
     */
    @InstructionField(name = "起点Y坐标", index = 1, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
    private int y;
    /**
     * 矩形的宽
     */
    @InstructionField(name = "矩形的宽", index = 2, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
    private int width;
    /**
     * 矩形的高
     */
    @InstructionField(name = "矩形的高", index = 3, maxLen = 2, fixLen = 2, encoder = ShortIntConverter.class)
    private int height;
    /**
     * 填充模式
     */
    @InstructionField(name = "模式", index = 4, maxLen = 1, fixLen = 1, encoder = FilledTypeConverter.class)
    private FilledType filledType;
    /**
     * 颜色值
     */
    @InstructionField(name = "颜色值", index = 5, maxLen = 2, fixLen = 2, encoder = ColorConverter.class)
    private Color color;

    // Copies every value once, at construction. A null rectangle or a null start point throws
    // NullPointerException here, before any command exists.
    public FilledRectangle(PicRectangle picRectangle) {
        this.x = picRectangle.getStartPoint().getX();
        this.y = picRectangle.getStartPoint().getY();
        this.width = picRectangle.getWidth();
        this.height = picRectangle.getHeight();
        this.filledType = picRectangle.getFilledType();
        this.color = picRectangle.getColor();
    }


    // Gives EnumConverter the FilledType class and a table of one-byte codes, so the encoded mode
    // fits the field's fixLen of 1.
    public static class FilledTypeConverter extends EnumConverter {
        public FilledTypeConverter() {
            super(FilledType.class, new byte[][]{new byte[]{1}, new byte[]{0}});
        }
    }

}
