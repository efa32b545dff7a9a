/*
 * Collects the tree-column providers returned by ZenlaLinUIExtension.readExtensions("treeColumn",
 * "columnProvider") behind one static facade. Each public call first makes sure the providers are
 * loaded and sorted, then passes the call to each provider and merges the answers: texts and
 * images are joined, style bits are OR-ed, and the checked state is true if any provider says so.
 * ELEMENTS_SIZES_MAP holds per-item pixel spans written by painters, and getSizes and
 * getItemElementParameter read those spans for hit testing.
 */
package com.zenlalin.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.gef.IViewer;
import org.fenbevo.ui.util.Logger;

public final class ColumnProviders {

	private static IColumnProvider[] _columnProviders = null;
	private static Map<TreeColumn, Integer> _preferredWidths = new HashMap<TreeColumn, Integer>();

	/**
	 * Maps each tree item to a table keyed by provider class, whose values are {startX, endX}
	 * pixel spans; DateColumnProvider's dispose listener removes an item's entry when the item is
	 * disposed.
	 */
	public static final Map<TreeItem, Map<Class<? extends IColumnProvider>, Integer[]>> ELEMENTS_SIZES_MAP = new HashMap<TreeItem, Map<Class<? extends IColumnProvider>, Integer[]>>();

	public static final String ITEM_ELEMENT_PROPERTY_NAME = "itemElement";

	/**
	 * Texts are joined in provider sort order; a provider that returns an empty array adds nothing
	 * and shifts the texts of later providers left.
	 */
	public static String[] getText(Object element) {
		ensureInitialized();
		Collection<String> allTexts = new ArrayList<String>();
		for (int i = 0; i < _columnProviders.length; i++) {
			addAll(allTexts, _columnProviders[i].getText(element));
		}
		return allTexts.toArray(new String[allTexts.size()]);
	}

	private static <T> void addAll(Collection<T> allObject,
			T[] objectsToAdd) {
		for (int i = 0; i < objectsToAdd.length; i++) {
			allObject.add(objectsToAdd[i]);
		}
	}

	public static Image[] getImages(Object element) {
		ensureInitialized();
		Collection<Image> allImages = new ArrayList<Image>();
		for (int i = 0; i < _columnProviders.length; i++) {
			addAll(allImages, _columnProviders[i].getImages(element));
		}
		return allImages.toArray(new Image[allImages.size()]);
	}

	/**
	 * Returns true as soon as any provider reports the element checked; the providers after it are
	 * not asked.
	 */
	public static boolean isChecked(Object element) {
		ensureInitialized();
		for (int i = 0; i < _columnProviders.length; i++) {
			if (_columnProviders[i].isChecked(element))
				return true;
		}
		return false;
	}

	private static void ensureInitialized() {
		if (_columnProviders == null) {
			try {
				_columnProviders = readColumnProviders();
				// Providers that declare orders come first, ascending by their first order;
				// providers with no orders sort after them and tie with each other. For example,
				// first orders 3, none and 1 sort as 1, 3, none.
				Arrays.sort(_columnProviders, new Comparator<IColumnProvider>() {
					public int compare(IColumnProvider p1, IColumnProvider p2) {
						int[] orders1 = p1.getColumnOrders();
						if (orders1.length == 0)
							return p2.getColumnOrders().length == 0 ? 0 : 1;
						int[] orders2 = p2.getColumnOrders();
						if (orders2.length == 0)
							return -1;
						return Integer.compare(orders1[0], orders2[0]);
					}
				});
			} catch (Exception e) {
				// Any failure while loading or sorting leaves an empty, non-null array, so later
				// calls do nothing instead of retrying.
				Logger.log(e);
				_columnProviders = new IColumnProvider[0];
			}
		}
	}

	private static IColumnProvider[] readColumnProviders() {
		Collection<IColumnProvider> results = ZenlaLinUIExtension
				.readExtensions("treeColumn", "columnProvider");
		return results.toArray(
				new IColumnProvider[results.size()]);
	}

	public static void addColumns(Tree tree) {
		ensureInitialized();
		List<Integer> allOrders = new ArrayList<Integer>();
		// Starting at 0 means only negative orders shift the whole list: orders -1, 0, 2 become 0,
		// 1, 3, while orders 1, 0 stay as they are.
		int minOrder = 0;
		for (int l = 0; l < _columnProviders.length; l++) {
			TreeColumn[] columns = _columnProviders[l].addColumns(tree);
			for (int w = 0; w < columns.length; w++) {
				_preferredWidths.put(columns[w], columns[w].getWidth());
			}
			int[] newOrders = _columnProviders[l].getColumnOrders();
			for (int o = 0; o < newOrders.length; o++) {
				allOrders.add(newOrders[o]);
				minOrder = Math.min(minOrder, newOrders[o]);
			}
		}
		// With zero or one declared order there is nothing to reorder, so the tree keeps its
		// default column order.
		if (allOrders.size() < 2)
			return;
		int[] columnOrder = new int[allOrders.size()];
		for (int l = 0; l < allOrders.size(); l++) {
			columnOrder[l] = allOrders.get(l).intValue() - minOrder;
		}
		tree.setColumnOrder(columnOrder);
	}

	public static void registerCoreEvents(ICoreEventRegister register,
			Object source) {
		ensureInitialized();
		for (int i = 0; i < _columnProviders.length; i++) {
			_columnProviders[i].registerCoreEvents(register, source);
		}
	}

	public static int getPreferredWidth(TreeColumn column) {
		ensureInitialized();
		Integer width = _preferredWidths.get(column);
		if (width != null)
			return width.intValue();
		return column.getWidth();
	}

	public static void onTreeSetup(Control canvas, IViewer viewer) {
		ensureInitialized();
		for (int i = 0; i < _columnProviders.length; i++) {
			_columnProviders[i].onTreeSetup(canvas, viewer);
		}
	}

	/**
	 * @see IColumnProvider#decorateTreeStyle(int)
	 */
	public static int decorateTreeStyle(int style) {
		ensureInitialized();
		// Each provider receives the style built up so far, and whatever it returns is OR-ed in,
		// so bits set earlier are kept even when a provider returns only its own bit.
		for (int i = 0; i < _columnProviders.length; i++) {
			int addedStyle = _columnProviders[i].decorateTreeStyle(style);
			style |= addedStyle;
		}
		return style;
	}

	/**
	 * get the element sizes of column<br>
	 * startX<br>
	 * endX
	 */
	public static Integer[] getSizes(TreeItem part,
			IColumnProvider columnProvider) {
		// The lookup uses the provider's runtime class, so all instances of a class share one
		// entry; the result is null when the item was never painted.
		Map<Class<? extends IColumnProvider>, Integer[]> map = ELEMENTS_SIZES_MAP
				.get(part);
		if (map != null) {
			return map.get(columnProvider.getClass());
		}
		return null;
	}

	public static String getItemElementParameter(MouseEvent e, TreeItem item) {
		// Picks the first provider whose stored span contains e.x, inclusive at both ends, and
		// passes the offset from the span's start: with span {120, 158} and e.x 125 the index is
		// 5.
		for (int i = 0; i < _columnProviders.length; i++) {
			Integer[] sample = getSizes(item, _columnProviders[i]);
			if (sample != null && e.x >= sample[0] && e.x <= sample[1]) {
				return _columnProviders[i].getEditableElement(e.x - sample[0],
						item);
			}
		}
		return null;
	}

}
