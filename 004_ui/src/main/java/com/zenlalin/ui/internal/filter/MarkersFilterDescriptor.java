/*
 * Keeps a set of disabled marker entries, saves and loads it as XML or parses it from an
 * "id:enabled;" string, and builds a MarkersFilter from that set. MarkersFilter does all its work
 * in filterImpl. It can first wrap the root topic's children into separator nodes grouped by
 * context marker. It then walks each topic, dropping subtrees that carry a disabled marker id and,
 * in flat mode, putting matching descendants in place of the topic. Each call resets the per-call
 * fields removeNotMatchedItemsReal and order, and compareTo later reports order to OrViewerFilter.
 */
package com.zenlalin.ui.internal.filter;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;
import com.zenlalin.core.UTags;
import com.zenlalin.ui.internal.IFilterDescriptor;
import com.zenlalin.ui.internal.PrefMessages;
import com.zenlalin.ui.internal.SeparatorImpl;
import com.zenlalin.ui.internal.SeparatorTreePart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.util.DOMUtils;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.PartEvent;
import org.fenbevo.ui.internal.mindmap.MindMapViewer;
import org.fenbevo.ui.mindmap.IViewerModel;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.mindmap.MindMapUI;

public class MarkersFilterDescriptor implements IFilterDescriptor {
	public boolean leafsOnly;
	public boolean generateGroupNodes;
	public boolean dontShowFutureTasks = false;
	public boolean projectsOnly = false;

	public MarkersFilterDescriptor() {
		this(false);
	}

	public MarkersFilterDescriptor(boolean flat) {
		flatMode = flat;
	}

	public boolean flatMode;
	/**
	 * Holds only disabled entries; an entry with an empty marker id stands for a whole marker
	 * group rather than one marker.
	 */
	public Set<MarkersFilterElement> disabledFilters = new LinkedHashSet<MarkersFilterElement>();

	/**
	 * The set is passed by reference, but the filter derives its id sets from it once in its
	 * constructor, so later set() calls only affect filters created afterwards.
	 */
	public ViewerFilter createFilter() {
		return new MarkersFilter(disabledFilters, flatMode, generateGroupNodes, leafsOnly, projectsOnly, dontShowFutureTasks);
	}

	public void load(Node node) throws IOException {
		disabledFilters.clear();
		Element first = DOMUtils.getFirstChildElementByTag(node, "markers");
		Element[] children = DOMUtils.getChildElementsByTag(first, "marker");
		for (int i = 0; i < children.length; i++) {
			String markerId = children[i].getAttribute("id");
			String markerGroupId = children[i].getAttribute("groupid");
			// With no group id the marker is resolved from the user marker sheet, so the entry's
			// group id comes from that marker's parent group.
			if (markerGroupId.length() == 0) {
				disabledFilters.add(new MarkersFilterElement(MindMapUI
						.getResourceManager().getUserMarkerSheet()
						.findMarker(markerId)));
			} else {
				disabledFilters.add(new MarkersFilterElement(markerId, markerGroupId));
			}
		}
	}

	public void save(Node node, Document doc) throws IOException {
		Element markersE = doc.createElement("markers");
		node.appendChild(markersE);
		for (MarkersFilterElement m : this.disabledFilters) {
			Element markerElement = doc.createElement("marker");
			markersE.appendChild(markerElement);
			markerElement.setAttribute("id", m.getMarkerId());
			markerElement.setAttribute("groupid", m.getMarkerGroupId());
			// Always "false" because only disabled entries are kept; loadFromString reads the same
			// flag as a boolean.
			markerElement.setAttribute("enabled", "false");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DOMUtils.save(node, out, true);
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	public boolean isEnabled(IMarker marker) {
		// A fresh element works as a lookup key because equals and hashCode compare only marker id
		// and group id.
		return !this.disabledFilters.contains(new MarkersFilterElement(marker));
	}

	public void set(IMarker marker, boolean enabled) {
		MarkersFilterElement elem = new MarkersFilterElement(marker);
		if (enabled) {
			disabledFilters.remove(elem);
		} else {
			disabledFilters.add(elem);
		}
	}

	public static final class MarkersFilter extends ExceptionsSupportingFilter
			implements Comparable<ViewerFilter>, IPartListener {

		private final Set<MarkersFilterElement> map;
		private final Set<String> falseFilters;
		private final Set<String> falseEmpties;
		/**
		 * Flat mode as requested; removeNotMatchedItemsReal is the value actually used for a call,
		 * forced off for mind-map viewers.
		 */
		private boolean removeNotMatchedItems;
		private boolean removeNotMatchedItemsReal;
		private final boolean generateGroupNodes;
		private final boolean _leafsOnly;
		private final boolean _projectsOnly;
		/**
		 * Returned by compareTo: 1 normally, -1 once processSeparators has produced separator
		 * nodes during the current call.
		 */
		private int order;
		private boolean dontShowFutureTasks;

		public MarkersFilter(Set<MarkersFilterElement> map,
							 final boolean removeNotMatchedItems,
							 boolean generateGroupNodes,
							 final boolean leafsOnly,
							 boolean projectsOnly,
							 boolean dontShowFutureTasks) {
			this.map = map;
			this.removeNotMatchedItems = removeNotMatchedItems;
			this.generateGroupNodes = generateGroupNodes;
			this.dontShowFutureTasks = dontShowFutureTasks;
			_leafsOnly = leafsOnly;
			_projectsOnly = projectsOnly;
			falseEmpties = new HashSet<String>();
			// Ids of marker-level entries, e.g. entries ("m1","g1") and ("","g2") give
			// falseFilters {m1}, and collectEmpties then gives falseEmpties {g2}.
			falseFilters = collect(map);
			collectEmpties();
		}

		private Set<String> collect(Set<MarkersFilterElement> map) {
			Set<String> set = new HashSet<String>();
			for (MarkersFilterElement m : map) {
				String markerId = m.getMarkerId();
				if (markerId.length() > 0) {
					set.add(markerId);
				}
			}
			return set;
		}

		private void collectEmpties() {
			for (MarkersFilterElement m : map) {
				if (m.getMarkerId().length() == 0) {
					falseEmpties.add(m.getMarkerGroupId());
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object[] filterImpl(final Viewer viewer,
									  Object parent, Object[] elements) {
			final int elLength = elements.length;

			// Recomputed on every call, so one filter instance behaves flat in tree viewers and
			// non-flat in a MindMapViewer.
			removeNotMatchedItemsReal = !(viewer instanceof MindMapViewer) && removeNotMatchedItems;
			order = 1;
			// A non-null result is the final output: either separator nodes for the root, or an
			// empty array under a "scheduled" separator.
			Object[] separatedObjects = processSeparators(parent, elements, viewer);
			if (separatedObjects != null)
				return separatedObjects;
			final List<Object> output = new ArrayList<Object>(elLength);
			for (int i = 0; i < elLength; i++) {
				Object el = elements[i];
				Object rm = getRealModel(el);
				if (rm instanceof ITopic) {
					ITopic topic = (ITopic) rm;
					Collection<Object> selectedElements = selectFilteredTopics(viewer, topic,
							el);
					if (selectedElements != null && !selectedElements.isEmpty()) {
						// In flat mode a topic is replaced by the matching topics found at or
						// below it; otherwise the topic itself stays and the viewer shows its
						// subtree.
						if (removeNotMatchedItemsReal) {
							for (Object o : selectedElements)
								addToOutput(output, o);
						} else {
							addToOutput(output, el);
						}
					}
				}
				else if (!removeNotMatchedItemsReal) {
					// Entries nulled by processSeparators are dropped here.
					if (el != null)
						addToOutput(output, el);
				}
				else {
					// In flat mode containers are unwrapped one level and filtered again,
					// descending MindMap, then IWorkbook, then ISheet, then root topic; the first
					// container found ends this loop.
					if (rm instanceof MindMap) {
						MindMap mindMap = (MindMap) rm;
						ISheet sheet = mindMap.getSheet();
						return filter(viewer, el, new Object[]{sheet});
					}
					else if (rm instanceof IWorkbook) {
						IWorkbook workbook = (IWorkbook) rm;
						Object[] sheets = workbook.getSheets().toArray();
						return filter(viewer, el, sheets);
					}
					else if (rm instanceof ISheet) {
						ISheet sheet = (ISheet) rm;
						final Object rootTopic = sheet.getRootTopic();
						return filter(viewer, el, new Object[]{rootTopic});
					}
				}
			}
			return output.toArray();
		}

		private void addToOutput(Collection<Object> output, Object o) {
			if (shouldBeAdded(o))
				output.add(o);
		}

		/**
		 * With dontShowFutureTasks on, a topic is hidden when its task has any Due date; topics
		 * without a task or without a due date, and non-topics, are kept.
		 */
		private boolean shouldBeAdded(Object o) {
			if (!dontShowFutureTasks)
				return true;
			Object rm = getRealModel(o);
			if (rm instanceof ITopic) {
				ITopic topic = (ITopic) rm;
				ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
				if (task == null)
					return true;
				if (task.getDate(DateKind.Due) == null)
					return true;
				return false;
			}
			return true;
		}

		private Collection<Object> output(Object o) {
			if (shouldBeAdded(o))
				return Collections.singleton(o);
			return Collections.emptySet();
		}

		/**
		 * Returns null when no special output applies; filterImpl then filters elements normally.
		 */
		private Object[] processSeparators(Object parent, Object[] elements, Viewer viewer) {
			if (!generateGroupNodes || viewer instanceof MindMapViewer)
				return null;
			List<Object> modifiableList = new ArrayList<Object>(Arrays.asList(elements));
			if (parent instanceof IPart) {
				IPart part = (IPart) parent;
				// Walks up the part chain, so being anywhere beneath a separator counts, not only
				// directly beneath it.
				while (part != null) {
					if (part instanceof SeparatorTreePart) {
						SeparatorImpl model = (SeparatorImpl) part.getModel();
						if(DateFilterDescriptor.SCHEDULED_LABEL.equals(model.getText())) {
							return new Object[0];
						}
						// hide elements already shown under a sibling "scheduled" separator
						for (IPart sibling : part.getParent().getChildren()) {
							try {
								if (sibling.getModel() instanceof SeparatorImpl) {
									model = (SeparatorImpl) sibling.getModel();
									if (DateFilterDescriptor.SCHEDULED_LABEL.equals(model.getText())) {
										for (Object child : model.getModelChildren()) {
											int idx = Arrays.asList(elements).indexOf(child);
											if (idx != -1) {
												elements[idx] = null;
												modifiableList.remove(child);
											}
										}
									}
								}
							} catch (Exception e) {
								Core.getLogger().log(e);
							}
						}
					}
					part = part.getParent();
				}
			}
			Object rm = getRealModel(parent);
			// Grouping happens only for the root topic's children; deeper levels keep the plain
			// tree.
			if (rm instanceof ITopic && ((ITopic) rm).isRoot()) {
				List<SeparatorImpl> separating = new ArrayList<SeparatorImpl>();
				Map<IMarker, List<Object>> groups = groupByContext(
						modifiableList.toArray(), viewer);
				for (Map.Entry<IMarker, List<Object>> ent : groups.entrySet()) {
					IMarker marker = ent.getKey();
					String markerName = marker != null ? marker.getName()
							: PrefMessages.MarkersFilterDescriptor_None;
					separating.add(new SeparatorImpl(markerName, ent
							.getValue().toArray()));
				}
				if (!separating.isEmpty()) {
					// A negative order makes OrViewerFilter place the other filter's results ahead
					// of these separators.
					order = -1;
					return separating.toArray();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Unwraps a viewer part to its model and a viewer model to its underlying object, so
		 * topics are found whether they arrive as parts or plain models.
		 */
		private Object getRealModel(Object el) {
			if (el instanceof IPart) {
				el = ((IPart) el).getModel();
			}
			if (el instanceof IViewerModel) {
				return ((IViewerModel) el).getRealModel();
			}
			return el;
		}

		@Override
		protected boolean selectImpl(Viewer viewer, Object parentElement,
									 Object element) {
			// Every element passes here; all filtering is done in filterImpl.
			return true;
		}

		/**
		 * Returns null when the topic carries a disabled marker id, which drops its whole subtree.
		 * It returns an empty set when nothing under the topic matches, and otherwise the matching
		 * objects.
		 */
		private Collection<Object> selectFilteredTopics(Viewer viewer, final ITopic topic, Object el) {
			if (topic.isRoot() && !removeNotMatchedItemsReal)
				return output(el);
			ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic(topic);
			// In projects-only mode a direct child of the root that is not a project hides its
			// entire branch.
			if (_projectsOnly && !topic.isRoot()) {
				ITopic parent = topic.getParent();
				if (parent != null && parent.isRoot()) {
					if (!task.isProject()) {
						return Collections.emptySet();
					}
				}
			}

			Set<String> childrenGroups = new HashSet<String>();
			for (IMarkerRef ref : UTags.getAllMarkerRefs(topic)) {
				if (falseFilters.contains(ref.getMarkerId())) {
					return null;
				}
				IMarker m = ref.getMarker();
				if (m != null) {
					IMarkerGroup g = m.getParent();
					if (g != null) {
						childrenGroups.add(g.getId());
					}
				}
			}
			// The topic is kept as it is only if it has a marker from every disabled group-level
			// entry, e.g. falseEmpties {g2} needs some marker of group g2. It must also satisfy
			// one of three cases: tree mode without leafsOnly and not a project when projectsOnly
			// is set, a MindMapViewer, or a task that is not a project. Otherwise its children are
			// searched.
			if (childrenGroups.containsAll(falseEmpties)
					&& (!_leafsOnly && !removeNotMatchedItemsReal && (!_projectsOnly || !task.isProject())
							|| viewer instanceof MindMapViewer || !task.isProject())) {
				return output(el);
			}
			Collection<Object> out = new ArrayList<Object>();
			List<ITopic> ac = topic.getAllChildren();
			if (!ac.isEmpty()) {
				for (ITopic child : ac) {
					Collection<Object> selectChild = selectFilteredTopics(viewer,
							child, child);
					if (selectChild != null) {
						out.addAll(selectChild);
					}
				}
			}
			return out;
		}

		public Map<IMarker, List<Object>> groupByContext(Object[] elements, Viewer viewer) {
			// Sorts groups by marker name with the null context ("None") last; markers whose names
			// are equal compare as 0 and so share one group.
			Map<IMarker, List<Object>> out = new TreeMap<IMarker, List<Object>>(
					new Comparator<IMarker>() {
						public int compare(IMarker m1, IMarker m2) {
							if (m1 == null) {
								if (m2 == null) {
									return 0;
								} else {
									return 1;
								}
							} else {
								if (m2 == null) {
									return -1;
								} else {
									return m1.getName().compareTo(m2.getName());
								}
							}
						}
					});
			for (final Object el : elements) {
				Object rm = getRealModel(el);
				if (rm instanceof ITopic) {
					Collection<Object> selectFilteredTopics = selectFilteredTopics(
							viewer, (ITopic) rm, el);
					if (selectFilteredTopics != null) {
						for (Object o : selectFilteredTopics) {
							Object m = getRealModel(o);
							if (m instanceof ITopic) {
								ITopic topic = (ITopic) m;
								IMarker context = UTags.getContext(topic);
								List<Object> list = out.get(context);
								if (list == null) {
									list = new ArrayList<Object>();
									out.put(context, list);
								}
								list.add(o);
							}
						}
					}
				}
			}
			return out;
		}

		/**
		 * The argument is ignored; only the order set by the last filterImpl call matters.
		 */
		public int compareTo(ViewerFilter o) {
			return order;
		}

		@Override
		public void childAdded(PartEvent e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void childRemoving(PartEvent e) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Parses tokens such as "a:true;b,g:false" and keeps only disabled ones, here one element with
	 * marker id b and group g; a token without ':' makes substring throw.
	 */
	static Set<MarkersFilterElement> loadFromString(String string) {
		Set<MarkersFilterElement> map = new LinkedHashSet<MarkersFilterElement>();
		if (string == null || string.length() == 0) {
			return map;
		}
		StringTokenizer tok = new StringTokenizer(string, ";");
		while (tok.hasMoreTokens()) {
			String dl = tok.nextToken();
			int colon = dl.indexOf(':');
			String markerId = dl.substring(0, colon);
			boolean enabled = Boolean.parseBoolean(dl
					.substring(colon + 1));
			if (!enabled) {
				map.add(loadMarker(markerId));
			}
		}
		return map;
	}

	/**
	 * Without a comma the id is looked up in the user marker sheet, and the IMarker constructor
	 * then needs a non-null marker with a non-null parent group.
	 */
	private static MarkersFilterElement loadMarker(String id) {
		int comma = id.indexOf(',');
		if (comma == -1) {
			IMarker marker = MindMapUI.getResourceManager()
					.getUserMarkerSheet().findMarker(id);
			return new MarkersFilterElement(marker);
		} else {
			return new MarkersFilterElement(id.substring(0, comma), id.substring(comma + 1));
		}
	}

	public static final class MarkersFilterElement {

		private final String markerGroupId;
		private final String markerId;

		public MarkersFilterElement(IMarker marker) {
			IMarkerGroup parent = marker.getParent();
			this.markerGroupId = parent.getId();
			this.markerId = marker.getId();
		}

		public MarkersFilterElement(String id, String parent) {
			this.markerGroupId = parent;
			this.markerId = id;
		}

		public String getMarkerId() {
			return markerId;
		}

		public String getMarkerGroupId() {
			return markerGroupId;
		}

		/**
		 * Matches equals: a null group id hashes as 0, while markerId must be non-null for both
		 * methods.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = (markerGroupId == null) ? 0 : markerGroupId.hashCode();
			result = result + prime * markerId.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// The cast is unconditional, so comparing with any other type throws
			// ClassCastException rather than returning false.
			MarkersFilterElement filter = (MarkersFilterElement) obj;
			if (filter.markerId.equals(this.markerId)) {
				if (equals(filter.markerGroupId, this.markerGroupId)) {
					return true;
				}
			}
			return false;
		}

		private boolean equals(String first, String second) {
			if (first == null)
				return second == null;
			else
				return first.equals(second);
		}

	}

	public String getId() {
		return "com.zenlalin.ui.filters.markers";
	}

}
