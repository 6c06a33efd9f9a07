// Stand-in for the game's chat text: a literal string with a style and appended parts. Its plain
// string is what the console prints as a chat line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 style;

    private class_2561(String literal) {
        this.literal = literal;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal);
    }

    public class_2561 method_27692(class_124 formatting) {
        this.style = formatting;
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder builder = new StringBuilder(literal);
        for (class_2561 sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }
}
