// Stand-in for Fabric API's client command registration event: listeners are kept and called
// when the event fires with the client dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event EVENT = new Event();

    /** registryAccess is not used by the stand-ins and is null. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);

    final class Event {
        private final List<ClientCommandRegistrationCallback> listeners = new ArrayList<>();

        public void register(ClientCommandRegistrationCallback listener) {
            listeners.add(listener);
        }

        public ClientCommandRegistrationCallback invoker() {
            return (dispatcher, registryAccess) -> listeners.forEach(listener -> listener.register(dispatcher, registryAccess));
        }
    }
}
