/*
 * Describes a font-setting request under command code 0x1B 0x53 as three one-byte annotated
 * fields, a LiteralType, a FontSettingScope and a FontType, and pairs it with an empty response
 * class. The constructor stores all three enums, and each field names its own
 * EnumMappingSerializer subclass, which hands the enum class and a table of single-byte codes to
 * the base serializer.
 */
package com.newland.mpos.payswiff.me.printer;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 字体设置命令
 *
 */
@CommandSpec(code = {0x1B,0x53},response = FontSettingCommand.FontSettingResponse.class)
public class FontSettingCommand extends AbstractCommand {

    /**
     * 中文/西文标识
     */
    @InstructionField(name = "中文/西文标识", index = 0, maxLength = 1, fixedLength = 1,serializer =LiteralTypeMapping.class)
    private LiteralType literalType;

    /**
     * 字体设置范围
     */
    @InstructionField(name="宽/高标志",index = 1,maxLength=1,fixedLength=1, serializer = FontSettingScopeMapping.class)
    private FontSettingScope fontSettingScope;

    /**
     * 字体类型
     */
    @InstructionField(name="字体类型",index=2,maxLength=1,fixedLength=1,serializer=FontTypeMapping.class)
    private FontType fontType;


    // Stores the arguments as given, with no null check or default, unlike PaperFeedCommand, so
    // every field value comes straight from the caller.
    public FontSettingCommand(LiteralType literalType,FontSettingScope fontSettingScope,FontType fontType){
        this.literalType=literalType;
        this.fontSettingScope=fontSettingScope;
        this.fontType=fontType;
    }

    // Declares no fields, so the reply carries nothing beyond what AbstractResponse holds.
    @ResponseEntity
    public static class FontSettingResponse extends AbstractResponse {
    }

    // Passes LiteralType.class and two one-byte rows to the base serializer; each row is a single
    // byte, matching the field's fixed length of 1.
    public static class LiteralTypeMapping extends EnumMappingSerializer {
        public LiteralTypeMapping() {
            super(LiteralType.class, new byte[][]{{0x43}, {0x41}});
        }
    }

    public static class FontSettingScopeMapping extends EnumMappingSerializer {
        public FontSettingScopeMapping() {
            super(FontSettingScope.class, new byte[][]{{0x57},{0x48}});
        }
    }

    public static class FontTypeMapping extends EnumMappingSerializer {
        public FontTypeMapping() {
            super(FontType.class, new byte[][]{{0x4E},{0x44}});
        }
    }

}
