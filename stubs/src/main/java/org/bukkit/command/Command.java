// A stand-in for the Bukkit API, written for DelayCommand: a command that a plug-in's plugin.yml names
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Command is abstract; this is a plain holder.
 */
public class Command {

	// The command's name, its usage line from plugin.yml and the plug-in that runs it
	private final String name;
	private final String usage;
	private final JavaPlugin plugin;

	public Command(String name, String usage, JavaPlugin plugin) {

		this.name = name;
		this.usage = usage;
		this.plugin = plugin;

	}

	public String getName() {

		return this.name;

	}

	public String getUsage() {

		return this.usage;

	}

	public JavaPlugin getPlugin() {

		return this.plugin;

	}

}
