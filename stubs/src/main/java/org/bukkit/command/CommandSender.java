// Stand-in for the Bukkit server and its API.
package org.bukkit.command;

public interface CommandSender { void sendMessage(String message); boolean hasPermission(String name); }
