package com.sensiblemobiles.SpyroTheThief;

// The best scores, highest first, kept with Prefs
public class ScoreTable {
	private static final String KEY = "scores";
	public int[] thresholds = new int[5];

	public ScoreTable() {
		String stored = Prefs.get(KEY);
		int start = 0;
		for (int i = 0; i < thresholds.length && start < stored.length(); i++) {
			int end = stored.indexOf(',', start);
			if (end == -1) {
				end = stored.length();
			}
			thresholds[i] = Integer.parseInt(stored.substring(start, end));
			start = end + 1;
		}
	}

	// Puts the score in its place and stores the table
	public void save(int score) {
		StringBuffer stored = new StringBuffer();
		for (int i = 0; i < thresholds.length; i++) {
			if (score > thresholds[i]) {
				int lower = thresholds[i];
				thresholds[i] = score;
				score = lower;
			}
			if (i > 0) {
				stored.append(',');
			}
			stored.append(thresholds[i]);
		}
		Prefs.put(KEY, stored.toString());
	}
}
