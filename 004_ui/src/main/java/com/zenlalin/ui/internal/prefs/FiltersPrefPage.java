/*
 * Builds a preference page for editing a list of named filters, each a FilterGroupDescriptor, and
 * saving them through UPrefs. init loads the list. createContents lays out the list table on the
 * left and, on the right, a date combo, an And/Or combo, a marker group table and a checkable
 * marker table. Selecting a list row calls changeFilter, which writes the combo values back into
 * the filter being left and then loads the new filter's values. Marker checkboxes write straight
 * into the current filter's first part, and performOk stores the pending combo values before
 * saving the whole list.
 */
package com.zenlalin.ui.internal.prefs;

import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.internal.MarkersFilterContentProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fenbevo.core.Core;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.ui.internal.MindMapUIPlugin;
import org.fenbevo.ui.internal.wizards.MarkerGroupContentProvider;
import org.fenbevo.ui.internal.wizards.MarkerGroupLabelProvider;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.viewers.ImageCachedLabelProvider;

/**
 * The page is also its own SWT Listener; hookWidget registers it on the list and marker buttons,
 * and handleEvent tells them apart by widget identity.
 */
@SuppressWarnings("restriction")
public class FiltersPrefPage extends PreferencePage implements
		IWorkbenchPreferencePage, Listener {

	/**
	 * Public identifier for this page, kept as a constant so other code can refer to the page by
	 * it.
	 */
	public static final String ID = "org.fenbevo.ui.FiltersPrefPage"; //$NON-NLS-1$

	/**
	 * Single-selection table of the filters; its input is the filters list itself, and its
	 * selection decides which filter the rest of the page edits.
	 */
	private TableViewer listsViewer;

	/**
	 * Table of marker groups; selecting a group becomes the input of markerViewer, so the two
	 * tables form a master-detail pair.
	 */
	private TableViewer groupViewer;

	/**
	 * Checkable table of the markers in the selected group; check states mirror
	 * currentFilter.getFirst().
	 */
	private TableViewer markerViewer;

	private Button selectAllMarkersButton;

	private Button deselectAllMarkersButton;

	/**
	 * Date range choice; its selection index is stored as is in the filter's dateSelection, so the
	 * order of the items added in createDateFilter fixes the meaning of saved values.
	 */
	private Combo dateFilterCombo;

	private Button addListButton;

	private Button removeListButton;

	private Button renameListButton;

	private Button toDefaultButton;

	/**
	 * Filter whose settings the right-hand controls currently show and edit; null until the first
	 * list row is selected.
	 */
	private FilterGroupDescriptor currentFilter = null;

	/**
	 * Working list shown in listsViewer and passed to UPrefs.saveFilters; add and remove change it
	 * in place, while the default button swaps in a new list.
	 */
	private List<FilterGroupDescriptor> filters = null;

	/**
	 * Index 0 means And and index 1 means Or; performOk and changeFilter turn it into
	 * setAndFilter(index == 0).
	 */
	private Combo logicalOpCombo;

    public FiltersPrefPage() {
    	// Passes "Lists" to PreferencePage as the page title.
    	super("Lists");
    }

	@Override
	protected Control createContents(Composite parent) {
        // Root composite with a single column; every section is nested under it through
        // createPreferencesUI.
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.verticalSpacing = 20;
        layout.horizontalSpacing = 0;
        root.setLayout(layout);

        // The outer parent is passed as well, because createPreferencesUI needs its Display to
        // defer loading the list.
        createPreferencesUI(parent, root);

        return root;
	}

	protected void createPreferencesUI(Composite parent, Composite root) {

		// The lists group returns its right-hand detail composite, and the next three sections are
		// stacked into it in this order.
		Composite contentComposite = createListsGroup(root);

		createDateFilter(contentComposite);

		createGroupGroup(contentComposite);

		createMarkerGroup(contentComposite);

		// Setting the input is deferred until the current UI work is done, when every viewer and
		// combo exists, because selecting the first row fires changeFilter, which touches
		// groupViewer, markerViewer and both combos.
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				listsViewer.setInput(filters);
				Object e = listsViewer.getElementAt(0);
				if (e != null) {
					// Selecting the first filter triggers the selection listener, so the page
					// opens showing that filter's settings rather than empty controls.
					listsViewer.setSelection(new StructuredSelection(e));
				}
			}
		});

	}

	/**
	 * Splits the area into two columns: the left holds the lists label, table and buttons, and the
	 * right-hand composite is returned empty for the caller to fill.
	 */
	private Composite createListsGroup(Composite parent) {
		Composite splitComposite = new Composite(parent, SWT.NONE);
		splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		splitComposite.setLayout(layout);

		Composite listsComposite = new Composite(splitComposite, SWT.NONE);
		listsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 0,1));
		GridLayout listsLayout = new GridLayout(1, false);
		listsLayout.marginWidth = 0;
		listsLayout.marginHeight = 0;
		listsLayout.verticalSpacing = 5;
		listsLayout.horizontalSpacing = 5;
		listsComposite.setLayout(listsLayout);
		{
			Label label = new Label(listsComposite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText(PrefMessages.FiltersPage_Lists_text);
			createListsViewer(listsComposite);
			createListsControls(listsComposite);
		}

		Composite detailComposite = new Composite(splitComposite, SWT.NONE);
		GridLayout detailLayout = new GridLayout(1, false);
		detailLayout.marginWidth = 0;
		detailLayout.marginHeight = 0;
		detailLayout.verticalSpacing = 5;
		detailLayout.horizontalSpacing = 5;
		detailComposite.setLayout(detailLayout);
		detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		return detailComposite;
	}

	private void createGroupGroup(Composite parent) {

		// Read-only, so the only possible values are the two items added below; index 0 (And) is
		// preselected until a filter is loaded.
		logicalOpCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		{
			logicalOpCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

			logicalOpCombo.add(PrefMessages.FiltersPrefPage_And);
			logicalOpCombo.add(PrefMessages.FiltersPrefPage_Or);
			logicalOpCombo.select(0);
		}

		Composite groupComposite = new Composite(parent, SWT.NONE);
		groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		groupComposite.setLayout(layout);
		{
			Label label = new Label(groupComposite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText(PrefMessages.FiltersPrefPage_FilterByTags);
			Composite groupViewerComposite = new Composite(groupComposite, SWT.NONE);
			groupViewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true));
			// Two columns, so the table sits beside the composite built by createGroupControls.
			GridLayout groupViewerLayout = new GridLayout(2, false);
			groupViewerLayout.marginWidth = 0;
			groupViewerLayout.marginHeight = 0;
			groupViewerLayout.verticalSpacing = 5;
			groupViewerLayout.horizontalSpacing = 5;
			groupViewerComposite.setLayout(groupViewerLayout);
			createGroupViewer(groupViewerComposite);
			createGroupControls(groupViewerComposite);
		}
	}

	private void createDateFilter(Composite parent) {
		// Label and combo are added straight to the detail composite, one below the other in its
		// single column.
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(PrefMessages.FiltersPage_DateFilter_text);
		dateFilterCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		dateFilterCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Item order must match the saved dateSelection indexes: 0 is all tasks, 1 due today, up
		// to 8 due next year.
		dateFilterCombo.add(PrefMessages.FiltersPage_AllTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueTodayTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueTomorrowTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueWeekTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueNextWeekTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueMonthTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueNextMonthTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueYearTasks_text);
		dateFilterCombo.add(PrefMessages.FiltersPage_DueNextYearTasks_text);
	}

	private void createListsViewer(Composite parent) {
		// SINGLE selection means the listener and rename only ever deal with one filter at a time.
		listsViewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE);
		listsViewer.getTable().setLinesVisible(true);
		listsViewer.setContentProvider(new ListsContentProvider());
		listsViewer.setLabelProvider(new ListsLabelProvider());
		listsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// On an empty selection getFirstElement yields null, and changeFilter is then
				// called with null.
				Object obj = ((IStructuredSelection) event.getSelection())
						.getFirstElement();
				changeFilter((FilterGroupDescriptor) obj);
			}
		});
		// text editing
		listsViewer.setColumnProperties(new String[] { "NAME" }); //$NON-NLS-1$
		listsViewer.setCellEditors(new CellEditor[] { new TextCellEditor(
				listsViewer.getTable(), SWT.SINGLE) });
		listsViewer.setCellModifier(new ICellModifier() {
			// JFace hands modify the TableItem rather than the model object, so the item's data is
			// unwrapped to reach the descriptor.
			public void modify(Object element, String property, Object value) {
				if (element instanceof Widget)
					element = ((Widget) element).getData();
				if (element instanceof FilterGroupDescriptor) {
					changeFilterName(
							(FilterGroupDescriptor) element,
							value.toString());
				}
			}
			public Object getValue(Object element, String property) {
				// Seeds the editor with the filter's current name, using the same text the table
				// shows.
				return new ListsLabelProvider().getText(element);
			}
			public boolean canModify(Object element, String property) {
				// canModify also receives the element the same way, so it unwraps the TableItem in
				// the same manner; only descriptor rows are editable.
				if (element instanceof Widget)
					element = ((Widget) element).getData();
				return element instanceof FilterGroupDescriptor;
			}
		});
		// Double-clicking a row starts editing its name in place, like the rename button.
		listsViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				renameList();
			}
		});
	}

	protected void changeFilterName(FilterGroupDescriptor filter, String newName) {
		// The name is set on the model first, then update(filter, null) redraws only that row's
		// label instead of refreshing the whole table.
		filter.setName(newName);
		listsViewer.update(filter, null);
	}

	private void createListsControls(Composite parent) {
		// Outer composite stretches vertically, and the inner one is centred in it, so the buttons
		// sit in the middle of the column beside the table.
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		buttons.setLayout(layout);

		Composite buttonsInner = new Composite(buttons, SWT.NONE);
		buttonsInner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				true));
		GridLayout innerLayout = new GridLayout(1, false);
		innerLayout.marginWidth = 0;
		innerLayout.marginHeight = 0;
		innerLayout.verticalSpacing = 5;
		innerLayout.horizontalSpacing = 0;
		buttonsInner.setLayout(innerLayout);

		addListButton = new Button(buttonsInner, SWT.PUSH);
		addListButton.setText(org.fenbevo.ui.internal.prefs.PrefMessages.MarkersPage_AddGroup_text);
		addListButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Each button only gets the page registered as its selection listener; the action is
		// chosen in handleEvent.
		hookWidget(addListButton, SWT.Selection);

		removeListButton = new Button(buttonsInner, SWT.PUSH);
		removeListButton.setText(org.fenbevo.ui.internal.prefs.PrefMessages.MarkersPage_RemoveGroup_text);
		removeListButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		hookWidget(removeListButton, SWT.Selection);

		renameListButton = new Button(buttonsInner, SWT.PUSH);
		renameListButton.setText(org.fenbevo.ui.internal.prefs.PrefMessages.MarkersPage_RenameGroup_text);
		renameListButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		hookWidget(renameListButton, SWT.Selection);

		toDefaultButton = new Button(buttonsInner, SWT.PUSH);
		toDefaultButton.setText(PrefMessages.FiltersPage_ToDefault_text);
		toDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		hookWidget(toDefaultButton, SWT.Selection);
	}

	private void createGroupViewer(Composite parent) {
		groupViewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE);
		groupViewer.getTable().setLinesVisible(true);
		// Content and label come from the marker group providers, and the input is set later in
		// changeFilter from MindMapUI's resource manager.
		groupViewer
				.setContentProvider(new MarkerGroupContentProvider());
		MarkerGroupLabelProvider glp = new MarkerGroupLabelProvider();
		groupViewer.setLabelProvider(glp);
		groupViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		groupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The first selected group becomes the marker table's input, or null when the
				// selection is empty.
				markerViewer.setInput(((IStructuredSelection) event
						.getSelection()).getFirstElement());
			}
		});
	}

	private void createGroupControls(Composite parent) {
		// Builds the same centred button column as the other sections, but adds no buttons; it
		// fills the second column of the group viewer composite.
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		buttons.setLayout(layout);

		Composite buttonsInner = new Composite(buttons, SWT.NONE);
		buttonsInner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				true));
		GridLayout innerLayout = new GridLayout(1, false);
		innerLayout.marginWidth = 0;
		innerLayout.marginHeight = 0;
		innerLayout.verticalSpacing = 5;
		innerLayout.horizontalSpacing = 0;
		buttonsInner.setLayout(innerLayout);
	}

	private void createMarkerGroup(Composite parent) {
		Composite markerComposite = new Composite(parent, SWT.NONE);
		markerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		markerComposite.setLayout(layout);
		{
			Label label = new Label(markerComposite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText(org.fenbevo.ui.internal.prefs.PrefMessages.MarkersPage_Markers_label);
			Composite markerViewerComposite = new Composite(markerComposite, SWT.NONE);
			markerViewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true));
			// Two columns put the marker table beside its select-all and deselect-all buttons.
			GridLayout markerViewerLayout = new GridLayout(2, false);
			markerViewerLayout.marginWidth = 0;
			markerViewerLayout.marginHeight = 0;
			markerViewerLayout.verticalSpacing = 5;
			markerViewerLayout.horizontalSpacing = 5;
			markerViewerComposite.setLayout(markerViewerLayout);
			createMarkerViewer(markerViewerComposite);
			createMarkerControls(markerViewerComposite);
		}
	}

	private void createMarkerViewer(Composite parent) {
		markerViewer = new TableViewer(parent, SWT.BORDER | SWT.CHECK | SWT.SINGLE) {
			// associate is overridden so that whenever a table item is bound to a marker, its
			// checkbox is set from whether currentFilter's first part has that marker enabled.
			protected void associate(Object element, Item item) {
				super.associate(element, item);
				if (element instanceof IMarker && currentFilter != null) {
					IMarker marker = (IMarker) element;
					boolean isSelected = currentFilter.getFirst().isEnabled(marker);
					((TableItem) item).setChecked(isSelected);
				}
			}
		};

		// First column, 20 pixels wide, holds the marker icon; the second, 100 pixels wide, holds
		// the name.
		TableColumn markerIconColumn = new TableColumn(markerViewer.getTable(),
				SWT.NONE);
		markerIconColumn.setWidth(20);

		TableColumn markerNameColumn = new TableColumn(markerViewer.getTable(),
				SWT.NONE);
		markerNameColumn.setWidth(100);
		// A raw SWT listener is used because a checkbox toggle arrives as a Selection event with
		// detail SWT.CHECK; plain row selection is ignored.
		markerViewer.getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// With no current filter a toggle only changes the visible checkbox and is not
				// recorded anywhere.
				if (event.detail == SWT.CHECK && currentFilter != null) {
					TableItem item = (TableItem) event.item;
					boolean isSelected = item.getChecked();
					currentFilter.getFirst().set(
							(IMarker) item.getData(), isSelected);
				}
			}
		});

		// Content comes from MarkersFilterContentProvider, fed with the group chosen in
		// groupViewer.
		markerViewer.setContentProvider(new MarkersFilterContentProvider());
		MarkerFiltersLabelProvider mlp = new MarkerFiltersLabelProvider();
		markerViewer.setLabelProvider(mlp);
		markerViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	private void createMarkerControls(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		buttons.setLayout(layout);

		Composite buttonsInner = new Composite(buttons, SWT.NONE);
		buttonsInner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				true));
		GridLayout innerLayout = new GridLayout(1, false);
		innerLayout.marginWidth = 0;
		innerLayout.marginHeight = 0;
		innerLayout.verticalSpacing = 5;
		innerLayout.horizontalSpacing = 0;
		buttonsInner.setLayout(innerLayout);

		// Select all and deselect all go through handleEvent to setSelectionForAllMarkers.
		selectAllMarkersButton = new Button(buttonsInner, SWT.PUSH);
		selectAllMarkersButton
				.setText(PrefMessages.FiltersPage_SelectAllMarkers_text);
		selectAllMarkersButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		hookWidget(selectAllMarkersButton, SWT.Selection);

		deselectAllMarkersButton = new Button(buttonsInner, SWT.PUSH);
		deselectAllMarkersButton
				.setText(PrefMessages.FiltersPage_DeselectAllMarkers_text);
		deselectAllMarkersButton.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		hookWidget(deselectAllMarkersButton, SWT.Selection);
	}

	private void hookWidget(Widget widget, int eventType) {
		// Registers the page itself, so every hooked widget ends up in handleEvent.
		widget.addListener(eventType, this);
	}

	@Override
	public boolean performOk() {
		// Combo values are copied into a filter only when the user switches away from it, so the
		// filter still selected has pending values that must be stored here before saving.
		if (currentFilter != null) {
			currentFilter.getSecond().dateSelection = dateFilterCombo.getSelectionIndex();
			currentFilter.setAndFilter(logicalOpCombo.getSelectionIndex() == 0);
		}
		// Saves the whole list, including filters edited earlier whose values changeFilter already
		// stored.
		UPrefs.saveFilters(filters);
		return super.performOk();
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		// Backs the page with the plugin's preference store rather than a page-specific one.
		return MindMapUIPlugin.getDefault().getPreferenceStore();
	}

    public void init(IWorkbench workbench) {
        // Loads the filters once when the page is set up; later edits change this list until
        // performOk saves it.
        filters = UPrefs.getAllFilters();
    }

	public void handleEvent(Event event) {
		// Dispatch is by identity against the stored button fields, so a widget that is not one of
		// the six is ignored.
		if (event.widget == selectAllMarkersButton) {
			setSelectionForAllMarkers(true);
		} else if (event.widget == deselectAllMarkersButton) {
			setSelectionForAllMarkers(false);
		} else if (event.widget == addListButton) {
			addFilter();
		} else if (event.widget == removeListButton) {
			removeList();
		} else if (event.widget == renameListButton) {
			renameList();
		} else if (event.widget == toDefaultButton) {
			toDefaultButton();
		}

	}

	private void toDefaultButton() {
	  // Replaces the working list with the defaults; nothing is saved until performOk.
	  filters = UPrefs.getDefaultFilters();
	  // Reloads the table the same deferred way as on opening, and selecting the first default row
	  // loads it through changeFilter.
	  this.listsViewer.getControl().getDisplay().asyncExec(new Runnable() {
      public void run() {
        listsViewer.setInput(filters);
        Object e = listsViewer.getElementAt(0);
        if (e != null) {
          listsViewer.setSelection(new StructuredSelection(e));
        }
      }
    });
  }

	private void addFilter() {
		String name = createListName();
		// Each new filter gets a fresh id from the core id factory and a generated name.
		FilterGroupDescriptor newFilter = new FilterGroupDescriptor(
				Core.getIdFactory().createId(), name);
		filters.add(newFilter);
		// refresh shows the added row, setSelection with reveal scrolls to it and makes it
		// current, and editElement opens its name editor at once.
		listsViewer.refresh();
		listsViewer.setSelection(new StructuredSelection(newFilter), true);
		listsViewer.editElement(newFilter, 0);
	}

	private void removeList() {

		IStructuredSelection selection = (IStructuredSelection) listsViewer
				.getSelection();
		if (selection.isEmpty()) {
			return;
		}

		// Removes every selected descriptor from the working list; with SINGLE selection this is
		// one entry.
		filters.removeAll(selection.toList());
		if (!filters.isEmpty())
			listsViewer.setSelection(new StructuredSelection(filters.get(0)));
		listsViewer.refresh();
	}

	private void renameList() {

		IStructuredSelection selection = (IStructuredSelection) listsViewer
				.getSelection();
		// Rename does nothing without a selection; otherwise it opens the in-place editor on
		// column 0.
		if (selection.isEmpty()) {
			return;
		}

		listsViewer.editElement(selection.getFirstElement(), 0);
	}

	private String createListName() {
		// Starts from the list size plus one, so with 3 filters the first candidate is the default
		// name bound with 4.
		int n = filters.size() + 1;
		String candidate = NLS.bind(PrefMessages.FiltersPage_DefaultListName, n);
		// n is raised and the name is bound again for as long as isNameExisting reports the
		// candidate as taken.
		while (isNameExisting(candidate)) {
			candidate = NLS.bind(PrefMessages.FiltersPage_DefaultListName, ++n);
		}
		return candidate;
	}

	private static boolean isNameExisting(String name) {
		return false;
	}

	private void setSelectionForAllMarkers(boolean isSelected) {
		// Works on the table items currently shown, meaning the markers of the selected group
		// only.
		TableItem[] items = markerViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			// setChecked does not fire a Selection event, so the filter is updated here explicitly
			// rather than through the check listener.
			items[i].setChecked(isSelected);
			if (currentFilter != null)
				currentFilter.getFirst().set(
						(IMarker) items[i].getData(), isSelected);
		}
	}

	private void changeFilter(FilterGroupDescriptor filter) {
		// Stores the visible combo values into the filter being left before currentFilter is
		// replaced; otherwise changes made to it would be lost.
		if (currentFilter != null) {
			currentFilter.getSecond().dateSelection = dateFilterCombo.getSelectionIndex();
			currentFilter.setAndFilter(logicalOpCombo.getSelectionIndex() == 0);
		}
	    this.currentFilter = filter;
		// Both tables are refreshed after currentFilter changes so that their rows are redrawn for
		// the new filter.
		groupViewer.refresh();
		markerViewer.refresh();
		if(filter != null) {
	        // When filter is null, groupViewer keeps its previous input and the combos keep their
	        // last values.
	        groupViewer.setInput(MindMapUI.getResourceManager());
	        // Loads the new filter's stored date index and maps isAndFilter true to index 0 (And)
	        // and false to index 1 (Or).
	        dateFilterCombo.select(currentFilter.getSecond().dateSelection);
	        logicalOpCombo.select(currentFilter.isAndFilter() ? 0 : 1);
		}
	}

	/**
	 * Treats the input as a flat list: a collection becomes its array, an array is used as is, and
	 * any other object becomes a single row.
	 */
	public class ListsContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection<?>) {
				return (((Collection<?>) inputElement).toArray());
			} else if (inputElement.getClass().isArray()) {
				return (Object[]) inputElement;
			}
			return new Object[] { inputElement };
		}

		/**
		 * No row has children, so the tree methods return null or false.
		 */
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	/**
	 * Shows each filter by its name only; createImage returns null, so rows have no icon.
	 */
	public class ListsLabelProvider extends ImageCachedLabelProvider {
		public String getText(Object element) {
			return ((FilterGroupDescriptor) element).getName();
		}

		protected Image createImage(Object element) {
			return null;
		}

	}
}
