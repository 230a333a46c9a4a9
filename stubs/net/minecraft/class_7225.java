// Stand-in for Minecraft's class_7225 (RegistryWrapper); class_7874 is its WrapperLookup, which the mod only passes on.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
