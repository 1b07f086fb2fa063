// Stand-in for the Bukkit server and its API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @SuppressWarnings("unchecked") public static YamlConfiguration loadConfiguration(File file) { YamlConfiguration c = new YamlConfiguration(); try (Reader r = Files.newBufferedReader(file.toPath())) { if (new Yaml().load(r) instanceof Map<?, ?> m) c.root.putAll((Map<String, Object>) m); } catch (Exception e) {} return c; }
    /**
     * Unlike Bukkit, save does not create missing parent folders.
     */
    @Override public void save(File file) throws IOException { DumperOptions o = new DumperOptions(); o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK); Files.writeString(file.toPath(), new Yaml(o).dump(root)); }
}
