/*
 * Asks the device to draw a rectangle. The constructor copies a PicRectangle's start point, size,
 * fill mode and colour into annotated fields. These are written in index order as four two-byte
 * numbers, a one-byte fill code and a two-byte colour, eleven bytes after the command code. The
 * reply carries no fields of its own.
 */
package com.newland.device.module.lcd;

import com.newland.device.module.converter.ColorConverter;
import com.newland.device.module.converter.TwoByteIntConverter;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {(byte) 0xA1, (byte) 0x09}, responseClass = LcdRectangleCommand.LcdRectangleResponse.class)
public class LcdRectangleCommand extends AbstractCommand {
	@CommandField(description = "起点X坐标", index = 0, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
	private int x;
	@CommandField(description = "起点Y坐标", index = 1, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
	private int y;
	@CommandField(description = "矩形的宽", index = 2, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
	private int width;
	@CommandField(description = "矩形的高", index = 3, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
	private int height;
	@CommandField(description = "模式", index = 4, minLength = 1, maxLength = 1, converter = FilledTypeConverter.class)
	private FilledType filledType;
	@CommandField(description = "颜色值", index = 5, minLength = 2, maxLength = 2, converter = ColorConverter.class)
	private Color color;

	public static class FilledTypeConverter extends EnumConverter {

		public FilledTypeConverter() {
			// The codes are listed as 1 then 0, the reverse of the ascending order used by the
			// other enum converters here.
			super(FilledType.class, new byte[][] { { 1 }, { 0 } });
		}

	}

	// A null picRectangle or a null start point fails with a NullPointerException on the first
	// line. Values are not range-checked here, so each must fit its two-byte field as
	// TwoByteIntConverter encodes it.
	public LcdRectangleCommand(PicRectangle picRectangle) {
		x = picRectangle.getStartPoint().getX();
		y = picRectangle.getStartPoint().getY();
		width = picRectangle.getWidth();
		height = picRectangle.getHeight();
		filledType = picRectangle.getFilledType();
		color = picRectangle.getColor();
	}

	@ResponseEntity
	public static class LcdRectangleResponse extends CommandResponse {

	}

}
