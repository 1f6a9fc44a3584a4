/*
 * Converts 16-bit samples to bytes in the device's native byte order, two bytes per sample.
 * getInstance creates one shared instance on first use, without locking.
 */
package com.zalvitro.audioedit.util.idealrecorder.utils;

import java.nio.ByteOrder;

public class BytesTransUtil {

    public static BytesTransUtil instance;

    public static BytesTransUtil getInstance() {
        if (instance == null) {
            instance = new BytesTransUtil();
        }
        return instance;
    }


    public byte[] shortsToBytes(short[] data) {

        // Sample i lands at indexes 2i and 2i+1, in the order shortToBytes returns.
        byte[] shortsInBytes = new byte[2 * data.length];
        for (int i = 0; i < data.length; i++) {
            byte[] bytes = shortToBytes(data[i]);
            for (int j = 0; j < 2; j++) {
                shortsInBytes[i * 2 + j] = bytes[j];

            }

        }

        return shortsInBytes;
    }


    public byte[] shortToBytes(short data) {
        return shortToBytesOrdered(data, isBigEndian());
    }

    /**
     * For 0x1234, big-endian fills {0x12, 0x34} from the last index back, and little-endian gives
     * {0x34, 0x12}; each step keeps only the low 8 bits.
     */
    public byte[] shortToBytesOrdered(short data, boolean bigEndian) {
        byte[] bytes = new byte[2];

        if (bigEndian) {
            for (int i = 1; i >= 0; i--) {
                bytes[i] = (byte) (data & 0xFF);
                data >>= 8;
            }
        } else {
            for (int i = 0; i < 2; i++) {
                bytes[i] = (byte) (data & 0xFF);
                data >>= 8;
            }
        }

        return bytes;
    }


    /**
     * 是否是大端序
     */
    public boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }
}
