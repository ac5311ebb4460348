// A stand-in for the Bukkit API, written for DelayCommand: whoever sends a command and is told the answer
package org.bukkit.command;

/**
 * Bukkit's sender has more methods.
 */
public interface CommandSender {

	// Tell the sender a message
	void sendMessage(String message);

}
