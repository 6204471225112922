package com.melvevia.lasipay.Util.TooltipPopup;

/**
 * Automatically switch relative orientation to avoid out of screen
 * 自动调节相对位置以防止小弹框显示在屏幕之外
 */
public enum Auto {
    // try 4 directions
    AROUND,

    // only try up and down
    UP_AND_DOWN,

    // only try left and right
    LEFT_AND_RIGHT
}
