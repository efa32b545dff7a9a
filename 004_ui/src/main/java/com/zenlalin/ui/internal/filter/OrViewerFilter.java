/*
 * Combines two viewer filters as a union. Both run on the same input, and the results begin with
 * elements kept by both, in input order. Then come the rest of one output and then the other,
 * without duplicates. A Comparable first filter that reports a negative comparison puts the second
 * filter's output first.
 */
package com.zenlalin.ui.internal.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OrViewerFilter extends ViewerFilter {

	private final ViewerFilter filter1;
	private final ViewerFilter filter2;

	public OrViewerFilter(ViewerFilter filter1, ViewerFilter filter2) {
		this.filter1 = filter1;
		this.filter2 = filter2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] filter(Viewer viewer, Object parentElement, Object[] elements) {
		List<Object> out1 = Arrays.asList(filter1.filter(viewer, parentElement, elements));
		List<Object> out2 = Arrays.asList(filter2.filter(viewer, parentElement,
				elements));
		if (filter1 instanceof Comparable && ((Comparable)filter1).compareTo(filter2) < 0) {
			return concatenate(elements, out2, out1);
		} else {
			return concatenate(elements, out1, out2);
		}
	}

	/**
	 * E.g. in [a,b,c], out1 [c,x], out2 [b,c] gives [c,x,b]: c is in both, then x from out1, then
	 * b from out2.
	 */
	protected Object[] concatenate(Object[] in, List<Object> out1, List<Object> out2) {
		List<Object> concat = new ArrayList<Object>(out1.size());
		for (Object el : in) {
			if (out1.contains(el) && out2.contains(el)) {
				concat.add(el);
			}
		}
		addAllNew(concat, out1);
		addAllNew(concat, out2);
		return concat.toArray();
	}

	private void addAllNew(List<Object> concat, List<Object> out) {
		for (Object o : out) {
			if (!concat.contains(o)) {
				concat.add(o);
			}
		}
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Every element passes; all selection happens in filter.
		return true;
	}

}
