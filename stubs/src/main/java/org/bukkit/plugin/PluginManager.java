// Stand-in for the Bukkit server and its API.
package org.bukkit.plugin;

public interface PluginManager { Plugin getPlugin(String name); boolean isPluginEnabled(String name); }
