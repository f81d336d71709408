// Test harness for the plug-ins: drives one as the console loads it, typing console lines and reading what the
// players get. Each plug-in module's tests extend it.
package console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

public abstract class ConsoleHarness {
	protected static final String USAGE = "[Trade] /trade <player> <Qty> <ItemToGive> <Qty> <ItemToGet>";
	@TempDir
	protected File folder;
	protected boolean vault = true;
	protected Server server;
	private Console console;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	// Writes the default config.yml with each pair "old", "new" replaced (none: the plug-in writes it), then starts
	// the server with Alice (op) and Bob online.
	protected void start(String... replacements) throws IOException {
		if (replacements.length > 0) {
			String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
			for (int i = 0; i < replacements.length; i += 2) {
				config = config.replace(replacements[i], replacements[i + 1]);
			}
			File file = new File(folder, "plugins/CommandTrades/config.yml");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), config);
		}
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		server = new Server(folder);
		if (vault) {
			server.offerVault();
		}
		server.load();
		console = new Console(server);
		console.handle("join Alice");
		console.handle("join Bob");
		console.handle("op Alice");
	}

	// What was printed since the last run.
	protected String printed() {
		return out.toString(StandardCharsets.UTF_8);
	}

	// Types the lines into the console and hands back what it printed.
	protected String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.handle(line);
		}
		return printed();
	}

	protected static void has(String out, String... texts) {
		for (String text : texts) {
			assertTrue(out.contains(text), () -> "no \"" + text + "\" in:\n" + out);
		}
	}

	protected void refused(String line, String message) {
		String out = run(line);
		has(out, message);
		assertFalse(out.contains("requested to trade with you"), out);
	}

	// Alice asks Bob, Bob accepts, and "look" shows what each holds.
	protected void accepted(String request, String alice, String bob) {
		has(run("Alice /trade Bob " + request, "Bob /tradeaccept"), "[Bob] [Trade] You have accepted Alice's trade offer!");
		has(run("look Alice"), alice);
		has(run("look Bob"), bob);
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
	}
}
