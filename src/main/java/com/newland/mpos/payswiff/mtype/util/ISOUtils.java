package com.newland.mpos.payswiff.mtype.util;

/**
 * The protocol helpers of com.newland.mtype.util.ISOUtils (bcdToInt among them).
 */
public class ISOUtils extends com.newland.mtype.util.ISOUtils {
}
