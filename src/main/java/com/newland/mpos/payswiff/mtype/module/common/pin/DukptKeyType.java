/*
 * Six constants, _01 to _06, with no fields or methods.
 */
package com.newland.mpos.payswiff.mtype.module.common.pin;

public enum DukptKeyType {
	_01, _02, _03, _04, _05, _06
}
