/*
 * Stand-in for the watch server: the picture of a registration captcha. The code is drawn with
 * a small digit font into a grey-scale PNG written by hand (no AWT), which the app shows after
 * decoding the Base64 text of createImgCheckCodeInfo.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Captcha {

    /** 3x5 digits, one row per string. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private static final int SCALE = 6;

    /** Six digits: the sign-up screen takes a code of six letters or digits. */
    static String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append((int) (Math.random() * 10));
        }
        return code.toString();
    }

    static byte[] png(String code) {
        int width = (code.length() * 4 + 1) * SCALE;
        int height = 7 * SCALE;
        byte[] raw = new byte[(width + 1) * height];
        for (int y = 0; y < height; y++) {
            raw[y * (width + 1)] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[y * (width + 1) + 1 + x] = (byte) (ink(code, x / SCALE, y / SCALE) ? 0x20 : 0xF0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0D);
        out.write(0x0A);
        out.write(0x1A);
        out.write(0x0A);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8; // bit depth
        header[9] = 0; // grey-scale
        chunk(out, "IHDR", header);
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            packed.write(buffer, 0, n);
        }
        deflater.end();
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** Cell (cx, cy) of the 4-column-per-digit grid, with a one-cell border. */
    private static boolean ink(String code, int cx, int cy) {
        int digit = (cx - 1) / 4;
        int col = (cx - 1) % 4;
        int row = cy - 1;
        if (cx < 1 || digit >= code.length() || col > 2 || row < 0 || row > 4) {
            return false;
        }
        return DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }
}
