/*
 * Two public static, non-final spacing values that any caller may reassign.
 */
package com.netease.nim.uikit;

public class Constant {
    /**
     * 上下间距
     */
    public static float msgTopButtom = 8;
    /**
     * 文字到气泡上下边的距离
     */
    public static float msgTextTopButtom = 2;
}
