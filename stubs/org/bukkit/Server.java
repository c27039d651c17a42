// Stand-in for the Minecraft server that hosts the plug-in (Bukkit's Server). It does the host's part and no more:
// it registers Vault with an economy, loads the plug-in from plugin.yml and enables it, lets players join, runs their
// commands and the console's, and advances the scheduler's ticks. Everything sent to a player or the console, every
// broadcast and every change of a balance is printed, colour codes taken out.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	// Put on the queue of typed lines at the end of the input; compared by identity.
	private static final String END = new String("end of input");

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private JavaPlugin plugin;

	public final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[to console] " + message);
		}
	};

	// The host's economy behind Vault: a balance for each player, 100 to start.
	private final Economy economy = new Economy() {
		public boolean has(OfflinePlayer player, double amount) {
			return balance(player) >= amount;
		}

		public void withdrawPlayer(OfflinePlayer player, double amount) {
			depositPlayer(player, -amount);
		}

		public void depositPlayer(OfflinePlayer player, double amount) {
			balances.put(player.getName(), balance(player) + amount);
			print(String.format("[economy] %s %+.2f, balance %.2f", player.getName(), amount, balance(player)));
		}
	};

	/** A server in this folder, printing to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	/** Registers Vault and its economy when asked, then loads the plug-in named by plugin.yml and enables it. */
	@SuppressWarnings("unchecked")
	public void start(boolean vault) throws Exception {
		if (vault) {
			enable(new JavaPlugin() {
			}, Collections.<String, Object>singletonMap("name", "Vault"));
			servicesManager.register(Economy.class, economy);
		}
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = (Map<String, Object>) new Yaml().load(in);
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		enable(plugin, description);
	}

	private void enable(JavaPlugin plugin, Map<String, Object> description) {
		plugin.init(this, description, new File(folder, "plugins" + File.separator + description.get("name")));
		pluginManager.enablePlugin(plugin);
	}

	public Player join(String name) {
		Player player = new Player(name, this, new Location(world, world.players.size(), 64, 0));
		world.players.add(player);
		print(name + " joined the game");
		return player;
	}

	public double balance(OfflinePlayer player) {
		Double balance = balances.get(player.getName());
		return balance == null ? 100 : balance;
	}

	/** Runs a command line, without its leading slash, as the sender typed it. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0].toLowerCase();
		PluginCommand command = plugin.getCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (pluginManager.getPlugin(plugin.getName()) != plugin) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
		} else {
			command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/** Advances the scheduler by this many ticks without waiting. */
	public void tick(long count) {
		for (long i = 0; i < count; i++) {
			scheduler.tick();
		}
	}

	/** Disables the plug-in. */
	public void stop() {
		pluginManager.disablePlugin(plugin);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void broadcastMessage(String message) {
		print("[broadcast] " + message);
	}

	/** Prints a line, colour codes taken out. */
	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	/**
	 * Starts a server in target/server, without Vault when given the argument no-vault; one player joins. A typed line
	 * that begins with a slash is that player's command, any other the console's. Ticks follow the clock. At the end
	 * of the input the plug-in is disabled.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("target", "server"), new PrintStream(System.out, true, "UTF-8"));
		server.start(!Arrays.asList(args).contains("no-vault"));
		Player player = server.join("Steve");
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
					for (String line; (line = in.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				lines.add(END);
			}
		});
		reader.setDaemon(true);
		reader.start();
		long start = System.nanoTime(), ticked = 0;
		for (String line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != END;) {
			long due = (System.nanoTime() - start) / 50000000L;
			server.tick(due - ticked);
			ticked = due;
			if (line == null || line.trim().isEmpty()) {
				continue;
			}
			boolean typedByPlayer = line.startsWith("/");
			server.print((typedByPlayer ? player.getName() : "console") + " issued server command: " + line);
			server.dispatch(typedByPlayer ? player : server.console, typedByPlayer ? line.substring(1) : line);
		}
		server.stop();
	}
}
