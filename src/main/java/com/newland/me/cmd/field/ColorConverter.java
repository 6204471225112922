/*
 * Reuses the device converter's Color encoding unchanged under this package's name.
 */
package com.newland.me.cmd.field;

public class ColorConverter extends com.newland.device.module.converter.ColorConverter {
}
