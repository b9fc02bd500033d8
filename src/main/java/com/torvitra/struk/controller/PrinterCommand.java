package com.torvitra.struk.controller;

/**
 * ESC/POS commands with their arguments filled in, for ConnectFragment.SendDataByte.
 */
public final class PrinterCommand {

    private PrinterCommand() {
    }

    /**
     * ESC @: initialise the printer (alignment, font and spacing back to their defaults)
     */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * ESC 3 n: line spacing of n dots
     */
    public static byte[] POS_Set_LineSpace(int n) {
        return new byte[]{0x1B, 0x33, (byte) n};
    }

    /**
     * ESC J n: print the buffer and feed n dots
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int n) {
        return new byte[]{0x1B, 0x4A, (byte) n};
    }

    /**
     * GS V 66 m: feed m dots and cut (partial cut), as the app's own raw cut 1D 56 42 01
     */
    public static byte[] POS_Set_Cut(int m) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) m};
    }

    /**
     * ESC E n: bold off (0) / on (1)
     */
    public static byte[] POS_Set_Bold(int n) {
        return new byte[]{0x1B, 0x45, (byte) n};
    }

    /**
     * GS ! n: character size, width and height given as magnification - 1 (0..7)
     */
    public static byte[] POS_Set_FontSize(int width, int height) {
        return new byte[]{0x1D, 0x21, (byte) (((width & 0x07) << 4) | (height & 0x07))};
    }
}
