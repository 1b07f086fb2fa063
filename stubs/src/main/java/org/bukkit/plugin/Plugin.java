// Stand-in for the Bukkit server and its API.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin { File getDataFolder(); PluginDescriptionFile getDescription(); }
