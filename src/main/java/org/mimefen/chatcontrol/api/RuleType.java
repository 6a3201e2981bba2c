package org.mimefen.chatcontrol.api;

/**
 * What a rule applies to; each type has its own file in rules/
 */
public enum RuleType {
	CHAT,
	COMMAND,
	SIGN,
	ITEM,
	GLOBAL,
	PACKET;

	/**
	 * @return the file name of this type's rules inside the rules/ folder, e.g. chat.txt
	 */
	public String getFileName() {
		return name().toLowerCase() + ".txt";
	}
}
