/*
 * Lets players swap items or money through chat commands: one player proposes a trade, the named
 * receiver accepts or denies it, and a per-player ignore list can block offers. Pending offers
 * live only in the TradeRequest map, keyed by the receiver, with each value packing the five offer
 * fields into one semicolon-joined string. onCommand writes that map when an offer is made and
 * reads and removes entries on accept or deny, and the quit handler clears entries involving a
 * departing player. onEnable must run first, because it loads the config, hooks the economy and
 * permission helpers, and picks the message language that every later reply uses.
 */
package me.brivelix.commandtrades;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

/**
 * One plugin object serves as the command handler (onCommand is inherited from JavaPlugin) and as
 * the listener for the quit event, so the offer map and message fields are shared by both roles.
 */
public class CommandTrades extends JavaPlugin implements Listener
{
	/**
	 * Inner listener that greets one named player on join; it is registered in onEnable only when
	 * the config flag allows it.
	 */
	public final MyPlayerListener pl = new MyPlayerListener();
	/**
	 * Key is the receiving player's name, value is "giveQty;giveItem;senderName;getQty;getItem" as
	 * typed by the sender. A receiver holds at most one pending offer, and the map lives in memory
	 * only, so offers are lost on restart.
	 */
	HashMap <String,String> TradeRequest = new HashMap <String,String>();
	public static Economy econ = null;
	//Edit Plugin Language
	public String prefix = "[Trade]";
	/**
	 * English defaults: each message starts with a space because it is appended right after the
	 * prefix, and onEnable overwrites them all when French is configured.
	 */
	public String BeenLoaded = " as been loaded.";
	public String BeenDisabled = " as been disabled.";
	public String MetricFailed = " Failed to send metrics...";
	public String VaultFailed = " Disabled due to no Vault dependency found!";
	public String EnSpecifyPlayer = " You must specify the player!";
	public String SpecifyPlayer = " You must specify a player!";
	public String TradeSeq = " /trade <player> <#> <ItemGive> <#> <ItemGet>";
	public String TradeReq = " ---- You requested a trade with ";
	public String TradeReqed = " requested to trade with you! ----";
	public String TradeFor = " for ";
	public String TradeOr = " or ";
	public String DontHave1 = " You don't have ";
	public String DontHave2 = " in your inventory.";
	public String NoPerm = " You don't have the permission to trade";
	public String TradeMoney = " money";
	public String NotEnoughMoney = " You don't have enough money for this trade";
	public String UsePluginWarn = " This server use your plugin! :) ";
	/**
	 * These concatenations are evaluated once, when the object is built, using the English
	 * TradeOr, so later changes to TradeOr do not reach them; the French block therefore rebuilds
	 * them after reassigning TradeOr.
	 */
	public String TradeSentece = ChatColor.GREEN + " /tradeaccept" + ChatColor.GOLD + TradeOr + ChatColor.RED + "/tradedeny";
	public String WrongGetAmount = ChatColor.GREEN + " /trade <player> <Qty> <ItemToGive>" + ChatColor.RED + " <Qty> " + ChatColor.GREEN + "<ItemToGet>";
	public String WrongGetItem = ChatColor.GREEN + " /trade <player> <Qty> <ItemToGive> <Qty>" + ChatColor.RED + " <ItemToGet>";
	public String WronggiveAmount = ChatColor.GREEN + " /trade <player>" + ChatColor.RED + " <Qty> " + ChatColor.GREEN + "<ItemToGive> <Qty> <ItemToGet>";
	public String WrongGiveItem = ChatColor.GREEN + " /trade <player> <Qty>" + ChatColor.RED + " <ItemToGive> " + ChatColor.GREEN + "<Qty> <ItemToGet>";
	public String NoPlayerNamed = " Can't find any player named ";
	public String WrongPlayer = ChatColor.GREEN + " /trade " + ChatColor.RED + "<player>" + ChatColor.GREEN + " <Qty> <ItemToGive> " + ChatColor.GREEN + "<Qty> <ItemToGet>";
	public String TooManyArgs = " Too many arguments!";
	public String TooLessArgs = " Not enough arguments!";
	public String PrevTradeCancel = " Previous trade cancelled for a new one...";
	public String NoTradeFound = " Could not find any trade request.";
	public String DeniedTrade = " have denied your trade offer.";
	public String AcceptedTrade = " have accepted your trade offer.";
	public String sTradeOffer = "'s trade offer!";
	public String YouAccepted = " You have accepted ";
	public String NotEnoughItem = " You don't have enough items to process ";
	public String HasntItem = " don't have the items needed for this trade!";
	public String CouldntFind = " Could not find ";
	public String youRefused = " You refused ";
	public String NoMoFoMo = " Can't trade money for money...";
	public String HasNotEnoughMoney = " don't have enough money for this trade";
	public String AddedToList = " cannot trade you anymore";
	public String RemovedFromList = " is now allowed to trade with you";
	public String PlayerDontWant = " doesn't want to trade with you";
	  
	@Override
	public void onEnable()
	{
		// Writes the bundled config only if none exists yet, so the Metrics, tellSampleDev,
		// Language and TradeBlockers reads below have keys to find on a first run.
		this.saveDefaultConfig();
		Vault.load(this);
		Vault.setupEconomy();
		Vault.setupPermissions();
		// Failing to start metrics only prints a line; enabling continues.
		if(getConfig().getBoolean("Metrics")==true)
		{
			try {
			    MetricsLite metrics = new MetricsLite(this);
			    metrics.start();
				} catch (IOException e) {
					System.out.println("[CommandTrades]" + MetricFailed);
				}
			}
		// The join greeter is registered only when this flag is true at enable time.
		if(getConfig().getBoolean("tellSampleDev")==true){
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(pl, this);}
		// Always registered, so the quit handler RemoveTrade runs regardless of the greeter flag.
		this.getServer().getPluginManager().registerEvents(this, this);
		// Any Language value other than FR or French, in any case, keeps the English strings.
		if(getConfig().getString("Language").equalsIgnoreCase("FR") || getConfig().getString("Language").equalsIgnoreCase("French"))
		{
			prefix = "[Troc]";
			BeenLoaded = " est charge!";
			BeenDisabled = " est desactive";
			MetricFailed = " n'a pas reussis a envoyer Metrics...";
			VaultFailed = " Désactivé! Dépendance a Vault non-trouvée";
			EnSpecifyPlayer = " Vous devez spécifier un joueur!";
			SpecifyPlayer = " Vous devez spécifier un joueur!";
			TradeSeq = " /troc <joueur> <Qté> <ItemATroqué> <Qté> <ItemARecevoir>";
			TradeReq = " ---- Requete de troc envoyé à ";
			TradeReqed = " veut faire du troc avec vous! ----";
			TradeFor = " pour ";
			TradeOr = " ou ";
			DontHave1 = " Votre inventaire ne contiens pas ";
			DontHave2 = " ...";
			NoPerm = " Vous n'avez pas la permission de faire du troc";
			TradeMoney = " argent";
			NotEnoughMoney = " Vous n'avez pas assé de fond pour ce troc";
			UsePluginWarn = " Ce serveur utilise votre plugin! :) ";
			// TradeOr was already set to " ou " a few lines up, so this rebuilt hint uses the
			// French word, and the labels match the French aliases that onCommand handles.
			TradeSentece = ChatColor.GREEN + " /trocoui" + ChatColor.GOLD + TradeOr + ChatColor.RED + "/trocnon";
			WrongGetAmount = ChatColor.GREEN + " /troc <joueur> <Qté> <ItemATroqué>" + ChatColor.RED + " <Qté> " + ChatColor.GREEN + "<ItemARecevoir>";
			WrongGetItem = ChatColor.GREEN + " /troc <joueur> <Qté> <ItemATroqué> <Qté>" + ChatColor.RED + " <ItemARecevoir>";
			WronggiveAmount = ChatColor.GREEN + " /troc <joueur>" + ChatColor.RED + " <Qté> " + ChatColor.GREEN + "<ItemATroqué> <Qté> <ItemARecevoir>";
			WrongGiveItem = ChatColor.GREEN + " /troc <joueur> <Qté>" + ChatColor.RED + " <ItemATroqué> " + ChatColor.GREEN + "<Qté> <ItemARecevoir>";
			WrongPlayer = ChatColor.GREEN + " /troc " + ChatColor.RED + "<joueur>" + ChatColor.GREEN + " <Qté> <ItemATroqué> " + ChatColor.GREEN + "<Qté> <ItemARecevoir>";
			NoPlayerNamed = " Aucun joueur nommé: ";
			TooManyArgs = " Trop d'arguments!";
			TooLessArgs = " Pas assé d'arguments!";
			PrevTradeCancel = " Troc précédent annulé pour nouveau troc.";
			NoTradeFound = " Aucune requète trouvé...";
			DeniedTrade = " a refusé l'offre";
			AcceptedTrade = " a accepté votre offre";
			sTradeOffer = "!";
			YouAccepted = " Vous avez accepté l'offre de ";
			NotEnoughItem = " Pas assé d'item pour accepté l'offre de ";
			HasntItem = " n'a pas assé d'item pour accepté l'offre";
			CouldntFind = " Pas trouvé l'offre de ";
			youRefused = " Vous avez refusé l'offre de ";
			NoMoFoMo = " Ne peut échanger de l'argent pour de l'argent...";
			HasNotEnoughMoney = " n'a pas assé d'argent pour pouvoir traiter cet offre";
			AddedToList = " ne peut plus vous envoyé d'offre";
			RemovedFromList= " peut vous envoyé des offre a nouveau";
			PlayerDontWant = " refuse de faire du troc avec vous";
		}
		// Printed after the language switch, so the console line uses the chosen language's
		// prefix.
		System.out.println(prefix + BeenLoaded);
	}
	
	@Override
	public void onDisable()
	{
		System.out.println(prefix + BeenDisabled);
	}
	/**
	 * Dispatches on the alias the player actually typed, so each English label and its French twin
	 * run the same branch. Every path ends in a return of true, so Bukkit never prints the
	 * command's usage text on its own.
	 */
	public boolean onCommand(CommandSender sender, Command cmds, String commandLabel, String[] args)
	{
		if(commandLabel.equalsIgnoreCase("trade") || commandLabel.equalsIgnoreCase("troc"))
		{	
			// Stays null when the command comes from the console, which later makes an item offer
			// from the console fail the inventory check.
			Player permPlayer = null;
			if(sender instanceof Player)
			{
				permPlayer = (Player) sender;
			}
			// Either permission node, or operator status, allows proposing a trade; without them
			// only the refusal is sent.
			if(!(Vault.permission.playerHas(permPlayer,"CommandTrades.trade") || Vault.permission.playerHas(permPlayer,"CommandTrades.troc") || sender.isOp()))
			{
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
			}
			else
			{
				// Exactly five arguments form an offer; zero, fewer or more only print the syntax
				// line.
				if(args.length == 0)
				{
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + SpecifyPlayer);
					sender.sendMessage(ChatColor.GREEN + TradeSeq);
				}
				else if(args.length == 5)
				{
					Player player = Bukkit.getPlayerExact(args[0]); //check if player is valid
					String amountToTrade = args[1]; //amount to trade
					String itemToTrade = args[2]; //item to trade
					String amountToGet = args[3]; //amount to get
					String itemToGet = args[4]; //item to get
					String isAlreadyTrading = null; // receiver of the offer the sender made before, if any
					// Finds an offer this sender already made to someone else; if several match,
					// the last one met in map order wins, and only that one is cancelled below.
					for(String receiver : TradeRequest.keySet())
					{
						// Field 2 of the stored string is the offering player's name.
						if(TradeRequest.get(receiver).split(";")[2].equals(sender.getName()))
						{
							isAlreadyTrading = receiver;
						}
					}
					if(player != null) //check if player is valid
					{
						// TradeBlockers.<receiver> holds the lowercased names that receiver has
						// ignored, matching how tradeignore writes them.
						if(getConfig().getStringList("TradeBlockers."+player.getName()).contains(sender.getName().toLowerCase()))
							{sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.DARK_RED +" "+player.getName()+ChatColor.RED + PlayerDontWant);}
						else{
						try
						{
							// Both a non-number and a value of zero or less end in the outer
							// catch, for example "abc" or "0" as the give quantity, which shows
							// the give-amount hint.
							int amountToTradeInt = Integer.parseInt(amountToTrade); //check if amountToTrade is a number
							if(amountToTradeInt <= 0)
							{
								throw new NumberFormatException();
							}
							// The give side is accepted if it is the word money in any case, or a
							// name that matchMaterial resolves.
							if(itemToTrade.equalsIgnoreCase("money") || Material.matchMaterial(itemToTrade) != null) //check if itemToTrade is money or an item.
							{
								if(itemToTrade.equalsIgnoreCase("money"))
								{
									// Money cannot be offered for money, whatever the quantities.
									if(itemToGet.equalsIgnoreCase("money"))
									{
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoMoFoMo);
									}
									else
									{
										try
										{
											// This inner try catches its own parse failure, so a
											// bad receive quantity shows the receive-amount hint
											// rather than the give-amount one.
											int amountToGetInt = Integer.parseInt(amountToGet); //check if amountToGet is a number
											if(amountToGetInt <= 0)
											{
												throw new NumberFormatException();
											}
											// When money is given, only an item can be asked for
											// in return.
											if(Material.matchMaterial(itemToGet) != null) //check if itemToGet is an item
											{
												// The balance is checked only when the offer is made
												// and nothing is reserved; acceptance checks again
												// before moving anything.
												Double cash = Vault.economy.getBalance(sender.getName());
												// Same as cash >= amount: a balance of 100 allows an
												// offer of exactly 100.
												if(cash > amountToTradeInt || cash == amountToTradeInt)
												{
													// With no earlier offer from this sender, the new
													// one is simply stored.
													if(isAlreadyTrading == null)
													{
														// Example: Steve typing "/trade Alex 5 money 3
														// diamond" stores key "Alex" with value
														// "5;money;Steve;3;diamond". Quantities and item
														// names are kept as typed and resolved again on
														// acceptance.
														TradeRequest.put(player.getName(), amountToTrade +";"+itemToTrade+";"+sender.getName()+";"+amountToGet+";"+itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade +ChatColor.GOLD+ TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD  + TradeReqed);
														// The receiver sees the offer from their own side:
														// what they would give in red first, then what they
														// would get in green.
														player.sendMessage(ChatColor.GOLD + prefix +  " " + ChatColor.RED + amountToGet + " " + itemToGet +ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													}
													else
													{
														// The sender's earlier offer is dropped before the
														// new one is stored, so this command leaves each
														// sender with one open offer.
														TradeRequest.remove(isAlreadyTrading);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PrevTradeCancel);
														// put replaces any offer already pending for this
														// receiver, even one from another player, and that
														// player is not told.
														TradeRequest.put(player.getName(), amountToTrade +";"+itemToTrade+";"+sender.getName()+";"+amountToGet+";"+itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade +ChatColor.GOLD+ TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD  + TradeReqed);
														player.sendMessage(ChatColor.GOLD + prefix +  " " + ChatColor.RED + amountToGet + " " + itemToGet +ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													}
												}
												else
												{
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
												}
											}
											else
											{
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
											}
										}
										catch(NumberFormatException e)
										{
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
										}
									}
								}
								else
								{
									// Not null here, because the check above passed and the value
									// is not money.
									Material itemToTradeChkd = Material.matchMaterial(itemToTrade);
									try
									{
										int amountToGetInt = Integer.parseInt(amountToGet); //check if amountToGet is a number
										if(amountToGetInt <= 0)
										{
											throw new NumberFormatException();
										}
										// When an item is given, either an item or money can be
										// asked for in return.
										if(Material.matchMaterial(itemToGet) != null || itemToGet.equalsIgnoreCase("money")) //check if itemToGet is an item or money
										{
											Player trader = permPlayer;
											// contains(Material, int) asks whether the stacks of
											// that material add up to at least the amount; a
											// console sender has no Player, so it falls to the
											// error message.
											if(trader != null && trader.getInventory().contains(itemToTradeChkd,amountToTradeInt))
											{
												if(isAlreadyTrading == null)
												{
													TradeRequest.put(player.getName(), amountToTrade +";"+itemToTrade+";"+sender.getName()+";"+amountToGet+";"+itemToGet);
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
													sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade +ChatColor.GOLD+ TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
													player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD  + TradeReqed);
													player.sendMessage(ChatColor.GOLD + prefix +  " " + ChatColor.RED + amountToGet + " " + itemToGet +ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
													player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
												}
												else
												{
													TradeRequest.remove(isAlreadyTrading);
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PrevTradeCancel);
													TradeRequest.put(player.getName(), amountToTrade +";"+itemToTrade+";"+sender.getName()+";"+amountToGet+";"+itemToGet);
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
													sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade +ChatColor.GOLD+ TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
													player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD  + TradeReqed);
													player.sendMessage(ChatColor.GOLD + prefix +  " " + ChatColor.RED + amountToGet + " " + itemToGet +ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
													player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
												}
											}
											else
											{
												// Shows the resolved Material name rather than the
												// text the player typed.
												sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + DontHave1 + amountToTradeInt + " " + itemToTradeChkd + DontHave2);
											}
										}
										else
										{
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
										}
									}
									catch(NumberFormatException e)
									{
										sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
									}
								}
							}
							else
							{
								// Reached when the give item is neither money nor a known
								// material.
								sender.sendMessage(ChatColor.GOLD + prefix + WrongGiveItem);	
							}
							
						}
						catch(NumberFormatException e)
						{
							// Catches the give-quantity failures thrown above, including the
							// manual throw for zero or negative values.
							sender.sendMessage(ChatColor.GOLD + prefix + WronggiveAmount);
						}
						}
					}
					else
					{
						// getPlayerExact matches only an online player with exactly this name.
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPlayerNamed + args[0]);
						sender.sendMessage(ChatColor.GOLD + prefix + WrongPlayer);
					}
				}
				else if(args.length < 5)
				{
					// Fewer than five but more than zero arguments.
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooLessArgs);
					sender.sendMessage(ChatColor.GREEN + TradeSeq);
				}
				else if(args.length > 5)
				{
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooManyArgs);
					sender.sendMessage(ChatColor.GREEN + TradeSeq);
				}
				return true;
			}
		}
		else if(commandLabel.equalsIgnoreCase("tradeaccept") || commandLabel.equalsIgnoreCase("trocoui"))
		{
			CommandSender accepter = sender;
			// Offers are keyed by the receiver, so the accepting player's own name finds the offer
			// made to them.
			String RawHashValue = TradeRequest.get(accepter.getName());
			if(RawHashValue != null)
			{
				// Fields 0 to 4 follow the order written when the offer was stored.
				String[] parts = RawHashValue.split(";");
				// First case: the offering player pays money and the accepter hands over items.
				if(parts[1].equalsIgnoreCase("money"))
				{
					// Named from the accepter's side: amountToGet is the money the accepter
					// receives, and amountToGive and itemToGive are what the accepter hands over.
					String amountToGet = parts[0];
					String targetName = parts[2]; // name of player sending the offer
					String amountToGive = parts[3];
					Material itemToGive = Material.matchMaterial(parts[4]);
					// Both quantities were checked as positive integers when the offer was stored,
					// so parsing the stored text succeeds.
					Integer amountToGiveInt = Integer.parseInt(amountToGive);
					Integer amountToGetInt = Integer.parseInt(amountToGet);
					if(targetName != null)
					{
						Player target = Bukkit.getPlayerExact(targetName); //get target player
						if(target != null)
						{
							// The accepted messages go out before the checks below, so a failed
							// check is reported after the accepted notice.
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
							target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
							Player p = (Player) sender;
							Player t = target;
							// The accepter's items are checked first, then the offerer's current
							// balance.
							if(p.getInventory().contains(itemToGive, amountToGiveInt)) // check if player has items
							{
								Double cash = Vault.economy.getBalance(t.getName());
								if(cash < amountToGetInt)
								{
									t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
									p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasNotEnoughMoney);
								}
								else
								{
									// Order: pay the accepter, take the accepter's items, give
									// them to the offerer, then charge the offerer. addItem
									// returns the stacks that did not fit, and these are dropped
									// at the offerer's feet; for example, 64 cobblestone with room
									// for 40 drops 24.
									Vault.economy.depositPlayer(p.getName(), amountToGetInt);
									p.getInventory().removeItem(new ItemStack(itemToGive,amountToGiveInt));
									for(ItemStack left : t.getInventory().addItem(new ItemStack(itemToGive,amountToGiveInt)).values())
									{
										t.getLocation().getWorld().dropItem(t.getLocation(), left);
									}
									Vault.economy.withdrawPlayer(t.getName(), amountToGetInt);
									TradeRequest.remove(accepter.getName());
								}
							}
							else
							{
								p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + t.getName() + ChatColor.RED + sTradeOffer);
								t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasntItem);
							}
						}
						else
						{
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
						}
						// Runs after success, failure or an offline offerer alike, so any accept
						// attempt clears the offer and a failed check needs a fresh /trade;
						// removing an already-removed key changes nothing.
						TradeRequest.remove(accepter.getName());
					}
				}
				else if(parts[4].equalsIgnoreCase("money"))
				{
					String amountToGet = parts[0];
					Material itemToGet = Material.matchMaterial(parts[1]);
					String targetName = parts[2]; // name of player sending the offer
					String amountToGive = parts[3];
					Integer amountToGiveInt = Integer.parseInt(amountToGive);
					Integer amountToGetInt = Integer.parseInt(amountToGet);
					if(targetName != null)
					{
						Player target = Bukkit.getPlayerExact(targetName); //get target player
						if(target != null)
						{
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
							target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
							Player p = (Player) sender;
							Player t = target;
							// The accepter's balance must cover the money they agreed to pay.
							Double cash = Vault.economy.getBalance(p.getName());
							if(cash >= amountToGiveInt)
							{
								if(t.getInventory().contains(itemToGet, amountToGetInt)) //check if t has items
								{
									// Items go to the accepter first, with overflow dropped at
									// their feet; then money moves from accepter to offerer, and
									// last the items are taken from the offerer.
									for(ItemStack left : p.getInventory().addItem(new ItemStack(itemToGet,amountToGetInt)).values())
									{
										p.getLocation().getWorld().dropItem(p.getLocation(), left);
									}
									Vault.economy.withdrawPlayer(p.getName(), amountToGiveInt);
									Vault.economy.depositPlayer(t.getName(), amountToGiveInt);
									t.getInventory().removeItem(new ItemStack(itemToGet,amountToGetInt));
									TradeRequest.remove(accepter.getName());
								}
								else
								{
									t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + sTradeOffer);
									p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasntItem);
								}
							}
							else
							{
								p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
								t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasNotEnoughMoney);
							}
						}
						else
						{
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
						}
						// As in the money case above, the offer is cleared whatever the outcome.
						TradeRequest.remove(accepter.getName());
					}
				}
				else
				{
					// Third case: an item-for-item swap, with both materials resolved from the
					// stored names.
					String amountToGet = parts[0];
					Material itemToGet = Material.matchMaterial(parts[1]);
					String targetName = parts[2];
					String amountToGive = parts[3];
					Material itemToGive = Material.matchMaterial(parts[4]);
					Integer amountToGiveInt = Integer.parseInt(amountToGive);
					Integer amountToGetInt = Integer.parseInt(amountToGet);
					if(targetName != null)
					{
						Player target = Bukkit.getPlayerExact(targetName); //get target player
						if(target != null)
						{
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
							target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
							Player p = (Player) sender;
							Player t = target;
							// Both inventories are checked before anything moves, so a failed
							// check changes neither player.
							if(p.getInventory().contains(itemToGive, amountToGiveInt)) // check if p has items
							{
								if(t.getInventory().contains(itemToGet, amountToGetInt)) //check if target has items
								{
									// Example: "5;diamond;Steve;64;cobblestone" accepted by Alex
									// requires Alex to hold 64 cobblestone and Steve 5 diamond;
									// Alex then gets 5 diamond and Steve gets 64 cobblestone, with
									// any overflow dropped where each stands.
									for(ItemStack left : p.getInventory().addItem(new ItemStack(itemToGet,amountToGetInt)).values())
									{
										p.getLocation().getWorld().dropItem(p.getLocation(), left);
									}
									// removeItem takes the amount from any slots holding that
									// material, not from one particular stack.
									p.getInventory().removeItem(new ItemStack(itemToGive,amountToGiveInt));
									for(ItemStack left : t.getInventory().addItem(new ItemStack(itemToGive,amountToGiveInt)).values())
									{
										t.getLocation().getWorld().dropItem(t.getLocation(), left);
									}
									t.getInventory().removeItem(new ItemStack(itemToGet,amountToGetInt));
									TradeRequest.remove(accepter.getName());
								}
								else
								{
									t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + sTradeOffer);
									p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasntItem);
								}
							}
							else
							{
								p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + t.getName() + ChatColor.RED + sTradeOffer);
								t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasntItem);
							}
						}
						else
						{
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
						}
						// The offer is cleared after every attempt, successful or not.
						TradeRequest.remove(accepter.getName());
					}
				}
			}
			else
			{
				// No entry is keyed by this player's name, so nobody has an offer pending for
				// them.
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoTradeFound);
			}
		}
		else if(commandLabel.equalsIgnoreCase("tradedeny")|| commandLabel.equalsIgnoreCase("trocnon"))
		{
			CommandSender accepter = sender;
			// Deny looks the offer up by the same receiver key as accept.
			String RawHashValue = TradeRequest.get(accepter.getName());
			if(RawHashValue != null)
			{
				// Only the offerer's name, field 2, is needed to send the refusal.
				String[] parts = RawHashValue.split(";");
				String targetName = parts[2];
				Player target = Bukkit.getPlayerExact(targetName);
				if(target != null)
				{
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + youRefused + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.RED + sTradeOffer);
					target.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.RED + DeniedTrade);
					// requests are stored under the receiving player's name
					TradeRequest.remove(accepter.getName());
				}
				else
				{
					// An offline offerer gets no message, but the offer is still removed.
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
					TradeRequest.remove(accepter.getName());
				}
			}
			else
			{
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoTradeFound);
			}
		}
		else if(commandLabel.equalsIgnoreCase("tradeignore") || commandLabel.equalsIgnoreCase("trocignore"))
		{
			// Exactly one name is required; the same command both adds and removes it.
			if(args.length != 1)
			{
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + SpecifyPlayer);
			}
			else{
			// getKeys(false) returns only the direct children, which are the names of players who
			// have an ignore list.
			Set<String> DaKeys = getConfig().getConfigurationSection("TradeBlockers").getKeys(false);
			// A player's first ignore creates a one-element list stored under their own name.
			if(!DaKeys.contains(sender.getName())){
				List<String> listOfStrings = Arrays.asList(args[0].toLowerCase());
				
				getConfig().set("TradeBlockers."+sender.getName(), listOfStrings);
				saveConfig();
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0]+ChatColor.RED+AddedToList);}
			else if(!getConfig().getStringList("TradeBlockers."+sender.getName()).contains(args[0].toLowerCase())){
				// getStringList returns the stored list, which is changed and set back; saveConfig
				// writes it to disk so ignores survive restarts.
				List<String> CurrentList = getConfig().getStringList("TradeBlockers."+sender.getName());
				CurrentList.add(args[0].toLowerCase());
				getConfig().set("TradeBlockers."+sender.getName(), CurrentList);
				saveConfig();
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0]+ChatColor.RED+AddedToList);
				}
			else{
				// Removing the lowercased name lifts the block checked in the trade branch.
				List<String> CurrentList = getConfig().getStringList("TradeBlockers."+sender.getName());
				CurrentList.remove(args[0].toLowerCase());
				getConfig().set("TradeBlockers."+sender.getName(), CurrentList);
				saveConfig();
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0]+ChatColor.GREEN+RemovedFromList);}
			}
		}
			// Shared return for the accept, deny and ignore branches, for unknown labels, and for
			// the no-permission path of trade.
			return true;
	}
	/**
	 * Being an inner class, it reads the enclosing plugin's config and message fields, so the
	 * greeting uses the language chosen in onEnable.
	 */
	public class MyPlayerListener implements Listener //Greets the plugin author on join; enabled by a config flag.
	{
		@EventHandler
		public void IsItBriveLix(PlayerJoinEvent event)
		{
			// The flag is read again on every join, on top of the check made when the listener was
			// registered.
			if(getConfig().getBoolean("tellSampleDev")==true)
			{
				Player joiner = event.getPlayer();
				// The name comparison ignores case.
				if(joiner.getName().equalsIgnoreCase("SampleDev"))
				{
					// The version comes from the plugin's description file.
					joiner.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + UsePluginWarn+" V:"+getDescription().getVersion());	
				}
			}
		}
	}
	/**
	 * Runs for every player who leaves, because onEnable registers the plugin itself as a
	 * listener.
	 */
	@EventHandler
	public void RemoveTrade(PlayerQuitEvent event)
	{
		// Clears the offer addressed to the leaving player; remove on a missing key does nothing.
		if(TradeRequest.containsKey(event.getPlayer().getName()) ||  TradeRequest.containsValue(event.getPlayer().getName()))
		{
			TradeRequest.remove(event.getPlayer().getName());
		}
		// removeIf on the values view deletes entries from the map itself, here the offers the
		// leaving player made to others, so no one can accept an offer from someone who is
		// offline. Every stored value has at least three fields, so index 2 exists.
		TradeRequest.values().removeIf(request -> request.split(";")[2].equals(event.getPlayer().getName()));
	}
}
