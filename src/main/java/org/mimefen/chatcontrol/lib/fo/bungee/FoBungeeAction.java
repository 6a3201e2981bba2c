package org.mimefen.chatcontrol.lib.fo.bungee;

/**
 * The actions sent over the proxy channel, each with the types of its fields in order.
 */
public enum FoBungeeAction {

	/** command */
	BUNGEE_COMMAND(String.class),

	/** log message, message */
	ANNOUNCEMENT(String.class, String.class),

	/** sender name, permission, json, ignore bypass */
	BROADCAST_JSON_WITH_PERMISSION_AS(String.class, String.class, String.class, Boolean.class),

	/** sender, channel, message, mute bypass, ignore bypass */
	CHANNEL(String.class, String.class, String.class, Boolean.class, Boolean.class),

	/** json */
	SPY(String.class),

	/** sender, receiver, raw message, receiver json, ignore bypass, togglepm bypass, vanish bypass */
	PM_LOOKUP(String.class, String.class, String.class, String.class, Boolean.class, Boolean.class, Boolean.class),

	/** sender, receiver, sender json */
	PM_PLAYER_FOUND(String.class, String.class, String.class),

	/** sender, receiver */
	PM_PLAYER_NOT_FOUND(String.class, String.class),

	/** player, message */
	TELL_PLAYER(String.class, String.class);

	private final Class<?>[] content;

	FoBungeeAction(final Class<?>... content) {
		this.content = content;
	}

	/**
	 * @return the types of the fields, in the order they are written
	 */
	public Class<?>[] getContent() {
		return this.content;
	}
}
