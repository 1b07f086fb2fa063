/*
 * Runs the plugin inside StandInServer, a console-driven imitation of a Bukkit server. Each test
 * gets a fresh temporary folder, and fake plugins that carry only a plugin.yml can be placed
 * beside it. Commands go through run, which clears the shared output first, so each call returns
 * only the lines that command printed. Calling start again builds a new server over the same
 * folder, so files written earlier remain.
 */
package com.quadevik.geyserdoctor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

class TrashGeyserDoctorPluginTest {
    /**
     * Empty main class for every fake, so Geyser or Floodgate can appear installed without any of
     * their code.
     */
    public static class Fake extends JavaPlugin {}
    /**
     * The stub's getLogger looks loggers up by plugin name, so handlers added here receive what
     * the plugin logs while that name is TrashGeyserDoctor.
     */
    static final Logger LOG = Logger.getLogger("TrashGeyserDoctor");
    @TempDir File dir; final ByteArrayOutputStream out = new ByteArrayOutputStream(); StandInServer server;

    void start(String... fakes) throws Exception {
        server = new StandInServer(dir, new PrintStream(out, true, UTF_8));
        // Each fake is a folder named like a jar. Once plugin.yml is written the folder exists and
        // its URI ends in a slash, so the class loader reads it as a directory.
        for (String name : fakes) { File f = new File(dir, name + ".jar"); write(new File(f, "plugin.yml"), "name: " + name + "\nversion: 2.1\nmain: " + Fake.class.getName()); server.load(f); }
        // All loads finish before enable, so startup checks already see the fakes.
        server.load(new File("target/classes")); server.enable();
    }
    String run(String line) { out.reset(); server.console(line); return out.toString(UTF_8); }
    File write(File f, String text) throws Exception { f.getParentFile().mkdirs(); Files.writeString(f.toPath(), text); return f; }
    /**
     * Returns one top-level section as a parsed map, so tests compare it with Map.equals
     * regardless of key order or quoting.
     */
    Object yaml(File f, String key) throws Exception { return new Yaml().<Map<String, Object>>load(Files.readString(f.toPath())).get(key); }

    @Test void startupSavesConfigRegistersCommandsAndLogsScore() throws Exception {
        // StreamHandler buffers records, hence h.flush() before each read of log.
        ByteArrayOutputStream log = new ByteArrayOutputStream(); Handler h = new StreamHandler(log, new SimpleFormatter()); LOG.addHandler(h);
        start(); h.flush(); File cfg = new File(dir, "plugins/TrashGeyserDoctor/config.yml");
        assertTrue(log.toString().contains("Crossplay Health Score: 70/100 (7 checks)"));
        assertEquals("settings:\n  auto-scan-on-startup: true\n", Files.readString(cfg.toPath()));
        // Both names reach one PluginCommand, and dispatch strips the slash, so the two outputs
        // must match.
        assertEquals(run("trashgeyser help"), run("/tgd help"));
        // The stub's saveDefaultConfig only copies when the file is missing, so the restart keeps
        // auto-scan off and logs nothing.
        log.reset(); write(cfg, "settings:\n  auto-scan-on-startup: false"); start(); h.flush();
        assertEquals("", log.toString());
    }

    @Test void scanScoresChecksAndCountsPrefixedPlayers() throws Exception {
        // .Steve starts with a dot and Alex does not, giving 2 online and 1 prefixed below.
        start(); run("join .Steve"); run("join Alex");
        String console = run("tgd");
        assertTrue(console.startsWith("Trash Geyser Doctor - Health 70/100\n[ERROR] Geyser: Geyser is not installed.\n  Fix: Install Geyser"));
        assertTrue(console.contains("[INFO] Online players: 2 online; 1 possible Floodgate-prefixed names.\n"));
        assertEquals(console, run("tgd floodgate"));
        String player = run("sudo Alex tgd scan");
        // Players get color codes and no Fix lines.
        assertTrue(player.contains("Alex: Â§c[ERROR] Â§fFloodgate") && !player.contains("Fix:"));
        start("Geyser-Spigot", "floodgate");
        assertTrue(run("tgd scan").startsWith("Trash Geyser Doctor - Health 100/100\n[PASS] Geyser: Geyser 2.1 is installed.\n"));
    }

    @Test void playerSaysWhetherTheNameIsFloodgatePrefixed() throws Exception {
        start(); run("join .Steve"); run("join Alex");
        assertTrue(run("tgd player .Steve").endsWith("likely a Floodgate-prefixed Bedrock player.\n"));
        assertTrue(run("sudo Alex tgd player Alex").startsWith("Alex: §bAlex is online; the name does not start"));
        assertEquals("Nobody is not online.\n", run("tgd player Nobody"));
        assertEquals("Use: /tgd player <name>\n", run("tgd player"));
    }

    @Test void scoreDropsBySeverityAndStopsAtZero() {
        List<DiagnosticResult> r = new ArrayList<>();
        for (DiagnosticSeverity s : DiagnosticSeverity.values()) r.add(new DiagnosticResult("x", "x", s, "x", "x", "x"));
        // One result of each severity costs 50 points. Adding the list to itself twice gives four
        // of each, enough to pass zero, so the score must stop at 0.
        assertEquals(50, new DiagnosticEngine().score(r)); r.addAll(r); r.addAll(r);
        assertEquals(0, new DiagnosticEngine().score(r));
    }

    @Test void setPortWritesGeyserConfig() throws Exception {
        start("Geyser-Spigot", "floodgate");
        File cfg = write(new File(dir, "plugins/Geyser-Spigot/config.yml"), "bedrock:\n  port: 19132\n  motd1: Hi\nremote:\n  auth-type: online");
        run("tgd set port same");
        assertEquals(Map.of("port", 25565, "motd1", "Hi", "address", "0.0.0.0", "clone-remote-port", true), yaml(cfg, "bedrock"));
        assertEquals(Map.of("auth-type", "floodgate"), yaml(cfg, "remote"));
    }

    @Test void setPortRefusesBadRequests() throws Exception {
        start("Geyser-Spigot"); run("join Alex");
        // Alex is not op, so the command is refused before any file or argument check.
        assertEquals("Alex: Â§cNo permission.\n", run("sudo Alex tgd set port same"));
        assertTrue(run("tgd set port same").contains("Could not find Geyser config.yml"));
        File cfg = write(new File(dir, "plugins/Geyser-Spigot/config.yml"), "bedrock:\n  port: 19132");
        assertTrue(run("tgd set port abc").contains("Port must be 'same' or a number"));
        assertTrue(run("tgd set port 65536").contains("Port must be from 1 to 65535"));
        run("op Alex"); run("sudo Alex tgd set port 1");
        // A number turns clone-remote-port off, and no remote section is created when the file had
        // none.
        assertEquals(Map.of("port", 1, "address", "0.0.0.0", "clone-remote-port", false), yaml(cfg, "bedrock"));
        assertNull(yaml(cfg, "remote"));
        // The Geyser config is still in the reused folder, but the missing plugin is reported
        // first.
        start(); assertTrue(run("tgd set port same").startsWith("Â§cGeyser-Spigot is not installed"));
    }

    @Test void floodgatePrefixFixWritesFloodgateConfig() throws Exception {
        start(); assertTrue(run("tgd floodgate prefix fix").contains("Floodgate is not installed"));
        start("floodgate"); assertTrue(run("tgd floodgate prefix fix").contains("Could not find Floodgate config.yml"));
        File cfg = write(new File(dir, "plugins/floodgate/config.yml"), "username-prefix: .\nreplace-spaces: true");
        run("join Alex"); assertEquals("Alex: Â§cNo permission.\n", run("sudo Alex tgd floodgate prefix fix"));
        run("tgd floodgate prefix fix");
        // The dot prefix becomes an asterisk, quoted because a bare * would start a YAML alias.
        assertEquals("username-prefix: '*'\nreplace-spaces: true\n", Files.readString(cfg.toPath()));
    }

    @Test void listenerSetupPrintsChosenSetup() throws Exception {
        start();
        assertTrue(run("tgd listener setup same").contains("bedrock.clone-remote-port: true\n"));
        assertTrue(run("tgd listener setup SEPARATE").contains("bedrock.clone-remote-port: false"));
        assertTrue(run("tgd listener setup").startsWith("Choose a setup"));
    }

    @Test void otherSubcommandsAndTabCompletion() throws Exception {
        start();
        assertEquals("/tgd scan, /tgd set port, /tgd floodgate prefix fix\n", run("tgd help"));
        for (String premium : List.of("report", "explain", "packs")) assertTrue(run("tgd " + premium).startsWith("This is a Premium feature."));
        assertEquals("Trash Geyser Doctor reloaded.\n", run("tgd reload"));
        assertEquals("Unknown command. Use /tgd help\n", run("tgd bogus"));
        // A trailing tab asks for completion; split with limit -1 turns "tgd " into one empty
        // argument.
        assertEquals("scan versions player plugins packs listener floodgate report explain reload help\n", run("tgd \t"));
    }
}
