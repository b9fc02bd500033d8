package com.torvitra.struk.controller;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The markup of the Print Text editor, turned into ESC/POS: {b} bold, {u} underline, {k} small
 * (kecil, font B), {l} wide (lebar), {t} tall (tinggi), each closed by {/x}; {kiri} {tengah}
 * {kanan} align left, centre, right; {reset} initialises the printer; {/s} back to normal size.
 * Text between tags is sent as it is; an unknown {...} is printed literally.
 * Used by both the Bluetooth driver and UsbController.
 */
public final class TaggedText {
    private static final Charset GBK = Charset.forName("GBK");

    private TaggedText() {
    }

    public static byte[] toBytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GS ! size bits: 0x10 double width, 0x01 double height
        int size = 0;
        int pos = 0;
        while (pos < text.length()) {
            int open = text.indexOf('{', pos);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                write(out, text.substring(pos));
                break;
            }
            write(out, text.substring(pos, open));
            String tag = text.substring(open + 1, close);
            byte[] cmd;
            switch (tag) {
                case "b":
                case "/b":
                    cmd = new byte[]{0x1B, 0x45, (byte) (tag.startsWith("/") ? 0 : 1)};
                    break;
                case "u":
                case "/u":
                    cmd = new byte[]{0x1B, 0x2D, (byte) (tag.startsWith("/") ? 0 : 1)};
                    break;
                case "k":
                case "/k":
                    cmd = new byte[]{0x1B, 0x4D, (byte) (tag.startsWith("/") ? 0 : 1)};
                    break;
                case "l":
                    size |= 0x10;
                    cmd = new byte[]{0x1D, 0x21, (byte) size};
                    break;
                case "/l":
                    size &= ~0x10;
                    cmd = new byte[]{0x1D, 0x21, (byte) size};
                    break;
                case "t":
                    size |= 0x01;
                    cmd = new byte[]{0x1D, 0x21, (byte) size};
                    break;
                case "/t":
                    size &= ~0x01;
                    cmd = new byte[]{0x1D, 0x21, (byte) size};
                    break;
                case "/s":
                    size = 0;
                    cmd = new byte[]{0x1D, 0x21, 0x00};
                    break;
                case "kiri":
                    cmd = new byte[]{0x1B, 0x61, 0x00};
                    break;
                case "tengah":
                    cmd = new byte[]{0x1B, 0x61, 0x01};
                    break;
                case "kanan":
                    cmd = new byte[]{0x1B, 0x61, 0x02};
                    break;
                case "reset":
                    size = 0;
                    cmd = new byte[]{0x1B, 0x40};
                    break;
                default:
                    // not a tag: print the brace and go on after it
                    write(out, "{");
                    pos = open + 1;
                    continue;
            }
            out.write(cmd, 0, cmd.length);
            pos = close + 1;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(GBK);
        out.write(b, 0, b.length);
    }
}
