// A stand-in for the Bukkit API, written for DelayCommand: runs tasks on the server's thread once their tick has come
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	// The tick the server has reached, and the tasks waiting, by the tick they are due
	private long currentTick = 0;
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();

	/**
	 * Bukkit returns a task id here; this returns nothing.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {

		this.tasks.computeIfAbsent(this.currentTick + delay, tick -> new ArrayList<Runnable>()).add(task);

	}

	public void tick(int ticks) {

		for (int count = 0; count < ticks; count++) {

			this.currentTick++;

			// Run every task that is due, in the order they were scheduled
			while (!this.tasks.isEmpty() && (this.tasks.firstKey() <= this.currentTick)) {

				for (Runnable task : this.tasks.pollFirstEntry().getValue()) {

					task.run();

				}

			}

		}

	}

}
