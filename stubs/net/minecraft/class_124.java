// Stand-in for the game's text formatting codes: the three colours the mod names.
package net.minecraft;

public enum class_124 {
    field_1075,
    field_1068,
    field_1080
}
