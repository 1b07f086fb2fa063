/*
 * Bukkit plugin that registers one diagnostic check with the engine, can scan once at startup, and
 * serves the /trashgeyser subcommands. A scan looks up Geyser, Floodgate and three compatibility
 * plugins by name and counts online names starting with ".", then reports each result with an
 * overall score. Two admin-only subcommands rewrite the Geyser or Floodgate config.yml on disk,
 * and both tell the sender a restart is needed. Every reply has a plain variant for non-player
 * senders and a formatted variant for players.
 */
package com.quadevik.geyserdoctor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class TrashGeyserDoctorPlugin extends JavaPlugin implements CommandExecutor, TabCompleter {
    /**
     * Created in onEnable, and every scan-style subcommand calls it, so commands depend on
     * onEnable having run first.
     */
    private DiagnosticEngine engine;
    /**
     * The single check registered is core. A missing auto-scan key counts as true, and the setting
     * is read only here, so changing it needs a re-enable.
     */
    @Override public void onEnable() { saveDefaultConfig(); engine = new DiagnosticEngine(); engine.add(this::core); getCommand("trashgeyser").setExecutor(this); getCommand("trashgeyser").setTabCompleter(this); if (getConfig().getBoolean("settings.auto-scan-on-startup", true)) { var results = engine.scan(); getLogger().info("Crossplay Health Score: " + engine.score(results) + "/100 (" + results.size() + " checks)"); } }
    /**
     * Results come out in a fixed order: Geyser, listener advice, Floodgate, the three
     * compatibility plugins, then players. Missing Geyser and Floodgate each score ERROR (15),
     * while missing compatibility plugins are INFO (0), so a server with neither of the first two
     * scores 70.
     */
    private List<DiagnosticResult> core() { List<DiagnosticResult> r = new ArrayList<>(); var geyser = getServer().getPluginManager().getPlugin("Geyser-Spigot"); var floodgate = getServer().getPluginManager().getPlugin("floodgate"); add(r,"geyser.installed","Geyser",geyser,"Geyser","Install Geyser on the server or proxy that accepts Bedrock players.");
        // Listener advice is added only when Geyser is absent and is INFO, so it never changes the
        // score.
        if (geyser == null) { r.add(new DiagnosticResult("geyser.listener-choice","Geyser",DiagnosticSeverity.INFO,"Choose your Bedrock listener","Option A: use the same public IP and Java port with Geyser clone-remote-port enabled. Option B: use the same IP with a separate UDP port, normally 19132.","For Option A, forward UDP on the Java port. For Option B, forward UDP 19132 and set Geyser bedrock.port to 19132. Never use TCP-only forwarding for Bedrock."));
        } add(r,"floodgate.installed","Floodgate",floodgate,"Floodgate","Install Floodgate when Bedrock accounts must join without Java accounts."); for (String name : List.of("ViaVersion","ViaBackwards","ProtocolLib")) { var p = getServer().getPluginManager().getPlugin(name); r.add(new DiagnosticResult("plugin." + name.toLowerCase(),"Compatibility",p == null ? DiagnosticSeverity.INFO : DiagnosticSeverity.PASS,name,p == null ? "Not installed" : "Installed: " + p.getDescription().getVersion(),p == null ? "Install only if your protocol or plugin setup needs it." : "No action required."));}
        // names starting with "." are counted as likely Floodgate-prefixed Bedrock players
        int fg=0; for (Player p : getServer().getOnlinePlayers()) if (p.getName().startsWith(".")) fg++; r.add(new DiagnosticResult("players.online","Players",DiagnosticSeverity.INFO,"Online players",getServer().getOnlinePlayers().size()+" online; "+fg+" possible Floodgate-prefixed names.","Use /trashgeyser player <name> for an individual inspection.")); return r; }
    /**
     * Builds a PASS with the version, or an ERROR, from a single null test. The fix text is kept
     * even on PASS, so console scans still print a Fix line for installed plugins.
     */
    private void add(List<DiagnosticResult> r, String id, String category, Plugin p, String title, String fix) { r.add(new DiagnosticResult(id,category,p == null ? DiagnosticSeverity.ERROR : DiagnosticSeverity.PASS,title,p == null ? title + " is not installed." : title + " " + p.getDescription().getVersion() + " is installed.",fix)); }
    /**
     * No arguments means scan. The floodgate prefix fix and listener setup forms are matched
     * before the generic scan branch, so "floodgate" or "listener" with any other arguments falls
     * through to a full scan, as do "versions" and "plugins". Only console output prints
     * recommendations, and it skips the exact text "No action required.". Every branch returns
     * true, so Bukkit never shows its own usage message.
     */
    @Override public boolean onCommand(CommandSender s, Command c, String l, String[] a) { String sub = a.length == 0 ? "scan" : a[0].toLowerCase(); boolean plain = !(s instanceof Player); if (sub.equals("set")) { if (!s.hasPermission("trashgeyser.admin")) { s.sendMessage("Â§cNo permission."); return true; } if (a.length >= 3 && a[1].equalsIgnoreCase("port")) return setGeyserPort(s, a[2]); s.sendMessage("Use: /tgd set port same  OR  /tgd set port <allocated-udp-port>"); return true; } if (sub.equals("floodgate") && a.length >= 3 && a[1].equalsIgnoreCase("prefix") && a[2].equalsIgnoreCase("fix")) { if (!s.hasPermission("trashgeyser.admin")) { s.sendMessage("Â§cNo permission."); return true; } return fixFloodgatePrefix(s); } if (sub.equals("listener") && a.length > 1 && a[1].equalsIgnoreCase("setup")) { String mode = a.length > 2 ? a[2].toLowerCase() : ""; if (mode.equals("same")) { s.sendMessage("Geyser listener setup \u00e2\u20ac\u201d same Java port:"); s.sendMessage("bedrock.address: 0.0.0.0"); s.sendMessage("bedrock.clone-remote-port: true"); s.sendMessage("Forward UDP on the same public port as Java. Do not use TCP-only forwarding."); return true; } if (mode.equals("separate")) { s.sendMessage("Geyser listener setup \u00e2\u20ac\u201d separate Bedrock UDP port:"); s.sendMessage("bedrock.address: 0.0.0.0"); s.sendMessage("bedrock.port: 19132"); s.sendMessage("bedrock.clone-remote-port: false"); s.sendMessage("Add/allocate UDP 19132 in your host panel, then forward UDP 19132. The plugin cannot allocate host ports itself."); return true; } s.sendMessage("Choose a setup: /tgd listener setup same  OR  /tgd listener setup separate"); return true; } if (sub.equals("scan") || sub.equals("versions") || sub.equals("plugins") || sub.equals("floodgate") || sub.equals("listener")) { var r = engine.scan(); s.sendMessage(plain ? "Trash Geyser Doctor - Health " + engine.score(r) + "/100" : "Â§bÂ§lTrash Geyser Doctor Â§7\u00e2\u20ac\u201d Health Â§f" + engine.score(r) + "Â§7/100"); for (var x : r) { String m = "[" + x.severity() + "] " + x.title() + ": " + x.message(); s.sendMessage(plain ? m : color(x.severity()) + "[" + x.severity() + "] Â§f" + x.title() + " Â§7" + x.message()); if (plain && !x.recommendation().equals("No action required.")) s.sendMessage("  Fix: " + x.recommendation());} s.sendMessage(plain ? "Premium: run /tgd report for a full fix plan, pack checks, and a redacted support report. License and support: support.example" : "Â§ePremium unlocks Â§f/tgd report Â§efor a full fix plan, pack checks, and support report. Â§fsupport.example"); return true; }
        // getPlayerExact needs the full, exact online name. An offline or partial name leads to
        // the "not online" reply, not a lookup error.
        if (sub.equals("player")) { if (a.length < 2) { s.sendMessage(plain ? "Use: /tgd player <name>" : "§eUse: /tgd player <name>"); return true; } Player p = getServer().getPlayerExact(a[1]);
            // The "." test matches the heuristic the scan uses to count possible Bedrock players.
            String m = p == null ? a[1] + " is not online." : p.getName() + (p.getName().startsWith(".") ? " is online; the name starts with \".\": likely a Floodgate-prefixed Bedrock player." : " is online; the name does not start with \".\": no Floodgate prefix."); s.sendMessage(plain ? m : (p == null ? "§c" : "§b") + m); return true; }
        // Reload only rereads this plugin's config. The engine and its registered check stay the
        // same, and anything else falls through to the unknown-command reply.
        if (sub.equals("help")) { s.sendMessage(plain ? "/tgd scan, /tgd set port, /tgd floodgate prefix fix" : "Â§b/tgd scan, /tgd set port, /tgd floodgate prefix fix"); return true; } if (sub.equals("report") || sub.equals("explain") || sub.equals("packs")) { s.sendMessage(plain ? "This is a Premium feature. Get a license or support at support.example" : "Â§eThis is a Premium feature. Get a license or support at support.example"); return true; } if (sub.equals("reload")) { reloadConfig(); s.sendMessage(plain ? "Trash Geyser Doctor reloaded." : "Â§aTrash Geyser Doctor reloaded."); return true; } s.sendMessage(plain ? "Unknown command. Use /tgd help" : "Â§cUnknown command. Use /tgd help"); return true; }

    /**
     * Writes Geyser's listener settings straight into its config.yml. Each failure path messages
     * the sender and returns true before anything is saved.
     */
    private boolean setGeyserPort(CommandSender sender, String requested) {
        var geyserPlugin = getServer().getPluginManager().getPlugin("Geyser-Spigot");
        if (geyserPlugin == null) { sender.sendMessage("Â§cGeyser-Spigot is not installed on this server. Install it here, or run this on the proxy where Geyser is installed."); return true; }
        // Geyser's own data folder is used, so this works only where Geyser-Spigot runs on the
        // same server.
        File cfgFile = new File(geyserPlugin.getDataFolder(), "config.yml");
        if (!cfgFile.isFile()) { sender.sendMessage("Â§cCould not find Geyser config.yml. Start Geyser once first."); return true; }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(cfgFile);
        // "same" is matched case-insensitively and takes the Java server's port, for example
        // 25565, which then also becomes bedrock.port. Any other text must parse as an integer.
        boolean sameAsJava = requested.equalsIgnoreCase("same");
        int port;
        if (sameAsJava) port = getServer().getPort();
        else try { port = Integer.parseInt(requested); } catch (NumberFormatException ex) { sender.sendMessage("Â§cPort must be 'same' or a number from 1 to 65535."); return true; }
        // The range check applies to both paths: "0" or "70000" is rejected here after parsing
        // successfully.
        if (port < 1 || port > 65535) { sender.sendMessage("Â§cPort must be from 1 to 65535."); return true; }
        cfg.set("bedrock.address", "0.0.0.0");
        cfg.set("bedrock.port", port);
        // clone-remote-port follows the mode: true for "same", false for an explicit port such as
        // 19132.
        cfg.set("bedrock.clone-remote-port", sameAsJava);
        // The auth type is changed only when Floodgate is enabled; otherwise the existing value in
        // the file is left as it is.
        if (getServer().getPluginManager().isPluginEnabled("floodgate")) cfg.set("remote.auth-type", "floodgate");
        // The save happens only after all keys are set, so a failed save leaves nothing
        // half-written by this method.
        try { cfg.save(cfgFile); } catch (IOException ex) { sender.sendMessage("Â§cCould not save Geyser config: " + ex.getMessage()); return true; }
        sender.sendMessage("Â§aGeyser listener saved. Bedrock UDP port: " + port + ". clone-remote-port: " + sameAsJava + ".");
        // This repeats the enabled check from the write step, so the message appears exactly when
        // auth-type was changed.
        if (getServer().getPluginManager().isPluginEnabled("floodgate")) sender.sendMessage("Â§aFloodgate detected: Geyser auth type was set to floodgate.");
        sender.sendMessage("Â§eRestart Geyser/server to apply it. Ensure this UDP port is allocated and forwarded by your host.");
        return true;
    }

    /**
     * Sets Floodgate's username-prefix to "*" in its config.yml, leaving all other keys as loaded.
     * Names using this prefix no longer match the "." test used by the scan and the player
     * subcommand.
     */
    private boolean fixFloodgatePrefix(CommandSender sender) {
        var floodgatePlugin = getServer().getPluginManager().getPlugin("floodgate");
        if (floodgatePlugin == null) { sender.sendMessage("Â§cFloodgate is not installed on this server."); return true; }
        File cfgFile = new File(floodgatePlugin.getDataFolder(), "config.yml");
        if (!cfgFile.isFile()) { sender.sendMessage("Â§cCould not find Floodgate config.yml. Start Floodgate once first."); return true; }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(cfgFile);
        cfg.set("username-prefix", "*");
        try { cfg.save(cfgFile); } catch (IOException ex) { sender.sendMessage("Â§cCould not save Floodgate config: " + ex.getMessage()); return true; }
        sender.sendMessage("Â§aFloodgate username prefix saved as *. Restart Floodgate/server to apply it.");
        return true;
    }
    /**
     * The switch covers all five constants with no default, so adding a severity without a case
     * here stops compilation.
     */
    private String color(DiagnosticSeverity s){return switch(s){case PASS->"Â§a"; case INFO->"Â§b"; case WARNING->"Â§e"; case ERROR->"Â§c"; case CRITICAL->"Â§4";};}
    /**
     * Completions are offered only for the first argument. Deeper arguments such as "port" or
     * "setup" get an empty list.
     */
    @Override public List<String> onTabComplete(CommandSender s,Command c,String l,String[] a){return a.length==1?List.of("scan","versions","player","plugins","packs","listener","floodgate","report","explain","reload","help"):List.of();}
}
