// Stand-in for Fabric API's client command source: the client, and feedback as chat lines.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_310;
import net.minecraft.class_2561;

public class FabricClientCommandSource {
    private final class_310 client;

    public FabricClientCommandSource(class_310 client) {
        this.client = client;
    }

    public class_310 getClient() {
        return client;
    }

    public void sendFeedback(class_2561 message) {
        client.addChatLine(message);
    }

    public void sendError(class_2561 message) {
        client.addChatLine(message);
    }
}
