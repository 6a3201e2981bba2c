package org.mimefen.chatcontrol.lib.fo.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.TabUtil;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.exception.CommandException;
import org.mimefen.chatcontrol.settings.Localization;

/**
 * A command with a label and aliases. Messages may hold {label}, the label that was typed.
 * The check methods tell the sender why and end the command (by a {@link CommandException}).
 */
public abstract class SimpleCommand extends Command {

	/**
	 * Who runs the command, and its arguments, set before each run
	 */
	protected CommandSender sender;
	protected String[] args;

	/**
	 * The label typed
	 */
	private String label;

	/**
	 * Does "?" or "help" print {@link #getMultilineUsageMessage()}?
	 */
	private boolean autoHandleHelp = true;

	/**
	 * @param labels the main label, then the aliases
	 */
	protected SimpleCommand(final StrictList<String> labels) {
		super(labels.get(0));

		this.setAliases(new ArrayList<>(labels.subList(1, labels.size())));
	}

	/**
	 * Add this command with its aliases to the server
	 */
	public final void register() {
		Bukkit.getServer().getCommandMap().register("chatcontrol", this);
	}

	/**
	 * Check the permission (if set), answer help, then run {@link #onCommand()}
	 */
	@Override
	public final boolean execute(final CommandSender sender, final String label, final String[] args) {
		this.sender = sender;
		this.label = label;
		this.args = args;

		try {
			if (this.getPermission() != null)
				this.checkPerm(this.getPermission());

			if (this.autoHandleHelp && args.length == 1 && ("?".equals(args[0]) || "help".equalsIgnoreCase(args[0])) && this.getMultilineUsageMessage() != null)
				this.returnTell(this.getMultilineUsageMessage());

			this.onCommand();

		} catch (final CommandException ex) {
			// The sender was already told why
		}

		return true;
	}

	/**
	 * Run the command
	 */
	protected abstract void onCommand();

	/**
	 * Complete with {@link #tabComplete()}; when that gives null, the names of online players
	 * starting with the last argument
	 */
	@Override
	public final List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
		this.sender = sender;
		this.label = alias;
		this.args = args;

		final List<String> completions = this.tabComplete();

		return completions != null ? completions : TabUtil.complete(args.length == 0 ? "" : args[args.length - 1], Common.getPlayerNames(false));
	}

	/**
	 * @return the completions, or null for online player names
	 */
	protected List<String> tabComplete() {
		return null;
	}

	/**
	 * @return the help lines, null for none
	 */
	protected String[] getMultilineUsageMessage() {
		return null;
	}

	/**
	 * Set whether "?" and "help" print the help lines
	 */
	protected final void setAutoHandleHelp(final boolean autoHandleHelp) {
		this.autoHandleHelp = autoHandleHelp;
	}

	/**
	 * End with the message when there are fewer arguments than the minimum
	 */
	protected final void checkArgs(final int minimum, final String message) {
		if (this.args.length < minimum)
			this.returnTell(message);
	}

	/**
	 * End with the message when the value is false
	 */
	protected final void checkBoolean(final boolean value, final String message) {
		if (!value)
			this.returnTell(message);
	}

	/**
	 * End with the message when the object is null
	 */
	protected final void checkNotNull(final Object object, final String message) {
		if (object == null)
			this.returnTell(message);
	}

	/**
	 * End when the sender is not a player
	 */
	protected final void checkConsole() {
		if (!this.isPlayer())
			this.returnTell(Localization.NO_CONSOLE);
	}

	/**
	 * End with the no-permission message when the sender lacks the permission
	 */
	public final void checkPerm(final String permission) {
		if (!this.hasPerm(permission))
			this.returnTell(Localization.NO_PERMISSION.replace("{permission}", permission));
	}

	/**
	 * @return true when the sender has the permission
	 */
	protected final boolean hasPerm(final String permission) {
		return PlayerUtil.hasPerm(this.sender, permission);
	}

	/**
	 * Tell the sender the messages, then end the command
	 */
	protected final void returnTell(final String... messages) {
		this.tell(messages);

		throw new CommandException();
	}

	/**
	 * Tell the sender the messages, colorized, with {label} replaced
	 */
	protected final void tell(final String... messages) {
		final String[] replaced = new String[messages.length];

		for (int i = 0; i < messages.length; i++)
			replaced[i] = messages[i] == null ? null : messages[i].replace("{label}", this.label);

		Common.tell(this.sender, replaced);
	}

	/**
	 * @return the sender as a player, null for the console
	 */
	protected final Player getPlayer() {
		return this.isPlayer() ? (Player) this.sender : null;
	}

	/**
	 * @return true when the sender is a player
	 */
	protected final boolean isPlayer() {
		return this.sender instanceof Player;
	}
}
