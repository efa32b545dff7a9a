/*
 * Builds and stores the filter lists that the viewers use. Each GTD perspective's predefined list
 * comes from its helper, and the user's lists are kept as one XML text under a preference key.
 * getDefaultFiltersMap merges saved settings into the predefined lists and caches them.
 * saveFilters writes the XML, refreshes that cache and fires a change event, and updateFilter puts
 * the active perspective's list on a viewer.
 */
package com.zenlalin.ui.internal.prefs;

import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.internal.SeparatorFilter;
import com.zenlalin.ui.internal.ZenlaLinUIFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.util.DOMUtils;
import org.fenbevo.gef.IViewer;
import org.fenbevo.ui.internal.MindMapUIPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The filter lists: the perspectives' predefined ones and the user's, saved in
 * the preference store.
 */
public final class UPrefs {

    private static final String FILTERS_KEY = "com.zenlalin.ui.filters"; //$NON-NLS-1$

    private static final String ACTIVE_FILTERS_KEY = "com.zenlalin.ui.filters.active"; //$NON-NLS-1$

    /**
     * Filled on the first getDefaultFiltersMap call; afterwards only saveFilters changes its
     * entries.
     */
    private static Map<String, FilterGroupDescriptor> defaultFilters = null;

    public static IPreferenceStore getPreferenceStore() {
        return MindMapUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * The perspectives' lists in effect: the predefined ones, with the name,
     * logic, tags and date choice saved for them where the preference holds them.
     */
    public static Map<String, FilterGroupDescriptor> getDefaultFiltersMap() {
        if (defaultFilters == null) {
            Map<String, FilterGroupDescriptor> map = new LinkedHashMap<String, FilterGroupDescriptor>();
            for (FilterGroupDescriptor group : getDefaultFilters())
                map.put(group.getId(), group);
            // empty while the saved lists are read, so that loadFilterGroup parses them
            defaultFilters = new LinkedHashMap<String, FilterGroupDescriptor>();
            // With no saved XML, getAllFilters reads the empty map and returns nothing, rather
            // than calling back into this method and recursing forever.
            for (FilterGroupDescriptor saved : getAllFilters()) {
                FilterGroupDescriptor group = map.get(saved.getId());
                // Saved lists whose id matches no predefined list are skipped, so user-only lists
                // never enter this map.
                if (group == null)
                    continue;
                group.setName(saved.getName());
                group.setAndFilter(saved.isAndFilter());
                // The saved disabled set is shared by reference, not copied; other flags, such as
                // projectsOnly or dontShowFutureTasks, stay as predefined.
                group.getFirst().disabledFilters = saved.getFirst().disabledFilters;
                group.getSecond().dateSelection = saved.getSecond().dateSelection;
            }
            defaultFilters = map;
        }
        return defaultFilters;
    }

    /**
     * The perspectives' predefined lists, in the perspectives' order.
     */
    public static List<FilterGroupDescriptor> getDefaultFilters() {
        List<IPerspectiveHelper> helpers = new ArrayList<IPerspectiveHelper>();
        for (IPerspectiveDescriptor pd : PlatformUI.getWorkbench()
                .getPerspectiveRegistry().getPerspectives()) {
            // Perspectives without a GTD helper are left out.
            IPerspectiveHelper helper = ZenlaLinUIFactory.getPerspectiveHelper(pd.getId());
            if (helper != null)
                helpers.add(helper);
        }
        // Sorted by getOrder, so Today (0) precedes Inbox (1) and Weekly Review (5); List.sort is
        // stable, so equal orders keep registry order.
        helpers.sort(Comparator.comparingInt(IPerspectiveHelper::getOrder));
        List<FilterGroupDescriptor> filters = new ArrayList<FilterGroupDescriptor>();
        for (IPerspectiveHelper helper : helpers) {
            FilterGroupDescriptor group = helper.getPredefinedFilters();
            // A helper with no list, such as Mind Mapping, returns null and adds nothing.
            if (group != null)
                filters.add(group);
        }
        return filters;
    }

    /**
     * The saved lists, else the default ones.
     */
    public static List<FilterGroupDescriptor> getAllFilters() {
        String xml = getPreferenceStore().getString(FILTERS_KEY);
        // Copies the cached values into a new list, so callers may reorder it; the descriptors
        // inside are still the cached objects.
        if (xml == null || xml.length() == 0)
            return new ArrayList<FilterGroupDescriptor>(getDefaultFiltersMap().values());
        List<FilterGroupDescriptor> filters = new ArrayList<FilterGroupDescriptor>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // Each filtergroup child becomes one descriptor; on an error the failure is logged and
            // the groups read before it are returned, possibly none.
            for (Element group : DOMUtils.getChildElementsByTag(root, "filtergroup")) //$NON-NLS-1$
                filters.add(FilterGroupDescriptor.loadFilterGroup(group));
        } catch (Exception e) {
            Core.getLogger().log(e);
        }
        return filters;
    }

    /**
     * Saves the lists and tells the open viewers to filter again.
     */
    public static void saveFilters(List<FilterGroupDescriptor> filters) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("filters"); //$NON-NLS-1$
            doc.appendChild(root);
            for (FilterGroupDescriptor filter : filters) {
                filter.save(root, doc);
                // Map.replace acts only on ids already present, so a user list never becomes
                // predefined; the saved descriptor object itself takes the cached place.
                getDefaultFiltersMap().replace(filter.getId(), filter);
            }
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(doc), new StreamResult(xml));
            IPreferenceStore store = getPreferenceStore();
            store.setValue(FILTERS_KEY, xml.toString());
            if (store instanceof IPersistentPreferenceStore)
                ((IPersistentPreferenceStore) store).save();
            // Listeners hear of the change through ACTIVE_FILTERS_KEY, not FILTERS_KEY; the null
            // old value always differs from the new XML.
            store.firePropertyChangeEvent(ACTIVE_FILTERS_KEY, null, xml.toString());
        } catch (Exception e) {
            // Any failure in building, writing or saving is logged and not rethrown, so the caller
            // cannot tell whether the lists were stored.
            Core.getLogger().log(e);
        }
    }

    /**
     * Sets on the viewer the filters of the list of the active perspective.
     */
    public static void updateFilter(IViewer viewer) {
        List<ViewerFilter> result = new ArrayList<ViewerFilter>();
        FilterGroupDescriptor group = getActivePerspectiveFilters();
        if (group != null) {
            result.addAll(Arrays.asList(group.createViewerFilters()));
            // A SeparatorFilter is added whenever either filter builds group nodes, as Today's
            // list does.
            if (group.getFirst().generateGroupNodes
                    || group.getSecond().generateGroupNodes)
                result.add(new SeparatorFilter());
        }
        // With no GTD perspective active, the viewer receives an empty filter array.
        viewer.setFilters(result.toArray(new ViewerFilter[result.size()]));
    }

    /**
     * Walks window, page and perspective, any of which may be null, to the active perspective's
     * helper. The predefined list only supplies the id to match; a saved list with that id wins
     * over it.
     */
    private static FilterGroupDescriptor getActivePerspectiveFilters() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IPerspectiveDescriptor pd = page == null ? null : page.getPerspective();
        IPerspectiveHelper helper = pd == null ? null
                : ZenlaLinUIFactory.getPerspectiveHelper(pd.getId());
        FilterGroupDescriptor predefined = helper == null ? null : helper.getPredefinedFilters();
        if (predefined == null)
            return null;
        // getAllFilters parses the saved XML again on every call; with nothing saved, it returns
        // the cached merged lists.
        for (FilterGroupDescriptor filter : getAllFilters()) {
            if (filter.getId().equals(predefined.getId()))
                return filter;
        }
        return predefined;
    }
}
