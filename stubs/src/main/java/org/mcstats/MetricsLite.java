// Stand-in for the statistics library: the statistics server can't be had here, so it sends nothing.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class MetricsLite {
	public MetricsLite(Plugin plugin) throws IOException {
	}

	public boolean start() {
		return false;
	}
}
