package com.melvevio.games.junglebike;

/** What the game side asks of the activity that hosts it. */
public interface GameCallback
{
	void sendMessage(int message);
	void sendEvent(String label);
	void trackScreen(String name);
}
