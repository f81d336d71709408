/*
 * Drives the trade plug-in through the console harness: each test starts a server, hands out
 * stone, diamonds and money, sends player commands and checks the chat lines or holdings that come
 * back. A request lists what the sender gives, then what they want, and waits for the receiver's
 * /tradeaccept or /tradedeny. No levels are ever given here, so every expected state reads level
 * 0.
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
		// The written config carries tellSampleDev: true, the setting the join test turns off.
		has(Files.readString(new File(folder, "plugins/CommandTrades/config.yml").toPath()), "tellSampleDev: true");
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
		// Alice trades 5 of 10 stone for 2 of Bob's 3 diamonds; the first state is hers, the
		// second Bob's.
		accepted("5 stone 2 diamond", "{STONE=5, DIAMOND=2}", "{STONE=5, DIAMOND=1}");
		has(run("Bob /tradeaccept"), "[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void moneyTradesMoveTheMoneyAndItems() throws IOException {
		start();
		run("give Alice stone 10", "give Bob diamond 10", "money Alice 100", "money Bob 100");
		// Alice pays 30: 100 − 30 = 70 for her, 100 + 30 = 130 for Bob, whose diamonds drop from
		// 10 to 8.
		accepted("30 money 2 diamond", "{STONE=10, DIAMOND=2}, level 0, balance 70.0", "{DIAMOND=8}, level 0, balance 130.0");
		// She then sells 5 stone for 20: her balance 70 + 20 = 90, Bob's 130 − 20 = 110.
		accepted("5 stone 20 money", "{STONE=5, DIAMOND=2}, level 0, balance 90.0", "{STONE=5, DIAMOND=8}, level 0, balance 110.0");
	}

	@Test
	void exactlyEnoughMoneyIsEnoughToAccept() throws IOException {
		start();
		run("give Alice stone 10", "money Bob 20");
		// Bob's 20 is exactly the price and he ends at 0.0, so an equal balance is enough.
		accepted("5 stone 20 money", "{STONE=5}, level 0, balance 20.0", "{STONE=5}, level 0, balance 0.0");
	}

	@Test
	void acceptIntoAFullInventoryDropsWhatDoesNotFit() throws IOException {
		start();
		run("give Alice dirt 2304", "money Alice 20", "give Bob diamond 3");
		// 2304 dirt is 36 stacks of 64, leaving Alice no room, so the 2 diamonds land on the
		// ground while the money still moves.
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
		start();
		run("give Alice stone 10");
		// The block outlives a stop and a fresh start.
		refused("Alice /trade Bob 1 stone 1 diamond", "[Alice] [Trade] Bob doesn't want to trade with you");
		// The lower-case name lifts the block, so names match regardless of case and a second
		// /tradeignore undoes the first.
		has(run("Bob /tradeignore alice", "Alice /trade Bob 1 stone 1 diamond"), "[Bob] [Trade]alice is now allowed to trade with you",
				"[Bob] [Trade] ---- Alice requested to trade with you! ----");
		// /tradeignore takes exactly one name; none or two give the same error.
		has(run("Bob /tradeignore"), "[Bob] [Trade] You must specify a player!");
		has(run("Bob /tradeignore Alice Carl"), "[Bob] [Trade] You must specify a player!");
	}

	@Test
	void tradingNeedsTheNodeOrOp() throws IOException {
		start();
		run("join Carl", "give Carl stone 5");
		// Carl has neither op nor the node and is refused, then trades once CommandTrades.trade is
		// granted.
		refused("Carl /trade Bob 1 stone 1 diamond", "[Carl] [Trade] You don't have the permission to trade");
		has(run("perm Carl CommandTrades.trade", "Carl /trade Bob 1 stone 1 diamond"), "[Bob] [Trade] ---- Carl requested to trade with you! ----");
	}

	@Test
	void joinGreetsTheNamedPlayerWhenTheSettingIsOn() throws IOException {
		start();
		has(run("join SampleDev"), "[SampleDev] [Trade] This server use your plugin! :)  V:1.0");
		server.stop();
		// With tellSampleDev false, no line goes to SampleDev on join.
		start("tellSampleDev: true", "tellSampleDev: false");
		assertFalse(run("join SampleDev").contains("[SampleDev]"));
	}

	@Test
	void quitDropsTheRequestWaitingForTheLeaver() throws IOException {
		start();
		// Bob's pending request is cleared when he quits, even after rejoining.
		has(run("give Alice stone 10", "Alice /trade Bob 5 stone 2 diamond", "quit Bob", "join Bob", "Bob /tradeaccept"),
				"[Bob] [Trade] Could not find any trade request.");
	}

	@Test
	void frenchMessagesAndAliases() throws IOException {
		// Language set to French switches the messages, the "[Troc]" tag and the commands /troc,
		// /trocoui, /trocnon and /trocignore.
		start("Language: EN", "Language: French");
		has(printed(), "[Troc] est charge!");
		run("give Alice stone 10", "give Bob diamond 3");
		has(run("Alice /troc Bob 5 stone 2 diamond", "Bob /trocoui", "Bob /trocnon"), "[Bob] [Troc] ---- Alice veut faire du troc avec vous! ----",
				"[Bob] [Troc] /trocoui ou /trocnon", "[Bob] [Troc] Vous avez accepté l'offre de Alice!", "[Bob] [Troc] Aucune requète trouvé...");
		has(run("Bob /trocignore Alice"), "[Bob] [Troc]Alice ne peut plus vous envoyé d'offre");
	}

	@Test
	void requestsWithBadArgumentsAreRefused() throws IOException {
		start();
		run("give Alice stone 5");
		refused("Alice /trade", "[Alice] [Trade] You must specify a player!");
		refused("Alice /trade Bob 1 stone 1", "[Alice] [Trade] Not enough arguments!");
		refused("Alice /trade Bob 1 stone 1 diamond 1", "[Alice] [Trade] Too many arguments!");
		refused("Alice /trade Dave 1 stone 1 diamond", "[Alice] [Trade] Can't find any player named Dave");
		// Zero, negative or non-numeric amounts and unknown material names all fall back to USAGE.
		refused("Alice /trade Bob 0 stone 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stone 0 diamond", USAGE);
		refused("Alice /trade Bob -1 stone 1 diamond", USAGE);
		refused("Alice /trade Bob one stone 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stne 1 diamond", USAGE);
		refused("Alice /trade Bob 1 stone 1 dimond", USAGE);
	}

	@Test
	void requestsBeyondTheSendersHoldingsOrOfMoneyForMoneyAreRefused() throws IOException {
		start();
		run("give Alice stone 5", "money Alice 10");
		// Alice holds 5 stone and 10 money, so 6 stone or 11 money each ask one too many.
		refused("Alice /trade Bob 6 stone 1 diamond", "[Alice] [Trade] You don't have 6 STONE in your inventory.");
		refused("Alice /trade Bob 11 money 1 diamond", "[Alice] [Trade] You don't have enough money for this trade");
		// Money for money is refused before anything else is checked about the receiver.
		refused("Alice /trade Bob 1 money 1 money", "[Alice] [Trade] Can't trade money for money...");
	}

	@Test
	void acceptBeyondTheReceiversHoldingsMovesNothing() throws IOException {
		start();
		run("give Alice stone 10", "give Bob diamond 1", "money Bob 5");
		// Bob holds 1 diamond against 2 and 5 money against 6, so both accepts fail.
		has(run("Alice /trade Bob 1 stone 2 diamond", "Bob /tradeaccept"), "[Bob] [Trade] You don't have enough items to process Alice's trade offer!",
				"[Alice] [Trade] Bob don't have the items needed for this trade!");
		has(run("Alice /trade Bob 1 stone 6 money", "Bob /tradeaccept"), "[Bob] [Trade] You don't have enough money for this trade",
				"[Alice] [Trade] Bob don't have enough money for this trade");
		// Nothing has moved and no request is left, so a failed accept drops the request too.
		has(run("look Alice", "look Bob", "Bob /tradeaccept"), "Alice: inventory {STONE=10}", "Bob: inventory {DIAMOND=1}, level 0, balance 5.0",
				"[Bob] [Trade] Could not find any trade request.");
	}
}
