// Stand-in for authlib's Property: one named profile property (such as "textures") with value and signature.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
