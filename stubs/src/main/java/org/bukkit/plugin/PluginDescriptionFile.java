// Stand-in for the game server's API: what a plug-in's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	// The usage line that plugin.yml gives the declared command, or null.
	@SuppressWarnings("unchecked")
	public String getUsage(String command) {
		return (String) ((Map<String, Map<String, Object>>) yaml.get("commands")).get(command).get("usage");
	}

	// The declared command that has this name or alias, or null.
	@SuppressWarnings("unchecked")
	public String findCommand(String label) {
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
			List<String> aliases = (List<String>) command.getValue().getOrDefault("aliases", List.of());
			if (command.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase)) {
				return command.getKey();
			}
		}
		return null;
	}
}
