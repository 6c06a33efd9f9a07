// Stand-in for the game's screen base class.
package net.minecraft;

public abstract class class_437 {
    protected void method_25426() {
    }

    public boolean method_25404(class_11908 input) {
        return false;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25432() {
    }
}
