/*
 * A Bukkit plugin that keeps a price for every Material in a static map, saved with Java
 * serialization to market.ulti in the data folder. On enable it links to a Vault Economy provider.
 * Only if that succeeds does it load the config, start metrics, load or create the market file,
 * read the blacklist and route seven commands to one CommandHandler. When the config flag is set,
 * a self-rescheduling task picks a random non-blacklisted Material, multiplies its price by a
 * random factor and broadcasts the change. The config must be loaded before the market, since the
 * default price and the blacklist come from it.
 */
package net.cylenia.UltiMarket;

import TalvaLia.CommandHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

    /**
     * Maps each Material to its price at scale 2; it is public and static so it can be reached
     * without the plugin instance, and Load replaces it with a new map.
     */
    public static HashMap<Material, BigDecimal> MARKET = new HashMap<Material, BigDecimal>();
    /**
     * Set by setupEconomy and stays null if no provider is registered.
     */
    public static Economy ECONOMY = null;
    /**
     * Numeric item ids from the Blacklist config list; priceChanger never settles on a Material
     * whose getId() is in this list.
     */
    public static final List<Integer> BLACKLIST = new ArrayList<Integer>();

    private static Main instance;

    public void onEnable(){
        // Set first so getInstance works for anything created during the rest of enabling.
        instance = this;
        if(setupEconomy() == true){
            getLogger().info("UltiMarket found Vault and an Economy plugin in your server; successfully linked!");
            // Must run before loadMarket, which reads minimum_price and Blacklist from the config.
            loadConfig();
            loadMetrics();
            loadMarket();
            CommandHandler commandHandler = new CommandHandler(this);
            getCommand("buy").setExecutor(commandHandler);
            getCommand("sell").setExecutor(commandHandler);
            getCommand("price").setExecutor(commandHandler);
            getCommand("setprice").setExecutor(commandHandler);
            getCommand("expensive").setExecutor(commandHandler);
            getCommand("cheap").setExecutor(commandHandler);
            getCommand("sellall").setExecutor(commandHandler);
            // The clock is started only here; after that each run schedules the next one.
            if(getConfig().getBoolean("randomly_change_a_price_every_so_often"))
            	priceChangeClock();
            getLogger().info("UltiMarket Successfully Enabled! Get Buying and Selling!");
        }
        else{
            getLogger().severe("UltiMarket has been disabled because you either forgot to put Vault or an Economy plugin in! It's useless without it :(");
            // Without an economy nothing else is initialised, so the plugin shuts itself down.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    public void onDisable(){
        getLogger().info("Thanks for using UltiMarket! :D");
    }

    /**
     * Succeeds only when the Vault plugin is present and some plugin has registered an Economy
     * service with Bukkit's services manager.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        ECONOMY = rsp.getProvider();
        return ECONOMY != null;
    }

    public static Main getInstance(){
        return instance;
    }

    private void loadConfig(){
        // copyDefaults adds any missing keys from the bundled default config, and saving writes
        // them out so later reads find every key.
        getConfig().options().copyDefaults(true);
        saveConfig();
        getLogger().info("UltiMarket's config successfully loaded...");
    }
    
    /**
     * First-run path: it fills every Material with the minimum price, then serializes the map so
     * later starts take the Load path instead.
     */
    private void createDatabaseFile(){
        File file = new File(getDataFolder() + File.separator + "market.ulti");
        try {
			PopulateMarket();
			try (FileOutputStream out = new FileOutputStream(file); ObjectOutputStream stream = new ObjectOutputStream(out)) {
				stream.writeObject(MARKET);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private void PopulateMarket(){
    	// new BigDecimal(double) keeps the exact binary value, so setScale is what trims it; a
    	// minimum_price of 0.1 becomes 0.10.
    	BigDecimal bd = new BigDecimal(getConfig().getDouble("minimum_price"));
    	bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
    	// Overwrites every Material entry rather than merging with existing prices.
    	for(Material m : Material.values()){
    		MARKET.put(m, bd);
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void Load(File file){
    	try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis)) {
			// This replaces the whole map object, so always read Main.MARKET rather than keeping
			// an older reference to it. On failure every Material is set to minimum_price.
			MARKET = (HashMap<Material, BigDecimal>) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			PopulateMarket();
		}
    }
    
    /**
     * Writes the current map in the same serialized form that Load reads, replacing the file's
     * contents.
     */
    public void Save(){
    	File file = new File(getDataFolder() + File.separator + "market.ulti");
    	try (FileOutputStream out = new FileOutputStream(file); ObjectOutputStream stream = new ObjectOutputStream(out)) {
			stream.writeObject(MARKET);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private void loadMetrics(){
        try {
            // An IOException here is only logged, so enabling continues.
            MetricsLite metrics = new MetricsLite(this);
            metrics.start();
            getLogger().info("UltiMarket successfully loaded PluginMetrics...");
        } catch (IOException e) {
            getLogger().info("PluginMetrics failed to load, doesn't affect anything in UltiMarket though :P");
        }
    }

    private void loadMarket(){
        File file = new File(getDataFolder() + File.separator + "market.ulti");
        if(!file.exists())
            createDatabaseFile();
        else
            Load(file);
        // The ids are compared against Material.getId() when priceChanger picks an item.
        BLACKLIST.addAll(getConfig().getIntegerList("Blacklist"));
    }
    
    private void priceChangeClock(){
    	// Each run picks raise or drop with equal odds and then schedules the next run, forming a
    	// chain of one-shot tasks on the main thread.
    	getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
    		if(Randomness.randomIntBetween(1, 2) == 1){// Will be either 1 or 2
    			priceChanger(false);
    			priceChangeClock();
    		} else {
    			priceChanger(true);
    			priceChangeClock();
    		}
        }, Randomness.randomIntBetween(10, getConfig().getInt("average_time_between_random_price_changes_seconds")*20*2));// convert seconds per price change into ticks
    }
    
    private void priceChanger(boolean raise){
    	// The keys are copied into a list so one can be picked by random index, and the pick is
    	// retried until its id is not blacklisted.
    	List<Material> keysAsArray = new ArrayList<Material>(MARKET.keySet());
    	Random r = new Random();
    	Material m = keysAsArray.get(r.nextInt(keysAsArray.size()));
    	while(BLACKLIST.contains(m.getId())){// keep trying until a non-blacklisted item is chosen
    		m = keysAsArray.get(r.nextInt(keysAsArray.size()));
    	}
    	if(raise){
    		RaisePrice(m, false);
    	} else {
    		DropPrice(m, false);
    	}
    }

    /**
     * Multiplies the price by a random whole percent from 0 to 100, so the new price lies between
     * zero and the old price; with percent 30, 10.00 becomes 3.0 and is announced as a 70% drop.
     */
    private void DropPrice(Material m, boolean silent){
    	double percent = Randomness.randomIntBetween(0, 100);//Get a whole number percent
		double factor = percent/100;//convert it to a fraction
		double oldPrice = MARKET.get(m).doubleValue();//get current price
		// A negative price is handed to RaisePrice with silent set, which passes that method's
		// sign check, so the two methods never bounce back and forth.
		if(oldPrice >= 0.0 || silent){//only change a non-negative price, unless forced
			double newPrice = oldPrice*factor;//calculate new price
			newPrice = Round(newPrice);//round it for neatness
			// Round already gives two decimals; setScale keeps the stored BigDecimal at scale 2
			// despite the double's binary expansion.
			MARKET.put(m, new BigDecimal(newPrice).setScale(2, BigDecimal.ROUND_HALF_UP));// set new price in the market
			if(!silent){// Normal announcement
    			getServer().broadcastMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + "" + ChatColor.BOLD + "PRICE DROP!:");
    			getServer().broadcastMessage(""+ ChatColor.GOLD + ChatColor.BOLD + (100 - (int)percent)+"%" + ChatColor.GREEN + " drop on " + ChatColor.YELLOW + m.toString() + ChatColor.GREEN + "! From " + ChatColor.GOLD + oldPrice + ChatColor.GREEN + " to " + ChatColor.AQUA + ChatColor.BOLD + newPrice + ChatColor.GREEN + "!");
    		} else {// Forced from RaisePrice, announced as a raise
    			getServer().broadcastMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + "" + ChatColor.BOLD + "PRICE RAISE!:");
    			getServer().broadcastMessage(""+ ChatColor.GOLD + ChatColor.BOLD + (100 - (int)percent)+"%" + ChatColor.GREEN + " raise on " + ChatColor.YELLOW + m.toString() + ChatColor.GREEN + "! From " + ChatColor.GOLD + oldPrice + ChatColor.GREEN + " to " + ChatColor.AQUA + ChatColor.BOLD + newPrice + ChatColor.GREEN + "!");
    		}
		} else {// Negative price, raise it instead
			RaisePrice(m, true);
		}
	}
    
    /**
     * The factor is 1 plus a random whole percent up to 100, so the price grows by 0% to 100%;
     * with percent 25, 8.00 becomes 10.0.
     */
    private void RaisePrice(Material m, boolean silent){
    	double percent = Randomness.randomIntBetween(0, 100);//Get a whole number percent
		double factor = percent/100;//convert it to a fraction
		factor = 1 + factor;//ensure it can only be increased, not decreased
		double oldPrice = MARKET.get(m).doubleValue();//get current price
		if(oldPrice >= 0.0 || silent){//only change a non-negative price, unless forced
			double newPrice = oldPrice*factor;//calculate new price
			newPrice = Round(newPrice);//round it for neatness
			MARKET.put(m, new BigDecimal(newPrice).setScale(2, BigDecimal.ROUND_HALF_UP));// set new price in the market
			if(!silent){// Normal announcement
    			getServer().broadcastMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + "" + ChatColor.BOLD + "PRICE RAISE!:");
    			getServer().broadcastMessage(""+ ChatColor.GOLD + ChatColor.BOLD + (int)percent+"%" + ChatColor.GREEN + " raise on " + ChatColor.YELLOW + m.toString() + ChatColor.GREEN + "! From " + ChatColor.GOLD + oldPrice + ChatColor.GREEN + " to " + ChatColor.AQUA + ChatColor.BOLD + newPrice + ChatColor.GREEN + "!");
    		} else {// Forced from DropPrice, announced as a drop
    			getServer().broadcastMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + "" + ChatColor.BOLD + "PRICE DROP!:");
    			getServer().broadcastMessage(""+ ChatColor.GOLD + ChatColor.BOLD + (100 - (int)percent)+"%" + ChatColor.GREEN + " drop on " + ChatColor.YELLOW + m.toString() + ChatColor.GREEN + "! From " + ChatColor.GOLD + oldPrice + ChatColor.GREEN + " to " + ChatColor.AQUA + ChatColor.BOLD + newPrice + ChatColor.GREEN + "!");
    		}
		} else {// Negative price, drop it instead
			DropPrice(m, true);
		}
    }

    /**
     * Goes through Double.toString so rounding acts on the printed decimal rather than the binary
     * value; 2.675 rounds to 2.68 here, whereas new BigDecimal(2.675) would give 2.67.
     */
    private double Round(double d){
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
