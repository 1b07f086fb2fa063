// Stand-in for the Bukkit server and its API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();
    public boolean getBoolean(String path, boolean def) { Object o = root; for (String k : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(k) : null; return o instanceof Boolean b ? b : def; }
    /**
     * Setting null stores a null entry here; Bukkit removes the key.
     */
    @SuppressWarnings("unchecked") public void set(String path, Object value) { String[] k = path.split("\\."); Map<String, Object> m = root; for (int i = 0; i < k.length - 1; i++) m = (Map<String, Object>) m.compute(k[i], (x, v) -> v instanceof Map ? v : new LinkedHashMap<>()); m.put(k[k.length - 1], value); }
    public abstract void save(File file) throws IOException;
}
