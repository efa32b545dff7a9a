// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.style;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class TextStyleData {

    public String name;

    public int height;

    public boolean bold;

    public boolean italic;

    public TextStyleData(FontData fontData) {
        name = fontData.getName();
        height = fontData.getHeight();
        bold = (fontData.getStyle() & SWT.BOLD) != 0;
        italic = (fontData.getStyle() & SWT.ITALIC) != 0;
    }

    public Font createFont() {
        int style = (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
        return JFaceResources.getResources().create(
                FontDescriptor.createFrom(name, height, style));
    }
}
