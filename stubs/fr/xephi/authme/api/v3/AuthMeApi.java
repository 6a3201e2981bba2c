// Stand-in for the AuthMe plug-in's API.
package fr.xephi.authme.api.v3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class AuthMeApi {
	private static final AuthMeApi instance = new AuthMeApi();
	private final Set<String> authenticated = Collections.synchronizedSet(new HashSet<>());

	public static AuthMeApi getInstance() {
		return instance;
	}

	public boolean isAuthenticated(final Player player) {
		return authenticated.contains(player.getName());
	}

	/** Stand-in: marks a player logged in (true) or out (false), as AuthMe does on login and quit. */
	public void setAuthenticated(final String name, final boolean loggedIn) {
		if (loggedIn)
			authenticated.add(name);
		else
			authenticated.remove(name);
	}
}
