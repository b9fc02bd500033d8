package com.torvitra.struk.controller;

/**
 * ESC/POS commands shared by every USB and Wi-Fi print. Callers set the argument byte at [2]
 * before sending the array, e.g. ESC_Align[2] = 1 for centred text.
 */
public final class Command {
    // ESC a n: justification, 0 left, 1 centre, 2 right
    public static byte[] ESC_Align = {0x1B, 0x61, 0x00};
    // ESC E n: emphasised (bold) off / on
    public static byte[] ESC_E = {0x1B, 0x45, 0x00};
    // LF: print the buffer and feed one line
    public static byte[] LF = {0x0A};

    private Command() {
    }
}
