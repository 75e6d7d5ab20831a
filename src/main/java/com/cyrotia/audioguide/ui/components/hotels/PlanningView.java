/*
 * Hosts the trip-planning screen: inflates the planning layout, asks RequestManager for the
 * destination's journals, and switches between a journal list and an editor shown through
 * EditDayDialog and EditTextDialog. The reply arrives on the main-looper handler, which splits
 * journals into plans (shown by the adapter), routes and the single static fawJournal, then
 * reopens the plan whose id is stored under current_journal_id. The begin methods set
 * currentJournal and a numeric currentAction. When the text dialog is confirmed,
 * applyPendingAction uses that code to create or update trackers, persist through ObjectDbHelper
 * and refresh the list, then resets the code to -1. Visibility, title, action, journal and tracker
 * survive recreation through a Bundle keyed by fixed strings.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.mobile.Tracker;

import app.guide.ui.JournalAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.prefs.AppPreferences;

import app.database.RequestManager;
import app.database.ObjectDbHelper;
import app.database.RequestItem;

public class PlanningView extends LinearLayout implements HotelEventListener
{
    /**
     * Request ids passed to RequestManager; the handler compares msg.what against GETJOURNALS.id
     * to recognise the journal reply.
     */
    public enum RequestType
    {
        GETJOURNALS(1);

        public final int id;

        RequestType(int id)
        {
            this.id = id;
        }
    }

    /**
     * Journal the editor works on; null means the list is showing, which showJournalList enforces
     * and openEditor checks.
     */
    public Journal currentJournal;
    /**
     * Tracker changed by actions 4 and 10; after recreation it is found again by matching its time
     * against the saved currentTrackerId.
     */
    public Tracker currentTracker;
    /**
     * Code read by applyPendingAction: 1 edit journal, 2 add journal, 4 edit tracker, 5 add note,
     * 8 refresh only, 10 edit faw, 11 add tracker; -1 means nothing pending.
     */
    public int currentAction = -1;
    public EditDayDialog editDayDialog;
    public EditTextDialog editTextDialog;
    /**
     * Plan journals in list order; the adapter holds this same list, so every change must be
     * followed by a notify call, and a journal's position plus one is the day number shown in the
     * editor.
     */
    public List<Journal> plans = new ArrayList<>();
    /**
     * Static, so the faw journal found by the handler or created in applyPendingAction is shared
     * by every PlanningView instance.
     */
    public static Journal fawJournal;
    public TextView toolbarDayNumber;
    /**
     * Journals of type route, refilled on each reply but not handed to this view's adapter.
     */
    public List<Journal> routes = new ArrayList<>();
    public JournalAdapter adapter;
    public boolean active;
    /**
     * True while the journal list is showing; set by showJournalList, cleared by showTitle and
     * carried through the state bundle.
     */
    public boolean plansVisible = false;
    public View plusButton;
    public RecyclerView recyclerView;
    public TextView toolbarTitle;
    public LinearLayout toolbarLayout;
    /**
     * Title resource of the last editor screen, saved so a restore can show the same title; 0 is
     * replaced by R.string.plans on restore.
     */
    public int currentTitleResId;
    public Handler handler;
    public View rootView;
    public LinearLayout buttonsLayout;
    public View plusButtonCenter;
    public ImageView toolbarBackArrow;
    public ImageButton toolbarEditTextClear;
    /**
     * Set only when the view is created inside a HotelInfoPlanningActivity; without it icon
     * sizing, back navigation and the empty-list toast are skipped.
     */
    public HotelInfoPlanningActivity hostActivity = null;

    public PlanningView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflating with this view as parent makes the layout's children children of this
        // LinearLayout, so findViewById below finds them.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_planning, this);
        // In the layout editor there are no preferences or database, so setup stops right after
        // inflation.
        if (isInEditMode()) return;

        // Because the root consumes every touch, touches never fall through to views under the
        // planning screen.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // swallow touches so they don't reach the views underneath
                return true;
            }
        });

        if (context instanceof HotelInfoPlanningActivity)
            hostActivity = (HotelInfoPlanningActivity)context;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        editTextDialog = (EditTextDialog) findViewById(R.id.editTextDialog);
        editDayDialog = (EditDayDialog) findViewById(R.id.newDayDialog);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);

        // A one-column grid lays the journals out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the plans list itself, so the handler's clear and add become
        // visible after notifyDataSetChanged.
        adapter = new JournalAdapter(plans, this);
        recyclerView.setAdapter(adapter);

        // There are two add buttons: the toolbar one is used when plans exist, the centred one
        // when none do; updateEmptyState toggles them.
        plusButton = findViewById(R.id.plusButton);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAddJournal();
            }
        });

        plusButtonCenter = findViewById(R.id.plusButtonCenter);
        plusButtonCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAddJournal();
            }
        });

        toolbarBackArrow = (ImageView) findViewById(R.id.toolbarBackArrow);

        TextView cityTitle = (TextView) findViewById(R.id.cityTitle);
        cityTitle.setText(AppPreferences.instance.getRealDestinationName());

        TextView toolbarEditText = (TextView) findViewById(R.id.toolbarEditTextView);
        toolbarEditTextClear = (ImageButton) findViewById(R.id.toolbarEditTextClear);
        RelativeLayout toolbarEditTextFrame = (RelativeLayout) findViewById(R.id.toolbarTextFrame);

        toolbarDayNumber = (TextView) findViewById(R.id.toolbarDayNumber);

        if (hostActivity != null)
        {
            float currentIconSize = hostActivity.toolbarButtonSize;
            DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();

            // Icons are resized only when the activity asks for more than 45 dp; sizes are dp
            // converted with the density, e.g. 50 dp at density 2 gives 100 px squares, and
            // vertical padding is 90 percent of horizontal.
            if(currentIconSize > 45f) {
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams((int) (metrics.density * currentIconSize), (int) (metrics.density * currentIconSize));
                int currentIconSizePadding = (int) (metrics.density * hostActivity.toolbarButtonPadding);

                toolbarBackArrow.setLayoutParams(imgParams);
                toolbarBackArrow.setPadding(currentIconSizePadding, (int) (currentIconSizePadding * 0.9f), currentIconSizePadding, (int) (currentIconSizePadding * 0.9f));
            }
        }

        // Tapping the day number leaves the editor: when a journal is open the day dialog is reset
        // first, and the list is shown in either case.
        toolbarDayNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (currentJournal == null)
                    showJournalList();
                else
                {
                    editDayDialog.reset();
                }
                showJournalList();
            }
        });

        toolbarBackArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (hostActivity != null)
                    hostActivity.onBackPressed();
            }
        });

        // Confirm applies the action chosen by the last begin call and then returns to the day
        // editor of currentJournal; cancel only returns.
        editTextDialog.confirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingAction();
                openEditor();
            }
        };
        editTextDialog.cancelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        };
        // Empty at first; onRestoreInstanceState replaces it with a listener that applies the
        // pending action.
        editDayDialog.clickListener = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        };


        // A handler on the main looper means the lists, adapter and views are changed on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int id = msg.what;
                RequestItem item = (RequestItem) msg.obj;

                // Other ids, or a reply without a dataBox, are ignored and leave the current lists
                // untouched.
                if (id == RequestType.GETJOURNALS.id && item != null && item.dataBox != null) {
                    ArrayList<Journal> journals = new ArrayList<>();
                    if (item.dataBox.getObjects() != null && item.dataBox.getObjects().size() > 0) {
                        for (ObjBox item2 : item.dataBox.getObjects()) {
                            // Boxes that carry no journal are skipped.
                            if (item2.getJournal() == null) continue;
                            journals.add(item2.getJournal());
                        }
                    }

                    // Both lists are emptied before refilling, so a repeated reply replaces rather
                    // than duplicates; fawJournal is only overwritten when a faw journal is
                    // present.
                    plans.clear();
                    routes.clear();

                    for (Journal journal : journals)
                    {
                        // A journal without a type fits no bucket and is dropped.
                        if (journal.getJtype() == null)
                            continue;

                        if (journal.getJtype().equals(Journal.JTYPE.plan))
                            plans.add(journal);
                        else if (journal.getJtype().equals(Journal.JTYPE.faw))
                            fawJournal = journal;
                        else if (journal.getJtype().equals(Journal.JTYPE.route))
                            routes.add(journal);
                    }

                    adapter.notifyDataSetChanged();

                    // Only plans are searched, so a stored id of a route or faw journal reopens
                    // nothing and the list stays shown; none is the default when nothing was
                    // stored.
                    String journalId = AppPreferences.instance.preferences.getString("current_journal_id", "none");
                    Journal selected = null;

                    for (Journal journal : plans)
                        if (journal.getId().equals(journalId))
                        {
                            selected = journal;
                            break;
                        }

                    if (selected != null)
                        beginEditJournal(selected);

                    updateEmptyState();
                }
            }
        };

        // Starts the journal load for the current destination; the answer comes back through
        // handler.
        RequestManager.request(handler, RequestType.GETJOURNALS.id, AppPreferences.instance.getDestinationIdOrEmpty());

        setBackgroundColor(context.getResources().getColor(R.color.color_white_true));
    }

    /**
     * Opens the editor to add a day. With no plans it first creates and stores a notes journal;
     * otherwise it reuses the first plan. The journal is retitled Day N+1 from the stored
     * journal_day_number, saved as current, and the day dialog is shown with its addNoteImage
     * clicked.
     */
    public void beginAddJournal()
    {
        currentAction = 2; // Add Journal
        showTitle(R.string.nb_add_journal);
        // The number shown is the count after an add, e.g. 3 plans gives 4, even when the first
        // plan is reused below.
        editDayDialog.setNumber(plans.size() + 1);
        plans.size();
        editDayDialog.setDefaultText(getResources().getString(R.string.nb_day) + " " + (AppPreferences.instance.preferences.getInt("journal_day_number", 0) + 1));

        Journal journal = null;
        if (plans.size() == 0)
        {
            journal = createJournal(Journal.JTYPE.plan, getResources().getString(R.string.my_notes));
            plans.add(journal);
            // The new journal is at index 0 because the list was empty.
            adapter.notifyItemInserted(plans.indexOf(journal));
        }
        else
        {
            journal = plans.get(0);
        }

        rootView.setBackgroundColor(Color.TRANSPARENT);
        updateEmptyState();

        currentJournal = journal;

        // journal_day_number is only read here, e.g. a stored 2 gives the title Day 3 and a
        // missing value gives Day 1.
        int dayNumber = AppPreferences.instance.preferences.getInt("journal_day_number", 0);
        dayNumber++;

        currentJournal.setTitle(getResources().getString(R.string.nb_day) + " " + dayNumber);

        // remember the selected journal
        AppPreferences.instance.preferences.edit().putString("current_journal_id", currentJournal.getId()).commit();
        editDayDialog.loadJournal(currentJournal, this);

        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));

        getResources().getString(R.string.add_journal_page_hint);
        editDayDialog.show3();
        editDayDialog.addNoteImage.performClick();
    }

    /**
     * Builds a journal of the given type for the current destination and stores it through
     * ObjectDbHelper before returning it.
     */
    private Journal createJournal(Journal.JTYPE type, String title) {
        Journal journal = UserDb.getNewJournal();
        journal.setJtype(type);
        journal.setTitle(title);
        journal.setDestinationId(AppPreferences.instance.getDestinationIdOrEmpty());

        ObjectDbHelper.instance.putUserObject(journal, 0L);
        return journal;
    }


    /**
     * Opens the day editor on an existing journal and stores its id so the next journal load
     * reopens it; the day number is its list position plus one, e.g. the first plan is day 1.
     */
    public void beginEditJournal(Journal journal)
    {
        currentJournal = journal;
        // remember the selected journal
        AppPreferences.instance.preferences.edit().putString("current_journal_id", currentJournal.getId()).commit();
        currentAction = 1; // Edit Journal
        showTitle(R.string.nb_edit_journal);
        editDayDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        editDayDialog.setGravity(Gravity.TOP);
        editDayDialog.loadJournal(currentJournal, this);
        editDayDialog.setNumber(plans.indexOf(currentJournal) + 1);
        plans.indexOf(currentJournal);
        getResources().getString(R.string.edit_journal_page_hint);
        editDayDialog.show3();
    }

    /**
     * Used by applyPendingAction for actions 1 and 2: restores the my-notes title, persists the
     * journal and refreshes its row.
     */
    public void resetToNotes(Journal journal)
    {
        journal.setTitle(getResources().getString(R.string.my_notes));
        ObjectDbHelper.instance.putUserObject(journal, 0L);
        adapter.notifyItemChanged(plans.indexOf(journal));
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Persists journal after a tracker change. A tracker with time 0 counts as new: it is stamped
     * with the current time, which later identifies it, and appended. A tracker that already has a
     * time is left in place and only the journal is saved.
     */
    private void addTracker(Journal journal, Tracker tracker)
    {
        journal.getId();
        tracker.getTime();
        tracker.getType();

        // a tracker without a time is new and gets appended
        if (tracker.getTime() == 0)
        {
            tracker.setTime(System.currentTimeMillis());
            journal.getTrackersList().add(tracker);
        }
        ObjectDbHelper.instance.putUserObject(journal, 0L);
    }

    /**
     * Returns to the day editor of currentJournal after the text dialog closes; with no current
     * journal the list is shown instead.
     */
    public void openEditor()
    {
        if (currentJournal == null)
        {
            if (currentJournal == null)
            {
                showJournalList();
            }
            else
            {
                editDayDialog.reset();
            }
            return;
        }

        editDayDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        editDayDialog.setGravity(Gravity.TOP);
        editDayDialog.setNumber(plans.indexOf(currentJournal) + 1);
        plans.indexOf(currentJournal);
        editDayDialog.loadJournal(currentJournal, this);
        getResources().getString(R.string.edit_journal_page_hint);
        editDayDialog.show3();
    }

    /**
     * Switches to list mode: hides both dialogs, shows the list, buttons and toolbar with the
     * destination name, then clears currentJournal so openEditor falls back to this list.
     */
    public void showJournalList()
    {
        editTextDialog.setVisibility(GONE);
        editDayDialog.setVisibility(GONE);
        setBackgroundColor(getContext().getResources().getColor(R.color.color_white_true));
        buttonsLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        toolbarLayout.setVisibility(VISIBLE);
        toolbarTitle.setText(AppPreferences.instance.getRealDestinationName());
        plansVisible = true;
        updateEmptyState();
        currentJournal = null;
        toolbarEditTextClear.setVisibility(GONE);
    }

    /**
     * Acts only when hosted by a RouteActivity. Each route marker is removed from the map and,
     * through the iterator, from the activity's list, which avoids a
     * ConcurrentModificationException; the activity then reloads its planning journals.
     */
    public void clearRouteMarkers() {
        if (getContext() instanceof RouteActivity) {
            RouteActivity activity = (RouteActivity) getContext();
            Iterator<Marker> iterator = activity.routeMarkers.iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                activity.mapFragment.mapView.removeMarker(marker);
                iterator.remove();
            }
            activity.loadPlanningJournals();
        }
    }

    /**
     * Shows exactly one add button: the centred one when there are no plans, the toolbar one
     * otherwise; inside a HotelInfoPlanningActivity an empty list also shows a long hint toast.
     */
    public void updateEmptyState() {
        plusButton.setVisibility(plans.isEmpty() ? GONE : VISIBLE);
        plusButtonCenter.setVisibility(plans.isEmpty() ? VISIBLE : GONE);
        if (plans.isEmpty() && hostActivity instanceof HotelInfoPlanningActivity) {
            Toast.makeText(AGApplication.appContext, R.string.my_notes_help, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the Bundle built by onSaveInstanceState; any other state goes straight to the
     * superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            setVisibility(bundle.getBoolean("visibility") ? View.VISIBLE : View.GONE);
            plansVisible = bundle.getBoolean("plansVisibility");
            currentTitleResId = bundle.getInt("currentTitleResId");
            // List mode is rebuilt with showJournalList; otherwise the saved editor title is
            // shown, with 0 mapped to R.string.plans.
            if (plansVisible) {
                showJournalList();
            } else {
                if (currentTitleResId == 0)
                    currentTitleResId = R.string.plans;
                showTitle(currentTitleResId);
            }

            currentAction = bundle.getInt("currentAction");

            // The journal is loaded again from the database by its id; when that gives null,
            // currentTracker is left as it was.
            String journalId = bundle.getString("currentJournalId");
            currentJournal = ObjectDbHelper.instance.getObject2(journalId, Journal.class);
            if (currentJournal != null) {
                // Trackers are matched by time, the value addTracker stamps on new ones; getLong
                // gives 0 when no tracker id was saved.
                Long trackerId = bundle.getLong("currentTrackerId");

                for (Tracker tracker : currentJournal.getTrackersList()) {
                    if (tracker.getTime() == trackerId) {
                        currentTracker = tracker;
                        break;
                    }
                }
            }
            // Listeners are installed again after restore, and here the day dialog's click also
            // applies the pending action and reopens the editor.
            editTextDialog.confirmListener = new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    applyPendingAction();
                    openEditor();
                }
            };
            editTextDialog.cancelListener = new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openEditor();
                }
            };

            editDayDialog.clickListener = new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    applyPendingAction();
                    openEditor();
                }
            };

            // Unwraps the superclass state stored under superState before passing it on.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Carries out the action chosen by the last begin call using the text dialog's contents,
     * persists the result and refreshes the affected row. It then sets currentAction to -1, so a
     * second confirm matches no case and does nothing.
     */
    private void applyPendingAction() {
        Journal journal;
        Tracker tracker;
        int idx;

        switch (currentAction)
        {
            // Both journal actions end by restoring the my-notes title.
            case 2: // Add Journal
            case 1: // Edit Journal
                resetToNotes(currentJournal);
                break;
            // Add tracker: the plan's new tracker links through objectId either to the chosen POI
            // id or, without a POI, to a new faw tracker holding the typed coordinates, whose
            // stamped time becomes the link text.
            case 11: // Add Tracker
                journal = currentJournal;
                tracker = new Tracker();
                tracker.setType(Tracker.TYPE.faw);
                tracker.setTitle(editTextDialog.getText());
                String time;
                if (editTextDialog.getPoi() != null) {
                    time = editTextDialog.getPoi().getId();
                } else {
                    Tracker trackerFaw = new Tracker();
                    trackerFaw.setType(Tracker.TYPE.faw);
                    trackerFaw.setTitle(editTextDialog.getText());
                    trackerFaw.setLat(editTextDialog.getLat());
                    trackerFaw.setLng(editTextDialog.getLng());
                    // The faw journal is created and stored on first use.
                    if (fawJournal == null)
                        fawJournal = createJournal(Journal.JTYPE.faw, "faw");
                    addTracker(fawJournal, trackerFaw);
                    // Read after addTracker has stamped the time; earlier it would still be 0.
                    time = trackerFaw.getTime() + "";
                }
                tracker.setObjectId(time);
                addTracker(journal, tracker);
                clearRouteMarkers();
                idx = plans.indexOf(journal);
                adapter.notifyItemChanged(idx);
                rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                break;
            // Add note: a text-only tracker appended to the current journal.
            case 5: // Add Note
                journal = currentJournal;
                tracker = new Tracker();
                tracker.setType(Tracker.TYPE.note);
                tracker.setTitle(editTextDialog.getText());
                addTracker(journal, tracker);
                idx = plans.indexOf(journal);
                adapter.notifyItemChanged(idx);
                rootView.setBackgroundColor(Color.TRANSPARENT);
                break;
            // Edit tracker: the title changes in place, and because the tracker already has a
            // time, addTracker only saves the journal.
            case 4: //Edit Tracker
                journal = currentJournal;
                tracker = currentTracker;
                tracker.setTitle(editTextDialog.getText());
                addTracker(journal, tracker);
                idx = plans.indexOf(journal);
                editDayDialog.refresh();
                adapter.notifyItemChanged(idx);
                rootView.setBackgroundColor(Color.TRANSPARENT);
                break;
            // Only refreshes the current journal's row.
            case 8:
                journal = currentJournal;
                idx = plans.indexOf(journal);
                adapter.notifyItemChanged(idx);
                break;
            // Edit faw: with a POI the link is pointed at it; otherwise the faw tracker whose time
            // text equals the link gets the new coordinates, and a new faw tracker is made when
            // none matches.
            case 10: // Edit Faw
                journal = currentJournal;
                tracker = currentTracker;
                tracker.setTitle(editTextDialog.getText());
                if (editTextDialog.getPoi() != null) {
                    tracker.setObjectId(editTextDialog.getPoi().getId());
                } else {
                    if (fawJournal == null)
                        fawJournal = createJournal(Journal.JTYPE.faw, "faw");
                    String editedId = tracker.getObjectId();
                    Tracker trackerFaw = null;
                    String itemTime;
                    // Times are compared as text because objectId holds the time as a string, e.g.
                    // time 1700 matches objectId "1700".
                    for (Tracker item : fawJournal.getTrackersList()) {
                        itemTime = "" + item.getTime();
                        if (itemTime.equals(editedId)) {
                            trackerFaw = item;
                            break;
                        }
                    }
                    if (trackerFaw == null) {
                        trackerFaw = new Tracker();
                        trackerFaw.setType(Tracker.TYPE.faw);
                    }
                    trackerFaw.setLat(editTextDialog.getLat());
                    trackerFaw.setLng(editTextDialog.getLng());
                    addTracker(fawJournal, trackerFaw);
                }
                addTracker(journal, tracker);
                clearRouteMarkers();
                idx = plans.indexOf(journal);
                editDayDialog.refresh();
                adapter.notifyItemChanged(idx);
                break;
        }
        currentAction = -1;
    }

    /**
     * Opens the text dialog to add a note to journal; confirming runs case 5 of
     * applyPendingAction.
     */
    public void beginAddNote(Journal journal)
    {
        currentJournal = journal;
        currentAction = 5; // Add Note
        showTitle(R.string.nb_add_note);
        editTextDialog.setCurrentAction(currentAction);
        editTextDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        editTextDialog.setGravity(Gravity.TOP);
        editTextDialog.show4(getResources().getString(R.string.planning_tool_type_text));
    }

    /**
     * Switches to editor mode: hides the list, buttons and toolbar, records the title for state
     * saving and clears plansVisible. An exception while setting the text is caught, so the switch
     * still completes.
     */
    public void showTitle(int titleResId)
    {
        setBackgroundColor(Color.TRANSPARENT);

        toolbarEditTextClear.setVisibility(GONE);
        currentTitleResId = titleResId;
        buttonsLayout.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        toolbarLayout.setVisibility(GONE);
        try {
            toolbarTitle.setText(currentTitleResId);
        } catch (Exception e) {
            e.toString();
        }
        plansVisible = false;
    }

    public EditTextDialog getEditTextDialog()
    {
        return editTextDialog;
    }

    /**
     * Saves only ids for the journal and tracker; onRestoreInstanceState reloads the journal from
     * the database and finds the tracker by its time.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visibility", getVisibility() == View.VISIBLE);
        bundle.putBoolean("plansVisibility", plansVisible);
        bundle.putInt("currentTitleResId", currentTitleResId);
        bundle.putInt("currentAction", currentAction);
        if (currentJournal != null)
            bundle.putString("currentJournalId", currentJournal.getId());
        if (currentTracker != null)
            bundle.putLong("currentTrackerId", currentTracker.getTime());
        bundle.putInt("currentAction", currentAction);

        return bundle;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }
}
