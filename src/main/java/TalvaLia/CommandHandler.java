package TalvaLia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.cylenia.UltiMarket.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CommandHandler implements CommandExecutor{

	private final Main main;
	
	public CommandHandler(Main main){
		this.main = main;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
	{
		
		if (command.getName().equalsIgnoreCase("setprice") == false && !(sender instanceof Player))
		{
			main.getLogger().info("Buying and Selling can only be done by players. A non-player can't hold items.");
			return false;
		}
		
		Player player = sender instanceof Player ? (Player)sender : null;
		
		
		// ---------------Buying Command---------------
		
		if (command.getName().equalsIgnoreCase("buy"))
		{
			if (invalidBuySellCommand(args))
			{
				//not sufficient arguments
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + 
						"Invalid command! To buy " + ChatColor.GOLD + "items" + ChatColor.GREEN + "/" + ChatColor.GOLD + "blocks " +
						ChatColor.GREEN + "using " + ChatColor.AQUA + "UltiMarket" + ChatColor.GREEN + ", do " + 
						ChatColor.YELLOW + "/buy <NameOfItem | DataValue> [amount]");
				return true;
			}
			
			Material material;
			
			//checks if the arg is "hand" and if so grabs the item in player's hand
			if (args[0].equalsIgnoreCase("hand") == false)
			{
				//attempts obtain item to buy from arguments
				try{
					material = getMaterial(args[0]);
				}
				catch(Exception e)
				{
					//inform user that they have typed an invalid item
					player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GOLD + args[0] +
							ChatColor.GREEN + " is not a recognised " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "in the database. Perhaps " +
							"try a different name or use the " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "ID.");
					return true;
				}
			}
			else
			{
				//it's in the player's hand and we're allowed to buy it
				material = player.getItemInHand().getType();
			}
			
			//assumes quantity is 1 unless otherwise requested
			int quantity = 1;
			int originalQuantity = 1;
			
			//tries to obtain quantity requested to buy
			try{
				quantity 			= Integer.parseInt(args[1]);
				originalQuantity 	= Integer.parseInt(args[1]);
			}
			catch(Exception e){
				//no quantity was requested but nothing needs to be done here just catching possible error
			}
			
			//blacklisted check for the requested item
			if (main.BLACKLIST.contains(material.getId()))
			{
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.YELLOW +
						args[0] + ChatColor.GREEN + " is " + ChatColor.RED + "blacklisted " + ChatColor.GREEN + "on this server!");
				return true;
			}
			
			//checks if the player can afford the desired amount of the requested item
			if(canAfford(player, material, quantity) == false)
			{
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + 
						ChatColor.GREEN + "You can't afford " + ChatColor.LIGHT_PURPLE + quantity + ChatColor.YELLOW + 
						" " + args[0] + "s " +  ChatColor.GREEN + "yet" + ChatColor.YELLOW + "!");
				return true;
			}
			
			//preset the total paid to zero
			BigDecimal decimal = new BigDecimal(0);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			//read the price change per transaction from the config
			BigDecimal bd = new BigDecimal(main.getConfig().getDouble("price_change_per_transaction"));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			//if the user wants to purchase an amount of the item (ie an amount was passed)
			if (args.length == 2)
			{
				for (int count = 0; count < quantity; count++)
				{
					//raise the market price by the price change per transaction
					main.MARKET.put(material, main.MARKET.get(material).add(bd));
					Save();
					
					if (main.MARKET.get(material).compareTo(new BigDecimal(0)) == 1)
					{
						//MARKET.get(material) must be greater than zero to use as the price
						//user's wallet is decreased by the amount they've had to pay
						main.ECONOMY.withdrawPlayer(player, main.MARKET.get(material).doubleValue());
						
						//increase what the player paid by the price of the item
						decimal = decimal.add(main.MARKET.get(material));
					}
					else
					{
						//otherwise MARKET.get(material) is not greater than zero, so the minimum price is charged
						main.ECONOMY.withdrawPlayer(player, main.getConfig().getDouble("minimum_price"));
						
						decimal = decimal.add(new BigDecimal(main.getConfig().getDouble("minimum_price")).setScale(2, BigDecimal.ROUND_HALF_UP));
					}
				}
			}
			else	//if the user wants to purchase only 1 of the item (ie no amount was passed)
			{
				//raise the market price by the price change per transaction
				main.MARKET.put(material, main.MARKET.get(material).add(bd));
				Save();
				
				if (main.MARKET.get(material).compareTo(new BigDecimal(0)) == 1)
				{
					//MARKET.get(material) must be greater than zero to use as the price
					//user's wallet is decreased by the amount they've had to pay
					main.ECONOMY.withdrawPlayer(player, main.MARKET.get(material).doubleValue());
					
					//increase what the player paid by the price of the item
					decimal = decimal.add(main.MARKET.get(material));
				}
				else
				{
					//otherwise MARKET.get(material) is not greater than zero, so the minimum price is charged
					main.ECONOMY.withdrawPlayer(player, main.getConfig().getDouble("minimum_price"));
					
					decimal = decimal.add(new BigDecimal(main.getConfig().getDouble("minimum_price")).setScale(2, BigDecimal.ROUND_HALF_UP));
				}
			}
			
			//splits up an itemStack of the intended amount into smaller amounts to prevent more than 128 items being in an itemStack
			while (quantity >= 128)
			{
				//player is expecting an itemStack of the requested amount
				ItemStack i = new ItemStack(material, 127);
				player.getWorld().dropItem(player.getLocation(), i);
				quantity -= 127;
			}
			//player was expecting an itemstack of the requested amount
			ItemStack i = new ItemStack(material, quantity);
			player.getWorld().dropItem(player.getLocation(), i);
			
			//informs the player they have bought what they desired
			player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.LIGHT_PURPLE + originalQuantity + ChatColor.YELLOW + 
					" " + args[0] + " " + ChatColor.RED + "bought " + ChatColor.GREEN + "for " + ChatColor.GOLD + 
					"\u00a3" + decimal + ChatColor.GREEN + ".");
			return true; //success
		}
		
		// ---------------Selling Command---------------
		
		else if (command.getName().equalsIgnoreCase("sell"))
		{
			if (invalidBuySellCommand(args))
			{
				//not sufficient arguments
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + 
						"Invalid command! To sell " + ChatColor.GOLD + "items" + ChatColor.GREEN + "/" + ChatColor.GOLD + "blocks " +
						ChatColor.GREEN + "using " + ChatColor.AQUA + "UltiMarket" + ChatColor.GREEN + ", do " + 
						ChatColor.YELLOW + "/sell <NameOfItem | DataValue> [amount]");
				return true;
			}
			
			Material material;
			
			//checks if the arg is "hand" and if so sells the item in player's hand
			if (args[0].equalsIgnoreCase("hand") == false)
			{
				//attempts obtain item to sell from arguments
				try{
					material = getMaterial(args[0]);
				}
				catch(Exception e)
				{
					//inform user that they have typed an invalid item
					player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GOLD + args[0] +
							ChatColor.GREEN + " is not a recognised " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "in the database. Perhaps " +
							"try a different name or use the " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "ID.");
					return true;
				}
			}
			else
			{
				//it's in the player's hand and we're allowed to sell it
				material = player.getItemInHand().getType();
			}
			
			int originalQuantity 	= 1;
			int quantity 			= 1;
			
			//tries to get the quantity requested to be sold
			try{
				quantity 			= Integer.parseInt(args[1]);
				originalQuantity 	= Integer.parseInt(args[1]);
			}catch(Exception e){
				//no quantity requested, nothing to do here, just catching error
			}
			
			//blacklisted check for the requested item
			if (main.BLACKLIST.contains(material.getId()))
			{
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.YELLOW +
						args[0] + ChatColor.GREEN + " is " + ChatColor.RED + "blacklisted " + ChatColor.GREEN + "on this server!");
				return true;
			}
			
			//check if the player has the number of items they want to sell
			Inventory inventory = player.getInventory();
			if (inventory.contains(material, quantity) == false)
			{
				player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + 
						"You don't have " + ChatColor.LIGHT_PURPLE + quantity + " " + ChatColor.YELLOW + args[0] + ChatColor.GREEN + 
						"s in your inventory!");
				return true;
			}
			
			//preset the profit to zero
			BigDecimal decimal = new BigDecimal(0);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			//read the price change per transaction from the config
			BigDecimal bd = new BigDecimal(main.getConfig().getDouble("price_change_per_transaction"));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			while (quantity > 0)
			{
				//iterate through every itemstack in the player's inventory
				ListIterator<ItemStack> inventoryIterator = inventory.iterator();
				while (inventoryIterator.hasNext())
				{
					ItemStack itemStack = inventoryIterator.next();
					
					//Check if the item we're currently obtaining data about is null
					boolean itemIsNull 			= false;
					Material itemStackMaterial 	= Material.AIR;
					
					try{
						itemStackMaterial = itemStack.getType();
					}
					catch (NullPointerException e)
					{
						//if it is a nullPointerException, the slot is empty
						itemIsNull = true;
					}	
					
					//if the item isn't null and it is the correct type of item for the item we are currently selling
					if (itemIsNull == false && itemStackMaterial == material)
					{
						//if the itemStack has been removed from the player's inventory
						boolean itemRemoved = false;
						//keep taking items from this stack while more are needed and the stack is still in the inventory
						while (itemStack.getAmount() > 0 && quantity > 0 && itemRemoved == false)
						{
							//decrease price on transactions
							main.MARKET.put(material, main.MARKET.get(material).subtract(bd));
							Save();
							
							//if the item stack has more than a single item
							if (itemStack.getAmount() > 1)
							{
								//remove the single item from the itemStack
								itemStack.setAmount(itemStack.getAmount() - 1);
							}
							else
							{
								//the player has no more items in this stack, empty its slot
								inventoryIterator.set(null);
								itemRemoved = true;
							}
							
							//one fewer item left to sell
							quantity--;
							
							//if the market price minus the price change is greater than zero
							if (main.MARKET.get(material).subtract(bd).compareTo(new BigDecimal(0)) == 1)
							{
								//user's wallet is increased by the market price
								main.ECONOMY.depositPlayer(player, main.MARKET.get(material).doubleValue());
								
								decimal = decimal.add(main.MARKET.get(material));
							}
							else	//otherwise the minimum price is paid
							{
								//user's wallet is increased by the minimum_price
								main.ECONOMY.depositPlayer(player, main.getConfig().getDouble("minimum_price"));
								
								decimal = decimal.add(new BigDecimal(main.getConfig().getDouble("minimum_price")).setScale(2, BigDecimal.ROUND_HALF_UP));
							}
						}
					}
				}
			}
			
			//informs player of a completed sell order
			player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.LIGHT_PURPLE + originalQuantity + ChatColor.YELLOW + 
					" " + args[0] + " " + ChatColor.GREEN + "Sold " + ChatColor.GREEN + "for " + ChatColor.GOLD + 
					"\u00a3" + decimal.setScale(2, BigDecimal.ROUND_HALF_UP) + ChatColor.GREEN + ".");
			
			Save();
			return true;
		}
		
		// ---------------Price Command---------------
		
		else if (command.getName().equalsIgnoreCase("price"))
		{
			//no item was given, show the usage
			if (args.length == 0)
			{
				return false;
			}
			
			int amount 		= 1;
			String stringAmount	= "1";
			
			if (args.length >= 2)
			{
				try{
					amount 		= Math.abs(Integer.parseInt(args[1]));
					stringAmount	= args[1];
				}
				catch(Exception e)
				{
					//this happens when the parse goes wrong
					//ie when amount is not a number
					return false;
				}
			}
		
			for (Material m : Material.values())
			{
				//checks name or ID
				if (args[0].equalsIgnoreCase(m.toString()) || args[0].equalsIgnoreCase(m.name()) || args[0].equalsIgnoreCase("" + m.getId()))
				{
					//if the item is blacklisted
					if (main.BLACKLIST.contains(m.getId()))
					{
						player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.YELLOW +
								args[0] + ChatColor.GREEN + " is " + ChatColor.RED + "blacklisted " + ChatColor.GREEN + "on this server!");
						return true;
					}
					
					player.sendMessage(ChatColor.RED + "\u2022"+ ChatColor.DARK_GREEN + "--------------------" + ChatColor.BLACK + " [" + ChatColor.AQUA + "UltiMarket" 
							+ ChatColor.BLACK+ "] " + ChatColor.DARK_GREEN + "--------------------" + ChatColor.RED + "\u2022");
					player.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.YELLOW + stringAmount + " " +args[0] + " Price" + 
							ChatColor.GREEN + ": " + ChatColor.GOLD + "\u00a3" + calculatePrice(m, amount));
					player.sendMessage(ChatColor.RED + "\u2022" + ChatColor.DARK_GREEN + "---------------------------------------------------" + ChatColor.RED + "\u2022");
					return true;
				}
			}
			
			//it wasn't a material name or material ID
			if (args[0].equalsIgnoreCase("hand"))
			{
				Material m = player.getItemInHand().getType();
				
				//if the item is blacklisted
				if (main.BLACKLIST.contains(m.getId()))
				{
					player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.YELLOW +
							args[0] + ChatColor.GREEN + " is " + ChatColor.RED + "blacklisted " + ChatColor.GREEN + "on this server!");
					return true;
				}
				
				player.sendMessage(ChatColor.RED + "\u2022"+ ChatColor.DARK_GREEN + "--------------------" + ChatColor.BLACK + " [" + ChatColor.AQUA + "UltiMarket" 
						+ ChatColor.BLACK+ "] " + ChatColor.DARK_GREEN + "--------------------" + ChatColor.RED + "\u2022");
				player.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.YELLOW + stringAmount + " " + args[0] + " Price" + 
						ChatColor.GREEN + ": " + ChatColor.GOLD + "\u00a3" + calculatePrice(m, amount));
				player.sendMessage(ChatColor.RED + "\u2022" + ChatColor.DARK_GREEN + "---------------------------------------------------" + ChatColor.RED + "\u2022");
				return true;
			}
			
			//no item named args[0]
			player.sendMessage(ChatColor.BLACK + "[ " + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GOLD + args[0] + ChatColor.GREEN + " is not a recognised " + ChatColor.YELLOW + "item " + ChatColor.RESET + "in the database. Perhaps " +
					"try a different name or use the " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "ID.");
			return true;
		}
		
		// ---------------Set Price Command---------------
		
		else if (command.getName().equalsIgnoreCase("setprice"))
		{
			if (validateSetPriceCommand(args) == false || (player == null && args[0].equalsIgnoreCase("hand")))
			{
				//invalid arguments
				sender.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + 
						"Invalid command! To set " + ChatColor.GOLD + "items" + ChatColor.GREEN + "/" + ChatColor.GOLD + "blocks " +
						ChatColor.GREEN + " price using " + ChatColor.AQUA + "UltiMarket" + ChatColor.GREEN + ", do " + 
						ChatColor.YELLOW + "/setprice <NameOfItem | DataValue> price");
				return true;
			}
			
			Material material;
			
			//checks if the arg is "hand" and if so grabs the item in player's hand
			if (args[0].equalsIgnoreCase("hand") == false)
			{
				//attempts obtain item to setprice from arguments
				try{
					material = getMaterial(args[0]);
				}
				catch(Exception e)
				{
					//inform user that they have typed an invalid item
					sender.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GOLD + args[0] +
							ChatColor.GREEN + " is not a recognised " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "in the database. Perhaps " +
							"try a different name or use the " + ChatColor.YELLOW + "item " + ChatColor.GREEN + "ID.");
					return true;
				}
			}
			else
			{
				//it's in the player's hand, set the price of that item
				material = player.getItemInHand().getType();
			}
			
			//reads the new price from arguments and strips excessive decimal places
			BigDecimal bd = new BigDecimal(Double.parseDouble(args[1]));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			//sets the price
			main.MARKET.put(material, bd);
			Save();
			
			//informs user of the price change
			sender.sendMessage(ChatColor.RED + "\u2022"+ ChatColor.DARK_GREEN + "--------------------" + ChatColor.BLACK + " [" + ChatColor.AQUA + "UltiMarket" 
					+ ChatColor.BLACK+ "] " + ChatColor.DARK_GREEN + "--------------------" + ChatColor.RED + "\u2022");
			sender.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.YELLOW + " price" + 
					ChatColor.GREEN + " set to: " + ChatColor.GOLD + "\u00a3" + main.MARKET.get(material));
			sender.sendMessage(ChatColor.RED + "\u2022" + ChatColor.DARK_GREEN + "---------------------------------------------------" + ChatColor.RED + "\u2022");
			return true;
		}
		
		// ---------------Most and Least Expensive Command---------------
		
		else if (command.getName().equalsIgnoreCase("expensive") || command.getName().equalsIgnoreCase("cheap"))
		{
			//will contain the price of every item, in no particular order
			Map<String, BigDecimal> prices = new HashMap<String, BigDecimal>();
			
			//iterate through every item
			for (Material m : Material.values())
			{
				//adds the item name and price to the map
				prices.put(m.name(), main.MARKET.get(m).setScale(2, BigDecimal.ROUND_HALF_UP));
			}
			
			//get most expensive
			if (command.getName().equalsIgnoreCase("expensive"))
			{
				prices = reverseSortByValue(prices);
			}
			
			//get least expensive
			if (command.getName().equalsIgnoreCase("cheap"))
			{
				prices = sortByValue(prices);
			}
			
			//inform user of the 17 most or least expensive items
			player.sendMessage(ChatColor.RED + "\u2022"+ ChatColor.DARK_GREEN + "--------------------" + ChatColor.BLACK + " [" + ChatColor.AQUA + "UltiMarket" 
					+ ChatColor.BLACK+ "] " + ChatColor.DARK_GREEN + "--------------------" + ChatColor.RED + "\u2022");
			
			if (command.getName().equalsIgnoreCase("expensive"))
			{
				player.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.GREEN + "Most Expensive Items:");
			}
			else
			{
				player.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.GREEN + "Least Expensive Items:");
			}
			
			//sends the first 17 entries of the sorted map
			int count = 0;
			for (Map.Entry<String, BigDecimal> entry : prices.entrySet()) 
			{
				//prices below the minimum price are shown as the minimum price
				BigDecimal price = entry.getValue();
				price.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (price.compareTo(BigDecimal.valueOf(main.getConfig().getDouble("minimum_price"))) == -1)
				{
					price = new BigDecimal(main.getConfig().getDouble("minimum_price")).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				player.sendMessage(ChatColor.DARK_GREEN + "| " + ChatColor.LIGHT_PURPLE + "        " + entry.getKey() + ChatColor.GREEN + ": " + ChatColor.GOLD + "\u00a3" + price);
				count++;
				if (count >= 17)
				{
					break;
				}
			}
			player.sendMessage(ChatColor.RED + "\u2022" + ChatColor.DARK_GREEN + "---------------------------------------------------" + ChatColor.RED + "\u2022");
			return true;
		}
		
		// ---------------Sellall Command---------------
		
		else if (command.getName().equalsIgnoreCase("sellall"))
		{
			//preset the profit to zero
			BigDecimal decimal = new BigDecimal(0);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			//read the price change per transaction from the config
			BigDecimal bd = new BigDecimal(main.getConfig().getDouble("price_change_per_transaction"));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			Inventory playerInventory = player.getInventory();
			
			//iterate through every itemstack in the player's inventory
			ListIterator<ItemStack> inventoryIterator = playerInventory.iterator();
			while (inventoryIterator.hasNext())
			{
				ItemStack itemStack = inventoryIterator.next();
				
				//Check if the item we're currently obtaining data about is null
				boolean itemIsNull 			= false;
				Material itemStackMaterial 	= Material.AIR;
				
				try{
					itemStackMaterial = itemStack.getType();
				}
				catch (NullPointerException e)
				{
					//if it is a nullPointerException, the slot is empty
					itemIsNull = true;
				}	
				
				//if the item isn't null and it isn't blacklisted
				if (itemIsNull == false && main.BLACKLIST.contains(itemStack.getTypeId()) == false)
				{
					//if the itemStack has been removed from the player's inventory
					boolean itemRemoved = false;
					//sell every item of this stack while it is still in the inventory
					while (itemStack.getAmount() > 0 && itemRemoved == false)
					{
						//decrease price on transactions
						main.MARKET.put(itemStackMaterial, main.MARKET.get(itemStackMaterial).subtract(bd));
						Save();
						
						//if the item stack has more than a single item
						if (itemStack.getAmount() > 1)
						{
							//remove the single item from the itemStack
							itemStack.setAmount(itemStack.getAmount() - 1);
						}
						else
						{
							//the player has no more items in this stack, empty its slot
							inventoryIterator.set(null);
							itemRemoved = true;
						}
						
						//if the market price minus the price change is greater than zero
						if (main.MARKET.get(itemStackMaterial).subtract(bd).compareTo(new BigDecimal(0)) == 1)
						{
							//user's wallet is increased by the market price
							main.ECONOMY.depositPlayer(player, main.MARKET.get(itemStackMaterial).doubleValue());
							
							decimal = decimal.add(main.MARKET.get(itemStackMaterial));
						}
						else	//otherwise the minimum price is paid
						{
							//user's wallet is increased by the minimum_price
							main.ECONOMY.depositPlayer(player, main.getConfig().getDouble("minimum_price"));
							
							decimal = decimal.add(new BigDecimal(main.getConfig().getDouble("minimum_price")).setScale(2, BigDecimal.ROUND_HALF_UP));
						}
					}
				}
			}
			
			//informs player of a completed sell order
			player.sendMessage(ChatColor.BLACK + "[" + ChatColor.AQUA + "UltiMarket" + ChatColor.BLACK + "] " + ChatColor.GREEN + "Total Profit: "
			+ ChatColor.GOLD + "\u00a3" + decimal + ChatColor.GREEN + ".");
			
			Save();
			return true;
		}
		
		//command is unknown
		else
		{
			return false;
		}
	}
	
	private boolean invalidBuySellCommand(String[] args)
	{
		//this is a check of the arguments of the command to check it will work
		if (args.length > 2 || args.length == 0)
		{
			//function failed and you'll get the reminder message
			return true;
		}
		//fails if the first argument is neither a valid item nor the word "hand"
		else if (invalidMaterial(args[0]))
		{
			//function failed and you'll get the reminder message
			return true;
		}
		
		//if there is a second argument
		if (args.length == 2)
		{
			//make sure the second argument is a positive integer
			try{
				if (Integer.parseInt(args[1]) < 1)
				{
					//function failed and you'll get the reminder message
					return true;
				}
			}
			catch(Exception e)
			{
				//function failed and you'll get the reminder message
				return true;
			}
		}
		//all is well, with the command you don't get the reminder message
		return false;
	}
	
	private boolean validateSetPriceCommand(String[] args)
	{
		//if there isn't two arguments passed
		if (args.length != 2)
		{
			//function failed and you'll get the reminder message
			return false;
		}
		//if the first argument is neither a valid item nor the word "hand"
		else if (invalidMaterial(args[0]))
		{
			//function failed and you'll get the reminder message
			return false;
		}
		else
		{
			//make sure the second argument is a number
			try{
				Double.parseDouble(args[1]);
			}
			catch(Exception e)
			{
				//function failed and you'll get the reminder message
				return false;
			}
		}
		//all is well, with the command you don't get the reminder message
		return true;
	}
	
	private Material getMaterial(String name) throws Exception
	{
		Material material = Material.matchMaterial(name);
		
		//found a material by its name
		if (material != null)
		{
			return material;
		}
		
		//parse the id
		int id = Integer.parseInt(name);
		
		material = Material.getMaterial(id);
		
		if (material != null)
		{
			return material;
		}
		else
		{
			throw new Exception();
		}
	}
	
	//returns true if the name is neither a material nor "hand"
	private boolean invalidMaterial(String name)
	{
		return Material.matchMaterial(name) == null && name.equalsIgnoreCase("hand") == false;
	}
	
	private boolean canAfford(Player p, Material m, int n)
	{
		return (main.ECONOMY.has(p, calculatePrice(m, n).doubleValue()));
	}
	
	private BigDecimal calculatePrice(Material m, int n)
	{
		HashMap<Material, BigDecimal> tempMap = (HashMap<Material, BigDecimal>)main.MARKET.clone();
		//preset the total to zero
		BigDecimal decimal = new BigDecimal(0);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		//read the price change per transaction from the config
		BigDecimal bd = new BigDecimal(main.getConfig().getDouble("price_change_per_transaction"));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal unitPrice = tempMap.get(m);
		
		if (tempMap.get(m).compareTo(new BigDecimal(0)) != 1)
		{
			unitPrice = (new BigDecimal(main.getConfig().getDouble("minimum_price"))).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		
		unitPrice = unitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		if (n > 1)
		{
			for (int count = 0; count < n; count++)
			{	
				tempMap.put(m, tempMap.get(m).add(bd));
				
				if (tempMap.get(m).compareTo(new BigDecimal(0)) == 1)
				{
					unitPrice = unitPrice.add(bd);
				}
				
				decimal = decimal.add(unitPrice);
			}
		}	
		else
		{
			tempMap.put(m, tempMap.get(m).add(bd));
			
			if (tempMap.get(m).compareTo(new BigDecimal(0)) == 1)
			{
				unitPrice = unitPrice.add(bd);
			}
			
			decimal = decimal.add(unitPrice);
		}
		return decimal;
	}
	
	private void Save()
	{
		//save serialised map containing market data
	    File f = new File(main.getDataFolder() + File.separator + "market.ulti");
		try (FileOutputStream out = new FileOutputStream(f); ObjectOutputStream o = new ObjectOutputStream(out)) {
			o.writeObject(main.MARKET);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	private static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) 
	{
	    Map<K, V> result = new LinkedHashMap<>();
	    map.entrySet().stream().sorted(Map.Entry.comparingByValue())
	        .forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
	 
	    return result;
	}
	
	private static <K, V extends Comparable<? super V>> Map<K, V> reverseSortByValue(Map<K, V> map) 
	{
	    List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
	    Collections.sort(list, new Comparator<Map.Entry<K, V>>() 
	    {
	        public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) 
	        {
	            return (o2.getValue()).compareTo(o1.getValue());
	        }
	    });

	    Map<K, V> result = new LinkedHashMap<K, V>();
	    for (Map.Entry<K, V> entry : list) 
	    {
	        result.put(entry.getKey(), entry.getValue());
	    }
	    return result;
	}
	
}
