// Stand-in for the Bukkit server and its API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yml;
    public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }
    /**
     * A missing name, version or main yields "null"; Bukkit rejects such a file.
     */
    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    @SuppressWarnings("unchecked") public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()); }
}
