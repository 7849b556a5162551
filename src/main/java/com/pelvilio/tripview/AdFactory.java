/*
 * Builds ad providers from a config string of "providerId:chance" entries, trying one entry at a
 * time. The constructor parses the entries, drops any that are malformed or that providerFor does
 * not recognise, and then picks a weighted random starting entry. createProvider starts the
 * provider for the current entry. advance() moves to the next entry and counts a retry. Once the
 * retries reach the number of entries, createProvider returns null until resetRetries() is called.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;

import com.pelvilio.tv.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdFactory {

	public static void initAds(Context context) {
		AdsSetup.initialize(context);
	}

	/**
	 * Creates the ad provider for the given code, or returns null for an unknown code.
	 */
	public static AdProvider providerFor(String codeId) {

		// A null codeId throws NullPointerException from the string switch.
		switch (codeId) {
		case "AB":
			return new AdProviderAdmob("YOUR_ADMOB_AD_UNIT_ID_1");
		case "AB2":
			return new AdProviderAdmob("YOUR_ADMOB_AD_UNIT_ID_2");
		case "AI":
			return new AdProviderAdmobInterstitial("YOUR_ADMOB_AD_UNIT_ID_3");
		case "AV":
			return new AdProviderAdmobInterstitial("YOUR_ADMOB_AD_UNIT_ID_4");
		case "IB":
			return new AdProviderInMobi(0L);
		case "II":
			return new AdProviderInMobiInterstitial(0L);
		case "IV1":
			return new AdProviderInMobiInterstitial(0L);
		case "IV2":
			return new AdProviderInMobiInterstitial(0L);

		case "AR":
			return new AdProviderAdmobRewarded("");
		}
		// parseEntry relies on this null to reject unknown IDs, so a config can only use codes
		// listed here.
		return null;
	}

	// Config format: space separated "providerId:chance" entries
	public AdFactory(String name, String config)
	{
		config = config.trim();
		this.name = name;
		entries = new ArrayList<>();
		if (config.length() > 0) {
			// For example, "AB:3 AI:1" gives two entries; doubled spaces produce empty tokens,
			// which parseEntry logs as invalid.
			final String[] strings = config.split(" ");
			for (String string : strings) {
				parseEntry(string);
			}
		}
		retryCount = 0;
		chooseInitialEntry();
		TripUtils.log("Created AdFactory %s with config %s", name, config);
	}

	private void log(String message)
	{
		TripUtils.log("AdFactory(%s): %s", name, message);
	}

	private void parseEntry(String entry) {
		final String[] parts = entry.split(":");
		if (parts.length != 2)
		{
			log("Invalid ad config: " + entry);
			return;
		}

		AdEntry adEntry = new AdEntry();
		adEntry.providerId = parts[0];

		try {
			// Zero and negative chances parse. A zero-chance entry is never picked at the start
			// but can still be reached through advance().
			adEntry.chance = Integer.parseInt(parts[1]);
		} catch (NumberFormatException exception) {
			log("Invalid ad chance: " + entry);
			return;
		}

		if (AdFactory.providerFor(adEntry.providerId) == null) {
			log("Unknown provider ID " + adEntry.providerId);
			return;
		}

		entries.add(adEntry);
	}

	// Picks the starting entry at random, weighted by the entries' chances
	public void chooseInitialEntry() {
		int totalChance = 0;
		for (AdEntry entry : entries) {
			totalChance += entry.chance;
		}
		if (totalChance > 0) {
			// With AB:3 AI:1 the total is 4: probes 0–2 fall below counter 3 and pick AB, and
			// probe 3 picks AI.
			int probe = new Random().nextInt(totalChance);
			int counter = 0;
			for (int i = 0; i < entries.size(); i++) {
				final AdEntry entry = entries.get(i);
				counter += entry.chance;
				if (probe < counter) {
					log(String.format("Initial config: %d/%d -> %s", probe, totalChance, entry.providerId));
					currentIndex = i;
					return;
				}
			}
		}
		// Reached only when the chances sum to zero or less, including when there are no entries;
		// otherwise the final counter equals totalChance, which always exceeds the probe.
		currentIndex = -1;
	}

	private AdEntry currentEntry() {
		return currentIndex >= 0 ? entries.get(currentIndex) : null;
	}

	public AdProvider createProvider(Context context)
	{
		if (currentEntry() == null)
		{
			log("No providers, ads disabled");
			return null;
		}

		if (!Util.isNetworkUp())
		{
			log("Network down, ads disabled");
			return null;
		}

		// Each advance() counts one retry, so at most one pass over the entries is tried per
		// resetRetries().
		if (retryCount >= entries.size())
		{
			log("Reached retry limit");
			return null;
		}

		final AdEntry entry = currentEntry();
		final AdProvider provider = AdFactory.providerFor(entry.providerId);
		if (provider == null)
		{
			log("Failed to create " + entry.providerId);
			advance();
			return null;
		}
		provider.setProviderId(entry.providerId);
		provider.start(context);
		log( "Created " + provider.getClassName());
		return provider;
	}

	public void advance() {
		// Wraps around, so index 2 of 3 becomes 0 and -1 becomes 0. It needs at least one entry,
		// because a modulo by zero throws ArithmeticException.
		currentIndex = (currentIndex + 1) % (entries.size());
		retryCount++;
	}

	public void resetRetries() {
		retryCount = 0;
	}

	private class AdEntry {
		String providerId;
		int chance;
	}

	private int retryCount;
	/**
	 * -1 means no entry is selected, and createProvider then returns null.
	 */
	private int currentIndex;
	private String name; // Used for logging
	private List<AdEntry> entries;
}
