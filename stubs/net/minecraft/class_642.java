// Stand-in for the game's server list entry (not served anywhere): the address of a joined server.
package net.minecraft;

public class class_642 {
    public String field_3761;

    public class_642(String address) {
        this.field_3761 = address;
    }
}
