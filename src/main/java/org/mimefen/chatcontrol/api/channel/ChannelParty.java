package org.mimefen.chatcontrol.api.channel;

/**
 * A party a channel limits its receivers to
 */
public enum ChannelParty {
	FACTION,
	NATION,
	TOWN,
	PLOT;

	/**
	 * @return the readable name for messages
	 */
	public String getLocale() {
		return name().toLowerCase();
	}
}
