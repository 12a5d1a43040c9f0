/*
 * A libGDX application listener whose only state is the callback that the hosting activity passes
 * in.
 */
package com.melvevio.games.junglebike;

import com.badlogic.gdx.ApplicationAdapter;

public class JungleBike extends ApplicationAdapter
{
	final GameCallback callback;
	
	public JungleBike(GameCallback callback)
	{
		this.callback = callback;
	}
}
