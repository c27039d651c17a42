/*
 * Runs the UltiMarket plug-in end to end on an in-process Bukkit server loaded from plugin.yml,
 * checking what each command prints, Steve's Vault balance and inventory, and the prices in
 * Main.MARKET. Each test starts a server with Vault on a temporary folder, and Steve joins with
 * 100 and empty slots. The sums expected follow one price rule: each unit bought first raises the
 * price by 0.05 and costs the new price, each unit sold first lowers it by 0.05 and pays that,
 * never below the 0.10 minimum.
 */
package net.cylenia.UltiMarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server, which loads it from plugin.yml. */
class MarketTest {
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;
	private Player steve;

	@BeforeEach
	void start() throws Exception {
		startServer(folder, true);
	}

	private void startServer(File in, boolean vault) throws Exception {
		// Each server runs in a new JVM, where the plug-in's static market and blacklist start empty.
		Main.MARKET = new HashMap<Material, BigDecimal>();
		Main.BLACKLIST.clear();
		// Autoflush, so every printed line is in the buffer by the time a command returns.
		server = new Server(in, new PrintStream(output, true, "UTF-8"));
		server.start(vault);
		steve = server.join("Steve");
	}

	/** What the server prints while the sender's command line runs. */
	private String run(CommandSender sender, String line) {
		// Reset first so the returned text holds only this command's lines.
		output.reset();
		server.dispatch(sender, line);
		return printed();
	}

	private String printed() {
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void enablingWritesConfigAndMarketAndARestartReadsThePricesBack() throws Exception {
		File data = new File(folder, "plugins/UltiMarket");
		String config = new String(Files.readAllBytes(new File(data, "config.yml").toPath()), StandardCharsets.UTF_8);
		// Enabling saves config.yml with its defaults copied in, so these keys appear on a fresh
		// folder.
		assertTrue(config.contains("minimum_price: 0.1") && config.contains("Blacklist:"), config);
		assertTrue(new File(data, "market.ulti").isFile());
		// A fresh market prices every material at the 0.10 minimum, kept to two places.
		assertEquals(new BigDecimal("0.10"), Main.MARKET.get(Material.DIAMOND));
		run(steve, "setprice diamond 7");
		// Disabling saves market.ulti, which the restart reads back, so diamond keeps 7.00 and
		// stone its default.
		server.stop();
		startServer(folder, true);
		assertEquals(new BigDecimal("7.00"), Main.MARKET.get(Material.DIAMOND));
		assertEquals(new BigDecimal("0.10"), Main.MARKET.get(Material.STONE));
		server.stop();
		// An unreadable market file makes the next start fall back to the 0.10 defaults, so one
		// diamond quotes 0.10 + 0.05 = 0.15.
		Files.write(new File(data, "market.ulti").toPath(), "not a market".getBytes(StandardCharsets.UTF_8));
		startServer(folder, true);
		assertTrue(run(steve, "price diamond").contains("| 1 diamond Price: £0.15"));
	}

	@Test
	void withoutVaultThePluginDisablesItself() throws Exception {
		File bare = new File(folder, "bare");
		// With no Vault registered the plug-in disables itself during enable, so dispatch refuses
		// its commands and no market file is written.
		startServer(bare, false);
		assertTrue(printed().contains("UltiMarket has been disabled because you either forgot to put Vault"));
		assertTrue(run(steve, "buy stone").contains("in plugin UltiMarket - plugin is disabled."));
		assertFalse(new File(bare, "plugins/UltiMarket/market.ulti").exists());
	}

	@Test
	void buyByNameByIdAndHand() {
		// From 0.10 the units cost 0.15, 0.20 and 0.25, sum 0.60, leaving the price at 0.25.
		assertTrue(run(steve, "buy stone 3").contains("[to Steve] [UltiMarket] 3 stone bought for £0.60."));
		assertTrue(run(steve, "buy 1").contains("1 1 bought for £0.30."));
		// The held slot has stone, so hand buys stone at 0.35 + 0.40 = 0.75, ending at 0.40.
		assertTrue(run(steve, "buy hand 2").contains("2 hand bought for £0.75."));
		assertTrue(steve.getInventory().contains(Material.STONE, 6));
		assertEquals(100 - 0.60 - 0.30 - 0.75, server.balance(steve), 1e-9);
		assertEquals(new BigDecimal("0.40"), Main.MARKET.get(Material.STONE));
	}

	@Test
	void sellPaysTheFallingPriceAndAtLeastTheMinimum() {
		run(steve, "buy stone 3");
		// From 0.25 the units pay 0.20 + 0.15 = 0.35, leaving 0.15.
		assertTrue(run(steve, "sell stone 2").contains("2 stone Sold for £0.35."));
		assertEquals(1, steve.getInventory().getItem(0).getAmount());
		run(steve, "setprice stone 0");
		// From price 0 a unit would pay -0.05, so the 0.10 minimum is paid.
		assertTrue(run(steve, "sell hand").contains("1 hand Sold for £0.10."));
		assertNull(steve.getInventory().getItem(0));
		assertEquals(100 - 0.60 + 0.35 + 0.10, server.balance(steve), 1e-9);
		run(steve, "buy stone");
		run(steve, "buy stone");
		run(steve, "sell stone");
		assertTrue(steve.getInventory().contains(Material.STONE, 1));
	}

	@Test
	void sellallSellsEveryStackButTheBlacklisted() {
		run(steve, "buy stone");
		run(steve, "buy stone");
		run(steve, "buy stone");
		run(steve, "buy dirt 2");
		// Air is blacklisted by default, so this stack must survive sellall.
		steve.getInventory().setItem(5, new ItemStack(Material.AIR, 1));
		// Stones at 0.25 sell for 0.20 + 0.15 + 0.10 = 0.45 and dirt at 0.20 for 0.15 + 0.10 =
		// 0.25, total 0.70.
		assertTrue(run(steve, "sellall").contains("Total Profit: £0.70."));
		assertNull(steve.getInventory().getItem(0));
		assertNull(steve.getInventory().getItem(1));
		assertNull(steve.getInventory().getItem(2));
		assertNull(steve.getInventory().getItem(3));
		assertEquals(Material.AIR, steve.getInventory().getItem(5).getType());
		assertEquals(100 - 0.60 - 0.35 + 0.70, server.balance(steve), 1e-9);
	}

	@Test
	void priceAddsUpTheRisingPricesFromAtLeastTheMinimum() {
		// 0.15 + 0.20 + 0.25 + 0.30 + 0.35 = 1.25.
		assertTrue(run(steve, "price stone 5").contains("| 5 stone Price: £1.25"));
		run(steve, "buy dirt");
		assertTrue(run(steve, "price hand").contains("| 1 hand Price: £0.20"));
		// 264 is DIAMOND's id; from -1 the next unit would be -0.95, held up to the 0.10 minimum.
		run(steve, "setprice 264 -1");
		assertTrue(run(steve, "price 264").contains("| 1 264 Price: £0.10"));
	}

	@Test
	void setpriceSetsThePriceToTwoPlaces() {
		assertTrue(run(steve, "setprice stone 2.499").contains("| stone price set to: £2.50"));
		assertEquals(new BigDecimal("2.50"), Main.MARKET.get(Material.STONE));
	}

	@Test
	void theConsoleSetsAPrice() {
		assertTrue(run(server.console, "setprice stone 5").contains("[to console] | stone price set to: £5.00"));
		assertEquals(new BigDecimal("5.00"), Main.MARKET.get(Material.STONE));
		assertTrue(run(steve, "price stone").contains("| 1 stone Price: £5.05"));
		// The console has no held item, so hand is refused.
		assertTrue(run(server.console, "setprice hand 5").contains("[to console] [UltiMarket] Invalid command! To set"));
	}

	@Test
	void expensiveAndCheapListSeventeenItemsInOrder() {
		run(steve, "setprice diamond 9");
		run(steve, "setprice dirt -1");
		String[] expensive = run(steve, "expensive").split("\\R");
		assertEquals("[to Steve] | Most Expensive Items:", expensive[1]);
		assertEquals("[to Steve] |         DIAMOND: £9.00", expensive[2]);
		// Seventeen item lines plus three others, the header among them.
		assertEquals(17 + 3, expensive.length);
		String[] cheap = run(steve, "cheap").split("\\R");
		// DIRT, set below the minimum, comes first and shows the 0.10 minimum.
		assertEquals("[to Steve] |         DIRT: £0.10", cheap[2]);
		assertEquals(17 + 3, cheap.length);
	}

	@Test
	void theClockChangesAPriceOffTheBlacklist() throws Exception {
		server.stop();
		// A saved market of stone and dirt, with dirt blacklisted and air not.
		HashMap<Material, BigDecimal> market = new HashMap<Material, BigDecimal>();
		market.put(Material.STONE, new BigDecimal("10.00"));
		market.put(Material.DIRT, new BigDecimal("0.10"));
		// market.ulti holds a serialized HashMap of Material to BigDecimal.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "plugins/UltiMarket/market.ulti")))) {
			out.writeObject(market);
		}
		// With only id 3 (dirt) blacklisted, stone is the one entry in this market whose price may
		// change.
		Files.write(new File(folder, "plugins/UltiMarket/config.yml").toPath(),
				"average_time_between_random_price_changes_seconds: 1\nBlacklist: [3]\n".getBytes(StandardCharsets.UTF_8));
		startServer(folder, true);
		output.reset();
		int ticks = 0;
		// Ticks one at a time, up to 40 (two seconds at 20 a second), until the first broadcast.
		while (!printed().contains("[broadcast]") && ticks < 40) {
			server.tick(1);
			ticks++;
		}
		assertTrue(ticks >= 10 && printed().contains(" on STONE! From "), printed());
		BigDecimal price = Main.MARKET.get(Material.STONE);
		// The direction is random, so a drop leaving at most 10 or a raise leaving at least 10
		// passes.
		if (printed().contains("PRICE DROP!")) {
			assertTrue(price.compareTo(BigDecimal.TEN) <= 0, printed());
		} else {
			assertTrue(printed().contains("PRICE RAISE!") && price.compareTo(BigDecimal.TEN) >= 0, printed());
		}
	}

	@Test
	void refusesBadArgumentsAndUnknownItems() {
		assertTrue(run(steve, "buy").contains("Invalid command! To buy items/blocks using UltiMarket"));
		assertTrue(run(steve, "sell stone 0").contains("Invalid command! To sell"));
		assertTrue(run(steve, "setprice stone cheap").contains("Invalid command! To set"));
		// The executor returns false here, so the usage from plugin.yml is sent.
		assertTrue(run(steve, "price").contains("[to Steve] /price <NameOfItem | DataValue | hand> [amount]"));
		assertTrue(run(steve, "price stone some").contains("[to Steve] /price <"));
		assertTrue(run(steve, "price emerald").contains("emerald is not a recognised item in the database."));
	}

	@Test
	void refusesBlacklistedItems() {
		assertTrue(run(steve, "buy air").contains("air is blacklisted on this server!"));
		// The empty hand reads as an AIR stack, which is blacklisted.
		assertTrue(run(steve, "sell hand").contains("hand is blacklisted on this server!"));
		assertTrue(run(steve, "price 0").contains("0 is blacklisted on this server!"));
	}

	@Test
	void refusesWhatCantBePaidOrHeld() {
		// 200 diamonds from 0.10 would cost 0.15 + ... + 10.05 = 1025, over the 100 balance.
		assertTrue(run(steve, "buy diamond 200").contains("You can't afford 200 diamonds yet!"));
		assertTrue(run(steve, "sell stone").contains("You don't have 1 stones in your inventory!"));
		// The console can't buy, so the usage is sent instead.
		assertTrue(run(server.console, "buy stone").contains("[to console] /buy <"));
		assertEquals(100, server.balance(steve), 0);
		assertNull(steve.getInventory().getItem(0));
		assertEquals(new BigDecimal("0.10"), Main.MARKET.get(Material.STONE));
	}
}
