// Stand-in for the Bukkit server and its API.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server; private PluginDescriptionFile description; private File dataFolder; private URLClassLoader loader; private FileConfiguration config;
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) { this.server = server; this.description = description; this.dataFolder = dataFolder; this.loader = loader; }
    public void onEnable() {}
    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }
    public final PluginDescriptionFile getDescription() { return description; }
    public Logger getLogger() { return Logger.getLogger(description.getName()); }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }
    public void saveDefaultConfig() { File f = new File(dataFolder, "config.yml"); if (!f.exists()) try (InputStream in = loader.findResource("config.yml").openStream()) { dataFolder.mkdirs(); Files.copy(in, f.toPath()); } catch (IOException e) { throw new UncheckedIOException(e); } }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Unlike Bukkit, no defaults from the jar's config.yml are attached, so absent keys fall back
     * only to the caller's default.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
