// Stand-in for FTB Library's Icon: an icon named by its texture.
package dev.ftb.mods.ftblibrary.icon;

public record Icon(String texture) {
    public static Icon getIcon(String texture) {
        return new Icon(texture);
    }
}
