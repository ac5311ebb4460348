// A stand-in for the Bukkit API, written for DelayCommand: the class that a plug-in's main class extends
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	// What the server hands the plug-in when it loads it
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader classLoader;
	private Logger logger;

	public final void initialize(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader classLoader) {

		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		// Bukkit uses a PluginLogger that prefixes records with the plug-in's name; this is a
		// plain named logger.
		this.logger = Logger.getLogger(description.getString("name"));

	}

	public Server getServer() {

		return this.server;

	}

	public PluginDescriptionFile getDescription() {

		return this.description;

	}

	public File getDataFolder() {

		return this.dataFolder;

	}

	public Logger getLogger() {

		return this.logger;

	}

	public InputStream getResource(String name) {

		// Read the file from the plug-in's own jar, or nothing when it isn't there
		try {

			URL resource = this.classLoader.findResource(name);

			return (resource == null) ? null : resource.openStream();

		} catch (IOException e) {

			return null;

		}

	}

	public void saveDefaultConfig() {

		File config = new File(this.dataFolder, "config.yml");

		// Copy the jar's config.yml out when there is none yet
		if (!config.exists()) {

			this.dataFolder.mkdirs();

			try (InputStream resource = this.getResource("config.yml")) {

				Files.copy(resource, config.toPath());

			} catch (IOException e) {

				this.logger.log(Level.SEVERE, "Could not save config.yml to " + config, e);

			}

		}

	}

	public void onEnable() {

	}

	public void onDisable() {

	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		return false;

	}

}
