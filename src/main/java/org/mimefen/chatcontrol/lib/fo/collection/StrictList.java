package org.mimefen.chatcontrol.lib.fo.collection;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * A list in insertion order that refuses null and duplicate elements.
 *
 * @param <E>
 */
public class StrictList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * Create an empty list
	 */
	public StrictList() {
	}

	/**
	 * Create a list holding the given elements in their order
	 *
	 * @param elements
	 */
	public StrictList(final Iterable<? extends E> elements) {
		for (final E element : elements)
			this.add(element);
	}

	/**
	 * Add an element, failing when it is null or already in the list
	 */
	@Override
	public boolean add(final E element) {
		Valid.checkNotNull(element, "Cannot add null to a strict list");
		Valid.checkBoolean(!this.contains(element), "Duplicate element in a strict list: " + element);

		return super.add(element);
	}

	/**
	 * @param separator
	 * @return the elements' toString() joined with the separator
	 */
	public String join(final String separator) {
		return StringUtils.join(this, separator);
	}
}
