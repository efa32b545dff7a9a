/*
 * Describes a named filter group that pairs a markers filter with a date filter under AND or OR
 * logic. createViewerFilters turns the pair into a single JFace ViewerFilter. loadFilterGroup
 * reads a filtergroup DOM element, and save writes one in the same shape. Ids and names persist
 * between the two, and loading returns an existing default group rather than a copy when the ids
 * match. The combined filters also implement IPartListener, but both of their listener callbacks
 * throw.
 */
package com.zenlalin.ui;

import com.zenlalin.ui.internal.filter.DateFilterDescriptor;
import com.zenlalin.ui.internal.filter.MarkersFilterDescriptor;
import com.zenlalin.ui.internal.filter.OrViewerFilter;
import com.zenlalin.ui.internal.prefs.PrefMessages;
import com.zenlalin.ui.internal.prefs.UPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.fenbevo.core.Core;
import org.fenbevo.core.IIdentifiable;
import org.fenbevo.core.util.DOMUtils;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.PartEvent;

public class FilterGroupDescriptor implements IIdentifiable
{

    private MarkersFilterDescriptor markersFilter;

    private DateFilterDescriptor dateFilter;

    private String name;

    private final String id;

    /**
     * True keeps only elements passed by both filters; false keeps elements passed by either, via
     * OrViewerFilter.
     */
    private boolean andFilter = true;

    /**
     * Static and shared by every load. It is incremented only for unnamed groups, so generated
     * names are numbered 1, 2, 3 across the whole run.
     */
    private static int nameCounter = 0;

    public FilterGroupDescriptor(String id, String name, MarkersFilterDescriptor markersFilter,
            DateFilterDescriptor dateFilter)
    {
        this.id = id;
        this.name = name;
        this.markersFilter = markersFilter;
        this.dateFilter = dateFilter;
    }

    public  FilterGroupDescriptor(String id, String name)
    {
    	this(id,name,false);
    }

    /**
     * The same flag configures the markers descriptor and becomes the date filter's flatMode.
     */
    public  FilterGroupDescriptor(String id, String name, boolean isEditor)
    {
    	this(id,name,new MarkersFilterDescriptor(isEditor),new DateFilterDescriptor());
    	dateFilter.flatMode = isEditor;
    };

    /**
     * @return the first
     */
    public MarkersFilterDescriptor getFirst()
    {
        return markersFilter;
    }

    /**
     * @return the second
     */
    public DateFilterDescriptor getSecond()
    {
        return dateFilter;
    }

    public void setName(String newName)
    {
    	name = newName;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Creates fresh filters from both descriptors on every call; the returned array always holds
     * exactly one combined filter.
     */
    public ViewerFilter[] createViewerFilters() {
        ViewerFilter newFilter =
            andFilter ? new AndFilterWithListener(markersFilter.createFilter(), dateFilter.createFilter()) :
            new OrFilterWithListener(markersFilter.createFilter(), dateFilter.createFilter());
        return new ViewerFilter[]{newFilter};
    }

    public String getId() {
        return id;
    }

    public boolean isAndFilter() {
        return andFilter;
    }

    public void setAndFilter(boolean isAndFilter) {
        this.andFilter = isAndFilter;
    }

    /**
     * A missing or empty id gets a newly created id. An id that matches a default group in UPrefs
     * returns that existing object, and the element's contents are ignored. Filter children are
     * matched by id against the ids of fresh descriptors, and unmatched children are skipped. An
     * IOException from one descriptor is logged and loading continues.
     */
    public static FilterGroupDescriptor loadFilterGroup(Element root) {
    	String fgroupId = root.getAttribute("id");
    	// The comparison is case-sensitive: "and" gives AND, while "AND", "or" or a missing
    	// attribute all give OR.
    	boolean isAndFilter = "and".equals(root.getAttribute("logic"));
    	if (fgroupId == null || fgroupId.length() == 0) {
    		fgroupId = Core.getIdFactory().createId();
    	} else {
    		FilterGroupDescriptor g = UPrefs.getDefaultFiltersMap().get(fgroupId);
    		if (g != null) {
    			// never overwrite the filter group with same id
    			return g;
    		}
    	}
    	
    	Element[] filterElements =  DOMUtils.getChildElementsByTag(root, "filter");
        MarkersFilterDescriptor markersFilter = new MarkersFilterDescriptor();
        DateFilterDescriptor dateFilter = new DateFilterDescriptor();
    	for (int i=0; i<filterElements.length;i++) {
    		String filterId = filterElements[i].getAttribute("id");
    		if (markersFilter.getId().equals(filterId)) {
    			try {
    				markersFilter.load(filterElements[i]);
    			} catch (IOException iox) {
    				Core.getLogger().log(iox);
    			}
    		} else if (dateFilter.getId().equals(filterId)) {
    			try {
    				dateFilter.load(filterElements[i]);
    			} catch (IOException iox) {
    				Core.getLogger().log(iox);
    			}
    		}
    	}

    	String fgroupName = root.getAttribute("name");
        if (fgroupName == null || fgroupName.length() == 0) {
        	// For example, the first unnamed group loaded gets PrefMessages.UPrefs_List followed
        	// by "1" and ">".
        	fgroupName = PrefMessages.UPrefs_List + (++nameCounter) + ">";  //$NON-NLS-1$

        }
        FilterGroupDescriptor descriptor = new FilterGroupDescriptor(fgroupId, fgroupName, markersFilter, dateFilter);
        descriptor.setAndFilter(isAndFilter);
        return descriptor;
    }

    /**
     * Writes the format loadFilterGroup reads. Markers filter comes first, then date. Each filter
     * element is attached to the tree before its descriptor saves into it.
     */
    public void save(Element parent, Document doc) throws IOException {
    	//<filtergroup id name logic>
        Element root = doc.createElement("filtergroup");
        root.setAttribute("id", getId());
        root.setAttribute("name", getName());
        root.setAttribute("logic", isAndFilter()?"and":"or");
        parent.appendChild(root);

    	//<filter id>
        Element fel = doc.createElement("filter");
        MarkersFilterDescriptor f1 = getFirst();
        fel.setAttribute("id", f1.getId());
        root.appendChild(fel);
        f1.save(fel, doc);

        //<filter id>
        fel = doc.createElement("filter");
        DateFilterDescriptor f2 = getSecond();
        fel.setAttribute("id", f2.getId());
        root.appendChild(fel);
        f2.save(fel, doc);
    }

    /**
     * AND combination: both filters run over the full element array, and only elements selected by
     * both are kept, in their original order.
     */
    private class AndFilterWithListener extends ViewerFilter implements IPartListener
    {

        private final ViewerFilter first;

        private final ViewerFilter second;

        public AndFilterWithListener(ViewerFilter first, ViewerFilter second)
        {
            this.first = first;
            this.second = second;
        }

        @Override
        public Object[] filter(Viewer viewer, Object parent, Object[] elements)
        {
            List<Object> result1 = Arrays.asList(first.filter(viewer, parent, elements));
            List<Object> result2 = Arrays.asList(second.filter(viewer, parent, elements));
            // The swap only changes which list is checked first in intersect; the resulting set is
            // the same either way.
            if (first instanceof Comparable<?> && ((Comparable<Object>)first).compareTo(second) < 0)
                return intersect(elements, result2, result1);
            else
                return intersect(elements, result1, result2);
        }

        /**
         * Output order follows elements, and membership uses List.contains. For example, elements
         * [a,b,c] with chosen [a,c] and another [c] gives [c].
         */
        protected Object[] intersect (Object[] elements,
                List<Object> chosenObjects, List<Object> anotherChosenObjects)
        {
            List<Object> lst = new ArrayList<Object>(chosenObjects.size());
            for (Object e : elements) {
                if (chosenObjects.contains(e) && anotherChosenObjects.contains(e))
                    lst.add(e);
            }
            return lst.toArray();
        }

        /**
         * Always true, because the real work happens in the filter override above.
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element)
        {
            return true;
        }

        /**
         * Part listener callbacks are not supported; calling either one throws.
         */
        @Override
        public void childAdded(PartEvent event)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void childRemoving(PartEvent event)
        {
            throw new UnsupportedOperationException();
        }


    }

    /**
     * OR logic comes from OrViewerFilter; as in the AND version, the listener methods throw.
     */
    private class OrFilterWithListener extends OrViewerFilter implements IPartListener
    {

        public OrFilterWithListener(ViewerFilter first, ViewerFilter second)
        {
            super(first, second);
        }


        public void childAdded(PartEvent event)
        {
            throw new UnsupportedOperationException();
        }

        public void childRemoving(PartEvent event)
        {
            throw new UnsupportedOperationException();
        }

    }

}
