// Stand-in for Bukkit's Plugin: a plug-in known by name, enabled and disabled by the server.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	void onEnable();

	void onDisable();
}
