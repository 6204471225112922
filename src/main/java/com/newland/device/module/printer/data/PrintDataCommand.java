/*
 * Builds a print request under the two-byte code on the class annotation. It carries print type,
 * MAC algorithm flag, key index, encrypted working key, eight bytes of MAC data, the print data
 * and a trailing mark, written in field index order. Both constructors set the type, let
 * applyContext fill the four MAC fields from the PrintContext, then store the data. The reply is a
 * two-byte answer code turned into a PrinterResult.
 */
package com.newland.device.module.printer.data;

import com.newland.device.module.converter.ByteArrayConverter;
import com.newland.device.module.converter.ByteConverter;
import com.newland.device.module.converter.OneByteIntConverter;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.Alignment;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.Arrays;

@CommandEntity(code = {27, 80}, responseClass = PrintDataCommand.PrintDataResponse.class)
public class PrintDataCommand extends AbstractCommand {
	public static final byte CMD_TAG_M = (byte) 0x4D;
	public static final byte CMD_TAG_Z = (byte) 0x5A;
	public static final byte CMD_TAG_J = (byte) 0x4A;
	public static final byte FLAG_ONE = (byte) 0x01;
	public static final byte FLAG_TWO = (byte) 0x02;

	@CommandField(description = "打印类型",index = 0,minLength = 1,maxLength = 1,converter = ByteConverter.class)
	private byte printType;
	
	@CommandField(description="算法标识",index=1,minLength=1,maxLength=1,converter=ByteConverter.class)
	private byte algorithm;
	
	@CommandField(description = "密钥索引", index = 2, maxLength = 1, minLength = 1, converter = OneByteIntConverter.class)
	private int keytIndex;
	
	// Only a maxLength of 24 is set, unlike the fixed-length fields, so its length varies; it is
	// empty when no MAC is used.
	@CommandField(description = "工作密钥(密文)", index = 3, maxLength = 24, converter = ByteArrayConverter.class)
	private byte[] workingKey;

	@CommandField(description="MAC DATA", index=4, maxLength=8, minLength=8, converter=ByteArrayConverter.class, alignment= Alignment.RIGHT)//length为8的byte数组
	private byte[] macData;
	
	@CommandField(description="Data", index=5, maxLength=9999, converter=ByteArrayConverter.class)
	private byte[] data;
	
	@CommandField(description="mark(标识)",index=6,minLength=1,maxLength=1,converter=ByteConverter.class)
	private byte mark;
	
	// Leaves mark at the Java default of 0; use the other constructor to send a different mark.
	public PrintDataCommand(byte type,PrintContext printContext,byte[] data){
		this.printType=type;
		applyContext(printContext);
		this.data=data;
	}
	
	public PrintDataCommand(byte type,PrintContext printContext,byte[] data,byte mark){
		this.printType=type;
		applyContext(printContext);
		this.data=data;
		this.mark=mark;
	}
	
	/**
	 * 根据MAC算法设置算法标识、MAC数据和工作密钥
	 */
	private void applyContext(PrintContext printContext) {
		// A null printContext throws NullPointerException here, before data is stored. With no
		// MAC, algorithm -1 is the byte 0xFF and macData is eight 0xFF bytes, so both fixed-length
		// fields are still filled.
		if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
			algorithm = -1;
			macData = new byte[8];
			Arrays.fill(macData, (byte) -1);
			keytIndex=0;
			workingKey=new byte[0];
		}else if(printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			algorithm = 0;
			macData = printContext.getMacData();
			this.keytIndex=printContext.getWorkingKey().getIndex();
			this.workingKey=printContext.getWorkingKey().getWk();
		}else{
			throw new UnsupportedOperationException("not support mac algorithm:"
					+ printContext.getAlgorithm());
		}
	}
	@ResponseEntity
	public static class PrintDataResponse extends CommandResponse {
		@CommandField(description = "应答码", index = 0, minLength = 2, maxLength = 2, converter = PrintResultConverter.class)
		private PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
	}
	
	public static class PrintResultConverter extends EnumConverter {
		public PrintResultConverter() {
			// Eleven two-byte codes, matching the response field's fixed length of 2.
			super(
					PrinterResult.class,
					new byte[][] { { 0x30, 0x30 }, { 0x30, 0x31 },
							{ 0x30, 0x32 }, { 0x30, 0x34 }, { 0x30, 0x38 },
							{ 0x34, 0x30 }, { 0x38, 0x30 }, { 0x34, 0x31 },
							{ 0x34, 0x32 }, { 0x34, 0x33 }, { 0x33, 0x35 } });
		}
	}
}
