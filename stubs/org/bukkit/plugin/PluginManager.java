// Stand-in for Bukkit's PluginManager: the enabled plug-ins by name.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public void enablePlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.onEnable();
	}

	/** The enabled plug-in of this name, or null. */
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void disablePlugin(Plugin plugin) {
		if (plugins.remove(plugin.getName(), plugin)) {
			plugin.onDisable();
		}
	}
}
