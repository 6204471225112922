/*
 * Carries a key's index, its length as a String, and its modulus and exponent. Each field is set
 * once, and both arrays are stored and returned by reference, not copied.
 */
package com.newland.mpos.payswiff.mtype.module.common.pin;

/**
 * An RSA public key held by the device at an index.
 */
public class PublicKey {
	private final int index;
	private final String length;
	private final byte[] modulus;
	private final byte[] exponent;

	public PublicKey(int index, String length, byte[] modulus, byte[] exponent) {
		this.index = index;
		this.length = length;
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public int getIndex() {
		return index;
	}

	public String getLength() {
		return length;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}
}
