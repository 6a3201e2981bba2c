package org.mimefen.chatcontrol.settings;

import java.util.List;

import org.mimefen.chatcontrol.condition.ConditionMessages;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;

/** Join, quit, kick and death messages, in messages.yml */
public final class MessageSettings extends YamlStaticConfig {

	/** Remove join, quit and kick messages entirely? */
	public static Boolean GLOBALLY_DISABLED;

	public static Boolean JOIN_ENABLED;
	/** Ticks before the join message */
	public static Integer JOIN_DELAY;
	/** No join message for vanished players? */
	public static Boolean JOIN_IGNORE_VANISHED;
	/** The join messages, the first whose condition is met is sent */
	public static ConditionMessages JOIN_MESSAGE;

	public static Boolean QUIT_ENABLED;
	/** No quit message for vanished players? */
	public static Boolean QUIT_IGNORE_VANISHED;
	/** The quit messages */
	public static ConditionMessages QUIT_MESSAGE;

	public static Boolean KICK_ENABLED;
	/** The kick messages */
	public static ConditionMessages KICK_MESSAGE;

	public static Boolean DEATH_ENABLED;
	/** No death message for vanished players? */
	public static Boolean DEATH_IGNORE_VANISHED;
	/** Hide death messages by the world's game rule, null when not set */
	public static Boolean DEATH_HIDE_BY_GAMERULE;
	/** Death message, {player} {message} */
	public static String DEATH_MESSAGE;
	/** Death message with a killer, {player} {killer} {message} */
	public static String DEATH_KILLER_MESSAGE;

	@Override
	protected void load() throws Exception {
		createFileAndLoad("messages.yml");
	}

	/*
	 * Loaded manually
	 */
	private static void init() {
		pathPrefix(null);

		GLOBALLY_DISABLED = getBoolean("Disabled_Globally");

		JOIN_ENABLED = getBoolean("Join.Enabled");
		JOIN_DELAY = getInteger("Join.Delay_Ticks");
		JOIN_IGNORE_VANISHED = getBoolean("Join.Ignore_Vanished");
		JOIN_MESSAGE = getMessages("Join.Message");

		QUIT_ENABLED = getBoolean("Quit.Enabled");
		QUIT_IGNORE_VANISHED = getBoolean("Quit.Ignore_Vanished");
		QUIT_MESSAGE = getMessages("Quit.Message");

		KICK_ENABLED = getBoolean("Kick.Enabled");
		KICK_MESSAGE = getMessages("Kick.Message");

		DEATH_ENABLED = getBoolean("Death.Enabled");
		DEATH_IGNORE_VANISHED = getBoolean("Death.Ignore_Vanished");
		DEATH_HIDE_BY_GAMERULE = isSet("Death.Hide_By_Gamerule") ? getBoolean("Death.Hide_By_Gamerule") : null;
		DEATH_MESSAGE = getString("Death.Message");
		DEATH_KILLER_MESSAGE = getString("Death.Killer_Message");
	}

	/*
	 * Read the list of conditional messages at the path
	 */
	private static ConditionMessages getMessages(final String path) {
		return new ConditionMessages((List<?>) getObject(path));
	}
}
