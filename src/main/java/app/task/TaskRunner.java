/*
 * Runs one of five unrelated jobs on whatever thread executes it, chosen by the kind fixed in the
 * constructor used. Each constructor stores its arguments in the three untyped fields, and run()
 * casts them back to the types that kind needs. Kind 0 opens a folder picker or a save-document
 * dialog, kind 1 runs a task and hands its result to a Handler, kind 2 starts an animator, kind 3
 * builds and sends a scan event report, and kind 4 passes an event to a registered transport
 * backend.
 */
package app.task;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.emoji2.text.r_2;
import androidx.emoji2.text.v_2;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Logger;

import ui.ViewAnimation;
import ui.ViewSupport;

import org.json.JSONArray;
import org.json.JSONException;

import app.support.FixedList;
import app.support.EventDetails;
import app.support.EventOptions;
import app.support.EventReporter;
import app.support.EventType;

import async.ResultCallback;
import async.ResultDelivery;
import async.ResultTask;
import backend.Backend;
import localization.ConfigurationLocales;
import localization.LocaleListWrapper;
import localization.PlatformLocaleList;
import remote.RemoteBackend;
import scheduling.EventScheduler;
import transport.TransportContext;
import transport.Event;
import events.EventDatabase;

public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run(); it is final, so one instance always performs the same job.
     */
    public final int kind;
    /**
     * target, secondary and payload hold different types for each kind, and run() casts them
     * without checks, so a mismatched assignment fails with ClassCastException.
     */
    public Object target;
    public Object secondary;
    public Object payload;




    /**
     * Leaves every field null, so before run() a caller must set payload to a ResultTask,
     * secondary to a ResultCallback and target to a Handler.
     */
    public TaskRunner() {
        kind = 1;
    }



    /**
     * payload keeps the raw string, and secondary becomes a JSONArray only when the string parses
     * as one.
     */
    public TaskRunner(StorageActivity activity, String str) {
        kind = 0;
        target = activity;
        secondary = null;
        payload = str;

        // Only text starting with ["  is tried as JSON; a parse failure leaves secondary null, so
        // run() treats the string as a file path instead.
        if (str.startsWith("[\"")) {
            try {
                secondary = new JSONArray(str);
            } catch (JSONException e) {
            }
        }
    }



    /**
     * The reporter goes in secondary, the request in target and the value in payload; run() reads
     * them back from those same fields.
     */
    public TaskRunner(EventReporter reporter, r_2 request, String value) {
        kind = 3;
        secondary = reporter;
        target = request;
        payload = value;
    }



    /**
     * The scheduler goes in payload, the destination in secondary and the event in target.
     */
    public TaskRunner(EventScheduler scheduler, TransportContext destination, Event event) {
        kind = 4;
        payload = scheduler;
        secondary = destination;
        target = event;
    }



    /**
     * run() reads only view, callback and animator, from payload, secondary and target.
     */
    public TaskRunner(View view, ViewAnimation animation, r_2 callback, ValueAnimator animator) {
        kind = 2;
        payload = view;
        secondary = callback;
        target = animator;
    }



    @Override
    public final void run() {

        switch (this.kind) {


            case 0:



                String filePath = (String) this.payload;
                StorageActivity activity = (StorageActivity) this.target;



                // A parsed JSON list leads to a folder picker; otherwise payload is a file path to
                // offer for saving.
                if (secondary != null){
                    // createOpenDocumentTreeIntent needs API 29 (Q), so older devices go straight
                    // to the generic picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        StorageManager storageManager = (StorageManager) activity.getSystemService("storage");
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        // With three volumes, index 2 is checked, and only a removable,
                        // non-primary last volume gets a picker opened on it; otherwise execution
                        // falls through to the generic picker.
                        if (volumes.size() > 1){
                            StorageVolume volume = volumes.get(volumes.size() - 1);
                            if (!volume.isPrimary() && volume.isRemovable()){
                                activity.startActivityForResult(volume.createOpenDocumentTreeIntent(), 6);
                                return;
                            }
                        }
                    }

                    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 6);

                } else {
                    // The authority is the package name plus ".provider", and the file at filePath
                    // is turned into a content Uri so the resolver can report its MIME type.
                    Uri baseUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",  new File(filePath));

                    Intent i = new Intent( "android.intent.action.CREATE_DOCUMENT");
                    i.addCategory( "android.intent.category.OPENABLE" );
                    String type = activity.getContentResolver().getType( baseUri );
                    i.setType( type );
                    String fileName = new File(filePath).getName();
                    i.putExtra( "android.intent.extra.TITLE", fileName );
                    // All three launches use request code 6, so the result arrives in the activity
                    // under the same code whichever branch ran.
                    activity.startActivityForResult( i, 6 );

                }
                break;



            case 1:

                final ResultTask task = (ResultTask) this.payload;
                final ResultCallback callback = (ResultCallback) this.secondary;
                Object result = null;
                // Any exception from the task is swallowed, and the callback then receives null as
                // the result.
                try {
                    result = task.call();

                } catch (Exception ignored) {
                }
                final Handler handler = (Handler) this.target;
                // Posting moves delivery of the result to the handler's thread, whatever thread
                // ran the task.
                handler.post(new ResultDelivery(callback, result, 10));

                break;



            case 2:
                View view = (View) payload;
                // The callback is attached before start(), so it is in place from the animator's
                // first frame.
                ViewSupport.attachCallback(view, (r_2) secondary);
                ((ValueAnimator) target).start();
                break;





            case 3:



                EventReporter eventHandler = (EventReporter) this.secondary;
                final r_2 request = (r_2) this.target;
                EventType eventName = EventType.CODE_SCANNER_SCAN_API;
                final String eventValue = (String) this.payload;


                // Dereferences the reporter so that a null one throws NullPointerException before
                // the request is changed.
                Objects.requireNonNull(eventHandler);


                v_2 holder = (v_2) request.g;
                holder.h = eventName;


                // The label stays "NA" when there are no options, or when their label is null or
                // empty.
                String optionLabel = "NA";
                EventOptions options = (EventOptions) holder.g_2;
                if (options != null) {
                    optionLabel = options.label;
                    if (optionLabel == null || optionLabel.isEmpty()) {
                        optionLabel = "NA";
                    }
                }

                EventDetails details = new EventDetails();
                details.appName = eventHandler.appName;
                details.appVersion = eventHandler.appVersion;



                FixedList locales;
                // The language list is built at most once and shared through a static field, and
                // the class lock keeps two threads from building it at the same time.
                synchronized (EventReporter.class) {
                    if (EventReporter.languages == null) {
                        // Collect the system locales as language tags, growing the array as needed
                        PlatformLocaleList platformLocales = new PlatformLocaleList(ConfigurationLocales.getLocaleList(Resources.getSystem().getConfiguration()));
                        LocaleListWrapper localeList = new LocaleListWrapper(platformLocales);
                        Object[] tags = new Object[4];
                        int count = 0;
                        for (int index = 0; index < localeList.impl.list.size(); index++) {
                            Locale locale = localeList.impl.list.get(index);
                            String languageTag = locale.toLanguageTag();
                            Objects.requireNonNull(languageTag);
                            count++;
                            if (tags.length < count) {
                                int length = tags.length;
                                // Growth is about one and a half times plus one: when a fifth tag
                                // arrives, the array of 4 grows to 4 + 2 + 1 = 7.
                                int newCapacity = length + (length >> 1) + 1;
                                if (newCapacity < count) {
                                    int highestOneBit = Integer.highestOneBit(count - 1);
                                    newCapacity = highestOneBit + highestOneBit;
                                }
                                // A negative value means the capacity arithmetic overflowed, so it
                                // is capped at Integer.MAX_VALUE.
                                if (newCapacity < 0) {
                                    newCapacity = Integer.MAX_VALUE;
                                }
                                tags = Arrays.copyOf(tags, newCapacity);
                            }
                            tags[count - 1] = languageTag;
                        }
                        // With no locales the shared FixedList.EMPTY is used; otherwise only the
                        // first count slots of tags are taken.
                        EventReporter.languages = count == 0 ? FixedList.EMPTY : new FixedList(tags, count);
                    }
                    locales = EventReporter.languages;
                }
                details.languages = locales;
                details.enabled = Boolean.TRUE;
                // A cached identifier is preferred; only when none is present is idSource asked to
                // fetch one.
                if (eventHandler.cachedId.isPresent()) {
                    details.identifier = eventHandler.cachedId.get();
                } else {
                    details.identifier = eventHandler.idSource.fetch();
                }


                details.optionLabel = optionLabel;


                details.source = eventValue;



                details.category = 10;
                details.extras = eventHandler.extras;
                request.h = details;
                // The request carries the completed details and is handed to the reporter's sink
                // only after every field is set.
                eventHandler.sink.send(request);

                break;




            case 4:

                EventScheduler scheduler;
                TransportContext event;
                Event eventInternal;

                scheduler = (EventScheduler) this.payload;
                event = (TransportContext) this.secondary;
                eventInternal = (Event) this.target;

                Logger logger = EventScheduler.LOGGER;

                try {
                    // Backends are looked up by the destination's name; when one is found, the
                    // event is decorated by it and scheduling runs through the scheduler's guard.
                    Backend transportInstance = scheduler.backends.get(event.backendName);
                    // An unregistered backend name is only logged, so the event is not scheduled.
                    if (transportInstance == null) {
                        String errMsg = "Transport backend '" + event.backendName + "' is not registered";
                        logger.warning(errMsg);
                        new IllegalArgumentException(errMsg);
                    } else {
                        ((EventDatabase) scheduler.guard).runGuarded(new androidx.emoji2.text.v_2(scheduler, event,
                                ((RemoteBackend) transportInstance).decorate(eventInternal), 18));
                    }
                } catch (Exception e) {
                    // Any failure during lookup, decoration or guarded scheduling is logged with
                    // its message and not rethrown.
                    logger.warning("Error scheduling event " + e.getMessage());
                }

                break;

        }
    }


}
