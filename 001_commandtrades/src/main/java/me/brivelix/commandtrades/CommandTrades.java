/*
 * Lets players barter items, money and experience levels with each other through chat commands.
 * Each command has an English and a French name. onEnable reads the config, optionally hooks an
 * economy through Vault, and switches every message field to French when configured. onCommand
 * then dispatches on the typed label. A /trade offer is stored as a semicolon-joined record in
 * TradeRequest, keyed by the receiver; /tradeaccept and /tradedeny read that record back, and
 * acceptance rechecks both sides before moving goods. /tradeignore manages blocking, /trading
 * broadcasts offers under a cooldown, and a quit handler clears stale records.
 */
package me.brivelix.commandtrades;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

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
 * Serves as both the plugin main class and a Listener. RemoveTrade at the bottom receives events
 * because onEnable registers this instance; the join greeting lives in the inner MyPlayerListener
 * instead.
 */
public class CommandTrades extends JavaPlugin implements Listener {
	
	// INITIALIZING!
	public final MyPlayerListener pl = new MyPlayerListener();
	/**
	 * Maps a player name to the System.currentTimeMillis() of their last successful /trading
	 * broadcast. It is written only after a broadcast goes out, so a rejected announcement does
	 * not start the wait. The quit handler does not touch it, so the wait outlives a relog.
	 */
	private HashMap<String, Long> cooldown = new HashMap<String, Long>();
	/**
	 * Pending offers keyed by the receiving player's name, each value being
	 * amountToTrade;itemToTrade;requester;amountToGet;itemToGet, with the first pair offered by
	 * the requester. Because of the key, a receiver holds at most one offer and a newer one from
	 * anyone replaces it. /trade also removes the requester's earlier entry, so a player has at
	 * most one outgoing offer.
	 */
	HashMap<String, String> TradeRequest = new HashMap<String, String>();
	/**
	 * Players who ran /tradeignore with no argument; only the keys are read, the value just
	 * repeats the name. Being a plain field, it empties on every restart or reload.
	 */
	HashMap<String, String> NonTraders = new HashMap<String, String>();
	public static Economy econ = null;
	/**
	 * World names from the NoTradeWorlds config list in which /trade, /tradeaccept and /trading
	 * refuse to work; membership is an exact, case-sensitive List.contains.
	 */
	public List<String> AntiTradeWorlds;
	/**
	 * Seconds between /trading broadcasts; the 30 here is overwritten in onEnable by the WTTdelay
	 * config value before any command can run.
	 */
	private static Integer WTTdelay = 30;
	
	// Variables
	public String
		prefix = "[Trade]",
		BeenLoaded = " as been loaded.",
		BeenDisabled = " as been disabled.",
		MetricFailed = " Failed to send metrics...",
		VaultFailed = " Disabled due to no Vault dependency found!",
		EnSpecifyPlayer = " You must specify the player!",
		SpecifyPlayer = " You must specify a player!",
		TradeSeq = " /trade <player> <#> <ItemGive> <#> <ItemGet>",
		AnnounceSeq = " /trading <#> <ItemGive> <#> <ItemGet>",
		TradeReq = " ---- You requested a trade with ",
		TradeReqed = " requested to trade with you! ----",
		TradeFor = " for ",
		TradeOr = " or ",
		DontHave1 = " You don't have ",
		DontHave2 = " in your inventory.",
		NoPerm = " You don't have the permission to trade",
		TradeMoney = " money",
		NotEnoughMoney = " You don't have enough money for this trade",
		UsePluginWarn = " This server use your plugin! :) ",
		TradeSentece = ChatColor.GREEN + " /tradeaccept" + ChatColor.GOLD + TradeOr + ChatColor.RED + "/tradedeny",
		WrongGetAmount = ChatColor.GREEN + " /trade <player> <Qty> <ItemToGive>" + ChatColor.RED + " <Qty> " + ChatColor.GREEN + "<ItemToGet>",
		WrongGetItem = ChatColor.GREEN + " /trade <player> <Qty> <ItemToGive> <Qty>" + ChatColor.RED + " <ItemToGet>",
		WronggiveAmount = ChatColor.GREEN + " /trade <player>" + ChatColor.RED + " <Qty> " + ChatColor.GREEN + "<ItemToGive> <Qty> <ItemToGet>",
		WrongGiveItem = ChatColor.GREEN + " /trade <player> <Qty>" + ChatColor.RED + " <ItemToGive> " + ChatColor.GREEN + "<Qty> <ItemToGet>",
		NoPlayerNamed = " Can't find any player named ",
		WrongPlayer = ChatColor.GREEN + " /trade " + ChatColor.RED + "<player>" + ChatColor.GREEN + " <Qty> <ItemToGive> " + ChatColor.GREEN + "<Qty> <ItemToGet>",
		TooManyArgs = " Too many arguments!",
		TooLessArgs = " Not enough arguments!",
		PrevTradeCancel = " Previous trade cancelled for a new one...",
		NoTradeFound = " Could not find any trade request.",
		DeniedTrade = " have denied your trade offer.",
		AcceptedTrade = " have accepted your trade offer.",
		sTradeOffer = "'s trade offer!",
		YouAccepted = " You have accepted ",
		NotEnoughItem = " You don't have enough items to process ",
		HasntItem = " don't have the items needed for this trade!",
		CouldntFind = " Could not find ",
		youRefused = " You refused ",
		NoMoFoMo = " Can't trade money for money...",
		HasNotEnoughMoney = " don't have enough money for this trade",
		AddedToList = " cannot trade you anymore",
		RemovedFromList = " is now allowed to trade with you",
		PlayerDontWant = " doesn't want to trade with you",
		NotInThisWorld = " Trade is disabled in this world",
		TargetInBadWorld = " is in a non-trading world.",
		NoMoneyTrade = " Money trade is disabled",
		TradeDisabled = " Now ignoring every requests until you do the command again or the server restart.",
		TradeReEnabled = " Trade requests are now re-enabled",
		IgnoreUsage = " Use is /tradeignore or /tradeignore <player>",
		NotEnoughXP = " You don't have enought XP Levels for this trade",
		HasNotEnoughXP = " don't have enought XP Levels for this trade",
		NoXPFoXP = " Do not try to trade XP for XP!?!",
		WantToTradeTrading = " want to trade: ",
		SecondToUse = " seconds to use this command again",
		PleaseWait = " Please wait ";
		
	/**
	 * Startup runs in a fixed order: config defaults, cooldown, economy hook, world list, metrics,
	 * listeners, then language. A maintainer adding messages must assign them in the French block
	 * too, or they stay English for French servers.
	 */
	public void onEnable() {
		// Writes the bundled config.yml only when none exists yet, so every getConfig() read below
		// sees either the server's file or the bundled defaults.
		this.saveDefaultConfig();
		// getInt yields 0 for a missing key, which would leave no wait between broadcasts.
		WTTdelay = this.getConfig().getInt("WTTdelay");
		// Vault
		if (this.getConfig().getBoolean("UseVault")) {
			// Money trades need the Vault plugin installed as well as the UseVault flag. The money
			// branches in onCommand call Vault.economy without a check of their own and rely on
			// the UseVault guards in /trade and /trading.
			if (this.getServer().getPluginManager().getPlugin("Vault") != null) {
				Vault.load(this);
				Vault.setupEconomy();
			}
			else {
				getLogger().severe("Vault not found, Money trade disabled");
				// Turning the flag off in memory makes /trade and /trading refuse money offers for
				// this session. Nothing saves it here, but a later saveConfig from /tradeignore
				// writes the whole in-memory config, this false value included, back to disk.
				this.getConfig().set("UseVault", false);
			}
		}
		// WorldBlacklist
		AntiTradeWorlds = this.getConfig().getStringList("NoTradeWorlds");
		// Metrics start only when the config opts in; an IOException while setting them up is
		// reported on the console and does not stop the plugin from loading.
		if (this.getConfig().getBoolean("Metrics")) {
			try {
				MetricsLite metrics = new MetricsLite(this);
				metrics.start();
			} catch (IOException e) {
				// Uses a fixed tag rather than prefix, and the text is always the English one
				// because the French fields are assigned further down this method.
				System.out.println("[CommandTrades]" + MetricFailed);
			}
		}
		// The greeting listener is registered only when tellExampleDev is true at startup; its
		// handler rereads the same flag on each join.
		if (this.getConfig().getBoolean("tellExampleDev")){
			PluginManager pm = this.getServer().getPluginManager();
			pm.registerEvents(pl, this);
		}
		// Registers this object so RemoveTrade receives PlayerQuitEvent; without it, offers from
		// or to players who left would stay in TradeRequest.
		this.getServer().getPluginManager().registerEvents(this, this);
		// FR or French, in any case, switches every message field to French; any other value keeps
		// English. The value is read straight from the config, so the Language key has to be
		// present.
		if (this.getConfig().getString("Language").equalsIgnoreCase("FR") || this.getConfig().getString("Language").equalsIgnoreCase("French")) {
			prefix = "[Troc]";
			BeenLoaded = " est charge!";
			BeenDisabled = " est desactive";
			MetricFailed = " n'a pas reussis a envoyer Metrics...";
			VaultFailed = " Désactivé! Dépendance a Vault non-trouvée";
			EnSpecifyPlayer = " Vous devez spécifier un joueur!";
			SpecifyPlayer = " Vous devez spécifier un joueur!";
			TradeSeq = " /troc <joueur> <Qté> <ItemATroqué> <Qté> <ItemARecevoir>";
			AnnounceSeq = " /jetroc <qtée> <ItemATroqué> <qtée> <ItemARecevoir>";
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
			// Rebuilt after TradeOr has been reassigned above it, so the accept/deny hint uses the
			// French joining word; the English field was built from the English TradeOr when the
			// object was constructed.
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
			RemovedFromList = " peut vous envoyé des offre a nouveau";
			PlayerDontWant = " refuse de faire du troc avec vous";
			NotInThisWorld = " Troc est désactivé dans ce monde";
			TargetInBadWorld = " est dans un monde sans troc";
			NoMoneyTrade = " Les trocs avec argents ne sont pas autorisé";
			TradeDisabled = " Toutes les requetes sont maintenant ignoré jusqu'a ce que vous entrez la commande de nouveau ou que le serveur redémare";
			TradeReEnabled = " Requetes de troc autorisée de nouveau";
			IgnoreUsage = " Utilisation: /tradeignore ou /tradeignore <joueur>";
			NotEnoughXP = " Vous n'avez pas assé de niveau(EXP) pour ce troc";
			HasNotEnoughXP = " n'a pas assé d'exp. pour ce troc";
			NoXPFoXP = " N'assayez pas de troquer de l'exp pour de l'exp...";
			WantToTradeTrading = " veut troquer: ";
			SecondToUse = " secondes avant d'utiliser cette commande.";
			PleaseWait = " Veuillez attendre encore ";
		}
		// LOADED!
		System.out.println(prefix + BeenLoaded);
	}
	
	/**
	 * Only logs. Pending offers, ignore toggles and cooldowns live in fields and are not saved, so
	 * they are gone after the plugin stops.
	 */
	public void onDisable() {
		
		//DISABLED...
		System.out.println(prefix + BeenDisabled);
	}
	
	/**
	 * Dispatches on commandLabel, the alias actually typed, so each English and French name pair
	 * is matched here rather than through cmds. Every path returns true, which keeps Bukkit from
	 * printing the plugin.yml usage text. Wrong arguments are answered with this plugin's own
	 * messages instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmds, String commandLabel, String[] args) {
		// Console and command blocks get the no-permission text because every branch below casts
		// the sender to Player and reads their world, inventory or level.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
			return true;
		}
		// Creates an offer: /trade <player> <amountGive> <itemGive> <amountGet> <itemGet>, where
		// each item is a material name, money, or lvl/level for experience levels. Checks run in
		// order: world, permission, argument count, target, blocking, target world, money, sign,
		// number, item kind, then holdings.
		if(commandLabel.equalsIgnoreCase("trade") || commandLabel.equalsIgnoreCase("troc")){
			Player senderPlayer = (Player) sender;
			String worldName = senderPlayer.getLocation().getWorld().getName();
			// The requester's own world is checked first; the target's world is checked later,
			// once the target is known to be online.
			if (AntiTradeWorlds.contains(worldName)) {
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotInThisWorld);
			} 
			else {
				// Ops pass without either node; the English and French permission nodes grant the
				// same thing.
				if (sender.isOp() || sender.hasPermission("CommandTrades.trade") || sender.hasPermission("CommandTrades.troc")) {
					// With no arguments, the SpecifyPlayer reply is followed by the usage line.
					if (args.length == 0) {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + SpecifyPlayer);
						sender.sendMessage(ChatColor.GREEN + TradeSeq);
					} 
					else if (args.length == 5) {
						// getPlayerExact needs the full name; a partial name finds nobody and ends
						// in the NoPlayerNamed reply below.
						Player player = getServer().getPlayerExact(args[0]);
						String amountToTrade = args[1];
						String itemToTrade = args[2];
						String amountToGet = args[3];
						String itemToGet = args[4];
						// Scans every pending record for one whose requester field, index 2, is
						// this sender. It remembers the receiver key that record is stored under,
						// so the new offer can replace it.
						String isAlreadyTrading = null;
						for (String receiver : TradeRequest.keySet()) {
							if (TradeRequest.get(receiver).split(";")[2].equals(sender.getName())) {
								isAlreadyTrading = receiver;
							}
						}
						if (player != null) { 
							// Refused when the target's saved TradeBlockers list holds the
							// requester's lowercased name, or when the target switched off all
							// offers with a bare /tradeignore. The list is read under the target's
							// exact name, matching how /tradeignore saves it under the blocker's
							// exact name.
							if (!this.getConfig().getStringList("TradeBlockers."+player.getName()).contains(sender.getName().toLowerCase()) && !NonTraders.containsKey(player.getName())) {
								String playerWorldName = player.getLocation().getWorld().getName();
								if (AntiTradeWorlds.contains(playerWorldName)) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.DARK_RED + player.getName() + ChatColor.RED + TargetInBadWorld);
								}
								else if (args[2].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
								}
								else if (args[4].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
								}
								else if (amountToTrade.startsWith("-")) {
									sender.sendMessage(ChatColor.GOLD + prefix + WronggiveAmount);
								}
								else if (amountToGet.startsWith("-")) {
									sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
								}
								else {
								try {
									// A NumberFormatException from this parse lands in the outer
									// catch with the give-amount hint, while each inner parse of
									// amountToGet has its own catch with the get-amount hint.
									int amountToTradeInt = Integer.parseInt(amountToTrade);
									// The offered item must be money, lvl or level, in any case,
									// or a name Material.matchMaterial resolves. An unknown name
									// also echoes all five arguments back, so the player sees what
									// was typed.
									if ( !itemToTrade.equalsIgnoreCase("money") && !itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level") && Material.matchMaterial(itemToTrade) == null) {
										sender.sendMessage(ChatColor.GOLD + prefix + WrongGiveItem);
										sender.sendMessage(ChatColor.GOLD + " " + args[0] + " " + args[1] + " " + args[2] + " " + args[3] + " " + args[4]);
									} 
									else if (itemToTrade.equalsIgnoreCase("money")) {
										// From here the offered side is money; the wanted side may
										// be an item or levels, but not money as well.
										if(itemToGet.equalsIgnoreCase("money")) {
											sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoMoFoMo);
										} 
										else {
											try {
												int amountToGetInt = Integer.parseInt(amountToGet);
												// Only a resolvable material or lvl/level is
												// accepted as the wanted side here, since money was
												// ruled out just above.
												if ( Material.matchMaterial(itemToGet) == null  && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
													sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
												}
												else {
													// The balance is read by player name when the offer
													// is made; /tradeaccept reads it again, because
													// money only moves on acceptance.
													Double cash = Vault.economy.getBalance(sender.getName());
											
													// Equivalent to balance >= offered amount: with 100
													// offered, a balance of 100.0 passes and 99.5 gets
													// NotEnoughMoney.
													if ((cash > amountToTradeInt) || (cash == amountToTradeInt)) {
														if (isAlreadyTrading == null) {
															// The raw argument text is stored, not the parsed
															// ints or the matched Material, so /tradeaccept
															// parses and matches the same strings again. Parsing
															// cannot fail there, because these exact strings
															// parsed here.
															TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
															sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
															sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
															player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
															// The receiver's copy reverses the order, naming
															// what they would hand over first and what they
															// would receive after TradeFor.
															player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
														} 
														else {
															// Removing the requester's previous entry first
															// keeps each player to one outgoing offer; if the
															// new target is the same player, the put below
															// simply writes that slot again.
															TradeRequest.remove(isAlreadyTrading);
															sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PrevTradeCancel);
															TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
															sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
															sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
															player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
															player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
														}
													} 
													else {
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
													}
												}
											} 
											catch (NumberFormatException e) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
											}
										}
									}
									else if (!itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level")) {
										// Non-null here: the item check above rejected names
										// matchMaterial cannot resolve, and money and lvl/level
										// went to other branches.
										Material itemToTradeChkd = Material.matchMaterial(itemToTrade);
										try {
											int amountToGetInt = Integer.parseInt(amountToGet);
											// The wanted side may be a material, money or levels,
											// so item-for-item, item-for-money and item-for-levels
											// all pass.
											if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money") && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
											}
											else {
												Player trader = (Player) sender;
												// Inventory.contains(material, amount) adds up
												// matching items across all slots, so 40 cobblestone
												// split over two stacks covers an offer of 40. The
												// items stay in the inventory until acceptance.
												if (trader.getInventory().contains(itemToTradeChkd, amountToTradeInt)) {
													if (isAlreadyTrading == null) {
														TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
														player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													} 
													else {
														TradeRequest.remove(isAlreadyTrading);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PrevTradeCancel);
														TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
														player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													}
												} 
												else {
													// The reply names the matched Material, so a typed
													// alias shows up under its resolved enum name.
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + DontHave1 + amountToTradeInt + " " + itemToTradeChkd+ DontHave2);
												}
											}
										} 
										catch (NumberFormatException e) {
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
										}
									} 
									else if ( !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
										try {
											int amountToGetInt = Integer.parseInt(amountToGet);
											if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money")) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
											}
											else {
												Player XpTrader = (Player) sender;
												Integer XPowned = XpTrader.getLevel();
												// Refuses only when the level is below the offered
												// amount: with 5 levels, offering 5 passes and
												// offering 6 fails. Whole levels are counted, not
												// progress inside the current level.
												if ((XPowned <= amountToTradeInt) && XPowned != amountToTradeInt) {
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED +  NotEnoughXP);
												}
												else {
													if (isAlreadyTrading == null) {
														TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
														player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													} 
													else {
														TradeRequest.remove(isAlreadyTrading);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PrevTradeCancel);
														TradeRequest.put(player.getName(), amountToTrade + ";" + itemToTrade + ";" + sender.getName() + ";" + amountToGet + ";" + itemToGet);
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + TradeReq + ChatColor.GREEN + player.getName() + ChatColor.GOLD + " ----");
														sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToTradeInt + " " + itemToTrade + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToGetInt + " " + itemToGet);
														player.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + " ---- " + ChatColor.GREEN + sender.getName() + ChatColor.GOLD + TradeReqed);
														player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor + ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														player.sendMessage(ChatColor.GOLD + prefix + TradeSentece);
													}
												}
											}
										} 
										catch (NumberFormatException e) {
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
										}
									}
									else {
										// Both sides named lvl or level.
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoXPFoXP);
									}
								} 
								catch (NumberFormatException e) {
									// Catches only the parse of the offered amount; text such as
									// ten ends here with the give-amount hint.
									sender.sendMessage(ChatColor.GOLD + prefix + WronggiveAmount);
								}
								}
							}
							else {
								sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.DARK_RED + " " + player.getName() + ChatColor.RED + PlayerDontWant);
							}
						} 
						else {
							// args[0] is echoed so the player sees which name was not found
							// online.
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPlayerNamed + args[0]);
							sender.sendMessage(ChatColor.GOLD + prefix + WrongPlayer);
						}
					}
					else if (args.length < 5) {
						// Covers one to four arguments, since none was answered above with
						// SpecifyPlayer.
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooLessArgs);
						sender.sendMessage(ChatColor.GREEN + TradeSeq);
					} 
					else if (args.length > 5) {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooManyArgs);
						sender.sendMessage(ChatColor.GREEN + TradeSeq);
					}
					// Ends the permitted path; the world and permission refusals fall through to
					// the return true at the end of the method.
					return true;
				} 
				else {
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
				}
			}
		} 
		else if (commandLabel.equalsIgnoreCase("tradeaccept") || commandLabel.equalsIgnoreCase("trocoui") ) {
			// Accepts the offer addressed to the sender, who becomes p, while the requester
			// becomes t. Names are from the accepter's side: amountToGet is parts[0], what the
			// requester offered, and amountToGive is parts[3], what the requester asked for.
			Player senderPlayer = (Player) sender;
			String worldName = senderPlayer.getLocation().getWorld().getName();
			// In a non-trading world, accepting cancels instead: the offer is removed, and the
			// requester is told this player is in a non-trading world.
			if (AntiTradeWorlds.contains(worldName)) {
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotInThisWorld);
				// The requester is found by the name at index 2 and may be offline; the offer is
				// removed either way.
				String RawHashValue = TradeRequest.get(sender.getName());
				if (RawHashValue != null) {
					String parts[] = RawHashValue.split(";");
					String targetName = parts[2];
					Player target = getServer().getPlayerExact(targetName);
					if (target != null) {
					target.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + sender.getName() + ChatColor.RED + TargetInBadWorld);
					}
					TradeRequest.remove(sender.getName());
				}
			}
			else  
			{
				Player accepter = (Player) sender;
				// Looked up by the accepter's name, since records are keyed by the receiving
				// player.
				String RawHashValue = TradeRequest.get(accepter.getName());
				if (RawHashValue != null) {
					// Request format: amountToTrade;itemToTrade;requester;amountToGet;itemToGet
					String parts[] = RawHashValue.split(";"); 
					// Seven branches follow, one per pair of offered and wanted kind. Money and
					// levels are tested by name first, and any other word is treated as a material
					// name.
					if (parts[1].equalsIgnoreCase("money")) {
						// The requester pays money and wants items; levels go to the else branch,
						// and money-for-money was refused when the offer was made.
						if (!parts[4].equalsIgnoreCase("lvl") && !parts[4].equalsIgnoreCase("level")) {
							String amountToGet = parts[0];
							String targetName = parts[2];
							String amountToGive = parts[3];
							// Resolved again from the stored text, which already resolved when the
							// offer was made.
							Material itemToGive = Material.matchMaterial(parts[4]);
							// Parsing cannot fail here, because /trade parsed these same strings
							// before storing them.
							Integer amountToGiveInt = Integer.parseInt(amountToGive);
							Integer amountToGetInt = Integer.parseInt(amountToGet);
							if(targetName != null) {
								Player target = getServer().getPlayerExact(targetName);
								if (target != null) {
									// The accepted messages go out before holdings are rechecked,
									// so after a failed exchange both players see the accept text
									// followed by the reason.
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
									target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
									Player p = (Player) sender;
									Player t = target;
									{	if ((p.getInventory().contains(itemToGive, amountToGiveInt))) {
											// Both sides are rechecked because inventories and
											// balances may have changed since the offer: first the
											// accepter's items, then the requester's balance.
											Double cash = Vault.economy.getBalance(t.getName());
											if ( cash < amountToGetInt) {
												t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
												p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasNotEnoughMoney);
											}
											else {
												// Giving p money and removing item to give...
												Vault.economy.depositPlayer(p.getName(), amountToGetInt);
												// removeItem takes the amount from matching stacks
												// wherever they sit; the contains check above
												// guaranteed there are enough.
												p.getInventory().removeItem(new ItemStack(itemToGive, amountToGiveInt));
												// Giving t item and removing money...
												for (ItemStack left : t.getInventory().addItem(new ItemStack(itemToGive, amountToGiveInt)).values()) {
													// addItem returns whatever did not fit, keyed by
													// index, and each leftover stack is dropped at the
													// receiver's feet so nothing from the trade is lost.
													t.getLocation().getWorld().dropItem(t.getLocation(), left);
												}
												// Money moves in two separate economy calls around
												// the item moves: the deposit to the accepter comes
												// before the withdrawal from the requester.
												Vault.economy.withdrawPlayer(t.getName(), amountToGetInt);
												// Acknowledge and cleaning up process 
												TradeRequest.remove(accepter.getName());
											}
										}
										else {
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + t.getName() + ChatColor.RED + sTradeOffer);
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasntItem);
										}
									}
								}
								else {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
								}										
								// Runs after the if/else above, so the offer is removed on every
								// accept attempt, including ones stopped by a failed holdings
								// check; the requester must send a new /trade.
								TradeRequest.remove(accepter.getName());
							}
						}
						else {
							// The requester pays money and wants levels: the accepter gives
							// parts[3] levels and receives parts[0] money.
							String amountToGet = parts[0];
							String targetName = parts[2];
							String amountToGive = parts[3];
							Integer amountToGiveInt = Integer.parseInt(amountToGive);
							Integer amountToGetInt = Integer.parseInt(amountToGet);
							if(targetName != null) {
								Player target = getServer().getPlayerExact(targetName);
								if (target != null) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
									target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
									Player p = (Player) sender;
									Player t = target;
									// The requester's balance is checked first, then the
									// accepter's level; with the balance covered, 10 levels asked
									// and an accepter at level 9, the trade stops at the level
									// check.
									Double cash = Vault.economy.getBalance(t.getName());
									if ( cash < amountToGetInt) {
										t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
										p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasNotEnoughMoney);
									}
									else {
										Integer accepterXP = p.getLevel();
										if (accepterXP < amountToGiveInt) {
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " " + p.getName() + " " + HasNotEnoughXP);
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " " + NotEnoughXP);
										}
										else {
										// Giving p money and moving XP from p to t...
										Vault.economy.depositPlayer(p.getName(), amountToGetInt);
										// The requester's level rises and the accepter's falls by
										// the same whole number of levels.
										t.setLevel(t.getLevel() + amountToGiveInt);
										p.setLevel(p.getLevel() - amountToGiveInt);
										Vault.economy.withdrawPlayer(t.getName(), amountToGetInt);
										// Acknowledge and cleaning up process 
										TradeRequest.remove(accepter.getName());
										}
									}
								}
								else {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
								}										
								TradeRequest.remove(accepter.getName());
							}
						}
					}
					else if  (parts[1].equalsIgnoreCase("lvl") || parts[1].equalsIgnoreCase("level")) {
						// The requester offers levels and wants money: the accepter pays parts[3]
						// and receives parts[0] levels.
						if (parts[4].equalsIgnoreCase("money")) {
							String amountToGet = parts[0];
							String targetName = parts[2];
							String amountToGive = parts[3];
							Integer amountToGiveInt = Integer.parseInt(amountToGive);
							Integer amountToGetInt = Integer.parseInt(amountToGet);
							if(targetName != null) {
								Player target = getServer().getPlayerExact(targetName);
								if (target != null) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
									target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
									Player p = (Player) sender;
									Player t = target;
									{	Double cash = Vault.economy.getBalance(p.getName());
										// Here the accepter is the one paying, so their balance is
										// checked before the requester's level.
										if (cash < amountToGiveInt) {
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + p.getName() + " " + ChatColor.RED + HasNotEnoughMoney);
										}
										else {
											Integer targetXP = t.getLevel();
											if (targetXP < amountToGetInt) {
												t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughXP);
												p.sendMessage(ChatColor.GOLD + prefix + ChatColor.DARK_RED + " " + t.getName() + " " + ChatColor.RED + HasNotEnoughXP);
											}
											else {
											// Giving XP to p and withdrawing from t...
											Vault.economy.withdrawPlayer(p.getName(), amountToGiveInt);
											// After the withdraw and deposit, the levels come off
											// the requester and go to the accepter.
											Vault.economy.depositPlayer(t.getName(), amountToGiveInt);
											t.setLevel(t.getLevel() - amountToGetInt);
											p.setLevel(p.getLevel() + amountToGetInt);
											// Acknowledge and cleaning up process 
											TradeRequest.remove(accepter.getName());
											}
										}
									}
								}
								else {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
								}										
								TradeRequest.remove(accepter.getName());
							}
						}
						else {
							// The requester offers levels and wants items from the accepter.
							String amountToGet = parts[0];
							String targetName = parts[2];
							String amountToGive = parts[3];
							Material itemToGive = Material.matchMaterial(parts[4]);
							Integer amountToGiveInt = Integer.parseInt(amountToGive);
							Integer amountToGetInt = Integer.parseInt(amountToGet);
							if(targetName != null) {
								Player target = getServer().getPlayerExact(targetName);
								if (target != null) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
									target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
									Player p = (Player) sender;
									Player t = target;
									{	if ((p.getInventory().contains(itemToGive, amountToGiveInt))) {
											// The accepter's items are checked first, then the
											// requester's level, as in the money-for-items branch.
											Integer TargetXP = t.getLevel();
											if (TargetXP < amountToGetInt) {
												t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughXP);
												p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasNotEnoughXP);
											}
											else {
											// Giving p XP and removing item to give...
											p.setLevel(p.getLevel() + amountToGetInt);
											// Every check has passed by now; the accepter's levels
											// are raised before anything is taken from either
											// side.
											p.getInventory().removeItem(new ItemStack(itemToGive, amountToGiveInt));
											// Giving t item and removing his XP...
											for (ItemStack left : t.getInventory().addItem(new ItemStack(itemToGive, amountToGiveInt)).values()) {
												t.getLocation().getWorld().dropItem(t.getLocation(), left);
											}
											t.setLevel(t.getLevel() - amountToGetInt);
											// Acknowledge and cleaning up process 
											TradeRequest.remove(accepter.getName());
											}
										}
										else {
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + t.getName() + ChatColor.RED + sTradeOffer);
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasntItem);
										}
									}
								}
								else {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
								}										
								TradeRequest.remove(accepter.getName());
							}
						}
					}
					else {
						// The requester offers items and wants the accepter's levels.
						if (parts[4].equalsIgnoreCase("lvl") || parts[4].equalsIgnoreCase("level")) {
							String amountToGet = parts[0];
							// parts[1] holds the requester's item, which the accepter receives.
							Material itemToGet = Material.matchMaterial(parts[1]);
							String targetName = parts[2];
							String amountToGive = parts[3];
							Integer amountToGiveInt = Integer.parseInt(amountToGive);
							Integer amountToGetInt = Integer.parseInt(amountToGet);
							if(targetName != null) {
								Player target = getServer().getPlayerExact(targetName);
								if (target != null) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
									target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
									Player p = (Player) sender;
									Player t = target;
									Integer accepterXP = p.getLevel();
									// The accepter's level is checked before the requester's
									// inventory.
									if (accepterXP >= amountToGiveInt) {
										if (t.getInventory().contains(itemToGet, amountToGetInt)) {
											// The accepter receives the items first, with any
											// overflow dropped at their feet; the requester's
											// stack is removed last.
											for (ItemStack left : p.getInventory().addItem(new ItemStack(itemToGet, amountToGetInt)).values()) {
												p.getLocation().getWorld().dropItem(p.getLocation(), left);
											}
											p.setLevel(p.getLevel() - amountToGiveInt);
											t.setLevel(t.getLevel() + amountToGiveInt);
											t.getInventory().removeItem(new ItemStack(itemToGet, amountToGetInt));
											TradeRequest.remove(accepter.getName());
										}
										else {
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + sTradeOffer);
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasntItem);
										}
									} 
									else {
										p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughXP);
										t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + p.getName() + ChatColor.RED + HasNotEnoughXP);
									}
								}
								else {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
								}									
								TradeRequest.remove(accepter.getName());
							}
						}
						else {
							// Items for money: the accepter pays parts[3] and receives parts[0] of
							// the requester's item.
							if (parts[4].equalsIgnoreCase("money")) {
								String amountToGet = parts[0];
								Material itemToGet = Material.matchMaterial(parts[1]);
								String targetName = parts[2];
								String amountToGive = parts[3];
								Integer amountToGiveInt = Integer.parseInt(amountToGive);
								Integer amountToGetInt = Integer.parseInt(amountToGet);
								if(targetName != null) {
									Player target = getServer().getPlayerExact(targetName);
									if (target != null) {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
										target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
										Player p = (Player) sender;
										Player t = target;
										Double cash = Vault.economy.getBalance(p.getName());
										// The accepter's balance is checked first; after that the
										// requester must still hold the offered items.
										if (cash >= amountToGiveInt) {
											if (t.getInventory().contains(itemToGet, amountToGetInt)) {
												for (ItemStack left : p.getInventory().addItem(new ItemStack(itemToGet, amountToGetInt)).values()) {
													p.getLocation().getWorld().dropItem(p.getLocation(), left);
												}
												// withdrawPlayer and depositPlayer move the same
												// amount from the accepter to the requester.
												Vault.economy.withdrawPlayer(p.getName(), amountToGiveInt);
												Vault.economy.depositPlayer(t.getName(), amountToGiveInt);
												t.getInventory().removeItem(new ItemStack(itemToGet, amountToGetInt));
												TradeRequest.remove(accepter.getName());
											}
											else {
												t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + sTradeOffer);
												p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasntItem);
											}
										} 
										else {
											p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
											t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasNotEnoughMoney);
										}
									}
									else {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
									}									
									TradeRequest.remove(accepter.getName());
								}
							}
							else {
								// Item for item: both parts[1] and parts[4] are material names.
								String amountToGet = parts[0];
								Material itemToGet = Material.matchMaterial(parts[1]);
								String targetName = parts[2];
								String amountToGive = parts[3];
								Material itemToGive = Material.matchMaterial(parts[4]);
								Integer amountToGiveInt = Integer.parseInt(amountToGive);
								Integer amountToGetInt = Integer.parseInt(amountToGet);
								if(targetName != null) {
									Player target = getServer().getPlayerExact(targetName);
									if (target != null) {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + YouAccepted + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GREEN + sTradeOffer);
										target.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE  + " " + sender.getName() + ChatColor.GREEN + AcceptedTrade);
										Player p = (Player) sender;
										Player t = target;
										{	if ((p.getInventory().contains(itemToGive, amountToGiveInt))) {
												// Both inventories must still hold their side, the
												// accepter's checked first; each failure message
												// says whose items are short.
												if ((t.getInventory().contains(itemToGet, amountToGetInt))) {
													// Adding item to get and removing item to give from player
													for (ItemStack left : p.getInventory().addItem(new ItemStack(itemToGet, amountToGetInt)).values()) {
														p.getLocation().getWorld().dropItem(p.getLocation(), left);
													}
													// The accepter receives the requester's items before
													// giving up their own, and the requester then
													// receives the accepter's items before losing
													// theirs.
													p.getInventory().removeItem(new ItemStack(itemToGive, amountToGiveInt));
													// Then giving target the traded items before removing his own from his inventory
													for (ItemStack left : t.getInventory().addItem(new ItemStack(itemToGive, amountToGiveInt)).values()) {
														t.getLocation().getWorld().dropItem(t.getLocation(), left);
													}
													t.getInventory().removeItem(new ItemStack(itemToGet, amountToGetInt));
													TradeRequest.remove(accepter.getName());
												}
												else {
													t.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + sTradeOffer);
													p.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + t.getName() + ChatColor.RED + HasntItem);
												}
											}
											else {
												p.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughItem + ChatColor.LIGHT_PURPLE + t.getName() + ChatColor.RED + sTradeOffer);
												t.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " " + p.getName() + ChatColor.RED + HasntItem);
											}
										}
									}
									else {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
									}									
									TradeRequest.remove(accepter.getName());
								}
							}
						}
					}
				}												
				else {
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoTradeFound);
				}
			}
		}
		else if (commandLabel.equalsIgnoreCase("tradedeny") || commandLabel.equalsIgnoreCase("trocnon")) {
			{	Player accepter = (Player) sender;
				// A refusal is also looked up by the refusing player's name. The record is removed
				// whether or not the requester is online, and only an online requester is told.
				String RawHashValue = TradeRequest.get(accepter.getName());
				if(RawHashValue != null) {
					String parts[] = RawHashValue.split(";");
					String targetName = parts[2];
					Player target = getServer().getPlayerExact(targetName);
					if (target != null) {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + youRefused + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.RED + sTradeOffer);
						target.sendMessage(ChatColor.GOLD + prefix + " "  + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.RED + DeniedTrade);
						TradeRequest.remove(accepter.getName());
					}
					else {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + CouldntFind + targetName + ChatColor.RED + sTradeOffer);
						TradeRequest.remove(accepter.getName());
					}
				}
				else {
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoTradeFound);
				}
			}
		}
		else if (commandLabel.equalsIgnoreCase("tradeignore") || commandLabel.equalsIgnoreCase("trocignore")) {
			// A bare /tradeignore toggles the player in NonTraders; while set, every /trade aimed
			// at them fails the blocking check until toggled back or the server restarts.
			if (args.length < 1) {
				if (!NonTraders.containsKey(sender.getName())) {
					NonTraders.put(sender.getName(), sender.getName());
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TradeDisabled);
				}
				else {	
					NonTraders.remove(sender.getName());
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN + TradeReEnabled);
				}
			}
			else if (args.length == 1) {
				// Names under TradeBlockers, that is, players who already have a block list;
				// reading the keys requires the TradeBlockers section to exist in the config.
				Set<String> DaKeys = this.getConfig().getConfigurationSection("TradeBlockers").getKeys(false);
				if (!DaKeys.contains(sender.getName())) {
					// The blocked name is stored lowercased, the same form /trade compares
					// against, so the case used when typing it makes no difference.
					List<String> listOfStrings = Arrays.asList(new String[] {args[0].toLowerCase() });
					this.getConfig().set("TradeBlockers." + sender.getName(), listOfStrings);
					// saveConfig writes the entire in-memory config to disk, so block lists
					// survive restarts.
					this.saveConfig();
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.RED + AddedToList);
				}
				else {
					// Running it again with the same name removes that name, so the one-argument
					// form toggles just like the bare one.
					if ( !this.getConfig().getStringList("TradeBlockers." + sender.getName()).contains(args[0].toLowerCase()) ) {
						List<String> CurrentList = this.getConfig().getStringList("TradeBlockers." + sender.getName());
						CurrentList.add(args[0].toLowerCase());
						this.getConfig().set("TradeBlockers." + sender.getName(), CurrentList);
						this.saveConfig();
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.RED + AddedToList);
					}
					else {
						List<String> CurrentList = this.getConfig().getStringList("TradeBlockers." + sender.getName());
						// Removes by the lowercased name, the form it was added in.
						CurrentList.remove(args[0].toLowerCase());
						this.getConfig().set("TradeBlockers." + sender.getName(), CurrentList);
						this.saveConfig();
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.GREEN + RemovedFromList);
					}
				}
			}
			else {
				// Two or more arguments are not accepted.
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + IgnoreUsage);
			}
		}
		else if (commandLabel.equalsIgnoreCase("trading") || commandLabel.equalsIgnoreCase("jetroc")) {
			// Announces an offer to the whole server: /trading <amountGive> <itemGive> <amountGet>
			// <itemGet>. Nothing is stored in TradeRequest; other players answer with their own
			// /trade.
			if (sender.hasPermission("CommandTrades.tradebroadcast") || sender.hasPermission("CommandTrades.trocannonce")) {
				// The two branches below, with and without a stored timestamp, run the same
				// validation; only the first adds the wait check.
				if (this.cooldown.containsKey(sender.getName())) {
					Long lastUse = this.cooldown.get(sender.getName());
					Long diff = System.currentTimeMillis() - lastUse;
			
					// Blocks while no more than WTTdelay seconds have passed. With WTTdelay 30 and
					// a last use 12500 ms ago, 12500 <= 30000, and the reply shows 30 - 12500/1000
					// = 30 - 12 = 18. The integer division rounds the remaining time up.
					if (diff <= (1000 * WTTdelay)) {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + PleaseWait + Long.toString(WTTdelay - (diff / 1000)) + SecondToUse);
						return true;
					}
					else {
						// Once the wait is over, the same world and permission checks run as on a
						// first use.
						Player senderPlayer = (Player) sender;
						String worldName = senderPlayer.getLocation().getWorld().getName();
						if (AntiTradeWorlds.contains(worldName)) {
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotInThisWorld);
						} 
						else {
							if (sender.isOp() || sender.hasPermission("CommandTrades.tradebroadcast") || sender.hasPermission("CommandTrades.trocannonce")) {
								if (args.length == 0) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + AnnounceSeq);
								} 
								else if (args.length == 4) {
									String amountToTrade = args[0];
									String itemToTrade = args[1];
									String amountToGet = args[2];
									String itemToGet = args[3];
									// Unlike /trade, this reads the offer addressed to the
									// announcer; a pending one is discarded when the broadcast
									// goes out.
									String isAlreadyTrading = TradeRequest.get(sender.getName());
									if (args[1].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
									}
									else if (args[3].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
									}
									else {
									try {
										int amountToTradeInt = Integer.parseInt(amountToTrade);
										// Item and amount rules mirror /trade, with argument
										// indexes shifted down by one because there is no target
										// name.
										if ( !itemToTrade.equalsIgnoreCase("money") && !itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level") && Material.matchMaterial(itemToTrade) == null) {
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGiveItem);
										} 
										else if (itemToTrade.equalsIgnoreCase("money")) {
											if(itemToGet.equalsIgnoreCase("money")) {
												sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoMoFoMo);
											} 
											else {
												try {
													int amountToGetInt = Integer.parseInt(amountToGet);
													if ( Material.matchMaterial(itemToGet) == null  && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
														sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
													}
													else {
														Double cash = Vault.economy.getBalance(sender.getName());
												
														// Same balance rule as /trade: at least the offered
														// amount.
														if ((cash > amountToTradeInt) || (cash == amountToTradeInt)) {
															if (isAlreadyTrading == null) {
																this.cooldown.remove(sender.getName());
																// The broadcast names the wanted side before
																// TradeFor and the offered side after it.
																getServer().broadcastMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.GOLD + WantToTradeTrading + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
																// The timestamp is written only after a broadcast,
																// so a rejected announcement does not start the
																// wait.
																this.cooldown.put(sender.getName(), System.currentTimeMillis());
															} 
															else {
																this.cooldown.remove(sender.getName());
																// Drops the pending offer addressed to the announcer
																// before broadcasting.
																TradeRequest.remove(sender.getName());
																getServer().broadcastMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.GOLD + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
																this.cooldown.put(sender.getName(), System.currentTimeMillis());
															}
														} 
														else {
															sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
														}
													}
												} 
												catch (NumberFormatException e) {
													sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
												}
											}
										}
										else if (!itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level")) {
											Material itemToTradeChkd = Material.matchMaterial(itemToTrade);
											try {
												int amountToGetInt = Integer.parseInt(amountToGet);
												if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money") && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
													sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
												}
												else {
													Player trader = (Player) sender;
													if (trader.getInventory().contains(itemToTradeChkd, amountToTradeInt)) {
														if (isAlreadyTrading == null) {
															getServer().broadcastMessage(ChatColor.GOLD + prefix + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														} 
														else {
															TradeRequest.remove(sender.getName());
															getServer().broadcastMessage(ChatColor.GOLD + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														}
													} 
													else {
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + DontHave1 + amountToTradeInt + " " + itemToTradeChkd+ DontHave2);
													}
												}
											} 
											catch (NumberFormatException e) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
											}
										} 
										else if ( !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
											try {
												int amountToGetInt = Integer.parseInt(amountToGet);
												if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money")) {
													sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
												}
												else {
													Player XpTrader = (Player) sender;
													Integer XPowned = XpTrader.getLevel();
													// Same level rule as /trade: refused only when the
													// current level is below the offered amount.
													if ((XPowned <= amountToTradeInt) && XPowned != amountToTradeInt) {
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED +  NotEnoughXP);
													}
													else {
														if (isAlreadyTrading == null) {
															getServer().broadcastMessage(ChatColor.GOLD + prefix + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														} 
														else {
															TradeRequest.remove(sender.getName());
															getServer().broadcastMessage(ChatColor.GOLD + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														}
													}
												}
											} 
											catch (NumberFormatException e) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
											}
										}
										else {
											sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoXPFoXP);
										}
									} 
									catch (NumberFormatException e) {
										sender.sendMessage(ChatColor.GOLD + prefix + WronggiveAmount);
									}
									}
								}
								else if (args.length < 4) {
									// Covers one to three arguments, the empty case having been
									// answered with AnnounceSeq.
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooLessArgs);
									sender.sendMessage(ChatColor.GREEN + TradeSeq);
								} 
								else if (args.length > 4) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooManyArgs);
									sender.sendMessage(ChatColor.GREEN + TradeSeq);
								}
								return true;
							} 
							else {
								sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
							}
						}
					}
				}
				else {
					// No stored timestamp yet: the same validation and broadcast as the cooldown
					// branch above, without the wait check.
					Player senderPlayer = (Player) sender;
					String worldName = senderPlayer.getLocation().getWorld().getName();
					if (AntiTradeWorlds.contains(worldName)) {
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotInThisWorld);
					} 
					else {
						if (sender.isOp() || sender.hasPermission("CommandTrades.tradebroadcast") || sender.hasPermission("CommandTrades.trocannonce")) {
							if (args.length == 0) {
								sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + AnnounceSeq);
							} 
							else if (args.length == 4) {
								String amountToTrade = args[0];
								String itemToTrade = args[1];
								String amountToGet = args[2];
								String itemToGet = args[3];
								// As above, this is the offer addressed to the announcer, not one
								// they sent.
								String isAlreadyTrading = TradeRequest.get(sender.getName());
								if (args[1].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
								}
								else if (args[3].toLowerCase().contains("money") && !this.getConfig().getBoolean("UseVault")) {
									sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoMoneyTrade);
								}
								else {
								try {
									int amountToTradeInt = Integer.parseInt(amountToTrade);
									if ( !itemToTrade.equalsIgnoreCase("money") && !itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level") && Material.matchMaterial(itemToTrade) == null) {
										sender.sendMessage(ChatColor.GOLD + prefix + WrongGiveItem);
									} 
									else if (itemToTrade.equalsIgnoreCase("money")) {
										if(itemToGet.equalsIgnoreCase("money")) {
											sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoMoFoMo);
										} 
										else {
											try {
												int amountToGetInt = Integer.parseInt(amountToGet);
												if ( Material.matchMaterial(itemToGet) == null  && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
													sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
												}
												else {
													Double cash = Vault.economy.getBalance(sender.getName());
											
													if ((cash > amountToTradeInt) || (cash == amountToTradeInt)) {
														if (isAlreadyTrading == null) {
															getServer().broadcastMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.GOLD + WantToTradeTrading + ChatColor.RED + amountToGet + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															// The first broadcast starts the cooldown for this
															// player.
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														} 
														else {
															// A pending incoming offer is dropped once the
															// announcer advertises a new one.
															TradeRequest.remove(sender.getName());
															getServer().broadcastMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + sender.getName() + ChatColor.GOLD + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
															this.cooldown.put(sender.getName(), System.currentTimeMillis());
														}
													} 
													else {
														sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NotEnoughMoney);
													}
												}
											} 
											catch (NumberFormatException e) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
											}
										}
									}
									else if (!itemToTrade.equalsIgnoreCase("lvl") && !itemToTrade.equalsIgnoreCase("level")) {
										Material itemToTradeChkd = Material.matchMaterial(itemToTrade);
										try {
											int amountToGetInt = Integer.parseInt(amountToGet);
											if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money") && !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
											}
											else {
												Player trader = (Player) sender;
												if (trader.getInventory().contains(itemToTradeChkd, amountToTradeInt)) {
													if (isAlreadyTrading == null) {
														getServer().broadcastMessage(ChatColor.GOLD + prefix + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														this.cooldown.put(sender.getName(), System.currentTimeMillis());
													} 
													else {
														TradeRequest.remove(sender.getName());
														getServer().broadcastMessage(ChatColor.GOLD + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														this.cooldown.put(sender.getName(), System.currentTimeMillis());
													}
												} 
												else {
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + DontHave1 + amountToTradeInt + " " + itemToTradeChkd+ DontHave2);
												}
											}
										} 
										catch (NumberFormatException e) {
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
										}
									} 
									else if ( !itemToGet.equalsIgnoreCase("lvl") && !itemToGet.equalsIgnoreCase("level")) {
										try {
											int amountToGetInt = Integer.parseInt(amountToGet);
											if ( Material.matchMaterial(itemToGet) == null && !itemToGet.equalsIgnoreCase("money")) {
												sender.sendMessage(ChatColor.GOLD + prefix + WrongGetItem);
											}
											else {
												Player XpTrader = (Player) sender;
												Integer XPowned = XpTrader.getLevel();
												// Refused only when the level is below the offered
												// amount, as in /trade.
												if ((XPowned <= amountToTradeInt) && XPowned != amountToTradeInt) {
													sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED +  NotEnoughXP);
												}
												else {
													if (isAlreadyTrading == null) {
														getServer().broadcastMessage(ChatColor.GOLD + prefix + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														this.cooldown.put(sender.getName(), System.currentTimeMillis());
													} 
													else {
														TradeRequest.remove(sender.getName());
														getServer().broadcastMessage(ChatColor.GOLD + sender.getName() + WantToTradeTrading + ChatColor.RED + amountToGetInt + " " + itemToGet + ChatColor.GOLD + TradeFor +  ChatColor.GREEN + amountToTradeInt + " " + itemToTrade);
														this.cooldown.put(sender.getName(), System.currentTimeMillis());
													}
												}
											}
										} 
										catch (NumberFormatException e) {
											sender.sendMessage(ChatColor.GOLD + prefix + WrongGetAmount);
										}
									}
									else {
										sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.GOLD + NoXPFoXP);
									}
								} 
								catch (NumberFormatException e) {
									sender.sendMessage(ChatColor.GOLD + prefix + WronggiveAmount);
								}
								}
							}
							else if (args.length < 4) {
								sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooLessArgs);
								sender.sendMessage(ChatColor.GREEN + TradeSeq);
							} 
							else if (args.length > 4) {
								sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + TooManyArgs);
								sender.sendMessage(ChatColor.GREEN + TradeSeq);
							}
							return true;
						} 
						else {
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
						}
					}
				}
			}
			else {
				// Lacking both broadcast permission nodes; unlike the inner check, being op is not
				// enough at this point.
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + NoPerm);
			}
		}
		// Also reached by labels no branch matches, and by the world and permission refusals
		// above.
		return true;
	}
	

	/**
	 * Join listener that greets one hard-coded player name with the plugin's version string.
	 */
	public class MyPlayerListener implements Listener {
		@EventHandler
		public void IsItBriveLix(PlayerJoinEvent event){					
			// Rechecks the flag on every join, so turning it off in the loaded config silences the
			// greeting while the listener stays registered.
			if (getConfig().getBoolean("tellExampleDev")){
			Player joiner = event.getPlayer();

				// The name is compared ignoring case.
				if (joiner.getName().equalsIgnoreCase("ExampleDev")) {
					joiner.sendMessage(ChatColor.GOLD + prefix + ChatColor.GREEN
						+ UsePluginWarn + " V:" + getDescription().getVersion());
				}
			}					
		}
	}
	
	/**
	 * On quit, drops both the offer waiting for the leaving player and any offer they sent, so
	 * neither record outlives their session.
	 */
	@EventHandler
	public void RemoveTrade(PlayerQuitEvent event) {
		if((TradeRequest.containsKey(event.getPlayer().getName()))||(TradeRequest.containsValue(event.getPlayer().getName()))) {
			// Removes the record keyed by the leaving player, that is, the offer addressed to
			// them.
			TradeRequest.remove(event.getPlayer().getName());
		}
		// Removing through the values view deletes the whole map entry. Any record whose requester
		// field, index 2, is the leaving player goes, whichever receiver it was stored under.
		TradeRequest.values().removeIf(request -> request.split(";")[2].equals(event.getPlayer().getName()));
	}
}
