// Stand-in for Fabric API's FabricClientCommandSource: the source type of client commands.
package net.fabricmc.fabric.api.client.command.v2;

/**
 * Fabric's interface declares feedback, client and player methods; this one declares none.
 */
public interface FabricClientCommandSource {
}
