package com.lannerix.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 16-bit helpers of the firmware update and the version in a firmware image's header. */
public class OTAHelp_BK3432 {

    /** The unsigned 16-bit value of a high and a low byte. */
    public static int buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte loUint16(long value) {
        return (byte) value;
    }

    public static byte hiUint16(long value) {
        return (byte) (value >> 8);
    }

    /**
     * The image version from the header (byte 5 high, byte 4 low) as four hex digits, or null
     * when the file cannot be read or is too short.
     */
    public static String getFileVerion(File file) {
        byte[] header = new byte[6];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            for (int r; n < header.length && (r = in.read(header, n, header.length - n)) > 0; ) {
                n += r;
            }
            if (n < header.length) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return String.format("%04X", buildUint16(header[5], header[4]));
    }
}
