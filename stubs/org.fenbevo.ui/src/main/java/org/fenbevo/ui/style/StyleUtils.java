// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.style;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.fenbevo.gef.graphicalpolicy.IStyleSelector;
import org.fenbevo.gef.part.IPart;

public class StyleUtils {

    /** The base text style with the part's own font values ("fo:font-*") applied. */
    public static TextStyleData getTextStyleData(IPart part,
            IStyleSelector styleSelector, TextStyleData baseStyle) {
        TextStyleData data = new TextStyleData(new FontData(baseStyle.name,
                baseStyle.height, 0));
        data.bold = baseStyle.bold;
        data.italic = baseStyle.italic;
        String family = styleSelector.getUserValue(part, "fo:font-family");
        if (family != null)
            data.name = family;
        String size = styleSelector.getUserValue(part, "fo:font-size");
        if (size != null)
            data.height = Integer.parseInt(size.replaceAll("[^0-9]", ""));
        String weight = styleSelector.getUserValue(part, "fo:font-weight");
        if (weight != null)
            data.bold = "bold".equals(weight);
        String style = styleSelector.getUserValue(part, "fo:font-style");
        if (style != null)
            data.italic = "italic".equals(style);
        return data;
    }

    /** A color value "#rrggbb" as a color; null for anything else. */
    public static Color convertColor(String property, String value) {
        if (value == null || !value.matches("#[0-9a-fA-F]{6}"))
            return null;
        int rgb = Integer.parseInt(value.substring(1), 16);
        return new Color(new RGB(rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff));
    }
}
