// Stand-in for FTB Library's ConfigGroup: the values a config screen edits, each with its default and bounds.
// An edited value within bounds is kept and applied through the value's setter.
package dev.ftb.mods.ftblibrary.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ConfigGroup {
    public record Value<T>(T value, T defaultValue, Consumer<T> setter, long min, long max) {}

    private final Map<String, Value<?>> values = new LinkedHashMap<>();

    public void addString(String id, String value, Consumer<String> setter, String defaultValue) {
        values.put(id, new Value<>(value, defaultValue, setter, 0, 0));
    }

    public void addLong(String id, long value, Consumer<Long> setter, long defaultValue, long min, long max) {
        values.put(id, new Value<>(value, defaultValue, setter, min, max));
    }

    public void addBool(String id, boolean value, Consumer<Boolean> setter, boolean defaultValue) {
        values.put(id, new Value<>(value, defaultValue, setter, 0, 0));
    }

    /** What the config screen does with an edited value; returns false when a number is out of bounds. */
    @SuppressWarnings("unchecked")
    public <T> boolean set(String id, T edited) {
        Value<T> old = (Value<T>) values.get(id);
        if (edited instanceof Long n && (n < old.min() || n > old.max())) return false;
        values.put(id, new Value<>(edited, old.defaultValue(), old.setter(), old.min(), old.max()));
        old.setter().accept(edited);
        return true;
    }
}
