// A stand-in for the Bukkit API, written for DelayCommand: a plug-in's plugin.yml
package org.bukkit.plugin;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Bukkit's checks plugin.yml's fields; this reads any YAML.
 */
public class PluginDescriptionFile extends YamlConfiguration {

	public String getVersion() {

		return this.getString("version");

	}

}
