package org.mimefen.chatcontrol.lib.fo.collection;

import java.util.LinkedHashSet;

import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * A set in insertion order that refuses null and duplicate elements.
 *
 * @param <E>
 */
public class StrictSet<E> extends LinkedHashSet<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * Add an element, failing when it is null or already in the set
	 */
	@Override
	public boolean add(final E element) {
		Valid.checkNotNull(element, "Cannot add null to a strict set");
		Valid.checkBoolean(!this.contains(element), "Duplicate element in a strict set: " + element);

		return super.add(element);
	}
}
