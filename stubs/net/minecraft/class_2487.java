// Stand-in for Minecraft's class_2487 (NbtCompound): typed values by key; booleans are stored as bytes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    @Override
    public String toString() {
        // Prints the Java map form, such as {key=value}, not the SNBT text that NbtCompound gives.
        return values.toString();
    }
}
