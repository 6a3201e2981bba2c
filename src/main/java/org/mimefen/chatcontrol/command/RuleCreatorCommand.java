/*
 * Registers a command under the configured aliases and gated by one permission. It checks the
 * sender and the first argument, which must name a handler that ChatCeaser knows, then hands the
 * player and that handler name to one shared RuleCreator.
 */
package org.mimefen.chatcontrol.command;

import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.rules.ChatCeaser;
import org.mimefen.chatcontrol.rules.RuleCreator;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The /rulecreator &lt;handler&gt; command, starts the wizard that adds a global rule handled by the handler
 */
public class RuleCreatorCommand extends SimpleCommand {

	/**
	 * One wizard object per command object, so every run of this command reuses it.
	 */
	private final RuleCreator creator = new RuleCreator();

	public RuleCreatorCommand() {
		super(Settings.Rules.CREATOR_ALIASES);

		setPermission("chatcontrol.command.rulecreator");
	}

	@Override
	protected final void onCommand() {
		checkConsole();
		checkArgs(1, Localization.Parts.USAGE + "/{label} <handler>");
		checkBoolean(ChatCeaser.getInstance().isHandler(args[0]), "&cNo handler '" + args[0] + "' in rules/handlers.txt.");

		creator.start(getPlayer(), args[0]);
	}
}
