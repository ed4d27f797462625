// Stand-in for Minecraft's PlayerConfigEntry (class_11560): a player's id and name from its profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public record class_11560(UUID id, String name) {
    public class_11560(GameProfile profile) { this(profile.id(), profile.name()); }
}
