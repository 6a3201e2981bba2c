package org.mimefen.chatcontrol.lib.fo.settings;

/**
 * A section of a YAML file: relative paths are read and written under the section.
 */
public abstract class YamlSectionConfig extends YamlConfig {

	private final String section;

	/**
	 * @param section the full path of the section, such as "Channels.global"
	 */
	protected YamlSectionConfig(final String section) {
		this.section = section;

		this.pathPrefix(section);
	}

	/**
	 * @return the full path of the section
	 */
	public String getSection() {
		return this.section;
	}
}
