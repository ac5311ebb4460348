package com.sytero.DelayCommand;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit plugin that runs a command after a delay, either given inline with c:/t:/m: tags or
 * stored as a named preset under 'presets' in config.yml.
 */
public class DelayCommand extends JavaPlugin {
 
	// Allow functions to use the logger
	Logger log;
	
    // FileConfiguration object for managing config.yml
    FileConfiguration fileConfig = null;
    
    // Tracks the number of help pages
    int totalHelpPages = 3;
    
	@SuppressWarnings("deprecation")
	public boolean loadCustomConfig() {

        File config = new File(this.getDataFolder(), "config.yml");
        
        // Attempt to fetch the configuration file if it exists
        if (config.exists()) {
        	
        	this.fileConfig = YamlConfiguration.loadConfiguration(config);
        	
        	return true;
        	
        }
        
        // Return failure if the configuration file does not exist
        else {
        	
        	return false;
        	
        }
        
    }
	
	public void saveCustomConfig() throws IOException {
		
		File config = new File(this.getDataFolder(), "config.yml");

		fileConfig.save(config);
		
	}
	
	@Override
    public void onEnable(){
        
		// Initialize log
		this.log = this.getLogger();
		
		// Attempt to load the configuration file
		if (!loadCustomConfig()) {
			
        	log.warning("Configuration file doesn't exist. Creating default config.yml in plugins/DelayCommand");
        	
        	// Create the default configuration
        	this.saveDefaultConfig();

        	// Clear the current config object
        	this.fileConfig = null;

        	// Try to load config again
        	this.loadCustomConfig();
    		
    	}
		
		else {
			
			// Warn that the configuration file might be corrupt if it lacks the presets node
			if (fileConfig.getConfigurationSection("presets") == null) {
				
				// saveDefaultConfig does not overwrite an existing config.yml, so the file is
				// moved aside first to let the default be written.
				File config = new File(this.getDataFolder(), "config.yml");
				
				// If the rename fails, both the file on disk and fileConfig stay as they were.
				if (config.renameTo(new File(this.getDataFolder(), "config.old"))) {

		        	this.saveDefaultConfig();

		        	// Clear the current config object
		        	this.fileConfig = null;

		        	// Try to load config again
		        	this.loadCustomConfig();

					log.warning("Configuration file is missing the 'presets:' node. Old config.yml has been renamed and replaced with the default");
					
				}
				
				else {
					
					log.severe("Configuration file is missing the 'presets:' node. Unable to rename and replace with the default.");
					
				}
				
			}
			
		}
		
    }
 
	@Override
    public void onDisable(){
        
    }
	
	/**
	 * True only for non-null text with at least one non-whitespace character, so "  " and "" are
	 * rejected.
	 */
	public boolean validString(String s) {

		// Check for some text
		if ((s != null) && (s.replaceAll("\\s", "").length() >= 1)) {
			
			return true;
			
		}

		// Return failure if no text
		return false;
		
	}
	
	public void sendGoodMessage(CommandSender sender, String s) {
		
		// Send the message with green text
		sender.sendMessage(this.colorString("&a" + s));
		
	}
	
	public void sendBadMessage(CommandSender sender, String s) {
		
		// Send the message with red text
		sender.sendMessage(this.colorString("&c" + s));
		
	}

	public String colorString(String s) {
	  
		// Replace color codes with minecraft formatting
		return s.replaceAll("(&([a-f0-9]))", "\u00A7$2");
		
	}

	/**
	 * The page must lie in 1..totalHelpPages; range checking is done by the caller.
	 */
	public void showPluginHelp(CommandSender sender, int page) {
		
		StringBuilder text = new StringBuilder();
		
		String NL = System.getProperty("line.separator");
		
		// Help page header
		text.append("&aDelayCommand " + this.getDescription().getVersion() + " Help Page #" + String.valueOf(page) + "/" + String.valueOf(this.totalHelpPages) + NL);
		
		// Retrieve the help text file
		Scanner scanner = new Scanner(this.getResource("help" + String.valueOf(page) + ".txt"));
		
		try {
			
			// Append the help text lines to the message
			while (scanner.hasNextLine()) {
				
				text.append(scanner.nextLine() + NL);
				
			}
			
			// The last page gets no "next page" line.
			if (page < this.totalHelpPages) {
				
				text.append(NL + "&cNext help page: &f/delay help " + String.valueOf(page + 1));
				
			}

		} finally {
			
			scanner.close();
			
		}
		
		// Convert the StringBuilder object to a string
		String helpString = text.toString();
		
		// Replace color codes with minecraft formatting
		helpString = this.colorString(helpString);
		
		// Send the message
		sender.sendMessage(helpString);
		
	}
	
	/**
	 * A false return makes Bukkit show the command usage. Duplicate names still return true so
	 * only the error message is shown.
	 */
	public boolean addPreset (CommandSender sender, String name, String command, int delay, String message) throws IOException {
		
		// Return false if the name is invalid
		if (!this.validString(name)) {
			
			return false;
			
		}
		
		// Return false if the command is invalid
		if (!this.validString(command)) {
			
			return false;
			
		}
		
		// Return false if the delay is invalid
		if (delay < 1) {
			
			return false;
			
		}
		
		// If the preset does not exist, add it to config.yml
		if (!fileConfig.contains("presets." + name)) {
			
			// Warn that the configuration file might be corrupt if it lacks the presets node
			if (fileConfig.getConfigurationSection("presets") == null) {
				
				File config = new File(this.getDataFolder(), "config.yml");
				
				if (config.renameTo(new File(this.getDataFolder(), "config.old"))) {

		        	this.saveDefaultConfig();

		        	// Clear the current config object
		        	this.fileConfig = null;

		        	// Try to load config again
		        	this.loadCustomConfig();

					log.warning("Configuration file is missing the 'presets:' node. Old config.yml has been renamed and replaced with the default");
					
				}
				
				else {
					
					log.severe("Configuration file is missing the 'presets:' node. Unable to rename and replace with the default.");
					
				}
				
			}
			
			// Create configuration section for preset
			fileConfig.createSection("presets." + name);
			
			// Add properties for the preset
			fileConfig.set("presets." + name + ".command", command);
			fileConfig.set("presets." + name + ".time", delay);
			
			// If a message was provided, add it to the preset
			if ((message != null) && (this.validString(message))) {
			
				fileConfig.set("presets." + name + ".message", message);
				
			}
			
			// Save configuration file
			this.saveCustomConfig();

			this.sendGoodMessage(sender, "Preset '" + name + "' added to configuration successfully");
			
		}
		
		// If the preset exists, warn and do nothing
		else {

			this.sendBadMessage(sender, "Preset '" + name + "' already exists.");
			
		}
		
		return true;
		
	}

	public boolean removePreset (CommandSender sender, String name) throws IOException {
		
		// Return false if the name is invalid
		if (!this.validString(name)) {
			
			return false;
			
		}
		
		// Warn that the configuration file might be corrupt if it lacks the presets node
		if (fileConfig.getConfigurationSection("presets") == null) {
			
			File config = new File(this.getDataFolder(), "config.yml");
			
			if (config.renameTo(new File(this.getDataFolder(), "config.old"))) {

	        	this.saveDefaultConfig();

	        	// Clear the current config object
	        	this.fileConfig = null;

	        	// Try to load config again
	        	this.loadCustomConfig();

				log.warning("Configuration file is missing the 'presets:' node. Old config.yml has been renamed and replaced with the default");
				
			}
			
			else {
				
				log.severe("Configuration file is missing the 'presets:' node. Unable to rename and replace with the default.");
				
			}
			
		}
		
		// If the preset exists, remove it from config.yml
		if (fileConfig.contains("presets." + name)) {
			
			// Remove properties for the preset
			if (fileConfig.contains("presets." + name + ".command")) {
			
				fileConfig.set("presets." + name + ".command", null);
				
			}
			
			if (fileConfig.contains("presets." + name + ".time")) {
				
				fileConfig.set("presets." + name + ".time", null);
				
			}
			
			// Remove the message if the preset has one
			if (fileConfig.contains("presets." + name + ".message")) {
			
				fileConfig.set("presets." + name + ".message", null);
				
			}
			
			// Remove configuration section for preset
			fileConfig.set("presets." + name, null);
			
			// Save configuration file
			this.saveCustomConfig();

			this.sendGoodMessage(sender, "Preset '" + name + "' removed from configuration successfully");
			
		}
		
		// If the preset does not exist, warn and do nothing
		else {

			this.sendBadMessage(sender, "Preset '" + name + "' wasn't removed because it doesn't appear to exist");
			
		}
		
		return true;
		
	}

	/**
	 * The delay is in seconds. Returns false (usage) for a null command or a delay below 1.
	 */
	public boolean delayCommand(CommandSender sender, String command, int delay, String message) {
		
		// Allows us to get the final sender for accessing server methods
		final CommandSender finalSender = sender;
		
		// Return false if the command is missing
		if (command == null) {
			
			return false;
			
		}
		
		// Return false if the time was missing
		if (delay < 1) {
			
			return false;
			
		}
		
		// Allows us to get the final command for accessing server methods
		final String finalCommand = command;
		
		// Schedule the execution of the command
		this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				
			@Override
			public void run() {

				// Dispatches the command
				getServer().dispatchCommand(finalSender, finalCommand);

		    }
		    
		}, delay * 20);
		
		// Confirm that the command was scheduled
		sendGoodMessage(sender, "Attempting to execute '" + command + "' after " + String.valueOf(delay) + " seconds");
		
		// Send the global message if one was provided
		if (message != null) {
			
			// Broadcast message to the server
			this.getServer().broadcastMessage(this.colorString(message));
			
		}
		
		return true;
		
	}

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	
    	// Confirm that commands use the keyword 'delay'
    	if (cmd.getName().equalsIgnoreCase("delay") || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
    		
    		// Display plugin help page if no arguments were provided
        	if ((args.length == 0) || (args[0].equalsIgnoreCase("?")) || (args[0].equalsIgnoreCase("help"))) {
        		
        		// Display the specified help page if one was provided
        		if ((args.length == 2) && args[0].equalsIgnoreCase("help")) {
        			
        			int pageNumber = 0;
        			
        			// A page that isn't a number stays 0, which is out of range
        			try {
        				
        				pageNumber = Integer.parseInt(args[1]);
        				
        			} catch (NumberFormatException e) {
        				
        			}
        			
	        		if ((pageNumber > 0) && (pageNumber <= this.totalHelpPages)) {
	        			
		        		this.showPluginHelp(sender, pageNumber);
		        		
	        		}
	        		
	        		else {
	        			
	        			sendBadMessage(sender, "Valid help page numbers are 1 through " + String.valueOf(this.totalHelpPages));
	        			
	        		}
	        		
        		}
        		
        		// Display the first help page if no alternative page was specified
        		else {
        			
        			this.showPluginHelp(sender, 1);
        			
        		}
        		
        		return true;
        		
        	}
        	
        	// Allow this plugin's config.yml to be reloaded
        	else if (args[0].equalsIgnoreCase("reload")) {
        		
        		// Attempt to load the configuration file
        		if (!loadCustomConfig()) {
        			
                	log.warning("Configuration file doesn't exist. Creating default config.yml in plugins/DelayCommand");
                	
                	// Create the default configuration
                	this.saveDefaultConfig();
                	
                	// Load the default configuration
                	this.loadCustomConfig();
            		
            	}
        		
        		sendGoodMessage(sender, "DelayCommand configuration reloaded");
        		
        		return true;
        		
        	}

        	// Process '/delay [...]' when the 'preset' argument is omitted
        	else if (!args[0].equalsIgnoreCase("preset")) {
        		
        		String message = null;
        		int delay = 0;
        		String command = null;

        		// Track whether we're processing a tag
        		boolean messageStarted = false;
        		boolean commandStarted = false;
        		
        		// Read in all the provided tags
        		for (String s : args) {
        			
        			// Set the appropriate variable if the argument is a tag
        			if (s.startsWith("m:")) {
        				
        				message = s.substring(2);
        				
        				messageStarted = true;
        				commandStarted = false;
        				
        			}
        			
        			else if (s.startsWith("c:")) {
        				
        				command = s.substring(2);
        				
        				commandStarted = true;
        				messageStarted = false;
        				
        			}
        			
        			else if (s.startsWith("t:")) {
        				
        				// Show the usage if the time isn't a number
        				try {
        					
        					delay = Integer.parseInt(s.substring(2));
        					
        				} catch (NumberFormatException e) {
        					
        					return false;
        					
        				}
        				
        				commandStarted = false;
        				messageStarted = false;
        				
        			}
        			
        			// Add to whatever variable was last provided if the argument isn't a tag
        			else {
        				
        				if (messageStarted) {
        					
        					message += " " + s;
        					
        				}
        				
        				else if (commandStarted) {
        					
        					command += " " + s;
        					
        				}
        				
        			}
        			
        		}
        		
        		// Schedule the command
        		return this.delayCommand(sender, command, delay, message);
        		
        	}
        	
        	// Show the usage if '/delay preset' has no sub-command
        	else if (args.length < 2) {
        		
        		return false;
        		
        	}
        	
        	// Process '/delay preset run [...]'
        	else if (args[1].equalsIgnoreCase("run")) {
        		
        		// args[2] only has to exist; the name itself comes from the n: tag.
        		if ((args.length > 2) && (args[2].length() > 0)) {
        			
        			String name = null;
        			
        			// Track whether we're processing a tag
        			boolean nameStarted = false;
        			
        			// Read in all the provided tags
        			for (String s : args) {
        				
        				// Set the appropriate variable if the argument is a tag
        				if (s.startsWith("n:")) {
        					
        					name = s.substring(2);
        					
        					nameStarted = true;
        					
        				}

        				// Add to whatever variable was last provided if the argument isn't a tag
        				else {
        					
        					if (nameStarted) {
        						
        						name += " " + s;
        						
        					}
        					
        				}
        				
        			}
        			
        			// Return false if the name is invalid
        			if (!this.validString(name)) {
        				
        				return false;
        				
        			}

        			// Warn that the configuration file might be corrupt if it lacks the presets node
        			if ((!fileConfig.contains("presets")) || (fileConfig.getConfigurationSection("presets") == null)) {
        				
        				this.sendBadMessage(sender, "DelayCommand's config.yml is missing the 'presets:' node.");
        				this.sendBadMessage(sender, "If it is missing at next startup, the config file will be reset.");
        				
        			}
        			
        			else {

	        			// Not null here, as the branch above handled that case.
	        			ConfigurationSection presetsSection = fileConfig.getConfigurationSection("presets");
    					Set<String> presetsKeys = presetsSection.getKeys(false);
    					
            			// Warn if the preset doesn't exist in the configuration file
	        			if (presetsKeys != null) {
	        			
	        				// Set lookup, so preset names are case sensitive.
	        				if (presetsKeys.contains(name)) {
			        		
	        					ConfigurationSection presetSection = fileConfig.getConfigurationSection("presets." + name);
	        					Set<String> presetKeys = presetSection.getKeys(false);
	        					
		    					if (presetKeys != null) {
				        			
				        			// If the preset was found and has a command and time, try to run it
				        			if ((presetKeys.contains("command")) && (presetKeys.contains("time"))) {
				
				        				// Schedule the command
				        				return this.delayCommand(sender, fileConfig.getString("presets." + name + ".command"), Integer.parseInt(fileConfig.getString("presets." + name + ".time")), fileConfig.getString("presets." + name + ".message"));
										
				        			}
				        		
				        			// Check for a command property
				        			if ((!presetKeys.contains("command")) || (!presetSection.isSet("command"))) {
				        				
				        				this.sendBadMessage(sender, "The preset '" + name + "' in config.yml doesn't appear to contain a complete command node.");
				
				        			}
		
				        			// Check for a time property
				        			if ((!presetKeys.contains("time")) || (!presetSection.isSet("time"))) {
				
				        				this.sendBadMessage(sender, "The preset '" + name + "' in config.yml doesn't appear to contain a complete time node.");
				
				        			}
		    					
		        				}
		    					
		        				// Print an invalid preset warning
		        				else {

				        			this.sendBadMessage(sender, "The preset '" + name + "' in config.yml doesn't appear to contain a command, time, or message node.");
				        			
		        				}
	        				
	        				}

	        				// Print an invalid preset warning
	        				else {

		        				this.sendBadMessage(sender, "There doesn't appear to be a preset called '" + name + "' in config.yml");
		        				this.sendBadMessage(sender, "Preset names are case sensitive.");

	        				}
	        				
            			}

	        			// Print an invalid config warning
        				else {

	        				this.sendBadMessage(sender, "There don't appear to be any presets defined in config.yml.");
		        			
        				}
	        			
        			}
        			
        			// Return true if nothing went wrong and process complete
        			return true;
        			
        		}
        		
        		// Display a warning if no preset name was provided
        		else {
        			
        			this.sendBadMessage(sender, "You must provide a preset name with that command.");

        			// Return true if nothing went wrong and process complete
        			return true;
        			
        		}

        	}
        	
        	// Process '/delay preset add [...]'
        	else if (args[1].equalsIgnoreCase("add")) {
        		
        		String message = null;
        		int delay = 0;
        		String command = null;
        		String name = null;

        		// Track whether we're processing a tag
        		boolean messageStarted = false;
        		boolean commandStarted = false;
        		boolean nameStarted = false;
        		
        		// Read in all the provided tags
        		for (String s : args) {
        			
        			// Set the appropriate variable if the argument is a tag
        			if (s.startsWith("n:")) {
        				
        				name = s.substring(2);
        				
        				nameStarted = true;
        				messageStarted = false;
        				commandStarted = false;
        				
        			}
        			
        			else if (s.startsWith("m:")) {
        				
        				message = s.substring(2);
        				
        				nameStarted = false;
        				messageStarted = true;
        				commandStarted = false;
        				
        			}
        			
        			else if (s.startsWith("c:")) {
        				
        				command = s.substring(2);
        				
        				nameStarted = false;
        				commandStarted = true;
        				messageStarted = false;
        				
        			}
        			
        			else if (s.startsWith("t:")) {
        				
        				// Show the usage if the time isn't a number
        				try {
        					
        					delay = Integer.parseInt(s.substring(2));
        					
        				} catch (NumberFormatException e) {
        					
        					return false;
        					
        				}
        				
        				nameStarted = false;
        				commandStarted = false;
        				messageStarted = false;
        				
        			}
        			
        			// Add to whatever variable was last provided if the argument isn't a tag
        			else {
        				
        				if (messageStarted) {
        					
        					message += " " + s;
        					
        				}
        				
        				else if (commandStarted) {
        					
        					command += " " + s;
        					
        				}

        				else if (nameStarted) {
        					
        					name += " " + s;
        					
        				}
        				
        			}
        			
        		}

        		// Try to add the preset to config.yml
        		try {
        			
            		// Validation of name, command and delay happens inside addPreset.
            		return this.addPreset(sender, name, command, delay, message);
                	
                } catch (IOException e) {

                	// A failed save leaves the change in memory but not on disk.
                	this.sendBadMessage(sender, "An error occured. Please check the console.");

        			// Print the stack trace to the console
        			e.printStackTrace();
        			
        			return false;
        			
                }
        		
        	}
    		
        	// Process '/delay preset remove [...]'
        	else if (args[1].equalsIgnoreCase("remove")) {
        		
        		String name = null;

        		// Track whether we're processing a tag
        		boolean nameStarted = false;
        		
        		// Read in all the provided tags
        		for (String s : args) {
        			
        			// Set the appropriate variable if the argument is a tag
    				if (s.startsWith("n:")) {
    					
    					name = s.substring(2);
    					
    					nameStarted = true;
    					
    				}

        			// Add to whatever variable was last provided if the argument isn't a tag
    				else {
    					
    					if (nameStarted) {
    						
    						name += " " + s;
    						
    					}
    					
    				}
    				
        		}

        		// Try to remove the preset from config.yml
        		try {
        			
            		// A missing n: tag leaves name null, which removePreset rejects with false.
            		return this.removePreset(sender, name);
                	
                } catch (IOException e) {

                	this.sendBadMessage(sender, "An error occured. Please check the console.");
                	
        			// Print the stack trace to the console
        			e.printStackTrace();

        			return false;

        		}
        		
        	}
    		
    	}
    	
        
    	// Return false by default
        return false;
        
    }
        
}
