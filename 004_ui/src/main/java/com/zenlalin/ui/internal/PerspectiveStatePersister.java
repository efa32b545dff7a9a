/*
 * Saves and restores the per-perspective state of graphical editors in an XML settings file kept
 * in the workspace working directory. When a perspective is deactivated, a page closes or the
 * workbench shuts down, the settings are read and that perspective's element is replaced by a
 * fresh one. Each open graphical editor then writes its input and one entry per page (page input
 * plus viewer state), and the document is written back. On activation, pages may be rebuilt on the
 * UI thread and the editor's saved entry is found by matching restored inputs against its current
 * input. Callers get the shared instance from getInstance and call startListening once per window.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.fenbevo.core.Core;
import org.fenbevo.core.ISheet;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.tree.ITreeRootPart;
import org.fenbevo.gef.ui.editor.GraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.mindmap.IDrillDownTraceService;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.util.Logger;
import org.xml.sax.SAXException;

/**
 * Only the activation and deactivation callbacks of the adapter are overridden; they take effect
 * once this object is registered as a perspective listener.
 */
public final class PerspectiveStatePersister extends PerspectiveAdapter {
	
	/**
	 * Lazily created shared instance; getInstance guards its creation with the class lock.
	 */
	private static PerspectiveStatePersister INSTANCE = null;

	
	/**
	 * Saved layout: perspectives > perspective[id] > editor > (input, pages > page > (input,
	 * viewer)). The same names are used for writing and reading, so changing one breaks reading of
	 * files already saved.
	 */
	private static final String PAGES_ELEMENT = "pages"; //$NON-NLS-1$
	private static final String EDITOR_ELEMENT = "editor"; //$NON-NLS-1$
	private static final String PERSPECTIVES_ELEMENT = "perspectives"; //$NON-NLS-1$

	/*
	 * this will be written in the working directory of the workspace
	 */
	private static final String SETTINGS_FILE = ".settings"; //$NON-NLS-1$
	private static final String ID_ATTR = "id"; //$NON-NLS-1$
	private static final String PERSPECTIVE_ELEMENT = "perspective"; //$NON-NLS-1$
	
	

	private static final String INPUT_ELEMENT = "input"; //$NON-NLS-1$

	private static final String VIEWER_NAME = "viewer"; //$NON-NLS-1$
	private static final String PAGE_NAME = "page"; //$NON-NLS-1$
	

	/**
	 * Restores editors already open in the window's active page and registers listeners that save
	 * state at shutdown and when a page closes. The listeners are added even when the window has
	 * no active page.
	 */
	public void startListening(IWorkbenchWindow window) {
		IWorkbenchPage ap = window.getActivePage();
		if (ap != null) {
			
			IPerspectiveDescriptor pd = ap.getPerspective();
			if ( pd != null ){
				IEditorReference[] refs = ap.getEditorReferences();
			    for ( IEditorReference ref : refs ){
			        // Passing true forces the editor part to be created, so editors that were not
			        // yet instantiated can be restored too.
			        IEditorPart part = ref.getEditor(true);
				    if (part instanceof IGraphicalEditor ){
				        // restore the editor state once its first page change arrives
				    	if (((IGraphicalEditor) part).getActivePageInstance() != null) {
				    		// its pages were made before this listener: restore now
				    		restorePerspectiveState(ap, pd, false, (IGraphicalEditor) part);
				    	} else {
				    		((IGraphicalEditor) part).addPageChangedListener( new PerspectiveActivatorOnce( ap , pd, (IGraphicalEditor) part ) );				    												    		
				    	}
				    }
			    }
			}
		}
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				// at exit the page closes after its editors: save the active perspective while they are open
				perspectivePreDeactivate(window.getActivePage(), window.getActivePage().getPerspective());
				// Returning true never vetoes the shutdown.
				return true;
			}
			public void postShutdown(IWorkbench workbench) {
			}
		});
		window.addPageListener(new IPageListener() {
			public void pageOpened(IWorkbenchPage page) {
			}
			public void pageClosed(IWorkbenchPage page) {
				// save the perspective state when the page closes
				perspectivePreDeactivate(page, page.getPerspective());
			}
			public void pageActivated(IWorkbenchPage page) {
			}
		});
	}
	
	
	
	
	/**
	 * Activation passes rebuild=true, so every open graphical editor has its pages rebuilt before
	 * its saved state is applied.
	 */
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor pd) {
		restorePerspectiveState(page, pd, true);
	}
	
	/**
	 * The page's active editor is restored on the calling thread. Any other editor is restored on
	 * a minimum-priority background thread so the caller does not wait; a rebuild from that thread
	 * still reaches the UI through syncExec in rebuildPages.
	 */
	private void restorePerspectiveState(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final boolean rebuild, final IGraphicalEditor editor) {
		
		// we are being switched to, take focus and update state 
		if (  page.getActiveEditor()  ==  editor  ){    
			restoreEditorState( page , perspective, editor, rebuild );
		} else {			
			// we are being restored, resync only
		    Thread restorer = new Thread ( new Runnable() {
		          public void run() {
		        	  restoreEditorState( page , perspective, editor, rebuild );
		          }
		       } ,"Restore editor thread");
		    restorer.setPriority( Thread.MIN_PRIORITY );
		    restorer.start();
			
		}
		
	}
	
	
	/**
	 * getEditor(false) returns null for editors not yet created, and the instanceof check skips
	 * them.
	 */
	private void restorePerspectiveState(IWorkbenchPage page, IPerspectiveDescriptor perspective, boolean rebuild) {
		for (IEditorReference editorReference : page.getEditorReferences()) {
			IEditorPart iep = editorReference.getEditor(false);
			if ( iep instanceof IGraphicalEditor){
				restorePerspectiveState(page, perspective, rebuild, (IGraphicalEditor) iep);
			}
		}
	}
	
	
	
	/**
	 * A page with no editors returns early, so the file keeps whatever was saved before. Otherwise
	 * the whole perspective element is rebuilt from the editors open now, so entries for editors
	 * closed since the last save are dropped. Parser setup failures are logged here; write
	 * failures are handled inside writeSettings.
	 */
	public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		
    	IEditorReference[] editorReferences = page.getEditorReferences();
		if (editorReferences.length == 0) {
			return; // a page without editors keeps the saved state
		}
		try {
			
			Document document = readSettings();
			
			// The fresh element is created once, before the loop, so every graphical editor of the
			// page appends its entry under the same element.
			Element perspectiveElement = preparePerspectiveElementForSave(perspective, document);
			
			for (IEditorReference editorReference : editorReferences ){	
				IEditorPart iep = editorReference.getEditor(false);
				if ( iep instanceof IGraphicalEditor){
					saveEditorState( perspective, (IGraphicalEditor) iep, document, perspectiveElement);
				}
			}
			
			writeSettings(document);
			
		} catch (ParserConfigurationException e) {
			Core.getLogger().log(e);
		} 
		
	}
	
	// the 4.x workbench never sends perspectivePreDeactivate; this comes before the switch
	public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		perspectivePreDeactivate(page, perspective);
	}
	
	/**
	 * Removing any old element before appending a new one keeps one element per perspective id.
	 * For example, an existing entry for id "a" holding two editors is discarded, and an empty
	 * element for "a" is appended at the end of the perspectives element.
	 */
	private Element preparePerspectiveElementForSave(
			IPerspectiveDescriptor perspective, Document document) {
		Element perspectivesElement = getPerspectivesElement(document);
		
		Element perspectiveElement = findPerspectiveElement(document, perspective);
		
		// need to replace the old element
		if (perspectiveElement != null) {
			perspectivesElement.removeChild(perspectiveElement);
		}
		perspectiveElement = document.createElement(PERSPECTIVE_ELEMENT);
		perspectiveElement.setAttribute(ID_ATTR, perspective.getId());
		perspectivesElement.appendChild(perspectiveElement);
		return perspectiveElement;
	}
	
	
	/**
	 * Each missing level (perspective, editor or pages) ends the method quietly. For every page
	 * that has a persistable and a matching element factory, the factory is handed the whole pages
	 * memento; its return value is not used here. Any exception is logged rather than passed on,
	 * which also keeps the background restore thread from failing.
	 */
	private void restoreEditorState(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final IGraphicalEditor editor, boolean rebuild){
		
		if (rebuild) {
			// The cast requires the editor to be a GraphicalEditor whenever rebuild is true.
			rebuildPages(page, (GraphicalEditor) editor);
		}
		try {
			Document document = readSettings();
			
			Element perspectiveElement = findPerspectiveElement(document, perspective);
			if (perspectiveElement == null) {
				return;
			}
			XMLMemento perspectiveMemento = new XMLMemento(document, perspectiveElement);
			IMemento editorMemento = findEditorMemento(editor, perspectiveMemento);
			if (editorMemento == null) {
				return;
			}
			IMemento pagesMemento = editorMemento.getChild(PAGES_ELEMENT);
			if (pagesMemento == null) {
				return;
			}
			
			for (IGraphicalEditorPage editorPage : editor.getPages()) {
				IPersistableElement persistable = PersistableFactory.createPersistable(editorPage);
				if (persistable == null) {
					continue;
				}
				String factoryId = persistable.getFactoryId();
				IElementFactory factory = PersistableFactory.findFactory(factoryId, editorPage);
				if (factory == null) {
					continue;
				}
				
				factory.createElement(pagesMemento);
			}
		} catch (Exception e) {  
			Logger.log(e);  
		}
		
	}
	

	/**
	 * A null editor or an editor without input is skipped. syncExec blocks until the UI thread has
	 * run rebuildPages, so the getPages call that follows sees the rebuilt set.
	 */
	private void rebuildPages(IWorkbenchPage page, final GraphicalEditor editor) {		
		if ( 
				( editor == null)
					|| (editor.getEditorInput() == null)  
			){
			return;
		}
		page.getWorkbenchWindow()
				.getShell()
				.getDisplay()
				.syncExec(new Runnable() {
					public void run() {
						editor.rebuildPages();
					}
				});
		
	}


	/**
	 * Performs a linear search by id attribute, and the first match wins. Each perspective element
	 * is expected to carry an id attribute, since getNamedItem is dereferenced without a check.
	 */
	private Element findPerspectiveElement(Document document, IPerspectiveDescriptor perspective) {
		Element perspectivesElement = getPerspectivesElement(document);
		NodeList nl = perspectivesElement.getElementsByTagName(PERSPECTIVE_ELEMENT);
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			Node idNode = n.getAttributes().getNamedItem(ID_ATTR);
			if (perspective.getId().equals(idNode.getNodeValue())) {
				return (Element) n;
			}
		}
		return null;
	}


	/**
	 * When no perspectives element exists, one is created and appended to the document, where it
	 * becomes the root element of the empty document returned by readSettings. Otherwise the first
	 * one found is used.
	 */
	private Element getPerspectivesElement(Document document) {
		Element perspectivesElement;
		NodeList perspectivesNL = document.getElementsByTagName(PERSPECTIVES_ELEMENT);
		if (perspectivesNL.getLength() == 0) {
			perspectivesElement = document.createElement(PERSPECTIVES_ELEMENT);
			document.appendChild(perspectivesElement);
		} else {
			perspectivesElement = (Element) perspectivesNL.item(0);
		}
		return perspectivesElement;
	}

	
	/**
	 * Static and public, so other code can persist a document to the same file. Any failure,
	 * including in the XPath step, is logged, and the file may then be left unwritten.
	 */
	public static void writeSettings(Document document) {
		try {
			DOMSource ds = new DOMSource(document);
			StreamResult sr = new StreamResult(new File(Core.getWorkspace()
					.getWorkingDirectory(), SETTINGS_FILE));
			// the transformer indents anew: drop the whitespace read back with the file
			document.normalize(); // XPath takes adjacent text nodes for one
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
					"//text()[normalize-space()='']", document, XPathConstants.NODESET); //$NON-NLS-1$
			// Without this cleanup, each read-and-write cycle would add another layer of
			// indentation whitespace.
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
			// Output is indented with two spaces per level.
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			trans.transform(ds, sr);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	
	
	/**
	 * A missing file, an I/O error and malformed XML all produce an empty Document, so callers
	 * simply find no saved state. Only a failure to create the parser propagates as
	 * ParserConfigurationException.
	 */
	private Document readSettings() throws ParserConfigurationException {
		Document document;
		File settingsFile = new File(Core.getWorkspace().getWorkingDirectory(), SETTINGS_FILE);
		if (settingsFile.exists()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// the settings never declare a DOCTYPE; refusing one keeps external entities out
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				document = factory.
						newDocumentBuilder()
								.parse(settingsFile);
			} catch (SAXException e) {
				document = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
								.newDocument();
			} catch (IOException e) {
				document = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
								.newDocument();
			}
		} else {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
							.newDocument();
		}
		return document;
	}
	
	
	/**
	 * Synchronized because callers can arrive from both the UI thread and the background restore
	 * threads.
	 */
	public static synchronized PerspectiveStatePersister getInstance(){
        if(INSTANCE == null){
        	INSTANCE = new PerspectiveStatePersister();
        }
        return INSTANCE;
    }

	
	/**
	 * Uses the page's own parent editor and index.
	 */
	public IEditorInput restoreInput(IGraphicalEditorPage gep) {
		return restoreInput(gep.getParentEditor(), gep.getIndex());
	}
	
	/**
	 * Returns null when the parser cannot be configured, and also whenever nothing is saved for
	 * the requested page.
	 */
	public IEditorInput restoreInput(IGraphicalEditor ge, int index) {
		try {
			return restoreEditorPageInput(ge, index); 
		} catch (ParserConfigurationException e) {
			Core.getLogger().log(e);
			return null;
		}
	}
	
	/**
	 * Resolves the editor's current perspective, then its perspective element, the editor entry,
	 * the pages entry and finally the page entries. An index of -1 means the slot after the pages
	 * currently open. For example, with 2 pages open and 3 saved entries, -1 becomes 2 and the
	 * third entry's input is restored; with only 2 saved entries, 2 >= 2 and null is returned.
	 */
	private IEditorInput restoreEditorPageInput(IGraphicalEditor iEditor, int index) throws ParserConfigurationException {
		IPerspectiveDescriptor perspective = iEditor.getEditorSite().getPage().getPerspective();
		Document document = readSettings();
		Element perspectiveElement = findPerspectiveElement(document, perspective);
		if (perspectiveElement == null) {
			return null;
		}
		XMLMemento perspectiveMemento = new XMLMemento(document, perspectiveElement);
		IMemento editorMemento = findEditorMemento(iEditor, perspectiveMemento); 
		if (editorMemento == null) {
			return null;
		}
		IMemento pagesMemento = editorMemento.getChild(PAGES_ELEMENT);
		if (pagesMemento == null) {
			return null;
		}
		IMemento[] viewerMementos = pagesMemento.getChildren(PAGE_NAME);
		if (index == -1) {
			index = iEditor.getPageCount();
		}		
		if (viewerMementos == null || index < 0 || index >= viewerMementos.length) {
			return null;
		}
		IMemento inputMemento = findPageMemento(iEditor, index, viewerMementos);
		return restoreEditorInput(inputMemento);
	}
	
	/**
	 * Reads the factoryID key written by saveEditorInput and asks the workbench's element factory
	 * registry to rebuild the input. Returns null when the id is absent or no factory is
	 * registered under it.
	 */
	private static IEditorInput restoreEditorInput(IMemento inputMemento) {
		String factoryId = inputMemento.getString("factoryID"); //$NON-NLS-1$
        if (factoryId != null) {
	        IElementFactory factory = PlatformUI.getWorkbench().
	        		getElementFactory(factoryId);
	        if (factory != null) {
	    		return (IEditorInput) factory.createElement(inputMemento);
	        }
        }
        return null;
	}
	
	/**
	 * Each saved editor input is rebuilt through its factory and compared with the editor's input
	 * using equals; the first equal entry is returned. Matching therefore depends on the input
	 * class implementing equals.
	 */
	private IMemento findEditorMemento(IGraphicalEditor iEditor, IMemento perspectiveMemento) {
		IMemento[] editorMementos = perspectiveMemento.
				getChildren(EDITOR_ELEMENT);
		IEditorInput input = iEditor.getEditorInput();
		for (IMemento m : editorMementos) {
			IMemento mInput = m.getChild(INPUT_ELEMENT);
			IEditorInput iInput = restoreEditorInput(mInput);
			if (input.equals(iInput)) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Returns the input child of the page entry at index; the caller has already checked the
	 * bounds.
	 */
	private IMemento findPageMemento(IGraphicalEditor iEditor, int index, IMemento[] viewerMementos) {
		return viewerMementos[index].getChild(INPUT_ELEMENT);
	}

	
	/**
	 * Page entries are written in the order getPages returns them, and restoreEditorPageInput
	 * relies on that order to map an index to an entry.
	 */
	private void saveEditorState(IPerspectiveDescriptor perspective, 
								 IGraphicalEditor editor, 
								 Document document, 
								 Element perspectiveElement) {
		IMemento perspectiveMemento = new XMLMemento(document, perspectiveElement);
		IMemento editorMemento = perspectiveMemento.createChild(EDITOR_ELEMENT);
		
		// create input memento
		IMemento inputMem = editorMemento.createChild(INPUT_ELEMENT);
		saveEditorInput(inputMem, editor.getEditorInput());
		
		IMemento pagesMemento = editorMemento.createChild(PAGES_ELEMENT);
				
		for (IGraphicalEditorPage page : editor.getPages()) {
			saveEditorPage(pagesMemento, page);
		}

	}
	
	
	/**
	 * An input with no persistable leaves the input element empty; restoreEditorInput then finds
	 * no factoryID and returns null.
	 */
	private static void saveEditorInput(IMemento m, IEditorInput input) {
		
		IPersistableElement persistable = input.getPersistable();
		if (persistable != null) {
	        m.putString("factoryID", persistable.getFactoryId()); //$NON-NLS-1$
	        persistable.saveState(m);
        }
	}
	
	/**
	 * Each page entry holds the page's input first, followed by a viewer child that is filled only
	 * when PersistableFactory yields a persistable for the viewer.
	 */
	private void saveEditorPage(IMemento pagesMemento, IGraphicalEditorPage page) {
		IMemento pageMem = pagesMemento.createChild(PAGE_NAME);
		IGraphicalViewer viewer = page.getViewer();
		// create input memento
		IMemento inputMem = pageMem.createChild(INPUT_ELEMENT);
		IEditorInput input = createViewerInput(page, viewer);
		saveEditorInput(inputMem, input);
		
		// create viewer memento
		IMemento viewerMem = pageMem.createChild(VIEWER_NAME);
		IPersistableElement persistable = PersistableFactory.createPersistable(
									viewer);
		if (persistable != null) {
	        persistable.saveState(viewerMem);
        }
	}
	
	/**
	 * Describes what the viewer currently shows. For a mind map this is its central topic id plus
	 * whether drill-up is possible, meaning the view is drilled down; otherwise it is the sheet's
	 * root topic id with drill-down false. isTree records whether the root part is a tree root
	 * part. Everything is combined with the parent editor's input.
	 */
	private IEditorInput createViewerInput(IGraphicalEditorPage editorPage, IGraphicalViewer viewer) {
		boolean isDrillDown = false;
		String currentTopicId = null;
		Object input = viewer.getInput();
		if (input instanceof IMindMap) {
			IMindMap mindMap = (IMindMap) input;
			currentTopicId = mindMap.getCentralTopic().getId();
			IDrillDownTraceService drillDownService = (IDrillDownTraceService) viewer
					.getService(IDrillDownTraceService.class);
			isDrillDown = drillDownService.canDrillUp();
		} else {
			ISheet sheet = viewer.getAdapter(ISheet.class);
			currentTopicId = sheet.getRootTopic().getId();
		}
		
		boolean isTree = viewer.getRootPart() instanceof ITreeRootPart;
		return WorkbookPartEditorInput.create(editorPage.getParentEditor()
				.getEditorInput(), currentTopicId, isTree, isDrillDown);
	}
	
	
	/**
	 * A one-shot listener: on the first page change it removes itself and restores the editor
	 * without a rebuild, so later page changes do not trigger another restore.
	 */
	private final class PerspectiveActivatorOnce implements IPageChangedListener {
		
		private final IWorkbenchPage activePage;
		private final IPerspectiveDescriptor pd;
		private final IGraphicalEditor graphicalEditor;

		private PerspectiveActivatorOnce(IWorkbenchPage activePage, 
				IPerspectiveDescriptor pd, IGraphicalEditor part) {
			this.activePage = activePage;
			this.pd = pd;
			this.graphicalEditor = part;
		}

		public void pageChanged(PageChangedEvent event) {
			graphicalEditor.removePageChangedListener( this );
			restorePerspectiveState(this.activePage , this.pd, false , graphicalEditor );			
		}}
	
	
}
