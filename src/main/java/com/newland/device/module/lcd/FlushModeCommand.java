/*
 * Sends one FlushType setting to the device: the constructor stores it, and the field annotation
 * has it written as exactly one byte through the nested converter, under the two-byte code on the
 * class annotation.
 */
package com.newland.device.module.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { (byte) 0xA1, (byte) 0x03 }, responseClass = FlushModeCommand.FlushModeResponse.class)
public class FlushModeCommand extends AbstractCommand {
	public static class FlushTypeConverter extends EnumConverter {
		public FlushTypeConverter() {
			// Each code array is one byte long, matching the field's minLength and maxLength of 1.
			super(FlushType.class, new byte[][] { { 0 }, { 1 } });
		}
	}
	@CommandField(description = "刷新模式", index = 0, maxLength = 1, minLength = 1, converter = FlushTypeConverter.class)
	private FlushType flushType;

	public FlushModeCommand(FlushType flushType) {
		this.flushType = flushType;
	}

	@ResponseEntity
	public static class FlushModeResponse extends CommandResponse {
	}

}
