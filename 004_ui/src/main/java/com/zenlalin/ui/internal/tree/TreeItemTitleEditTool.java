/*
 * Lets a tree-outline row's title be edited in place by placing a single-line StyledText over the
 * tree item, and writes the result back as a "modify" request on the row's part. handleEditRequest
 * must store the incoming request first, because startEditing, getTree and getEventDispatcher all
 * read it. startEditing builds the editor, and finishEditing or cancelEditing tears it down.
 * Clipboard, selection and floating-editor calls are all routed to that one StyledText while it
 * exists. Key presses in the editor are forwarded to the viewer's event dispatcher, which is how
 * ESC and CR come back through shouldCancel and shouldFinish.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.ColumnProviders;
import com.zenlalin.ui.internal.DateColumnProvider;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.event.KeyEvent;
import org.fenbevo.gef.event.PartsEventDispatcher;
import org.fenbevo.gef.part.IGraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.texteditor.FloatingTextEditor;
import org.fenbevo.ui.tools.TitleEditTool;

public class TreeItemTitleEditTool extends TitleEditTool
{

    /**
     * The in-place text widget while editing is active. It is null when no edit is in progress,
     * and most methods below do nothing in that state.
     */
    private StyledText editor = null;

    protected boolean canEdit(IGraphicalEditPart source)
    {
        return true;
    }

    protected boolean shouldCancel(KeyEvent e)
    {
        switch (e.character)
        {
            case SWT.ESC:
                return true;
            default:
                return false;
        }
    }

    protected boolean shouldFinish(KeyEvent e)
    {
        switch (e.character)
        {
            case SWT.CR:
                return true;
            default:
                return false;
        }
    }

    /**
     * The text is saved before the editor is disposed, because save reads the editor's text and
     * returns early once the field is null.
     */
    protected void finishEditing()
    {
        save();
        disposeEditor();
        super.finishEditing();
    }

    protected boolean handleKeyDown(KeyEvent e)
    {
        return false;
    }

    protected void cancelEditing()
    {
        disposeEditor();
        super.cancelEditing();
    }

    /**
     * Set in startEditing: true unless the request carries a "focus" parameter that is not set.
     * When true, the tree gets focus back once the editor goes away.
     */
    private boolean focusOnStart;

    /**
     * The widget is disposed later on the UI thread through asyncExec, but the field is cleared at
     * once so the rest of the tool sees no active editor. Focus is returned to the tree both now
     * and after disposal.
     */
    private void disposeEditor()
    {
        if (editor != null)
        {
            final StyledText savedEditor = editor;
            editor.getDisplay().asyncExec(new Runnable()
            {

                public void run()
                {
                    savedEditor.dispose();
                    if (focusOnStart)
                        getTree().setFocus();
                }
            });
            if (focusOnStart)
                getTree().setFocus();
            editor = null;
        }
    }

    /**
     * The most recent edit request. It is assigned in handleEditRequest and supplies the target
     * viewer and editing parameters.
     */
    private Request request;

    private Composite getTree()
    {
        ITreeViewer viewer = (ITreeViewer) this.request.getTargetViewer();
        return viewer.getTree();
    }

    protected void copy()
    {
        if (editor != null)
        {
            editor.copy();
        }
    }

    protected void cut()
    {
        if (editor != null)
        {
            editor.cut();
        }
    }

    protected void paste()
    {
        if (editor != null)
        {
            editor.paste();
        }
    }

    protected void selectAll()
    {
        if (editor != null)
        {
            editor.selectAll();
        }
    }

    /**
     * Clears the whole text rather than only the selection.
     */
    protected void delete()
    {
        if (editor != null)
        {
            editor.setText(""); //$NON-NLS-1$
        }
    }
    
    public void setEditor(StyledText editor) {
    	this.editor=editor;
    }
    
    public StyledText getTextEditor() {
    	return this.editor;
    }
    
    /**
     * Each call with a live editor creates and opens a new FloatingTextEditorAdapter on a fresh
     * Shell. Its text widget forwards to this tool's StyledText. The method returns null when
     * there is no editor or it has been disposed.
     */
    public FloatingTextEditor getEditor(){
		if(this.editor!=null && !this.editor.isDisposed()){
			FloatingTextEditor floatingEditor = new FloatingTextEditorAdapter(new Shell());
			floatingEditor.open(false);
			return floatingEditor;
		}
		return null;
	}
	
	/**
	 * Converts offset and length into the start and end positions StyledText expects; for example,
	 * offset 2 with length 3 selects 2 to 5.
	 */
	public void setTextSelection(ITextSelection textSelection) {
		if(this.editor!=null){
			this.editor.setSelection(textSelection.getOffset(), textSelection.getOffset() + textSelection.getLength());
		}
	}
	
	/**
	 * Converts StyledText's (start, end) point into offset and length; for example, (2, 5) gives
	 * offset 2 and length 3. With no editor the result is an empty selection at 0.
	 */
	public ITextSelection getTextSelection() {
		Point textSelection = this.editor!=null?this.editor.getSelection():new Point(0, 0);
		return new TextSelection(textSelection.x, textSelection.y - textSelection.x);
	}
	
    /**
     * The method returns false only when the source is not a tree part or the active editor is
     * missing. The date column does not get a text field; the date view is opened instead, the
     * edit is cancelled, and true is returned. A second call while an editor is live is treated as
     * already started.
     */
    protected boolean startEditing(IGraphicalEditPart source)
    {
        MindMapEditor mindMapEditor = getActiveEditor();
        if (!(source instanceof ITreePart) || mindMapEditor == null)
            return false;
        String itemElement = (String) request.getParameter(ColumnProviders.ITEM_ELEMENT_PROPERTY_NAME);
        if ("date".equals(itemElement)) //$NON-NLS-1$
        {
            try
            {
                mindMapEditor
                        .getSite()
                        .getPage()
                        .showView(DateColumnProvider.INSTANCE.openViewId,
                                null, IWorkbenchPage.VIEW_VISIBLE);
            }
            catch (PartInitException e)
            {
                Core.getLogger().log(e);
            }
            cancelEditing();
            return true;
        }
        if (editor != null && !editor.isDisposed())
            return true;
        ITreePart part = (ITreePart) source;
        final TreeItem item = (TreeItem) part.getWidget();
        final Tree tree = item.getParent();

        // The layout is overridden so the field keeps at least the text's preferred height. For
        // example, with a row height of 20 and a preferred height of 26, diff is -6 and (diff - 1)
        // / 2 truncates to -3. The field therefore moves up 3 pixels and grows to 26 pixels,
        // staying centred on the row.
        final TreeEditor treeEditor = new TreeEditor(tree)
        {
            @Override
            public void layout()
            {
                super.layout();
                Control control = getEditor();
                if (control != null && !control.isDisposed())
                {
                    Rectangle rect = control.getBounds();
                    Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    if (size.y > rect.height)
                    {
                        int diff = rect.height - size.y;
                        rect.y += (diff - 1) / 2;//make the text vertical center
                        rect.height = size.y;
                    }
                    control.setBounds(rect);
                }
            }
        };
        treeEditor.horizontalAlignment = SWT.LEFT;
        treeEditor.grabHorizontal = true;
        treeEditor.minimumWidth = 50;

        final StyledText text = new StyledText(tree, SWT.SINGLE | SWT.BORDER);

        text.setFont(item.getFont());
        text.setCursor(Display.getCurrent()
                .getSystemCursor(SWT.CURSOR_IBEAM));
        treeEditor.setEditor(text, item);
        // Disposing the text widget also disposes its TreeEditor, so disposeEditor only needs to
        // dispose the widget.
        text.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                treeEditor.dispose();
            }
        });
        setEditor(text);
        // Editing starts from the text in the row's first column, which is the same column save
        // writes back to.
        text.setText(item.getText(0));

        // Without a "textSelection" parameter, all of the text is preselected.
        if (request.getParameter("textSelection") == null) //$NON-NLS-1$
            selectAll();

        focusOnStart = !request.hasParameter("focus") //$NON-NLS-1$
                || request.isParameter("focus"); //$NON-NLS-1$
        
        if (focusOnStart)
            text.setFocus();
        text.addKeyListener(new EditorKeyListener(getEventDispatcher()));
        return true;
    }

    /**
     * A "create" request that arrives during an edit commits the edit and is not passed to the
     * superclass.
     */
    protected void internalHandleRequest(Request request)
    {
        if ("create".equals(request.getType()) && editor != null) //$NON-NLS-1$
        {
            finishEditing();
            return;
        }

        super.internalHandleRequest(request);
    }
    
    protected void handleEditRequest(Request request) {
		this.request = request;
		super.handleEditRequest(request);
	}
    
    /**
     * A GraphicalViewer exposes its dispatcher directly; any other viewer is asked for one through
     * its adapter.
     */
    private PartsEventDispatcher getEventDispatcher()
    {
        PartsEventDispatcher eventDispatcher;
        IViewer viewer = request.getTargetViewer();
        if (viewer instanceof GraphicalViewer)
        {
            eventDispatcher = ((GraphicalViewer) viewer).getEventDispatcher();
        }
        else
        {
            eventDispatcher = viewer
                    .getAdapter(PartsEventDispatcher.class);
        }
        return eventDispatcher;
    }

    private static MindMapEditor getActiveEditor()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        if (page == null)
            return null;
        return (MindMapEditor) page.getActiveEditor();
    }

    /**
     * The text is written into column 0 of the source's tree item and then sent to the model
     * through modifyTreeItem. This is skipped if the item was disposed during editing.
     */
    private void save()
    {
        if (editor == null)
        {
            return;
        }
        TreeItem item = (TreeItem) ((ITreePart) getSource()).getWidget();
        if (!item.isDisposed())
        {
            item.setText(0, editor.getText());
            modifyTreeItem(item);
        }
    }

    /**
     * The modify request carries the new text under the "text" parameter. Afterwards the part is
     * selected in its viewer, so the edited row stays selected.
     */
    private void modifyTreeItem(TreeItem item)
    {
        Object data = item.getData();
        if (data instanceof IPart)
        {
            IPart part = (IPart) data;
            part.handleRequest(new Request("modify").setParameter( //$NON-NLS-1$
                    "text", item.getText(0)).setPrimaryTarget(part), //$NON-NLS-1$
                    "modifiable role"); //$NON-NLS-1$
            part.getSite().getViewer().setSelection(new StructuredSelection(part));
        }
    }

   /**
    * A floating editor whose text viewer redirects selection, caret and insert calls to the tool's
    * in-place StyledText, so edits made through it land in the tree row.
    */
   private final class FloatingTextEditorAdapter extends FloatingTextEditor
    {
		private FloatingTextEditorAdapter(Composite parentComposite) {
			super(parentComposite);
		}
		
		/**
		 * The text is inserted at the in-place editor's caret, and the clear flag is ignored. Each
		 * insertion is saved straight into the tree item and model.
		 */
		public void replaceText(String text, boolean clear) {
			TreeItemTitleEditTool.this.editor.insert(text);
			save();
		}
		
		protected ITextViewer createTextViewer(Composite parent, int style) {
			return new TextViewer(getParentComposite(), SWT.NONE) {

				private StyledText textWidget;

				@Override
				public StyledText getTextWidget() {
					// The placeholder widget is created once, on first request. Its selection and
					// insert methods act on the tool's editor instead of on itself.
					if (textWidget == null)
						textWidget = new StyledText(getParentComposite(), SWT.NONE) {
						public void setSelectionRange(int start, int length) {
							TreeItemTitleEditTool.this.editor.setSelection(start, start + length);
						}
						
						public Point getSelection() {
							return TreeItemTitleEditTool.this.editor.getSelection();
						}
						
						public void insert(String string) {
							TreeItemTitleEditTool.this.editor.insert(string);
						}
						
						public void setCaretOffset(int offset) {
							TreeItemTitleEditTool.this.editor.setSelection(offset, offset);
						}
					};
					return textWidget;
				}

				// The selection is built from the tool's editor as a single-line selection, so the
				// start and end lines are both 0.
				@Override
				public ISelection getSelection() {
					final Point textSelection = TreeItemTitleEditTool.this.editor.getSelection();
					final ITextSelection selection = new ITextSelection() {
						
						public boolean isEmpty() {
							return textSelection.x == textSelection.y;
						}
						
						public String getText() {
							return TreeItemTitleEditTool.this.editor.getSelectionText();
						}
						
						public int getStartLine() {
							return 0;
						}
						
						public int getOffset() {
							return textSelection.x;
						}
						
						public int getLength() {
							return textSelection.y - textSelection.x;
						}
						
						public int getEndLine() {
							return 0;
						}
					};
					return selection;
				}

			};
		}

    }

    /**
     * Forwards the in-place editor's key events to the viewer's dispatcher.
     */
    private final class EditorKeyListener implements KeyListener
    {
        /**
         * A CR release is forwarded only after this listener has seen a CR press. This drops the
         * release of an Enter key that was pressed before the editor existed.
         */
        boolean canHandleCR = false;

        final private PartsEventDispatcher eventDispatcher;

        private EditorKeyListener(PartsEventDispatcher eventDispatcher)
        {
            this.eventDispatcher = eventDispatcher;
        }

        public void keyReleased(org.eclipse.swt.events.KeyEvent e)
        {
            if (e.character != SWT.CR || canHandleCR)
            {
                eventDispatcher.dispatchKeyReleased(e);
            }
        }

        public void keyPressed(org.eclipse.swt.events.KeyEvent e)
        {
            if (e.character == SWT.CR)
            {
                canHandleCR = true;
            }
            eventDispatcher.dispatchKeyPressed(e);
        }
    }
}
