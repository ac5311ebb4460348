// A stand-in for the Bukkit API, written for DelayCommand: a configuration read from and written to YAML with SnakeYAML
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {

		YamlConfiguration configuration = new YamlConfiguration();

		// A file that can't be read or parsed is logged and gives an empty configuration
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {

			configuration.load(reader);

		} catch (IOException | YAMLException e) {

			Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);

		}

		return configuration;

	}

	@SuppressWarnings("unchecked")
	public void load(Reader reader) {

		Object loaded = new Yaml().load(reader);

		// Only a mapping at the top holds keys
		if (loaded instanceof Map) {

			this.values.putAll((Map<Object, Object>) loaded);

		}

	}

	@Override
	public void save(File file) throws IOException {

		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

		// Write the keys as block YAML, where an empty section stays {}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {

			new Yaml(options).dump(this.values, writer);

		}

	}

}
