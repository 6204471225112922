/*
 * Two constants; reordering them changes any code mapped by ordinal.
 */
package com.newland.mtype.module.common.printer;

public enum FontSettingScope {
	WIDTH, HEIGHT
}
