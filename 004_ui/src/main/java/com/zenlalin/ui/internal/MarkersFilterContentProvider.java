/*
 * Supplies the children of a marker group to a viewer and appends one extra placeholder marker
 * whose name is a localized "empty" entry. EmptyMarker stores only its owning group. Its other
 * accessors return null, an empty id or zero, and its setters do nothing.
 */
package com.zenlalin.ui.internal;

import java.util.Date;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerResource;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.internal.wizards.MarkerGroupContentProvider;

public class MarkersFilterContentProvider extends MarkerGroupContentProvider {

   @Override
   public Object[] getElements(final Object inputElement) {
       Object[] result = super.getElements(inputElement);
       // Only a group input gets the extra entry; any other input returns the superclass array
       // unchanged.
       if (inputElement instanceof IMarkerGroup) {
           final Object[] newResult = new Object[result.length+1];
           System.arraycopy(result, 0, newResult, 0, result.length);
           // A new placeholder is made on every call, so equality rather than identity is what
           // ties it to earlier ones.
           newResult[result.length] = createEmpty((IMarkerGroup)inputElement);
           result = newResult;
       }
       return result;
   }

   public static IMarker createEmpty(final IMarkerGroup group){
       return new EmptyMarker(group);
   }

   private static final class EmptyMarker implements IMarker {

        private final IMarkerGroup group;

        private EmptyMarker(final IMarkerGroup group) {
           this.group = group;
       }

        public IMarkerSheet getOwnedSheet() {
           return null;
       }

        public IMarkerGroup getParent() {
           return group;
       }

        public IMarkerResource getResource() {
           return null;
       }

        public String getResourcePath() {
           return null;
       }

        public Object getAdapter(final Class adapter) {
           return null;
       }

        public String getId() {
           return ""; //$NON-NLS-1$
        }

        public String getName() {
           return PrefMessages.MarkersFilterContentProvider_Empty;
       }

        public void setName(final String name) {

       }

       /*
        * (non-Javadoc)
        *
        * @see java.lang.Object#equals(java.lang.Object)
        */
        @Override
       public boolean equals(final Object other) {
           // Two placeholders are equal when they are both EmptyMarker instances with equal parent
           // groups, so placeholders made for the same group match each other.
           if(other != null && this.getClass().equals(other.getClass())
                    && this.getParent().equals(((EmptyMarker)other).getParent())){
               return true;
           }
           return false;
       }

       /*
        * (non-Javadoc)
        *
        * @see java.lang.Object#hashCode()
        */
       @Override
       public int hashCode() {
           // Based only on the parent's hash, which keeps it consistent with equals; the +1 makes
           // it differ from the group's own hash.
           return this.getParent().hashCode() + 1;
       }

       public void setModifiedDate(final Date date) {

       }

       public long getModifiedDate() {
           return 0;
       }
   }
}
