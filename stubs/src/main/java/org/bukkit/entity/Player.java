// Stand-in for the Bukkit server and its API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender { String getName(); }
