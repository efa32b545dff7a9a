// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.fenbevo.gef.event.PartsEventDispatcher;

/** A viewer on a draw2d canvas; the subclass puts its figures on it. */
public abstract class GraphicalViewer extends AbstractViewer implements
        IGraphicalViewer {

    public static class GraphicalSelectionSupport extends SelectionSupport {

        public GraphicalSelectionSupport(GraphicalViewer viewer) {
            super(viewer);
        }
    }

    private PartsEventDispatcher eventDispatcher;

    public Control createControl(Composite parent) {
        return createControl(parent, SWT.DOUBLE_BUFFERED);
    }

    protected Control internalCreateControl(Composite parent, int style) {
        FigureCanvas canvas = new FigureCanvas(parent, style);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                PartsEventDispatcher dispatcher = getEventDispatcher();
                switch (event.type) {
                case SWT.MouseDown:
                    dispatcher.dispatchMousePressed(new MouseEvent(event));
                    break;
                case SWT.MouseDoubleClick:
                    dispatcher.dispatchMouseDoubleClicked(new MouseEvent(event));
                    break;
                case SWT.KeyDown:
                    dispatcher.dispatchKeyPressed(new KeyEvent(event));
                    break;
                default:
                    dispatcher.dispatchKeyReleased(new KeyEvent(event));
                }
            }
        };
        canvas.addListener(SWT.MouseDown, listener);
        canvas.addListener(SWT.MouseDoubleClick, listener);
        canvas.addListener(SWT.KeyDown, listener);
        canvas.addListener(SWT.KeyUp, listener);
        return canvas;
    }

    protected void hookControl(Control control) {
        super.hookControl(control);
        getEventDispatcher().setControl(control);
        getEventDispatcher().activate();
    }

    public FigureCanvas getCanvas() {
        return (FigureCanvas) getControl();
    }

    public PartsEventDispatcher getEventDispatcher() {
        if (eventDispatcher == null)
            eventDispatcher = createEventDispatcher();
        return eventDispatcher;
    }

    protected PartsEventDispatcher createEventDispatcher() {
        return new PartsEventDispatcher(this);
    }

    protected ISelectionSupport createSelectionSupport() {
        return new GraphicalSelectionSupport(this);
    }
}
