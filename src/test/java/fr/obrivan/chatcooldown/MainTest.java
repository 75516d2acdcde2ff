/*
 * Loads the plugin compiled to target/classes into the stub Server and checks its console
 * transcript and the config.yml it keeps in a temporary plugins folder. JUnit makes a new
 * instance, Server and folder for each test, and enable() runs before each one. The config path
 * assumes plugin.yml names the plugin ChatCooldown.
 */
package fr.obrivan.chatcooldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private Server server = new Server();
	private Path config;
	private String wait = "[Steve] \u00a7cWait before chatting again.\n";

	@Before
	public void enable() throws Exception {
		server.load(plugins.getRoot(), new File("target/classes"));
		config = plugins.getRoot().toPath().resolve("ChatCooldown/config.yml");
	}

	private String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for(String line : lines){
			// Every message from every line goes into one buffer, each followed by a newline, so
			// tests compare the whole transcript.
			server.dispatch(message -> out.append(message + "\n"), line);
		}
		return out.toString();
	}

	@Test
	public void enableWritesConfigOnlyWhenMissing() throws Exception {
		assertTrue(Files.readString(config).contains("cooldowntime: 5"));
		Files.writeString(config, "kept");
		// Enabling again into the same folder must leave the hand-written file alone.
		enable();
		assertEquals("kept", Files.readString(config));
	}

	@Test
	public void helpForNoOrUnknownSubCommand() {
		String help = run("ccd");
		assertTrue(help.startsWith("ChatCooldown: Help"));
		assertEquals(help, run("chatcooldown what"));
	}

	@Test
	public void reloadReadsHandEdits() throws Exception {
		run("chat Steve hi");
		// Steve's first chat started a cooldown, so his second is refused, and only the reload
		// should bring in the edited colour.
		Files.writeString(config, Files.readString(config).replace("&c", "&a"));
		assertTrue(run("ccd reload", "chat Steve again").contains("\u00a7aWait"));
	}

	@Test
	public void cooldownopTimeAndMessageSaveOnlyRightValues() throws Exception {
		String before = Files.readString(config);
		// Bad or missing arguments print usage and leave the file unchanged; a non-numeric time
		// throws, which the Server reports as an internal error.
		assertEquals("/ccd cooldownop <true/false>\n".repeat(2) + "/ccd time <Number>\nAn internal error occurred.\n/ccd message <Message>\n", run("ccd cooldownop maybe", "ccd cooldownop", "ccd time", "ccd time soon", "ccd message"));
		assertEquals(before, Files.readString(config));
		run("ccd cooldownop TRUE", "ccd time 3", "ccd message &aHold on");
		// Shows the stored forms: cooldownop as the lower-case string 'true', time as a double,
		// and the message words each followed by a space.
		assertEquals("cooldownsoption:\n  nocooldownop: 'true'\n  cooldowntime: 3.0\n  msgplayerincooldown: '&aHold on '\n", Files.readString(config));
	}

	@Test
	public void chatWaitsForTheTime() {
		assertEquals("<Steve> hi\n" + wait, run("chat Steve hi", "chat Steve again"));
		assertTrue(run("ccd time 0", "chat Steve now").endsWith("<Steve> now\n"));
	}

	@Test
	public void bypassOnlyWhileCooldownopIsTrue() {
		assertTrue(run("op Alex", "chat Alex a", "chat Alex b").contains("[Alex]"));
		// With cooldownop on, the op Alex chats again at once, while Steve, who is not an op,
		// still waits.
		assertTrue(run("ccd cooldownop true", "chat Alex c", "chat Steve a", "chat Steve b").endsWith("<Alex> c\n<Steve> a\n" + wait));
	}

	@Test
	public void quitForgetsThePlayer() {
		// Quitting must clear Steve's cooldown, so his next chat passes at once.
		assertTrue(run("chat Steve hi", "quit Steve", "chat Steve back").endsWith("<Steve> back\n"));
	}
}
