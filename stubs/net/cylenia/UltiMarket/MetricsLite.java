// Stand-in for the metrics class MetricsLite, which reports plug-in usage to a statistics server. That server
// can't be had here, so it sends nothing.
package net.cylenia.UltiMarket;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class MetricsLite {
	public MetricsLite(Plugin plugin) throws IOException {
	}

	public void start() {
	}
}
