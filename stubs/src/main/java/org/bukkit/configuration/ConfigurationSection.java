// A stand-in for the Bukkit API, written for DelayCommand: a section of a configuration, read and written by paths such as "presets.name.command"
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bukkit's ConfigurationSection is an interface, not a class.
 */
public class ConfigurationSection {

	// The keys of this section and their values; a section below this one is a map too
	protected final Map<Object, Object> values;

	protected ConfigurationSection(Map<Object, Object> values) {

		this.values = values;

	}

	@SuppressWarnings("unchecked")
	private Map<Object, Object> parentMap(String path, boolean create) {

		Map<Object, Object> map = this.values;
		String[] keys = path.split("\\.");

		// Walk down to the map that holds the path's last key, making the sections on the way when asked
		for (int index = 0; (index < keys.length - 1) && (map != null); index++) {

			Object value = map.get(keys[index]);

			if (!(value instanceof Map) && create) {

				value = new LinkedHashMap<Object, Object>();
				map.put(keys[index], value);

			}

			map = (value instanceof Map) ? (Map<Object, Object>) value : null;

		}

		return map;

	}

	private static String lastKey(String path) {

		return path.substring(path.lastIndexOf('.') + 1);

	}

	private Object get(String path) {

		Map<Object, Object> parent = this.parentMap(path, false);

		return (parent == null) ? null : parent.get(lastKey(path));

	}

	public boolean contains(String path) {

		return this.get(path) != null;

	}

	public boolean isSet(String path) {

		// There are no defaults here, so a value is set wherever there is one
		return this.contains(path);

	}

	/**
	 * Bukkit returns a section's text here, not null.
	 */
	public String getString(String path) {

		Object value = this.get(path);

		// A value that is not text comes back as its text, a section as nothing
		return ((value == null) || (value instanceof Map)) ? null : value.toString();

	}

	public void set(String path, Object value) {

		// Setting nothing removes the key
		if (value == null) {

			Map<Object, Object> parent = this.parentMap(path, false);

			if (parent != null) {

				parent.remove(lastKey(path));

			}

		}

		else {

			this.parentMap(path, true).put(lastKey(path), value);

		}

	}

	public ConfigurationSection createSection(String path) {

		Map<Object, Object> map = new LinkedHashMap<Object, Object>();

		this.set(path, map);

		return new ConfigurationSection(map);

	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {

		Object value = this.get(path);

		return (value instanceof Map) ? new ConfigurationSection((Map<Object, Object>) value) : null;

	}

	public Set<String> getKeys(boolean deep) {

		// Only the keys right under this section: the plug-in asks for no deeper ones
		Set<String> keys = new LinkedHashSet<String>();

		for (Object key : this.values.keySet()) {

			keys.add(String.valueOf(key));

		}

		return keys;

	}

}
