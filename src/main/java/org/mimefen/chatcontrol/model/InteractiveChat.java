package org.mimefen.chatcontrol.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.model.Variables;

/**
 * Builds chat components from the formats in formatting.yml, or from a plain format text
 */
public final class InteractiveChat {

	/**
	 * Loaded formats by name, each a list of parts in file order
	 */
	private static volatile Map<String, List<Part>> formats = new HashMap<>();

	private InteractiveChat() {
	}

	/**
	 * Load the formats from the Formats section: Formats.&lt;name&gt;.&lt;part&gt; with Text,
	 * optional Hover (a line or a list) and optional Run_Command, Suggest_Command or Open_Url
	 *
	 * @param config the whole formatting.yml
	 */
	public static void loadFormats(final ConfigurationSection config) {
		final Map<String, List<Part>> loaded = new HashMap<>();
		final ConfigurationSection section = config.getConfigurationSection("Formats");

		if (section != null)
			for (final String name : section.getKeys(false)) {
				final ConfigurationSection format = section.getConfigurationSection(name);
				final List<Part> parts = new ArrayList<>();

				for (final String part : format.getKeys(false))
					parts.add(new Part(format.getConfigurationSection(part)));

				loaded.put(name, parts);
			}

		formats = loaded;
	}

	/**
	 * @param name
	 * @return true if a format of that name is loaded
	 */
	public static boolean isFormat(final String name) {
		return formats.containsKey(name);
	}

	/**
	 * Create the component for the message in the given format name or plain format text,
	 * with the sender's variables and {message} filled in
	 *
	 * @param message
	 * @param format
	 * @param sender
	 * @return a component whose own text is empty and whose extras are the parts
	 */
	public static TextComponent createComponent(final String message, final String format, final CommandSender sender) {
		return createComponent(message, format, sender, Collections.emptyMap());
	}

	/*
	 * Create the component, also replacing the given literal tokens
	 */
	static TextComponent createComponent(final String message, final String format, final CommandSender sender, final Map<String, ?> tokens) {
		final List<Part> parts = formats.get(format);
		final TextComponent component = new TextComponent("");

		if (parts == null)
			component.addExtra(new TextComponent(TextComponent.fromLegacyText(replace(format, message, sender, tokens, true))));
		else
			for (final Part part : parts)
				component.addExtra(part.build(message, sender, tokens));

		return component;
	}

	/*
	 * Replace tokens and variables, colorize if wanted, then put in the message as typed
	 */
	private static String replace(String text, final String message, final CommandSender sender, final Map<String, ?> tokens, final boolean colorize) {
		for (final Map.Entry<String, ?> token : tokens.entrySet())
			text = text.replace(token.getKey(), String.valueOf(token.getValue()));

		if (sender != null)
			text = Variables.replace(text, sender);

		return (colorize ? Common.colorize(text) : text).replace("{message}", message);
	}

	/*
	 * One part of a format: text with optional hover and click
	 */
	private static final class Part {
		private final String text;
		private final String hover;
		private final ClickEvent.Action action;
		private final String click;

		private Part(final ConfigurationSection section) {
			final String run = section.getString("Run_Command");
			final String suggest = section.getString("Suggest_Command");
			final String url = section.getString("Open_Url");

			text = Common.getOrDefault(section.getString("Text"), "");
			hover = section.isList("Hover") ? String.join("\n", section.getStringList("Hover")) : section.getString("Hover");
			action = run != null ? ClickEvent.Action.RUN_COMMAND : suggest != null ? ClickEvent.Action.SUGGEST_COMMAND : url != null ? ClickEvent.Action.OPEN_URL : null;
			click = run != null ? run : suggest != null ? suggest : url;
		}

		private TextComponent build(final String message, final CommandSender sender, final Map<String, ?> tokens) {
			final TextComponent part = new TextComponent(TextComponent.fromLegacyText(replace(text, message, sender, tokens, true)));

			if (hover != null)
				part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(replace(hover, message, sender, tokens, true)))));

			if (action != null)
				part.setClickEvent(new ClickEvent(action, replace(click, message, sender, tokens, false)));

			return part;
		}
	}
}
