// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.mindmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.IMindMapViewer;
import org.fenbevo.ui.mindmap.ISheetPart;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.mindmap.MindMapUI;

/**
 * The map viewer: the central topic (of a sheet or an IMindMap) and the
 * descendants the filters keep, drawn as labels joined by lines.
 */
@SuppressWarnings("rawtypes")
public class MindMapViewer extends GraphicalViewer implements IMindMapViewer {

    private static final int GAP_X = 40;

    private static final int ROW = 28;

    private final Map<IFigure, IPart> figureParts = new HashMap<IFigure, IPart>();

    public Control createControl(Composite parent, int style) {
        initFactories();
        if (getDndSupport() == null)
            setDndSupport(MindMapUI.getMindMapDndSupport());
        return super.createControl(parent, style);
    }

    /** The factory making the map's topic parts and the sheet root part. */
    protected void initFactories() {
        setPartFactory(new IPartFactory() {
            public IPart createPart(IPart parent, Object model) {
                ITopic central = model instanceof IMindMap ? ((IMindMap) model).getCentralTopic()
                        : model instanceof ISheet ? ((ISheet) model).getRootTopic()
                        : model instanceof ITopic ? (ITopic) model : null;
                return central == null ? null : new TopicPart(parent, central, MindMapViewer.this);
            }
        });
        setRootPart(new SheetPart());
    }

    protected Control internalCreateControl(Composite parent, int style) {
        Control control = super.internalCreateControl(parent, style);
        control.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                IPart part = findPart(event.x, event.y);
                setSelection(part == null ? StructuredSelection.EMPTY
                        : new StructuredSelection(part.getModel()), false);
            }
        });
        addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                redraw();
            }
        });
        return control;
    }

    protected void inputChanged(Object input, Object oldInput) {
        super.inputChanged(input, oldInput);
        redraw();
    }

    public void refresh() {
        super.refresh();
        redraw();
    }

    public IPart findPart(int x, int y) {
        if (!(getControl() instanceof FigureCanvas) || getCanvas().getContents() == null)
            return null;
        Point view = getCanvas().getViewport().getViewLocation();
        IFigure figure = getCanvas().getContents().findFigureAt(x + view.x, y + view.y);
        while (figure != null && !figureParts.containsKey(figure))
            figure = figure.getParent();
        return figure == null ? null : figureParts.get(figure);
    }

    public ISheetPart getSheetPart() {
        return getRootPart() instanceof ISheetPart ? (ISheetPart) getRootPart() : null;
    }

    public Object getAdapter(Class adapter) {
        if (ITopicPart.class.equals(adapter))
            return getRootPart() == null ? null : getRootPart().getContents();
        if (ISheetPart.class.equals(adapter))
            return getSheetPart();
        Object input = getInput();
        ISheet sheet = input instanceof IMindMap ? ((IMindMap) input).getSheet()
                : input instanceof ISheet ? (ISheet) input : null;
        if (ISheet.class.equals(adapter))
            return sheet;
        if (ITopic.class.equals(adapter))
            return input instanceof IMindMap ? ((IMindMap) input).getCentralTopic()
                    : sheet == null ? null : sheet.getRootTopic();
        return super.getAdapter(adapter);
    }

    /** Draws the parts: one label per topic part, a line from each parent to its children. */
    protected void redraw() {
        if (!(getControl() instanceof FigureCanvas) || getControl().isDisposed())
            return;
        figureParts.clear();
        IFigure layer = new Figure();
        layer.setLayoutManager(new XYLayout());
        IPart contents = getRootPart() == null ? null : getRootPart().getContents();
        if (contents != null)
            draw(layer, contents, 10, new int[] { 10 }, getSelectionSupport().getPartSelection());
        getCanvas().setContents(layer);
    }

    private Rectangle draw(IFigure layer, IPart part, int x, int[] y, List<IPart> selected) {
        Label label = new Label(((ITopicPart) part).getTopic().getTitleText());
        label.setFont(getControl().getFont());
        label.setBorder(new LineBorder(ColorConstants.gray));
        if (selected.contains(part)) {
            label.setOpaque(true);
            label.setBackgroundColor(ColorConstants.lightBlue);
        }
        Dimension size = label.getPreferredSize().getExpanded(8, 4);
        Rectangle bounds = new Rectangle(x, y[0], size.width, size.height);
        layer.add(label, bounds);
        figureParts.put(label, part);
        y[0] += ROW;
        for (IPart child : part.getChildren()) {
            Rectangle c = draw(layer, child, bounds.right() + GAP_X, y, selected);
            Polyline line = new Polyline();
            line.addPoint(new Point(bounds.right(), bounds.y + bounds.height / 2));
            line.addPoint(new Point(c.x, c.y + c.height / 2));
            layer.add(line);
        }
        return bounds;
    }
}
