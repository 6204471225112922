/*
 * Queries the display's properties. The request declares no fields, so only the command code is
 * sent. The reply is decoded field by field in index order into a two-byte width, a two-byte
 * height and a one-byte screen type, five bytes in all. Callers can read the values singly or take
 * them together as an LCDClass.
 */
package com.newland.device.module.lcd;

import com.newland.device.module.converter.TwoByteIntConverter;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {(byte) 0xA1, (byte) 0x06}, responseClass = LcdInfo.LcdInfoResponse.class)
public class LcdInfo extends AbstractCommand {
	@ResponseEntity
	public static class LcdInfoResponse extends CommandResponse {
		@CommandField(description = "像素宽度", index = 0, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
		private int width;

		@CommandField(description = "像素高度", index = 1, minLength = 2, maxLength = 2, converter = TwoByteIntConverter.class)
		private int height;

		@CommandField(description = "液晶屏类型", index = 2, minLength = 1, maxLength = 1, converter = ScreenTypeConverter.class)
		private ScreenType screenType;

		/**
		 * Passes the decoded values unchanged, in width, height, type order.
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
			super(ScreenType.class, new byte[][] { { 0x00 }, { 0X01 } });
		}
	}

}
