// Stand-in for the host: the plain server's command map.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/** Commands by lower-case name, alias and "prefix:name"; an alias does not replace a command already known. */
final class StandinCommandMap implements CommandMap {
	private final Map<String, Command> known = new ConcurrentHashMap<>();

	@Override
	public boolean register(final String fallbackPrefix, final Command command) {
		for (final String alias : command.getAliases()) {
			known.putIfAbsent(alias.toLowerCase(), command);
			known.put(fallbackPrefix.toLowerCase() + ":" + alias.toLowerCase(), command);
		}
		known.put(fallbackPrefix.toLowerCase() + ":" + command.getName().toLowerCase(), command);
		return known.put(command.getName().toLowerCase(), command) == null;
	}

	boolean dispatch(final CommandSender sender, final String cmdLine) {
		final String[] args = cmdLine.split(" ");
		final String label = args[0].toLowerCase();
		final Command target = getCommand(label);
		if (target == null)
			return false;
		try {
			target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
		} catch (final Throwable ex) {
			sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
			Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing '" + cmdLine + "' in " + target.getName(), ex);
		}
		return true;
	}

	List<String> tabComplete(final CommandSender sender, final String cmdLine) {
		final int space = cmdLine.indexOf(' ');
		if (space < 0) {
			final List<String> labels = new ArrayList<>();
			// Unlike Bukkit's SimpleCommandMap, labels are not filtered by the command's
			// permission, and the slash is added for every sender, not only players.
			for (final String label : new TreeSet<>(known.keySet()))
				if (label.startsWith(cmdLine.toLowerCase()))
					labels.add("/" + label);
			return labels;
		}
		final String label = cmdLine.substring(0, space).toLowerCase();
		final Command target = getCommand(label);
		return target == null ? null : target.tabComplete(sender, label, cmdLine.substring(space + 1).split(" ", -1));
	}

	Command getCommand(final String name) {
		return known.get(name.toLowerCase());
	}
}
