/*
 * Static zlib helpers. compress deflates the whole array in one pass into a growing buffer.
 * decompress inflates until the stream ends and turns corrupt or truncated input into an
 * IllegalArgumentException. Both methods call end to release the native Deflater or Inflater.
 */
package com.selsalin.nextbus.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of the schedule blobs of the stop database.
 */
public class Compressor {
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The initial capacity is only a guess, e.g. 1000 input bytes start at 516, and the stream
        // grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Assumes about fourfold expansion, e.g. 256 input bytes reserve 1024.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // A zero-byte result while the inflater wants more input or a dictionary means the
                // data ended early. Without this check the loop would never exit.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("truncated compressed data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("corrupt compressed data", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
