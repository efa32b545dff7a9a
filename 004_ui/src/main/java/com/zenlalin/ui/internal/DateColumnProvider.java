/*
 * Draws task decorations after each topic title in a checkbox tree and turns checkbox toggles into
 * task completion. addColumns installs a paint listener for column 0 that draws notes, calendar
 * and recurrence icons, the due date and grey marker tags. It then stores the title span and the
 * icon/date span of each item in ColumnProviders.ELEMENTS_SIZES_MAP. onTreeSetup adds a selection
 * listener that completes tasks and a hover listener that reads those spans to show notes as a
 * tooltip. The provider adds no columns or orders and asks only for SWT.CHECK.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.internal.tree.TitleColumnProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.ui.internal.outline.TopicTreePart;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.mindmap.MindMapUI;

@SuppressWarnings("restriction")
public class DateColumnProvider implements IColumnProvider {

	/**
	 * Reacts only to checkbox toggles; the item's data is cast to the item's part.
	 */
	private final class TreeSelectionListener implements Listener {

		private static final int CONFIRM_CHILD_TITLE_MAXIMUM_NUMBER = 10;
		private static final int CONFIRM_CHILD_TITLE_MAXIMUM_WIDTH = 70;
		private final IViewer viewer;

		private TreeSelectionListener(IViewer viewer) {
			this.viewer = viewer;
		}

		@Override
		public void handleEvent(Event event) {
			if (event.detail == SWT.CHECK) {
				TreeItem item = (TreeItem) event.item;
				markAsComplete((IPart) item.getData(), item,
						viewer.getEditDomain());
			}
		}

		/**
		 * Acts only on topic parts when an edit domain exists. Unchecking, and checking a task
		 * that is not recurring, both go through a request, so the domain's handler adds or
		 * deletes the task-done marker.
		 */
		private void markAsComplete(IPart part, TreeItem item, EditDomain domain) {
			if (domain != null && part instanceof ITopicPart) {
				ITopic topic = (ITopic) part.getModel();
				ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic(topic);
				boolean isChecked = item.getChecked();
				if (isChecked && (task.getDueDatesIterator()
						.willBeNextDateAfterCompletingCurrent())) {
					// Recurring task: complete the current occurrence
					// and leave the item unchecked
					task.setComplete(true);
					item.setChecked(false);
					if (part.getParent() != null)
						part.getParent().refresh();
					else
						part.refresh();

				} else {
					// A declined confirmation clears the box again and sends no request.
					if (isChecked && !checkForIncompleteChildren(topic)) {
						item.setChecked(false);
						return;
					}
					String actionId = isChecked ? "add marker" //$NON-NLS-1$
							: "delete"; //$NON-NLS-1$
					Request request = new Request(actionId);
					request.setParameter("markerId", //$NON-NLS-1$
							DateColumnProvider.TASK_COMPLETE);
					request.setTargets(Arrays.asList(part));
					domain.handleRequest(request);
				}
			}
		}

		/**
		 * Returns true with no dialog when nothing is incomplete. Otherwise the message lists at
		 * most 10 titles, each cut to 70 characters (67 plus "..."), and adds "..." when more
		 * remain: 12 incomplete children give 10 lines and a trailing "...". Returns false if the
		 * user cancels.
		 */
		private boolean checkForIncompleteChildren(ITopic topic) {
			List<ITopic> children = getIncompleteChildren(topic);
			if (children.size() > 0) {
				StringBuilder message = new StringBuilder(
								PrefMessages.DateColumnProvider_IncompleteItemsMessage)
						.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
				for (int index = 0; index < Math.min(children.size(),
						CONFIRM_CHILD_TITLE_MAXIMUM_NUMBER); index++) {
					String title = children.get(index).getTitleText();
					if (title.length() > CONFIRM_CHILD_TITLE_MAXIMUM_WIDTH) {
						title = title.substring(0,
								CONFIRM_CHILD_TITLE_MAXIMUM_WIDTH - 3) + "..."; //$NON-NLS-1$
					}
					message.append("- ").append(title).append(LINE_SEPARATOR); //$NON-NLS-1$
				}
				if (children.size() > CONFIRM_CHILD_TITLE_MAXIMUM_NUMBER) {
					message.append("..."); //$NON-NLS-1$
				}
				message.append(LINE_SEPARATOR).append(LINE_SEPARATOR)
						.append(PrefMessages.DateColumnProvider_IncompleteItemsWarning);
				if (!MessageDialog.openConfirm(
						Display.getDefault().getActiveShell(),
						PrefMessages.DateColumnProvider_Confirmation,
						message.toString()))
					return false;
			}
			return true;
		}

		/**
		 * A child without the task-done marker is collected but not searched further; a completed
		 * child is searched, so incomplete items below it are still found. For example, an
		 * incomplete A with an incomplete child B yields only A.
		 */
		private List<ITopic> getIncompleteChildren(ITopic topic) {
			List<ITopic> result = new ArrayList<ITopic>();
			for (ITopic child : topic.getAllChildren()) {
				if (!child.hasMarker(TASK_COMPLETE))
					result.add(child);
				else
					result.addAll(getIncompleteChildren(child));
			}
			return result;
		}
	}

	private static final boolean NOT_GTK_UI = !"gtk".equals(SWT.getPlatform());

	private static final int IMAGE_MARGIN = 2;

	private static final int TAG_MARGIN = 5;

	public String openViewId = "org.eclipse.ui.views.PropertySheet";

	/**
	 * Paints decorations for column 0 and publishes their horizontal spans: sizes[0] is the title
	 * span and sizes[1] is the icon and date span, and the two share one boundary.
	 */
	private final class TaskPainter implements Listener {

		private final Tree tree;
		private final Image calendarImage;
		private Image recurrenceImage;
		private Image notesImage;

		private TaskPainter(Tree tree, Image calendarImage,
				Image recurrenceImage, Image notesImage) {
			this.tree = tree;
			this.calendarImage = calendarImage;
			this.recurrenceImage = recurrenceImage;
			this.notesImage = notesImage;
		}

		@Override
		public void handleEvent(Event event) {
			if (event.index != 0) {
				return;
			}
			TreeItem item = (TreeItem) event.item;
			Object part = item.getData();
			Integer[][] sizes = new Integer[2][2];
			if (part instanceof ITopicPart) {
				sizes[0][0] = event.x;
				ITopic topic = ((ITopicPart) part).getTopic();
				ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
				// Icons start IMAGE_MARGIN after the end of the text: with event.x 20 and width
				// 100 off GTK, x is 122, so the title span is 20..120 and the icon span starts at
				// 120.
				int x = event.x + event.width + IMAGE_MARGIN
						+ (NOT_GTK_UI || item.getImage() == null ? 0 : item.getImage().getBounds().width); // GTK3 leaves the image out of the text's end
				int baseY = item.getBounds().height;
				int imageHeight = calendarImage.getBounds().height;
				int y = event.y + (baseY - imageHeight) / 2 - 1;
				sizes[0][1] = sizes[1][0] = x - 2;
				// Each icon slot moves x by the calendar image's width plus the margin; with a
				// 16-pixel image, notes and recurrence, x goes from 122 to 140, then 158, then
				// 176.
				int imageWidth = calendarImage.getBounds().width;
				x += imageWidth + IMAGE_MARGIN;
				boolean hasNotes = !topic.getNotes().isEmpty();
				if (hasNotes) {
					x += imageWidth + IMAGE_MARGIN;
				}
				boolean recurring = task != null
						&& task.getDueDatesIterator()
								.willBeNextDateAfterCompletingCurrent();
				if (recurring) {
					x += imageWidth + IMAGE_MARGIN;
				}
				sizes[1][1] = x;
				if (task != null) {
					Date date = task.getDate(DateKind.Due);
					if (date != null) {
						// The date is drawn in an 8-point italic form of the current font, which
						// is then restored and disposed, so each paint frees the font it creates.
						Font oldFont = event.gc.getFont();
						FontData fd = oldFont.getFontData()[0];
						Font newFont = new Font(oldFont.getDevice(),
								fd.getName(), 8, SWT.ITALIC);
						event.gc.setFont(newFont);

						String p = "(" + format.format(date) + ")";
						event.gc.drawText(p, x, y, true);
						int strWidth = event.gc.stringExtent(p).x;
						sizes[1][1] = x + strWidth;
						event.gc.setFont(oldFont);
						newFont.dispose();
					}
				}
				// paint markers
				int endOfTitle = tree.getColumn(0).getWidth() - TAG_MARGIN;
				// Tags are laid out right to left from the column's right edge, and each one moves
				// endOfTitle left by its text width plus TAG_MARGIN; markers that ignoreMarker
				// skips take no space.
				for (IMarkerRef markerRef : topic.getMarkerRefs()) {
					IMarker marker = markerRef.getMarker();
					if (marker != null && !ignoreMarker((ITopicPart) part, marker)) {
						Point strWidth = event.gc.stringExtent(marker
								.getName());
						Color tagColor = new Color(event.gc.getDevice(),
								210, 210, 210);
						event.gc.setBackground(tagColor);
						int markerY = event.y + (baseY - strWidth.y) / 2;
						int markerHeight = strWidth.y; 
						// Off GTK the tag lines up with the icons and is one pixel shorter; on GTK
						// it is centred on its own text height.
						if (NOT_GTK_UI) {
							markerY = y;
							markerHeight--;
						}
						event.gc.fillRoundRectangle(endOfTitle - strWidth.x
								- 1, markerY,
								strWidth.x + 2, markerHeight, 8, 8);
						event.gc.drawRoundRectangle(endOfTitle - strWidth.x
								- 1, markerY,
								strWidth.x + 2, markerHeight, 8, 8);
						event.gc.drawText(marker.getName(), endOfTitle
								- strWidth.x, markerY, true);
						tagColor.dispose();
						endOfTitle -= strWidth.x;
						endOfTitle -= TAG_MARGIN;
					}
				}

				// If the icons would run into the tags, the boundary moves left to one icon slot
				// before the first tag: with endOfTitle 100 and 16-pixel icons, 82 < 120, so the
				// title ends at 82 and the icon span becomes 82..100.
				if ((endOfTitle - (imageWidth + IMAGE_MARGIN)) < sizes[0][1].intValue()) {
					sizes[0][1] = sizes[1][0] = endOfTitle - (imageWidth + IMAGE_MARGIN);
					sizes[1][1] = sizes[1][0] + imageWidth + IMAGE_MARGIN;
				}

				// When the topic has notes, their icon takes the first slot, which is where the
				// hover listener looks for it; the calendar and recurrence icons follow.
				int xImage = sizes[0][1];
				if (hasNotes) {
					event.gc.drawImage(notesImage, sizes[0][1] + IMAGE_MARGIN, y);
					xImage += imageWidth + IMAGE_MARGIN;
				}
				event.gc.drawImage(calendarImage, xImage + IMAGE_MARGIN, y);
				if (recurring) {
					event.gc.drawImage(recurrenceImage, xImage + 2
							* IMAGE_MARGIN + imageWidth, y);
				}
				Map<Class<? extends IColumnProvider>, Integer[]> map = new HashMap<Class<? extends IColumnProvider>, Integer[]>();
				map.put(TitleColumnProvider.class, sizes[0]);
				map.put(DateColumnProvider.class, sizes[1]);
				// The dispose listener is added only when the item had no entry yet, so repeated
				// paints register it once and disposal removes the entry.
				if (ColumnProviders.ELEMENTS_SIZES_MAP.put(item, map) == null)
					item.addDisposeListener(ELEMENT_SIZES_CLEAN_LISTENER);
			}
		}

		/**
		 * Hides a marker when the parent tree part's model is a separator whose text contains the
		 * marker's name, when it is the task-done marker, or when the perspective helper says so;
		 * with no helper, all other markers are shown.
		 */
		private boolean ignoreMarker(ITopicPart part, IMarker marker) {
			if (part.getParent() instanceof ITreePart) {
				Object separator = part.getParent().getModel();
				if (separator instanceof ISeparator
						&& ((ISeparator) separator).getText().indexOf(
								marker.getName()) != -1)
					return true;
			}

			if (marker.getId().equals(TASK_COMPLETE))
				return true;

			IPerspectiveHelper perspectiveHelper = ZenlaLinUIFactory.getPerspectiveHelper();
			if (perspectiveHelper != null)
				return perspectiveHelper.shouldIgnoreMarker(marker);
			return false;

		}
	}

	/**
	 * Shows the topic's plain-text notes as the tree tooltip when the pointer is within the first
	 * 16 pixels of the item's span for this provider, and clears the tooltip otherwise.
	 */
	private final class NotesToolTipProvider extends MouseTrackAdapter {

		@Override
		public void mouseHover(MouseEvent e) {
			Widget widget = e.widget;
			if (widget instanceof Tree) {
				Tree tree = (Tree) widget;
				TreeItem item = tree.getItem(new Point(e.x, e.y));
				if (item != null) {
					Integer[] sizes = ColumnProviders.getSizes(item,
							DateColumnProvider.this);
					// An item that was never painted has no span, so the current tooltip is left
					// as it is.
					if (sizes == null)
						return;
					int x = e.x - sizes[0].intValue();
					if (x >= 0 && x < 16) {
						INotes notes = ((TopicTreePart) item.getData())
								.getTopic().getNotes();
						if (!notes.isEmpty()) {
							INotesContent content = notes.getContent("plain"); //$NON-NLS-1$
							if (content instanceof IPlainNotesContent) {
								String text = ((IPlainNotesContent) content)
										.getTextContent();
								if (text.length() > 500)
									text = text.substring(0, 500) + "...\n..."; //$NON-NLS-1$
								tree.setToolTipText(text);
								return;
							} else {
								notes.getContent("html"); //$NON-NLS-1$
							}
						}
					}
				}
				tree.setToolTipText(""); //$NON-NLS-1$
			}
		}

	}

	/**
	 * One listener is shared by all items; it removes the disposed item's spans so the static map
	 * does not hold disposed items.
	 */
	protected static final DisposeListener ELEMENT_SIZES_CLEAN_LISTENER = new DisposeListener() {

		@Override
		public void widgetDisposed(DisposeEvent e) {
			ColumnProviders.ELEMENTS_SIZES_MAP.remove(e.widget);
		}
	};

	private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	public static DateColumnProvider INSTANCE = null;
	
	private static String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	private static final String TASK_COMPLETE = "task-done"; //$NON-NLS-1$
	
	/**
	 * Each new instance replaces INSTANCE, so it always points to the most recently created
	 * provider.
	 */
	public DateColumnProvider() {
		INSTANCE = this;
	}

	/**
	 * Creates the three images, installs the painter and disposes the images together with the
	 * tree; it returns no columns, so ColumnProviders stores no widths for this provider.
	 */
	@Override
	public TreeColumn[] addColumns(Tree tree) {
		Display display = tree.getDisplay();
		ImageDescriptor calendarImage = MindMapUI.getImages().get("pers_capture.gif",
				true); //$NON-NLS-1$
		ImageDescriptor recurrenceImage = MindMapUI.getImages().get("recurrence.png", true); //$NON-NLS-1$
		ImageDescriptor notesImage = MindMapUI.getImages().get("notes.gif", //$NON-NLS-1$
				true);
		final TaskPainter painter = new TaskPainter(tree, calendarImage.createImage(display),
				recurrenceImage.createImage(display),
				notesImage.createImage(display));
		tree.addListener(SWT.PaintItem, painter);
		tree.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				painter.calendarImage.dispose();
				painter.recurrenceImage.dispose();
				painter.notesImage.dispose();
			}
		});
		return new TreeColumn[0];
	}

	public int[] getColumnOrders() {
		return new int[0];
	}

	public Image[] getImages(Object element) {
		return new Image[1];
	}

	/**
	 * Returns one text: the formatted due date, or an empty string for non-topics, topics without
	 * a task and tasks without a due date.
	 */
	public String[] getText(Object element) {
		if (element instanceof ITopic) {
			ITopic topic = (ITopic) element;
			ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
			if (task != null) {
				Date date = task.getDate(DateKind.Due);
				if (date != null) {
					return new String[] { format.format(date) };
				}
			}
		}
		return new String[] { "" }; //$NON-NLS-1$
	}

	public boolean isChecked(Object element) {
		if (!(element instanceof ITopic)) {
			return false;
		}
		ITask task = TaskManager.INSTANCE.getTaskForTopic((ITopic) element);
		if (task != null) {
			return task.isComplete();
		}
		return false;
	}

	public void registerCoreEvents(ICoreEventRegister register, Object source) {
	}

	public void onTreeSetup(Control canvas, IViewer viewer) {

		canvas.addListener(SWT.Selection, new TreeSelectionListener(viewer));

		canvas.addMouseTrackListener(new NotesToolTipProvider());
	}

	/**
	 * Ignores the incoming style and returns only SWT.CHECK; ColumnProviders ORs this into the
	 * style it has built, so the other bits are kept.
	 */
	public int decorateTreeStyle(int style) {
		return SWT.CHECK;
	}

	/**
	 * Always returns "date". As a side effect it sets openViewId to the notes view when the offset
	 * is below 16 and the topic has notes, and to the property sheet otherwise; an index of -1
	 * leaves openViewId unchanged.
	 */
	@SuppressWarnings("restriction")
	public String getEditableElement(int index, TreeItem item) {
		Object data = item.getData();
		// a default value
		if(index != -1)
		openViewId = "org.eclipse.ui.views.PropertySheet";
		if (data instanceof ITopicPart) {
			if (!((ITopicPart) data).getTopic().getNotes().isEmpty()
					&& index != -1 && index < 16) {
				openViewId = "org.fenbevo.ui.NotesView";
			}
		}
		return "date";
	}
}
