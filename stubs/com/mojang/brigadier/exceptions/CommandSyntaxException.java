// Stand-in for Brigadier's CommandSyntaxException: a checked error with a readable message for bad command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
