package com.newland.mpos.payswiff.mtype.util;

/**
 * Serial numbers 0, step, 2 step ... up to max, then round again.
 */
public class SimIdGenerator {
	private final long max;
	private long next;

	public SimIdGenerator(long max) {
		this.max = max;
	}

	public Number getId(Object lock, int step) {
		synchronized (lock) {
			long id = next;
			next = id + step > max ? 0 : id + step;
			return id;
		}
	}
}
