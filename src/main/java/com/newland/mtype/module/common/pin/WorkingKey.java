package com.newland.mtype.module.common.pin;

/**
 * A working key: the one stored in the device at an index, or an outside one (wk, encrypted under the main
 * key at that index).
 */
public class WorkingKey {
	private final int index;
	private final byte[] wk;

	public WorkingKey(int index) {
		this(index, null);
	}

	public WorkingKey(int index, byte[] wk) {
		this.index = index;
		this.wk = wk;
	}

	public boolean isUsingOutWK() {
		return wk != null;
	}

	public int getIndex() {
		return index;
	}

	public byte[] getWk() {
		return wk;
	}
}
