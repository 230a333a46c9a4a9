// Stand-in for Minecraft's class_124 (Formatting): the colours the mod uses (gold, yellow, aqua).
package net.minecraft;

public enum class_124 {
    field_1065,
    field_1054,
    field_1075
}
