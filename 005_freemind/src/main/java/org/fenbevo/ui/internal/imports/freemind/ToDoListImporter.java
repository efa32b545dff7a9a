/*
 * Turns task data embedded in imported FreeMind notes into markers and task details once the
 * superclass has built the workbook. Each topic of each sheet is walked depth-first. The first
 * text span holding a "---TASK PROPERTIES---" block is parsed into Properties, which then become
 * markers in the user marker sheet and children of a task extension element (dates, estimates,
 * recurrence). Empty note spans and paragraphs are stripped afterwards. Static maps record which
 * existing user markers were matched to imported values, so that after the walk those markers can
 * be renamed and leftover "noname" ones dropped.
 */
package org.fenbevo.ui.internal.imports.freemind;

import com.zenlalin.core.Recurrence;
import com.zenlalin.core.TaskManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ISpan;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.ITopicExtension;
import org.fenbevo.core.ITopicExtensionElement;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.MarkerSheetImpl;
import org.fenbevo.core.internal.dom.NotesImpl;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.internal.InternalMindMapUI;
import org.fenbevo.ui.mindmap.MindMapUI;

public class ToDoListImporter extends FreeMindImporter {


	/**
	 * Maps marker or group names to ids of the groups and markers this instance creates, used as a
	 * fallback lookup in findMarker.
	 */
	private Map<String, String> _ids = new HashMap<String, String>();

	/**
	 * Per group name, how many existing markers of that group have already been handed out by
	 * mapMarkerName; static, so it is reset at the start of build.
	 */
	private static Map<String, Integer> _MARKERS_INDEXES = new HashMap<String, Integer>();

	/**
	 * Imported value mapped to the name of the existing user marker it was assigned to; read back
	 * in getNewName to rename that marker to the value.
	 */
	private static Map<String, String> _PROCESSED_MARKERS = new HashMap<String, String>();

	private static final String DEFAULT_PRIORITY_MARKER_ID = "priority-5";

	/**
	 * Resolved once at class initialisation from the system sheet's "Flags" group; added to a
	 * topic when its TaskFlag property is non-empty.
	 */
	private static final String _FLAG_MARKER_ID = findMarker(
			MindMapUI.getResourceManager().getSystemMarkerSheet(), "Flags",
			"Red").getId();

	/**
	 * Property name to marker group name; mapGroupName returns null for any other key.
	 */
	private static Map<String, String> _MARKERS_GROUPS_NAMES = new HashMap<String, String>();
	static {
		_MARKERS_GROUPS_NAMES.put("AllocatedTo", "AllocatedTo");
		_MARKERS_GROUPS_NAMES.put("TaskAllocatedBy", "AllocatedBy");
		_MARKERS_GROUPS_NAMES.put("TaskCategory", "Category");
	}

	@Override
	public void build() throws InvocationTargetException, InterruptedException {
		// The superclass must build first so the target workbook already holds the topics walked
		// below.
		super.build();
		_MARKERS_INDEXES.clear();
		_PROCESSED_MARKERS.clear();

		// Task event registering stays off for the whole pass, and the finally block turns it back
		// on even if the walk throws.
		TaskManager.INSTANCE.disableEventRegister();
		try {
			for (ISheet sheet : getTargetWorkbook().getSheets()) {
				ITopic rootTopic = sheet.getRootTopic();
				traverseTopic(rootTopic);
			}

			// Runs only after every topic is processed, because _PROCESSED_MARKERS is complete
			// only then.
			renameUsedMarkersAndRemoveUnused();
		} finally {
			TaskManager.INSTANCE.enableEventRegister();
		}
	}

	private void renameUsedMarkersAndRemoveUnused() {
		for (IMarkerGroup group : getUserMarkersSheet().getMarkerGroups()) {
			List markers = group.getMarkers();
			for (int i = 0; i < markers.size(); i++) {
				IMarker marker = (IMarker) markers.get(i);
				// A null result means no imported value was mapped onto this marker.
				String newName = getNewName(marker);
				if (newName != null) {
					marker.setName(newName);
				} else {
					if (marker.getName().startsWith("noname"))
						group.removeMarker(marker);
					// cancels junk marker
				}
			}
		}
	}

	/**
	 * Reverse lookup by linear scan over the map. If several values were mapped to the same name,
	 * whichever the HashMap yields first wins.
	 */
	private String getNewName(IMarker marker) {
		for (Map.Entry<String, String> entry : _PROCESSED_MARKERS.entrySet()) {
			if (entry.getValue().equals(marker.getName()))
				return entry.getKey();
		}
		return null;
	}

	/**
	 * importTask must come before removeEmptyNotes: parsing cuts the property block out of the
	 * span, which may leave it empty and so removable.
	 */
	private void traverseTopic(ITopic topic) {
		importTask(topic);
		removeEmptyNotes(topic);
		List children = topic.getAllChildren();
		for (int i = 0; i < children.size(); i++) {
			ITopic child = (ITopic) children.get(i);
			traverseTopic(child);
		}
	}

	/**
	 * Only the first span containing the property tag is imported; the method returns right after
	 * it.
	 */
	private void importTask(ITopic topic) {
		IHtmlNotesContent notes = (IHtmlNotesContent) topic.getNotes()
				.getContent(INotes.HTML);
		if (notes == null)
			return;
		List paragraphs = notes.getParagraphs();
		for (int paragraphIndex = 0; paragraphIndex < paragraphs.size(); paragraphIndex++) {
			IParagraph paragraph = (IParagraph) paragraphs.get(paragraphIndex);
			List spans = paragraph.getSpans();
			for (int spanIndex = 0; spanIndex < spans.size(); spanIndex++) {
				ISpan span = (ISpan) spans.get(spanIndex);
				if (span instanceof ITextSpan) {
					ITextSpan txtSpan = (ITextSpan) span;
					Properties props = loadTaskProperties(txtSpan);
					if (props != null) {
						importTask(topic, paragraph, txtSpan, props);
						return;
					}
				}
			}
		}
	}

	/**
	 * isEmptyString also treats the text "0" as empty, so such spans are removed. When no
	 * paragraph is left, the HTML content itself is set to null through NotesImpl.
	 */
	private void removeEmptyNotes(ITopic topic) {
		IHtmlNotesContent notes = (IHtmlNotesContent) topic.getNotes()
				.getContent(INotes.HTML);
		if (notes == null)
			return;
		List paragraphs = notes.getParagraphs();
		for (int paragraphIndex = 0; paragraphIndex < paragraphs.size(); paragraphIndex++) {
			IParagraph paragraph = (IParagraph) paragraphs.get(paragraphIndex);
			List spans = paragraph.getSpans();
			for (int spanIndex = 0; spanIndex < spans.size(); spanIndex++) {
				ISpan span = (ISpan) spans.get(spanIndex);
				if (span instanceof ITextSpan) {
					ITextSpan txtSpan = (ITextSpan) span;

					if (isEmptyString(txtSpan.getTextContent()))
						paragraph.removeSpan(txtSpan);
				}
			}

			if (paragraph.getSpans().isEmpty())
				notes.removeParagraph(paragraph);
		}
		if (notes.getParagraphs().isEmpty()) {
			((NotesImpl) topic.getNotes()).setContent(INotes.HTML, null);
		}
	}

	/**
	 * Markers are added before the extension is created. The default priority marker is removed
	 * from every topic that carries a task block.
	 */
	private void importTask(ITopic topic, IParagraph paragraph,
			ITextSpan txtSpan, Properties props) {

		addMarker(topic, props, "AllocatedTo");
		addMarker(topic, props, "TaskAllocatedBy");
		addMarker(topic, props, "TaskCategory");
		addCompletionMarker(topic, props, "TaskPercentDone");

		topic.removeMarker(DEFAULT_PRIORITY_MARKER_ID);

		ITopicExtension extension = topic
				.createExtension(TaskManager.TASK_EXTENSION_PROVIDER);
		ITopicExtensionElement content = extension.getContent();
		importDate(props, content, "TaskCreationDate", "creation-date");
		importDate(props, content, "TaskDueDate", "due-date");
		importDate(props, content, "TaskDoneDate", "completion-date");
		importValue(props, content, "TaskTimeEstimate", "estimation");
		importValue(props, content, "TaskTimeSpent", "spent");
		if (!isEmptyString(props.getProperty("TaskFlag"))) {
			topic.addMarker(_FLAG_MARKER_ID);
		}
		importRecurrence(props, content);
	}

	/**
	 * Example: nRegularity "2" gives WEEKLY and dwSpecific2 "5" sets bits 0 and 2, so the first
	 * and third DayOfWeek constants are written as a list string. For other types the weekday mask
	 * is 0 and "[]" is written. YEARLY stores no duration.
	 */
	private void importRecurrence(Properties props,
			ITopicExtensionElement content) {
		String nRegularity = props.getProperty("nRegularity");
		if (isEmptyString(nRegularity))
			return;
		Recurrence.Type regularity = getRegularity(nRegularity);
		if (regularity == null)
			return;
		content.getCreatedChild("recurrence-type").setTextContent(
				regularity.name());
		if (regularity != Recurrence.Type.YEARLY)
			importValue(props, content, "dwSpecific1", "recurrence-duration");
		int weekdays = regularity == Recurrence.Type.WEEKLY
				? getIntegerProperty(props, "dwSpecific2") : 0;
		List<Recurrence.DayOfWeek> days = new ArrayList<Recurrence.DayOfWeek>();
		for (Recurrence.DayOfWeek day : Recurrence.DayOfWeek.values())
			if ((weekdays & 1 << day.ordinal()) != 0)
				days.add(day);
		content.getCreatedChild("recurrence-daysofweek").setTextContent(
				days.toString());
		// Only the value 1 yields "true"; an absent property reads as 0 and yields "false".
		int bRecalcFromDue = getIntegerProperty(props, "bRecalcFromDue");
		content.getCreatedChild("recurrence-fromdue").setTextContent(
				String.valueOf(bRecalcFromDue == 1));

	}

	/**
	 * Absent, empty or "0" gives 0; any other non-numeric text throws NumberFormatException.
	 */
	private int getIntegerProperty(Properties props, String propertyName) {
		String property = props.getProperty(propertyName);
		// "0" values are not stored by loadTaskProperties
		if (isEmptyString(property))
			return 0;
		return Integer.parseInt(property);
	}

	/**
	 * Codes 1 to 4 map to DAILY, WEEKLY, MONTHLY, YEARLY. Any other number gives null, and
	 * importRecurrence then writes nothing.
	 */
	private Recurrence.Type getRegularity(String nRegularity) {
		int value = Integer.parseInt(nRegularity);
		switch (value) {
		case 1:
			return Recurrence.Type.DAILY;
		case 2:
			return Recurrence.Type.WEEKLY;
		case 3:
			return Recurrence.Type.MONTHLY;
		case 4:
			return Recurrence.Type.YEARLY;
		default:
			return null;
		}
	}

	/**
	 * Static so it can run during class initialisation. Returns null when the group is missing.
	 */
	private static IMarker findMarker(IMarkerSheet markerSheet, String group,
			String marker) {
		IMarkerGroup markerGroup = findGroupByName(
				(MarkerSheetImpl) markerSheet, group);
		if (markerGroup == null)
			return null;
		return findMarkerByName(markerGroup, marker);
	}

	/**
	 * Example: 30 is at least 25 and below 50, so it maps to "task-quarter". 100 or more maps to
	 * "task-done", and any nonzero value below 25, negatives included, maps to "task-start".
	 */
	private void addCompletionMarker(ITopic topic, Properties props,
			String propertyName) {
		String property = props.getProperty(propertyName);
		if (isEmptyString(property))
			return;

		int nProgress = Integer.parseInt(property);
		if (nProgress == 0)
			return;
		String markerId;
		if (nProgress < 25) {
			markerId = "task-start";
		} else if (nProgress < 50) {
			markerId = "task-quarter";
		} else if (nProgress < 75) {
			markerId = "task-half";
		} else if (nProgress < 100) {
			markerId = "task-3quar";
		} else {
			markerId = "task-done";
		}
		topic.addMarker(markerId);
	}

	/**
	 * The text stored is the number converted by convertDate, not a formatted date.
	 */
	private void importDate(Properties props, ITopicExtensionElement content,
			String propertyName, String todoerDateName) {
		String property = props.getProperty(propertyName);
		if (isEmptyString(property))
			return;
		String date = convertDate(property);
		content.getCreatedChild(todoerDateName).setTextContent(date);
	}

	private void importValue(Properties props, ITopicExtensionElement content,
			String propertyName, String todoerValueName) {
		String property = props.getProperty(propertyName);
		if (isEmptyString(property))
			return;
		content.getCreatedChild(todoerValueName).setTextContent(property);
	}

	/**
	 * Treating "0" as empty makes every zero-valued property count as absent throughout the
	 * import.
	 */
	private boolean isEmptyString(String value) {
		return value == null || value.length() == 0
				|| "0".equals(value);
	}

	/**
	 * Example: "1500" seconds becomes "1500000" milliseconds.
	 */
	private String convertDate(String ddwDate) {
		long date = Long.parseLong(ddwDate);
		date *= 1000; // in java we need get time in millis
		return Long.toString(date);
	}

	/**
	 * A plain null check is enough, because loadTaskProperties never stores empty or "0" values.
	 */
	private void addMarker(ITopic topic, Properties props,
			String propertyName) {
		String property = props.getProperty(propertyName);
		if (property != null) {
			IMarker marker = findMarker(propertyName, property);
			topic.addMarker(marker.getId());
		}
	}

	/**
	 * Finds the group by its mapped name, then via _ids, and otherwise creates a named group and
	 * adds it to the sheet. The marker is matched the same way under the name from mapMarkerName.
	 * A missing marker is created from the resource path of the first marker in the first user
	 * group, named after the imported value.
	 */
	private IMarker findMarker(String propertyName, String marker) {
		IMarker result = null;
		MarkerSheetImpl resTarget = getUserMarkersSheet();
		IMarkerGroup group = null;
		String groupName = mapGroupName(propertyName);
		group = findGroupByName(resTarget, groupName);
		if (group == null) {
			String groupId = _ids.get(groupName);
			if (groupId != null) {
				group = findGroupByName(resTarget, groupId);
			}
		}
		if (group == null) {
			group = resTarget.createMarkerGroup(true);
			group.setName(groupName);
			_ids.put(propertyName, group.getId());
			resTarget.addMarkerGroup(group);
		}
		String markerName = mapMarkerName(marker, groupName);
		result = findMarkerByName(group, markerName);
		if (result == null) {
			String scanId = _ids.get(markerName);
			if (scanId != null) {
				result = findMarkerByName(group, scanId);
			}
		}
		if (result == null) {
			result = resTarget.createMarker(InternalMindMapUI
					.getDefault().getResourceManager().getUserMarkerSheet()
					.getMarkerGroups().get(0).getMarkers().get(0)
					.getResourcePath());
			result.setName(marker);
			String id = result.getId();
			_ids.put(marker, id);
			group.addMarker(result);
		}
		return result;
	}

	private MarkerSheetImpl getUserMarkersSheet() {
		return (MarkerSheetImpl) InternalMindMapUI.getDefault()
				.getResourceManager().getUserMarkerSheet();
	}

	/**
	 * Returns the first marker whose name equals the given one, or null.
	 */
	private static IMarker findMarkerByName(IMarkerGroup group, String marker) {
		for (int i = 0; i < group.getMarkers().size(); i++) {
			IMarker smarker = group.getMarkers().get(i);
			if (marker.equals(smarker.getName()))
				return smarker;
		}
		return null;
	}

	/**
	 * Finding a group also sets its singleton flag, so every lookup, including the static flag
	 * lookup, can change the group.
	 */
	private static IMarkerGroup findGroupByName(MarkerSheetImpl markerResTarget,
			String group) {
		for (int i = 0; i < markerResTarget.getMarkerGroups().size(); i++) {
			final IMarkerGroup markerGroup = markerResTarget
					.getMarkerGroups().get(i);
			if (group.equals(markerGroup.getName())) {
				if (!markerGroup.isSingleton())
					markerGroup.setSingleton(true);
				return markerGroup;
			}
		}
		return null;
	}

	/**
	 * Example: if the group holds markers A and B, the new values "x", "y" and "z" get A, B and
	 * "z". The third index, 2, is not below the size, so "z" is returned unchanged and not cached.
	 * The counter advances on every uncached call. The cache is keyed by value alone, not by
	 * group.
	 */
	private String mapMarkerName(String name, String group) {
		String processedName = _PROCESSED_MARKERS.get(name);
		if (processedName != null)
			return processedName;
		MarkerSheetImpl resTarget = getUserMarkersSheet();
		IMarkerGroup mgroup = findGroupByName(resTarget, group);
		List markers = mgroup.getMarkers();
		Integer index = _MARKERS_INDEXES.get(group);
		if (index == null) {
			index = 0;
		}
		_MARKERS_INDEXES.put(group, index + 1);
		if (markers.size() > index) {
			processedName = ((IMarker) markers.get(index))
					.getName();
			_PROCESSED_MARKERS.put(name, processedName);
			return processedName;
		}
		return name;
	}

	private String mapGroupName(String name) {
		return _MARKERS_GROUPS_NAMES.get(name);
	}

	/**
	 * Whenever the tag is found, the span text becomes the trimmed text before it and a Properties
	 * object is returned, possibly empty. After the tag and one more character, lines split on
	 * CR/LF are read in pairs: a name line minus 5 leading characters, then a value line minus 6.
	 * A line that is just "attribute:" is skipped, and empty or "0" values are dropped.
	 */
	private Properties loadTaskProperties(ITextSpan txtSpan) {
		String txt = txtSpan.getTextContent();
		int tag_start = txt.indexOf("---TASK PROPERTIES---");
		if (tag_start == -1)
			return null;
		String clean_text = txt.substring(0, tag_start);
		txtSpan.setTextContent(clean_text.trim());
		Properties props = new Properties();
		StringTokenizer tokenizer = new StringTokenizer(txt
				.substring(tag_start
						+ "---TASK PROPERTIES---".length() + 1),
				"\r\n");
		while (tokenizer.hasMoreTokens()) {
			String name = tokenizer.nextToken();
			if ("attribute:".equals(name.trim()))
				continue;
			name = name.substring(5).trim();
			String value = tokenizer.nextToken().substring(6).trim();
			if (isEmptyString(value))
				continue;
			props.put(name, value);
		}
		return props;
	}

	/**
	 * Both arguments are passed straight to the FreeMindImporter constructor.
	 */
	public ToDoListImporter(String filePath, IWorkbook targetWorkbook) {
		super(filePath, targetWorkbook);
	}

	public ToDoListImporter(String filePath) {
		super(filePath);
	}

}
