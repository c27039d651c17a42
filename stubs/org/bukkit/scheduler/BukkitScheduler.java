// Stand-in for Bukkit's BukkitScheduler: delayed tasks, run when the server advances its ticks (20 to a second).
package org.bukkit.scheduler;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<Map.Entry<Long, Runnable>>();
	private long now;

	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new AbstractMap.SimpleEntry<Long, Runnable>(now + delay, task));
	}

	/** Advances one tick and runs the tasks due by then; a task scheduled while they run waits for its own tick. */
	public void tick() {
		now++;
		List<Runnable> due = new ArrayList<Runnable>();
		for (Iterator<Map.Entry<Long, Runnable>> it = tasks.iterator(); it.hasNext();) {
			Map.Entry<Long, Runnable> task = it.next();
			if (task.getKey() <= now) {
				due.add(task.getValue());
				it.remove();
			}
		}
		for (Runnable task : due) {
			task.run();
		}
	}
}
