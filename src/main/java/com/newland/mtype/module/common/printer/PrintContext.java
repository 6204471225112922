package com.newland.mtype.module.common.printer;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * How a print job is checked: no MAC, or an X9.9 MAC of the data under a working key.
 */
public class PrintContext {
	private final PrintMacCheckType algorithm;
	private final byte[] macData;
	private final WorkingKey workingKey;

	public PrintContext(PrintMacCheckType algorithm, byte[] macData, WorkingKey workingKey) {
		this.algorithm = algorithm;
		this.macData = macData;
		this.workingKey = workingKey;
	}

	public PrintMacCheckType getAlgorithm() {
		return algorithm;
	}

	public byte[] getMacData() {
		return macData;
	}

	public WorkingKey getWorkingKey() {
		return workingKey;
	}
}
