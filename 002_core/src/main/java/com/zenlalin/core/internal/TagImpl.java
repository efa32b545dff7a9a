/*
 * Wraps a marker as a tag and stores the tag's modification time as epoch milliseconds in an
 * attribute of the DOM element that the marker adapts to. Equality and hashing delegate to the
 * wrapped marker.
 */
package com.zenlalin.core.internal;

import com.zenlalin.core.ITag;

import java.util.Date;

import org.w3c.dom.Element;
import org.fenbevo.core.marker.IMarker;

public final class TagImpl implements ITag {

    private final IMarker _m;

    private static final String MODIFIED_DATE_ELEM = "modification-date"; //$NON-NLS-1$

    public TagImpl(final IMarker m) {
        _m = m;
    }

    public IMarker getMarker() {
        return _m;
    }

    /**
     * A null date removes the attribute, so getModifiedDate then reports 0.
     */
    public void setModifiedDate(final Date date) {
        if (date == null)
            getMarkerElement().removeAttribute(MODIFIED_DATE_ELEM);
        else
            getMarkerElement().setAttribute(MODIFIED_DATE_ELEM,
                    Long.toString(date.getTime()));
    }

    /**
     * A missing or empty attribute yields 0. Otherwise the text is parsed as milliseconds, so a
     * stored "1000" returns 1000L.
     */
    public long getModifiedDate() {
        final String attr = getMarkerElement().getAttribute(MODIFIED_DATE_ELEM);
        if (attr != null && attr.length() != 0)
            return Long.parseLong(attr);
        else
            return 0L;
    }

    @Override
    public int hashCode() {
        return _m.hashCode() + 1;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality also requires both wrapped markers to have the same runtime class.
        if (obj instanceof TagImpl) {
            if (_m.getClass().equals(((TagImpl) obj)._m.getClass())) {
                return _m.equals(((TagImpl) obj)._m);
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "Tag: " + _m.toString(); //$NON-NLS-1$
    }

    /**
     * The attribute is read and written on whatever Element the marker's adapter returns.
     */
    private Element getMarkerElement() {
        return (Element) _m.getAdapter(Element.class);
    }

}
