// A stand-in for a Bukkit server, written for DelayCommand: it loads plug-ins, dispatches their commands and ticks their tasks
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface that plug-ins never build. This is a class that the test
 * constructs with its own plugins folder.
 */
public class Server {

	private final Logger logger = Logger.getLogger("Server");

	// Where the plug-ins keep their data, and who is told what the server broadcasts
	private final File pluginsFolder;
	private final CommandSender console;

	private final BukkitScheduler scheduler = new BukkitScheduler();

	// The loaded plug-ins, and their commands by name
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();

	public Server(File pluginsFolder, CommandSender console) {

		this.pluginsFolder = pluginsFolder;
		this.console = console;

	}

	public BukkitScheduler getScheduler() {

		return this.scheduler;

	}

	public void loadPlugin(File source) throws Exception {

		URLClassLoader classLoader = new URLClassLoader(new URL[] { source.toURI().toURL() }, Server.class.getClassLoader());

		// Read the plug-in's plugin.yml from its own folder or jar
		PluginDescriptionFile description = new PluginDescriptionFile();

		try (Reader reader = new InputStreamReader(classLoader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {

			description.load(reader);

		}

		// Make the main class and hand it its part of the server
		JavaPlugin plugin = (JavaPlugin) classLoader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.initialize(this, description, new File(this.pluginsFolder, description.getString("name")), classLoader);

		// Register the commands that plugin.yml names
		for (String name : description.getConfigurationSection("commands").getKeys(false)) {

			this.commands.put(name.toLowerCase(), new Command(name, description.getString("commands." + name + ".usage"), plugin));

		}

		this.plugins.add(plugin);
		plugin.onEnable();

	}

	public void dispatchCommand(CommandSender sender, String line) {

		String[] words = line.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		Command command = this.commands.get(words[0].toLowerCase());

		// Hand a plug-in's command to its plug-in, telling the sender its usage when it fails
		if (command != null) {

			try {

				if (!command.getPlugin().onCommand(sender, command, words[0], args)) {

					sender.sendMessage(command.getUsage().replace("<command>", words[0]));

				}

			} catch (RuntimeException e) {

				sender.sendMessage("An internal error occurred while attempting to perform this command");
				this.logger.log(Level.SEVERE, "Exception executing command '" + line + "'", e);

			}

		}

		else if (words[0].equalsIgnoreCase("say")) {

			this.broadcastMessage("[Server] " + String.join(" ", args));

		}

		else {

			sender.sendMessage("Unknown command");

		}

	}

	/**
	 * Bukkit's broadcastMessage also reaches players and returns how many were told. This one
	 * tells only the console and returns nothing.
	 */
	public void broadcastMessage(String message) {

		this.console.sendMessage(message);

	}

	public static void main(String[] arguments) throws Exception {

		// The console prints what it is sent, colour codes and all
		PrintStream output = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		CommandSender console = output::println;
		File pluginsFolder = new File("plugins");
		Server server = new Server(pluginsFolder, console);

		// Load and enable every plug-in jar in plugins/
		File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));

		for (File jar : (jars == null) ? new File[0] : jars) {

			try {

				server.loadPlugin(jar);

			} catch (Exception e) {

				server.logger.log(Level.SEVERE, "Could not load " + jar, e);

			}

		}

		// Read console lines on their own thread, so that the end of input leaves the server running
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {

			BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

			try {

				for (String line = input.readLine(); line != null; line = input.readLine()) {

					lines.add(line);

				}

			} catch (Exception e) {

				server.logger.log(Level.SEVERE, "Could not read the console", e);

			}

		});
		reader.setDaemon(true);
		reader.start();

		// Dispatch the console's lines and tick 20 times a second until 'stop'
		while (true) {

			for (String line = lines.poll(); line != null; line = lines.poll()) {

				if (line.trim().equalsIgnoreCase("stop")) {

					for (JavaPlugin plugin : server.plugins) {

						plugin.onDisable();

					}

					return;

				}

				server.dispatchCommand(console, line);

			}

			server.scheduler.tick(1);
			Thread.sleep(50);

		}

	}

}
