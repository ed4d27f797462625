// Stand-in for Minecraft's ConnectedClientData (class_8792).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile profile, int latency, class_8791 options, boolean transferred) {
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        // The options are class_8791's stub default, a zh_cn client, not Minecraft's en_us
        // default.
        return new class_8792(profile, 0, class_8791.method_53821(), transferred);
    }
}
