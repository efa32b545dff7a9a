/*
 * Edits the start date, end date and recurrence of the task behind a single selected mind-map
 * topic, and previews its next due dates. doRefresh turns the selection into a topic, and select
 * pushes that topic's data into the date choosers, type radios, weekday checkboxes, duration combo
 * and preview label. User edits flow back through the fire methods, which get the task from
 * TaskManager, replace its Recurrence with a new object and call selectTest to rebuild the
 * preview. The shared field currentTopic gates every write: while it is null, widget events change
 * nothing. createContent must build the widgets before any refresh, because the other methods use
 * these fields without null checks.
 */
package com.zenlalin.ui.internal.properties;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.DatesIterator;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.TaskManager;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.properties.MindMapPropertySectionPartBase;

public class RecurrencePropertySectionPart extends MindMapPropertySectionPartBase {

    private TaskDateChoiser startDate;
    private TaskDateChoiser endDate;
    private Composite recurrenceComposite;

    private Combo duration;
    private Group weekdays;
    /**
     * Holds one radio per type, with the None radio stored under a null key, which HashMap allows;
     * select relies on that key to find the radio for a task with no recurrence.
     */
    private Map<Recurrence.Type, Button> recurrenceTypeButtons = new HashMap<Recurrence.Type, Button>();
    private Map<Recurrence.DayOfWeek, Button> dayOfWeekButtons = new HashMap<Recurrence.DayOfWeek, Button>();
    private Label recurrenceTest;
    private ITopic currentTopic;
    /**
     * Gives the unit label for each type, used to build the duration combo entries; there is no
     * entry for null.
     */
    private static final Map<Recurrence.Type, String> UNITS = new HashMap<Recurrence.Type, String>();
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    static {
        UNITS.put(Recurrence.Type.DAILY, PrefMessages.RecurrencePropertySectionPart_Day);
        UNITS.put(Recurrence.Type.WEEKLY, PrefMessages.RecurrencePropertySectionPart_Week);
        UNITS.put(Recurrence.Type.MONTHLY, PrefMessages.RecurrencePropertySectionPart_Month);
        UNITS.put(Recurrence.Type.YEARLY, PrefMessages.RecurrencePropertySectionPart_Year);
    }

    /**
     * Registers nothing, so the section updates only through doRefresh.
     */
    @Override
    protected void registerEventListener(ICoreEventSource source, ICoreEventRegister register) {        
    }

    @Override
    protected void createContent(Composite parent) {
        final Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout mainGridLayout = new GridLayout(1, false);
        mainGridLayout.marginWidth = 0;
        mainGridLayout.marginHeight = 0;
        mainGridLayout.horizontalSpacing = 3;
        mainGridLayout.verticalSpacing = 3;
        mainComposite.setLayout(mainGridLayout);

        final Composite dueComposite = new Composite(mainComposite, SWT.NONE);
        dueComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 3;
        gridLayout.verticalSpacing = 3;
        dueComposite.setLayout(gridLayout);

        startDate = new TaskDateChoiser(DateKind.Start, dueComposite, SWT.BORDER, PrefMessages.RecurrencePropertySectionPart_Start);
        endDate = new TaskDateChoiser(DateKind.End, dueComposite, SWT.BORDER, PrefMessages.RecurrencePropertySectionPart_End);

        // Start and end dates bound the due dates, so a date change only rebuilds the preview; the
        // Recurrence itself is left unchanged.
        SelectionListener dueChangeListener = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {                    
                if (currentTopic != null) {
                    final ITask task = TaskManager.INSTANCE.getTaskForTopic(currentTopic);
                    selectTest(task);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        };
        startDate.addSelectionListener(dueChangeListener);
        endDate.addSelectionListener(dueChangeListener);

        final Composite recurrenceCompositeOuter = new Composite(mainComposite, SWT.NONE);
        recurrenceCompositeOuter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 3;
        gridLayout.verticalSpacing = 3;
        recurrenceCompositeOuter.setLayout(gridLayout);

        createRecurrenceType(recurrenceCompositeOuter);

        // Holds the weekday group and duration controls; it stays hidden until a recurrence type
        // other than None is chosen in selectRecurrenceType.
        recurrenceComposite = new Composite(recurrenceCompositeOuter, SWT.NONE);
        recurrenceComposite.setVisible(false);
        GridLayout recurrenceGridLayout = new GridLayout();
        recurrenceGridLayout.marginWidth = 0;
        recurrenceGridLayout.marginHeight = 0;
        recurrenceGridLayout.horizontalSpacing = 3;
        recurrenceGridLayout.verticalSpacing = 3;
        recurrenceComposite.setLayout(recurrenceGridLayout);

        createWeekdays(recurrenceComposite);
        createDuration(recurrenceComposite, "");

        // Spans both columns of the outer grid, so the preview sits below the type group and the
        // recurrence details.
        recurrenceTest = new Label(recurrenceCompositeOuter, SWT.WRAP);
        recurrenceTest.setText("...");
        GridData recurrenceTestGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        recurrenceTestGridData.horizontalSpan = 2;
        recurrenceTestGridData.verticalSpan = 2;
        recurrenceTest.setLayoutData(recurrenceTestGridData);
    }

    /**
     * The label sits in its own two-column composite while the combo goes straight into parent, so
     * in the one-column recurrence composite the label is placed above the combo.
     */
    private void createDuration(Composite parent, String name) {
        final Composite durationLabelComposite = new Composite(parent, SWT.NONE);
        GridLayout durationLabelGridLayout = new GridLayout(2, true);
        durationLabelGridLayout.marginWidth = 0;
        durationLabelGridLayout.marginHeight = 0;
        durationLabelGridLayout.horizontalSpacing = 3;
        durationLabelGridLayout.verticalSpacing = 3;
        durationLabelComposite.setLayout(durationLabelGridLayout);

        Label durationLabel = new Label(durationLabelComposite, SWT.NONE);
        durationLabel.setText(PrefMessages.RecurrencePropertySectionPart_Duration);

        duration = new Combo(parent, SWT.DROP_DOWN);

        
        // Choosing a list entry and typing both go through the same parser, so the written text,
        // not the list index, decides the duration whenever it holds a number.
        duration.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                analyzeDurationText();                
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        duration.addKeyListener(new KeyAdapter() {
           
            @Override
            public void keyReleased(KeyEvent e) {
                analyzeDurationText();
            }
        });
    }

    /**
     * Takes the first run of digits in the combo text as the duration, e.g. "Every 3 Weeks" gives
     * 3 and "12x4" gives 12. A run too long for int, such as 99999999999, throws
     * NumberFormatException, which is swallowed, and nothing is written. Text with no digits falls
     * back to the selected index: index 0, the "Every <unit>" entry without a count, means 1, and
     * anything else fires 0.
     */
    private void analyzeDurationText() {
        final String text = duration.getText();
        
        int i=0;
        while( i<text.length()) {
            char c = text.charAt(i);
            if( Character.isDigit( c )) {
                int end = i+1;
                while( end<text.length()) {
                    if( !Character.isDigit( text.charAt(end))) {
                        break;
                    }
                    end++;
                }
                String value = text.substring( i, end );
                try {
                    fireDurationSelectionChanged( Integer.parseInt( value ) );
                } catch( NumberFormatException ex ) {                    
                }
                // Returns after the first digit run even when parsing failed, so the index
                // fallback below applies only to text that has no digits at all.
                return;
            }
            i++;
        }
        if( duration.getSelectionIndex() == 0 ) {
            fireDurationSelectionChanged( 1 );    
        } else {
            fireDurationSelectionChanged( 0 );
        }
    }
    
    /**
     * None is selected initially to match the new task state; selecting a radio later triggers its
     * listener, which writes the choice to the task.
     */
    private void createRecurrenceType(Composite parent) {
        final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        group.setLayoutData(gridData);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 3;
        gridLayout.horizontalSpacing = 0;
        group.setLayout(gridLayout);
        
        // Clearing first keeps the map to the five radios made here if the content is built again.
        recurrenceTypeButtons.clear();
        
        final Button none = addRecurrenceType(group, PrefMessages.RecurrencePropertySectionPart_None, null);
        none.setSelection(true);
        addRecurrenceType(group, PrefMessages.RecurrencePropertySectionPart_Daily, Recurrence.Type.DAILY);
        addRecurrenceType(group, PrefMessages.RecurrencePropertySectionPart_Weekly, Recurrence.Type.WEEKLY);
        addRecurrenceType(group, PrefMessages.RecurrencePropertySectionPart_Monthly, Recurrence.Type.MONTHLY);
        addRecurrenceType(group, PrefMessages.RecurrencePropertySectionPart_Yearly, Recurrence.Type.YEARLY);
        
    }

    private void createWeekdays(Composite parent) {
        weekdays = new Group(parent, SWT.SHADOW_NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        weekdays.setLayoutData(gridData);        
        // Three equal columns place the seven checkboxes in rows of three, three and one.
        final GridLayout gridLayout = new GridLayout(3, true);
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 3;
        gridLayout.horizontalSpacing = 0;
        weekdays.setLayout(gridLayout);
        
        // Follows the default locale's first day of the week, so Sunday is listed first or last
        // and the other days keep Monday-to-Saturday order.
        boolean isSundayFirst = (Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY); 
        
        if( isSundayFirst ) {
            addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Sun, Recurrence.DayOfWeek.SUNDAY);
        }        
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Mon, Recurrence.DayOfWeek.MONDAY);
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Tue, Recurrence.DayOfWeek.TUESDAY);
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Wed, Recurrence.DayOfWeek.WEDNESDAY);
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Thu, Recurrence.DayOfWeek.THURSDAY);
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Fri, Recurrence.DayOfWeek.FRIDAY);
        addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Sat, Recurrence.DayOfWeek.SATURDAY);
        if( !isSundayFirst ) {
            addWeekday(weekdays, PrefMessages.RecurrencePropertySectionPart_Sun, Recurrence.DayOfWeek.SUNDAY);
        }
    }        

    private Button addWeekday(Group parent, String text, final Recurrence.DayOfWeek dayOfWeek) {
        final Button button = new Button(parent, SWT.CHECK | SWT.WRAP);
        button.setText(text);
        
        
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        button.setLayoutData( gridData);
        
        // Keyed by day so selectRecurrence can set each checkbox from the task's days.
        dayOfWeekButtons.put( dayOfWeek, button );
        button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                fireDayOfWeekSelectionChanged( dayOfWeek, button.getSelection() );
            }
        });
        return button;
    }

    /**
     * Rebuilds the day set from the task's current recurrence and writes a new Recurrence only if
     * add or remove reports a change. For example, days {MONDAY} plus a TUESDAY check gives
     * {MONDAY, TUESDAY}. With no recurrence yet, it starts from the (1, days) constructor, the
     * same one selectRecurrenceType uses for weekly. The array comes from a HashSet, so its order
     * is not weekday order.
     */
    protected void fireDayOfWeekSelectionChanged(Recurrence.DayOfWeek dayOfWeek, boolean selection) {
        if( currentTopic != null ) {
            // Dereferenced without a null check, unlike the getTaskForTopic calls elsewhere.
            final ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic( currentTopic );
            final Recurrence recurrence = task.getRecurrence();
            final Recurrence.DayOfWeek[] days = recurrence != null ? recurrence.getDaysOfWeek() : new Recurrence.DayOfWeek[]{};
            Set<Recurrence.DayOfWeek> set = new HashSet<Recurrence.DayOfWeek>( Arrays.asList( days ));
            boolean change;
            if( selection ) {
                change = set.add( dayOfWeek );                
            } else {
                change = set.remove( dayOfWeek );
            }
            if( change ) {                
                task.setRecurrence( recurrence != null ?
                        new Recurrence( recurrence, set.toArray( new Recurrence.DayOfWeek[set.size()])) :
                            new Recurrence( 1, set.toArray( new Recurrence.DayOfWeek[set.size()])));
                selectTest(task);
            }
            
        }
    }

    public Button addRecurrenceType(Group parent, String text, final Recurrence.Type type) {
        final Button button = new Button(parent, SWT.RADIO | SWT.WRAP);
        button.setText(text);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        button.setLayoutData( gridData);
        
        // Puts the type (null for None) on the widget, alongside the map entry.
        button.setData(type);
        recurrenceTypeButtons.put( type, button );
        button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // SWT sends a selection event to both the radio that loses selection and the one
                // that gains it; only the newly selected one is passed on.
                if( button.getSelection() ) {
                    fireRecurrenceTypeSelectionChanged( type );
                }
            }
        });
        return button;
    }
    
    protected void fireRecurrenceTypeSelectionChanged( Recurrence.Type type ) {
        selectRecurrenceType( type, currentTopic );        
    }

    /**
     * With a topic, this returns early when the task already has this type, so clicking the
     * current type does not reset its days or duration. With a null topic, as called from select,
     * it only reshapes the widgets and never writes to a task.
     */
    private void selectRecurrenceType( Recurrence.Type type, ITopic topic ) {
        if (topic != null) {
            final ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
            if( task != null ) {
                final Recurrence recurrence = task.getRecurrence();
                if (recurrence != null && recurrence.getType() == type) {
                    return;                    
                }
            }
        }

        // None hides all recurrence details; for a real type, the weekday group is shown only for
        // WEEKLY.
        recurrenceComposite.setVisible( type != null );
        if( type == null ) {
            if (topic != null) {
                final ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic( topic );
                task.setRecurrence(null);
                selectRecurrence(null);
                selectTest( task );
            }
            return;
        }
        weekdays.setVisible( type == Recurrence.Type.WEEKLY );
        duration.removeAll();
        // Entry 0 has no count and stands for duration 1. The others read "Every N <unit><suffix>"
        // for N = 2 to 6 and 10, so the list shows 1, 2, 3, 4, 5, 6 and 10.
        duration.add(PrefMessages.RecurrencePropertySectionPart_Every+" "+UNITS.get( type ));
        duration.add(getDurationString( 2, type ));
        duration.add(getDurationString( 3, type ));
        duration.add(getDurationString( 4, type ));
        duration.add(getDurationString( 5, type ));
        duration.add(getDurationString( 6, type ));
        duration.add(getDurationString( 10, type ));
        // Index 0 is selected so the combo starts at duration 1, which matches the new recurrence
        // created below.
        duration.select( 0 );
        if (topic != null) {
            Recurrence recurrence ;
            // A new weekly recurrence starts with no days checked; every other type starts from
            // duration 1.
            if( type == Recurrence.Type.WEEKLY ) {
                recurrence = new Recurrence( 1, new Recurrence.DayOfWeek[]{});
            } else {
                recurrence = new Recurrence( type, 1);    
            }
            final ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic( topic );
            task.setRecurrence( recurrence );
            selectRecurrence(recurrence);
            selectTest( task );
        }              
    }

    /**
     * When the task has no recurrence yet, any duration typed creates a DAILY one; otherwise the
     * existing recurrence is copied with the new duration.
     */
    protected void fireDurationSelectionChanged(int duration) {
        if (currentTopic != null) {
            final ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic( currentTopic );
            final Recurrence oldRecurrence = task.getRecurrence();            
            final Recurrence recurrence = oldRecurrence != null ? 
                    new Recurrence( oldRecurrence, duration ) :
                        new Recurrence( Recurrence.Type.DAILY, duration );
            task.setRecurrence( recurrence );
            selectTest( task );            
        }
    }

    private String getDurationString(int count, Recurrence.Type type) {
        String unit = UNITS.get(type);
        return PrefMessages.RecurrencePropertySectionPart_Every+" "+count+" "+unit + PrefMessages.RecurrencePropertySectionPart_MultiSuffix;
    }

    /**
     * Only exactly one selected element whose part is an ITopicPart is edited; an empty, multiple
     * or non-topic selection clears the section through select(null).
     */
    @Override
    protected void doRefresh() {
        final IViewer viewer = getActiveViewer();
        if (viewer != null) {
            Object[] elements = getSelectedElements();
            if (elements.length == 1) {
                Object element = elements[0];
                IPart part = viewer.findPart(element);
                if (part instanceof ITopicPart) {
                    select(((ITopicPart) part).getTopic());
                    return;
                }
            }
        }
        select(null);        
    }

    /**
     * The date choosers get the topic first, and currentTopic is set before any reads.
     * Button.setSelection does not send selection events in SWT, so resetting the radios here
     * writes nothing back to the task.
     */
    private void select(ITopic topic) {
        startDate.select(topic);
        endDate.select(topic);
        currentTopic = topic;
        
        Recurrence recurrence = getRecurrence(topic);
        Recurrence.Type type = recurrence != null ? recurrence.getType() : null;
        for( Button button : recurrenceTypeButtons.values()) {
            button.setSelection( false );
        }

        // A null type finds the None radio under its null key.
        recurrenceTypeButtons.get(type).setSelection(true);        
        // Passes a null topic so the widgets are reshaped without writing a default recurrence. It
        // must run before selectRecurrence, because that fills the combo items which
        // selectDuration relies on.
        selectRecurrenceType( type, null );
        selectRecurrence( recurrence);
        selectTest( topic != null ? TaskManager.INSTANCE.getTaskForTopic( topic ) : null);        
    }

    /**
     * Opens the section only when the single selected topic's task already has a recurrence; every
     * other selection returns false.
     */
    @Override
    protected boolean calculateExpanded() {
        if( super.calculateExpanded())
            return false;
        Object[] elements = getSelectedElements();
        if (elements.length == 1) {
            final Object element = elements[0];
            final IGraphicalViewer viewer = getActiveViewer();
            if (viewer != null) {
                IPart part = viewer.findPart( element );
                if( part instanceof ITopicPart ) {
                    final ITopic topic = ((ITopicPart) part).getTopic();
                    ITask taskForTopic = TaskManager.INSTANCE.getTaskForTopic( topic );
                    if( taskForTopic != null && taskForTopic.getRecurrence() != null ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Fills the preview with up to three due dates joined by "; ". If the iterator gives fewer
     * than two dates, it shows the single-task message instead, and it shows the
     * missing-start-date message when there is no task or no start date. After three dates, the
     * fourth is consumed unseen; if yet more follow, "..." is appended, and then getLastDate is
     * appended when it is not null.
     */
    private void selectTest(ITask task) {
        if (task != null && task.getDate(DateKind.Start) != null) {
            if (task.getRecurrence() == null) {
                recurrenceTest.setText(PrefMessages.RecurrencePropertySectionPart_SingleTask);
                return;
            }
            final DatesIterator iterator = task.getDueDatesIterator();
            StringBuilder builder = new StringBuilder(PrefMessages.RecurrencePropertySectionPart_DueDates);
            for (int i = 0; i < 3; i++) {
                if (iterator.hasNext()) {
                    builder.append(format(iterator.next()));
                    if (i != 2) {
                        builder.append("; ");
                    }
                } else {
                    // The loop reaches i == 0 with no dates at all and i == 1 with exactly one, so
                    // either case counts as a single task.
                    if (i <= 1) {
                        recurrenceTest.setText(PrefMessages.RecurrencePropertySectionPart_SingleTask);
                        return;
                    }
                    break;
                }
            }
            if (iterator.hasNext()) {
                iterator.next();
                if (iterator.hasNext()) {
                    builder.append("...");
                }
                Date lastDate = iterator.getLastDate();
                if (lastDate != null) {
                    builder.append(format(lastDate));
                }
            }            
            if( builder.length() == 0 ) {
                recurrenceTest.setText(PrefMessages.RecurrencePropertySectionPart_NoDatesMatches);
                return;                
            }
            recurrenceTest.setText(builder.toString());
            return;
        }
        recurrenceTest.setText(PrefMessages.RecurrencePropertySectionPart_StartDateIsNotSet);
    }

    /**
     * A time of exactly 00:00:00 prints as a short date only, while, for example, 09:30:00 prints
     * as short date and time; milliseconds are not checked.
     */
    private String format( Date date ) {
        
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        
        if( calendar.get( Calendar.SECOND ) == 0 && 
            calendar.get( Calendar.MINUTE ) == 0 &&
            calendar.get( Calendar.HOUR_OF_DAY ) == 0 ) {
            return dateFormat.format( date );            
        }   
        return dateTimeFormat.format( date );            
    }
    
    /**
     * Gives null for a null topic, a topic with no task, or a task with no recurrence, and select
     * treats all three as None.
     */
    private Recurrence getRecurrence(ITopic topic) {
        if (topic != null) {
            final ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
            if (task != null) {
                return task.getRecurrence();
            }
        }
        return null;
    }

    /**
     * A null recurrence clears the combo text and unchecks every day; otherwise each checkbox is
     * checked exactly when its day is in the recurrence's days.
     */
    private void selectRecurrence(Recurrence recurrence) {
        Set<Recurrence.DayOfWeek> set;
        if( recurrence == null ) {            
            set = Collections.emptySet();
            this.duration.setText( "" );
        } else {
            set = new HashSet<Recurrence.DayOfWeek>( Arrays.asList( recurrence.getDaysOfWeek() ));
            selectDuration( recurrence );
        }        
        for( Map.Entry<Recurrence.DayOfWeek, Button> entry : dayOfWeekButtons.entrySet()) {
            entry.getValue().setSelection( set.contains( entry.getKey()));
        }        
    }
    
    /**
     * Duration 1 selects the count-free entry at index 0. Any other count is written as text, e.g.
     * 7 on a weekly recurrence gives "Every 7 <week unit><suffix>", which need not be one of the
     * list entries.
     */
    private void selectDuration( Recurrence recurrence ) {
        int count = recurrence.getDuration();
        if( count == 1 ) {
            this.duration.select( 0 );    
        } else {
            this.duration.setText( getDurationString(count, recurrence.getType()) );            
        }
    }    
    
    /**
     * Drops the widget and topic references and empties both button maps after the base class has
     * disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        startDate = null;
        endDate = null;
        currentTopic = null;
        dayOfWeekButtons.clear();
        duration = null;
        recurrenceComposite = null;
        recurrenceTest = null;
        recurrenceTypeButtons.clear();
        weekdays = null;
    }
    
    public void setFocus() {
    }

}
