// Stand-in for Minecraft's class_9129 (RegistryByteBuf): writes and reads UTF-8 strings, var-longs and booleans.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read");
        return bytes[readerIndex++];
    }

    public class_9129 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0;
        // Unlike PacketByteBuf, which throws once a var-long runs past ten bytes, this loop sets
        // no length limit.
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    }

    public class_9129 method_10814(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10791(utf8.length);
        for (byte b : utf8) writeByte(b);
        return this;
    }

    /**
     * No 32767-character limit is checked, unlike PacketByteBuf's string reader.
     */
    public String method_19772() {
        int length = (int) method_10792();
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }

    public class_9129 method_52964(boolean value) {
        writeByte(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
