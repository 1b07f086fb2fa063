// Stand-in for the Bukkit server and its API.
package standin;

import java.io.*;
import java.net.*;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server, PluginManager {
    private final File dir; private final PrintStream out; private final int port;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>(); private final Map<String, PluginCommand> commands = new HashMap<>(); private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final CommandSender console = new CommandSender() { public void sendMessage(String m) { out.println(m); } public boolean hasPermission(String p) { return true; } };

    public StandInServer(File dir, PrintStream out) { this.dir = dir; this.out = out; Properties p = new Properties(); try (Reader r = new FileReader(new File(dir, "server.properties"))) { p.load(r); } catch (IOException e) {} port = Integer.parseInt(p.getProperty("server-port", "25565").trim()); }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer s = new StandInServer(new File("."), System.out);
        for (File f : new File("plugins").listFiles((d, n) -> n.endsWith(".jar"))) s.load(f);
        s.enable(); BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null && !l.equals("stop"); ) s.console(l);
    }

    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader()); PluginDescriptionFile d;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { d = new PluginDescriptionFile(in); }
        JavaPlugin p = (JavaPlugin) loader.loadClass(d.getMain()).getDeclaredConstructor().newInstance(); p.init(this, d, new File(dir, "plugins/" + d.getName()), loader); plugins.put(d.getName(), p);
        d.getCommands().forEach((name, c) -> { PluginCommand pc = new PluginCommand(); commands.put(name, pc); if (c != null && c.get("aliases") instanceof List<?> l) l.forEach(a -> commands.put(a.toString(), pc)); });
    }
    public void enable() { plugins.values().forEach(JavaPlugin::onEnable); }

    public void console(String line) {
        String[] w = line.split(" ", 3);
        if (w.length > 1 && w[0].equals("join")) online.put(w[1].toLowerCase(), new OnlinePlayer(w[1]));
        else if (w.length > 1 && w[0].equals("op")) ops.add(w[1]);
        else if (w.length > 2 && w[0].equals("sudo")) { Player p = getPlayerExact(w[1]); if (p == null) out.println(w[1] + " is not online."); else dispatch(p, w[2]); }
        else dispatch(console, line);
    }
    private void dispatch(CommandSender s, String line) {
        boolean tab = line.endsWith("\t"); String[] w = (tab ? line.substring(0, line.length() - 1) : line.trim()).replaceFirst("^/", "").split(" ", -1);
        PluginCommand c = getPluginCommand(w[0]); String[] args = Arrays.copyOfRange(w, 1, w.length);
        if (c == null) s.sendMessage("Unknown command: " + w[0]); else if (tab) s.sendMessage(String.join(" ", c.tabComplete(s, w[0], args))); else c.execute(s, w[0], args);
    }

    public PluginManager getPluginManager() { return this; }
    /**
     * Returns the live map view, which callers could change; Bukkit's view is unmodifiable.
     */
    public Collection<? extends Player> getOnlinePlayers() { return online.values(); }
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public int getPort() { return port; }
    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    /**
     * A plugin counts as enabled once loaded, even before enable runs; Bukkit checks its actual
     * enabled state.
     */
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name); }

    private final class OnlinePlayer implements Player {
        private final String name; OnlinePlayer(String name) { this.name = name; } public String getName() { return name; }
        /**
         * hasPermission ignores the permission name and is true only for names added by op. Bukkit
         * checks each node and its default.
         */
        public void sendMessage(String m) { out.println(name + ": " + m); } public boolean hasPermission(String p) { return ops.contains(name); }
    }
}
