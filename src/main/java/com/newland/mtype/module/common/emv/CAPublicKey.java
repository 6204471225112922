package com.newland.mtype.module.common.emv;

/**
 * An EMV certification authority public key, as the EMV kernel of the device keeps it (see EmvPackager for
 * its TLV form).
 */
public class CAPublicKey {
	private byte[] rid;
	private int index;
	private byte[] modulus;
	private byte[] exponent;
	private byte[] expirationDate;

	CAPublicKey() {
	}

	public CAPublicKey(int index, byte[] modulus, byte[] exponent, byte[] expirationDate) {
		this.index = index;
		this.modulus = modulus;
		this.exponent = exponent;
		this.expirationDate = expirationDate;
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getRid() {
		return rid;
	}

	public int getIndex() {
		return index;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}

	public byte[] getExpirationDate() {
		return expirationDate;
	}
}
