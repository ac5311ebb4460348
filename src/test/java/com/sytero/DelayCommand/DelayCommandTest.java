/*
 * Tests the DelayCommand plug-in built into target/classes by loading it into a Server whose
 * plugins folder is a temporary one. Each test calls start, optionally after writeConfig seeds
 * config.yml, then drives /delay lines through run. The test's sender records what it is told, and
 * the server's console records what is broadcast. Delayed commands only happen when a test
 * advances the scheduler with tick, so timing is checked tick by tick.
 */
package com.sytero.DelayCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayCommandTest {

	@Rule
	public TemporaryFolder pluginsFolder = new TemporaryFolder();

	// What the server broadcasts, and what the test's sender is sent
	List<String> broadcasts = new ArrayList<String>();
	List<String> messages = new ArrayList<String>();
	/**
	 * CommandSender has the single method sendMessage, so the list's add serves as a sender, with
	 * its boolean result dropped.
	 */
	CommandSender sender = this.messages::add;

	Server server;

	/**
	 * The console passed here receives both broadcastMessage calls and the output of 'say'. A
	 * second call builds a new server that reloads the plug-in onto the same data folder.
	 */
	public void start() throws Exception {

		// Load the built plug-in into a new server on the temporary plugins folder
		this.server = new Server(this.pluginsFolder.getRoot(), this.broadcasts::add);
		this.server.loadPlugin(new File("target/classes"));

	}

	public String run(String line) {

		// Dispatch the line as the test's sender and give back what it was sent
		this.messages.clear();
		// Messages are cleared first so only this line's replies come back; a task run by a later
		// tick still adds to the list. When onCommand returns false, the server sends plugin.yml's
		// usage line instead, which the 'Usage:' checks rely on.
		this.server.dispatchCommand(this.sender, line);

		return String.join("\n", this.messages);

	}

	public File dataFile(String name) {

		// Matches the server's data folder only while plugin.yml's name is DelayCommand; an empty
		// name gives the folder itself.
		return new File(this.pluginsFolder.getRoot(), "DelayCommand/" + name);

	}

	public void writeConfig(String text) throws IOException {

		// The folder may not exist before start, and Files.write replaces any config.yml already
		// there.
		this.dataFile("").mkdirs();
		Files.write(this.dataFile("config.yml").toPath(), text.getBytes(StandardCharsets.UTF_8));

	}

	@Test
	public void enableWritesTheDefaultConfigAndReplacesOneWithoutPresets() throws Exception {

		// A first start writes the default config.yml
		this.start();
		// loadConfiguration logs a missing or broken file and returns an empty configuration, so a
		// failure shows here as a null section.
		assertNotNull(YamlConfiguration.loadConfiguration(this.dataFile("config.yml")).getConfigurationSection("presets"));

		// A config.yml without 'presets:' is renamed to config.old and replaced
		this.writeConfig("other: 1\n");
		this.start();
		assertEquals("1", YamlConfiguration.loadConfiguration(this.dataFile("config.old")).getString("other"));
		assertNotNull(YamlConfiguration.loadConfiguration(this.dataFile("config.yml")).getConfigurationSection("presets"));

	}

	@Test
	public void helpShowsItsPages() throws Exception {

		this.start();

		String pageOne = this.run("delay");
		assertTrue(pageOne.startsWith("\u00A7aDelayCommand 1.0 Help Page #1/3"));
		assertTrue(pageOne.contains("\u00A7e/delay reload"));
		assertTrue(pageOne.endsWith("\u00A7cNext help page: \u00A7f/delay help 2"));

		String pageThree = this.run("delay help 3");
		assertTrue(pageThree.contains("/delay preset run n:<name>"));
		assertFalse(pageThree.contains("Next help page"));

		assertEquals("\u00A7cValid help page numbers are 1 through 3", this.run("delay help 9"));
		assertEquals("\u00A7cValid help page numbers are 1 through 3", this.run("delay help two"));

	}

	@Test
	public void delayRunsTheCommandAfterItsTime() throws Exception {

		this.start();

		// The &a in the message comes back as the colour code, and the message is broadcast at
		// once rather than after the delay.
		assertEquals("\u00A7aAttempting to execute 'delay help 2' after 1 seconds", this.run("delay c:delay help 2 t:1 m:&aSoon"));
		assertEquals(Arrays.asList("\u00A7aSoon"), this.broadcasts);

		// The command reaches the sender at tick 20, not 19
		this.messages.clear();
		// One second is 20 ticks, so the task is filed under tick 0 + 20; after 19 ticks
		// currentTick is 19 and nothing is due.
		this.server.getScheduler().tick(19);
		assertTrue(this.messages.isEmpty());
		this.server.getScheduler().tick(1);
		assertTrue(this.messages.get(0).contains("Help Page #2/3"));

		// Without a time, or with one that isn't a number, the server shows the usage
		assertTrue(this.run("delay c:say hi").startsWith("Usage: /delay c:<server command> t:<seconds>"));
		// A time of '5s' isn't a number, so the command fails and the server answers with the
		// usage line.
		assertTrue(this.run("delay c:say hi t:5s").startsWith("Usage: /delay"));

	}

	@Test
	public void presetAddWritesConfigOnce() throws Exception {

		this.start();

		assertEquals("\u00A7aPreset 'greet' added to configuration successfully", this.run("delay preset add n:greet c:say hi t:3 m:Hello"));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(this.dataFile("config.yml"));
		assertEquals("say hi", config.getString("presets.greet.command"));
		// getString gives any non-text value as its text, so a time saved as the number 3 still
		// reads "3".
		assertEquals("3", config.getString("presets.greet.time"));
		assertEquals("Hello", config.getString("presets.greet.message"));

		assertEquals("\u00A7cPreset 'greet' already exists.", this.run("delay preset add n:greet c:say hi t:3 m:Hello"));
		assertTrue(this.run("delay preset add n:other c:say hi t:5s").startsWith("Usage: /delay"));

	}

	@Test
	public void presetRemoveTakesItOutOfConfig() throws Exception {

		this.writeConfig("presets:\n  greet: {command: say hi, time: 3}\n");
		this.start();

		assertEquals("\u00A7aPreset 'greet' removed from configuration successfully", this.run("delay preset remove n:greet"));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(this.dataFile("config.yml"));
		assertFalse(config.contains("presets.greet"));
		// Removing the last preset leaves an empty presets section, which saving keeps as {}.
		assertNotNull(config.getConfigurationSection("presets"));

		assertEquals("\u00A7cPreset 'greet' wasn't removed because it doesn't appear to exist", this.run("delay preset remove n:greet"));

	}

	@Test
	public void presetRunRunsAStoredPreset() throws Exception {

		this.writeConfig("presets:\n  greet: {command: say hi, time: 3, message: Hello}\n  broken: {command: say hi}\n");
		this.start();

		assertEquals("\u00A7aAttempting to execute 'say hi' after 3 seconds", this.run("delay preset run n:greet"));
		// 3 seconds is 60 ticks; 'say hi' then goes through the server's own say branch, which
		// broadcasts '[Server] hi' after the message sent at run time.
		this.server.getScheduler().tick(60);
		assertEquals(Arrays.asList("Hello", "[Server] hi"), this.broadcasts);

		// An unknown name, a preset without a time and a missing name each get their message
		assertEquals("\u00A7cThere doesn't appear to be a preset called 'nothing' in config.yml\n\u00A7cPreset names are case sensitive.", this.run("delay preset run n:nothing"));
		assertEquals("\u00A7cThe preset 'broken' in config.yml doesn't appear to contain a complete time node.", this.run("delay preset run n:broken"));
		assertEquals("\u00A7cYou must provide a preset name with that command.", this.run("delay preset run"));

		// Without a sub-command the server shows the usage
		assertTrue(this.run("delay preset").startsWith("Usage: /delay"));

	}

	@Test
	public void reloadSeesAnEditOnDisk() throws Exception {

		this.start();

		// A preset added by hand is only seen after a reload
		this.writeConfig("presets:\n  later: {command: say later, time: 1}\n");
		// The file changed after start, so the plug-in's loaded copy doesn't have the preset yet.
		assertTrue(this.run("delay preset run n:later").contains("There doesn't appear to be a preset called 'later'"));
		assertEquals("\u00A7aDelayCommand configuration reloaded", this.run("delay reload"));
		assertEquals("\u00A7aAttempting to execute 'say later' after 1 seconds", this.run("delay preset run n:later"));

		// With config.yml deleted, a reload writes and loads the default
		this.dataFile("config.yml").delete();
		this.run("delay reload");
		// The default written on reload holds no 'later' preset, so the lookup fails again.
		assertTrue(this.run("delay preset run n:later").contains("There doesn't appear to be a preset called 'later'"));

	}

}
