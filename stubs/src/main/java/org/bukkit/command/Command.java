// Stand-in for the Bukkit server and its API.
package org.bukkit.command;

public abstract class Command {}
