/*
 * Drives the trade plug-in through the console harness: each test starts a server, hands out
 * stone, money and levels, moves players between worlds, sends player commands and checks the chat
 * lines or holdings that come back. A request lists what the sender gives, then what they want,
 * and waits for the receiver's /tradeaccept or /tradedeny. The tests cover blocking, world limits,
 * joins and quits, the French texts and each refusal. Vault.economy is static, so it outlives a
 * test unless reset.
 */
package me.brivelix.commandtrades;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import console.ConsoleHarness;

class CommandTradesTest extends ConsoleHarness {
	@Test
	void enableWritesTheDefaultConfig() throws IOException {
		start();
		has(printed(), "[Trade] as been loaded.");
		// WTTdelay: 30 matches the 30-second wait that the /trading test meets.
		has(Files.readString(new File(folder, "plugins/CommandTrades/config.yml").toPath()), "WTTdelay: 30");
	}

	@Test
	void disableSaysSo() throws IOException {
		start();
		run();
		server.stop();
		has(printed(), "[Trade] as been disabled.");
	}

	@Test
	void requestReachesTheReceiver() throws IOException {
		start();
		// Bob reads the offer from his side, what he gives (2 diamond) before what he gets (5
		// stone).
		has(run("give Alice stone 10", "Alice /trade Bob 5 stone 2 diamond"), "[Alice] [Trade] ---- You requested a trade with Bob ----",
				"[Bob] [Trade] ---- Alice requested to trade with you! ----", "[Bob] [Trade] 2 diamond for 5 stone", "[Bob] [Trade] /tradeaccept or /tradedeny");
	}

	@Test
	void acceptSwapsTheItems() throws IOException {
		start();
		run("give Alice stone 10", "give Bob diamond 3");
		// Alice gives 5 of her 10 stone for 2 of Bob's 3 diamonds, ending with 5 stone and 2
		// diamonds while Bob keeps 5 stone and 1 diamond; the first state listed is the
		// requester's, the second the receiver's.
		accepted("5 stone 2 diamond", "{STONE=5, DIAMOND=2}, level 0", "{STONE=5, DIAMOND=1}, level 0");
		// A second accept finds nothing, so an accepted request is removed.
		has(run("Bob /tradeaccept"), "[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void eachKindOfTradeMovesWhatItNames() throws IOException {
		start();
		// Both start with 100 money and level 10, Alice also with 10 stone and Bob with 10
		// diamonds; each trade below starts from the previous one's result.
		run("give Alice stone 10", "give Bob diamond 10", "money Alice 100", "money Bob 100", "xp Alice 10", "xp Bob 10");
		// Alice pays 30 for 2 diamonds: her balance 100 − 30 = 70, Bob's 100 + 30 = 130, his
		// diamonds 10 − 2 = 8.
		accepted("30 money 2 diamond", "{STONE=10, DIAMOND=2}, level 10, balance 70.0", "{DIAMOND=8}, level 10, balance 130.0");
		accepted("5 stone 20 money", "{STONE=5, DIAMOND=2}, level 10, balance 90.0", "{STONE=5, DIAMOND=8}, level 10, balance 110.0");
		// "lvl" moves experience levels: Alice 10 − 3 = 7, Bob 10 + 3 = 13, and one more diamond
		// brings Alice to 3.
		accepted("3 lvl 1 diamond", "{STONE=5, DIAMOND=3}, level 7,", "{STONE=5, DIAMOND=7}, level 13,");
		// "level" reads the same as "lvl": Alice gives 2 stone (5 → 3) and gains 4 levels (7 → 11)
		// while Bob goes 13 → 9.
		accepted("2 stone 4 level", "{STONE=3, DIAMOND=3}, level 11,", "{STONE=7, DIAMOND=7}, level 9,");
		// Money for levels with no items at all: Alice 90 − 10 = 80 and level 11 + 2 = 13, Bob 120
		// and level 7.
		accepted("10 money 2 lvl", "level 13, balance 80.0", "level 7, balance 120.0");
		accepted("2 lvl 15 money", "level 11, balance 95.0", "level 9, balance 105.0");
	}

	@Test
	void exactlyEnoughMoneyOrLevelsIsEnoughToAccept() throws IOException {
		start();
		run("give Alice stone 10", "money Bob 20", "xp Bob 4");
		// Bob holds exactly 20 money and ends at 0.0, so an equal balance counts as enough.
		accepted("5 stone 20 money", "{STONE=5}, level 0, balance 20.0", "{STONE=5}, level 4, balance 0.0");
		// Likewise his 4 levels exactly pay for Alice's last 5 stone, leaving her inventory empty
		// and him at level 0.
		accepted("5 stone 4 lvl", "{}, level 4,", "{STONE=10}, level 0,");
	}

	@Test
	void acceptIntoAFullInventoryDropsWhatDoesNotFit() throws IOException {
		start();
		// 2304 dirt is 36 stacks of 64, leaving Alice no room, so the 2 diamonds she buys land on
		// the ground while the money still moves.
		run("give Alice dirt 2304", "money Alice 20", "give Bob diamond 3");
		accepted("20 money 2 diamond", "{DIRT=2304}, level 0, balance 0.0, ground {DIAMOND=2}", "{DIAMOND=1}, level 0, balance 20.0");
	}

	@Test
	void denyTellsTheRequesterAndDropsTheRequest() throws IOException {
		start();
		// After a deny the request is gone, so the later accept finds nothing.
		has(run("give Alice stone 10", "Alice /trade Bob 5 stone 2 diamond", "Bob /tradedeny", "Bob /tradeaccept"), "[Bob] [Trade] You refused Alice's trade offer!",
				"[Alice] [Trade] Bob have denied your trade offer.", "[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void blockingAPlayerIsSavedAndUndone() throws IOException {
		start();
		run("give Alice stone 10");
		has(run("Bob /tradeignore Alice"), "[Bob] [Trade]Alice cannot trade you anymore");
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade] Bob doesn't want to trade with you");
		server.stop();
		// The block still holds after a stop and a fresh start, so it is kept across restarts.
		start();
		run("give Alice stone 10");
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade] Bob doesn't want to trade with you");
		// The lower-case name lifts the block, so names match regardless of case and a second
		// /tradeignore undoes the first.
		has(run("Bob /tradeignore alice", "Alice /trade Bob 1 stone 1 diamond"), "[Bob] [Trade]alice is now allowed to trade with you",
				"[Bob] [Trade] ---- Alice requested to trade with you! ----");
	}

	@Test
	void ignoringEveryRequestTogglesAndTakesOneNameAtMost() throws IOException {
		start();
		run("give Alice stone 10");
		// Without a name, /tradeignore toggles refusing requests from everyone.
		has(run("Bob /tradeignore"), "[Bob] [Trade] Now ignoring every requests");
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade] Bob doesn't want to trade with you");
		has(run("Bob /tradeignore", "Alice /trade Bob 1 stone 1 diamond"), "[Bob] [Trade] Trade requests are now re-enabled",
				"[Bob] [Trade] ---- Alice requested to trade with you! ----");
		has(run("Bob /tradeignore Alice Carl"), "[Bob] [Trade] Use is /tradeignore or /tradeignore <player>");
	}

	@Test
	void tradingReachesEveryPlayerThenMakesTheSenderWait() throws IOException {
		start();
		// /trading reaches every player online, the sender included.
		has(run("money Alice 50", "Alice /trading 10 money 1 diamond"), "[Alice] [Trade]Alice want to trade: 1 diamond for 10 money",
				"[Bob] [Trade]Alice want to trade: 1 diamond for 10 money");
		// A second use inside the 30-second delay is refused.
		has(run("Alice /trading 10 money 1 diamond"), "[Alice] [Trade] Please wait 30 seconds to use this command again");
		// Bob lacks the right to /trading, though he answers and blocks requests in other tests.
		has(run("Bob /trading 10 money 1 diamond"), "[Bob] [Trade] You don't have the permission to trade");
	}

	@Test
	void noTradeWorldsRefuseTradeAcceptAndTrading() throws IOException {
		// With NoTradeWorlds set to [nether], a sender standing in nether can use neither /trade
		// nor /trading.
		start("NoTradeWorlds: []", "NoTradeWorlds: [nether]");
		run("give Alice stone 10", "money Alice 50", "tp Alice nether");
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade] Trade is disabled in this world");
		has(run("Alice /trading 10 money 1 diamond"), "[Alice] [Trade] Trade is disabled in this world");
		run("tp Alice world", "tp Bob nether");
		// A sender in the normal world is refused when the receiver stands in nether.
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade]Bob is in a non-trading world.");
		// A request made while both stood in world is checked again at accept: Bob accepting from
		// nether is refused and Alice is told, and the request is dropped, so the accept back in
		// world finds nothing.
		has(run("tp Bob world", "Alice /trade Bob 1 stone 1 diamond", "tp Bob nether", "Bob /tradeaccept", "tp Bob world", "Bob /tradeaccept"),
				"[Bob] [Trade] Trade is disabled in this world", "[Alice] [Trade]Bob is in a non-trading world.", "[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void joinGreetsTheNamedPlayerWhenTheSettingIsOn() throws IOException {
		start();
		// With the default config the join greeting goes to ExampleDev; with the setting false no
		// line at all is addressed to him.
		has(run("join ExampleDev"), "[ExampleDev] [Trade] This server use your plugin! :)  V:1.0");
		server.stop();
		start("tellExampleDev: true", "tellExampleDev: false");
		assertFalse(run("join ExampleDev").contains("[ExampleDev]"));
	}

	@Test
	void quitDropsTheRequestWaitingForTheLeaver() throws IOException {
		start();
		// A request pending for Bob is cleared when he quits, even if he joins again at once.
		has(run("give Alice stone 10", "Alice /trade Bob 5 stone 2 diamond", "quit Bob", "join Bob", "Bob /tradeaccept"),
				"[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void frenchMessagesAndAliases() throws IOException {
		// Language FR switches the messages, the "[Troc]" tag and the commands: /troc, /trocoui,
		// /trocnon, /trocignore and /jetroc answer as the English ones do.
		start("Language: EN", "Language: FR");
		has(printed(), "[Troc] est charge!");
		run("give Alice stone 10", "give Bob diamond 3");
		has(run("Alice /troc Bob 5 stone 2 diamond", "Bob /trocoui", "Bob /trocnon"), "[Bob] [Troc] ---- Alice veut faire du troc avec vous! ----",
				"[Bob] [Troc] /trocoui ou /trocnon", "[Bob] [Troc] Vous avez accepté l'offre de Alice!", "[Bob] [Troc] Aucune requète trouvé...");
		// /jetroc with no quantity gets its usage line.
		has(run("Bob /trocignore Alice", "Alice /jetroc"), "[Bob] [Troc]Alice ne peut plus vous envoyé d'offre", "[Alice] [Troc] /jetroc <qtée>");
	}

	@Test
	void requestsWithBadArgumentsAreRefused() throws IOException {
		start();
		run("join Carl", "give Alice stone 5", "give Carl stone 5");
		// Carl, unlike Alice, has not been given the right to trade.
		refused("Carl /trade Bob 1 stone 1 diamond", "[Carl] [Trade] You don't have the permission to trade");
		refused("Alice /trade", "[Alice] [Trade] You must specify a player!");
		refused("Alice /trade Bob 1 stone 1", "[Alice] [Trade] Not enough arguments!");
		refused("Alice /trade Bob 1 stone 1 diamond 1", "[Alice] [Trade] Too many arguments!");
		refused("Alice /trade Dave 1 stone 1 diamond", "[Alice] [Trade] Can't find any player named Dave");
		// Negative amounts, amounts that are not numbers and unknown material names all end in the
		// USAGE text rather than a message of their own.
		refused("Alice /trade Bob -1 stone 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stone -1 diamond", USAGE);
		refused("Alice /trade Bob one stone 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stone one diamond", USAGE);
		refused("Alice /trade Bob 1 stne 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stone 1 dimond", USAGE);
	}

	@Test
	void requestsBeyondTheSendersHoldingsOrOfOneKindAreRefused() throws IOException {
		start();
		run("give Alice stone 5", "money Alice 10", "xp Alice 2");
		// Alice holds 5 stone, 10 money and level 2, so 6 stone, 11 money or 3 levels each ask one
		// too many.
		refused("Alice /trade Bob 6 stone 1 diamond", "[Alice] [Trade] You don't have 6 STONE in your inventory.");
		refused("Alice /trade Bob 11 money 1 diamond", "[Alice] [Trade] You don't have enough money for this trade");
		refused("Alice /trade Bob 3 lvl 1 diamond", "[Alice] [Trade] You don't have enought XP Levels for this trade");
		// Both sides of one kind are refused; "lvl" and "level" count as one kind.
		refused("Alice /trade Bob 1 money 1 money", "[Alice] [Trade] Can't trade money for money...");
		refused("Alice /trade Bob 1 lvl 1 level", "[Alice] [Trade] Do not try to trade XP for XP!?!");
	}

	@Test
	void acceptBeyondTheReceiversHoldingsMovesNothing() throws IOException {
		start();
		run("give Alice stone 10", "give Bob diamond 1", "money Bob 5", "xp Bob 1");
		// Bob holds 1 diamond against 2 asked, 5 money against 6 and level 1 against 2, so each
		// accept fails.
		has(run("Alice /trade Bob 1 stone 2 diamond", "Bob /tradeaccept"), "[Bob] [Trade] You don't have enough items to process Alice's trade offer!",
				"[Alice] [Trade] Bob don't have the items needed for this trade!");
		has(run("Alice /trade Bob 1 stone 6 money", "Bob /tradeaccept"), "[Bob] [Trade] You don't have enough money for this trade",
				"[Alice] [Trade] Bob don't have enough money for this trade");
		has(run("Alice /trade Bob 1 stone 2 lvl", "Bob /tradeaccept"), "[Bob] [Trade] You don't have enought XP Levels for this trade");
		// The look lines show nothing moved, and no request remains, so a failed accept also drops
		// the request.
		has(run("look Alice", "look Bob", "Bob /tradeaccept"), "Alice: inventory {STONE=10}", "Bob: inventory {DIAMOND=1}, level 1, balance 5.0",
				"[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void acceptAfterTheRequesterLeftFindsNoOffer() throws IOException {
		start();
		run("give Alice stone 10", "money Alice 10", "xp Bob 5");
		// A request is dropped when the requester quits.
		has(run("Alice /trade Bob 1 stone 1 diamond", "quit Alice", "Bob /tradeaccept"), "[Bob] [Trade] Could not find any trade request.");
		// Alice is made op again after rejoining, and her money-for-levels offer is likewise gone
		// once she quits.
		has(run("join Alice", "op Alice", "money Alice 10", "Alice /trade Bob 10 money 2 lvl", "quit Alice", "Bob /tradeaccept"),
				"[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void moneyIsRefusedWithoutTheEconomy() throws IOException {
		// Vault.economy is static and may still hold an economy hooked in an earlier test of the
		// same run, so it is cleared before starting with UseVault off.
		Vault.economy = null;
		start("UseVault: true", "UseVault: false");
		run("give Alice stone 5", "money Alice 10");
		refused("Alice /trade Bob 1 money 1 diamond", "[Alice] [Trade] Money trade is disabled");
		// The word "Money" is matched without regard to case, and asking for money is refused as
		// well as offering it.
		refused("Alice /trade Bob 1 Money 1 diamond", "[Alice] [Trade] Money trade is disabled");
		refused("Alice /trade Bob 1 stone 1 money", "[Alice] [Trade] Money trade is disabled");
		server.stop();
		// With the harness's vault flag false, money trade stays disabled even with UseVault on.
		vault = false;
		start("UseVault: false", "UseVault: true");
		refused("Alice /trade Bob 1 money 1 diamond", "[Alice] [Trade] Money trade is disabled");
	}
}
