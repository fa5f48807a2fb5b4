/*
 * Exercises small static helpers and value classes under Robolectric by building real framework
 * objects (parcels, drawables, files in the cache directory, nested views) and asserting on the
 * state each helper leaves behind. The Sync checks run one shared routine against two
 * compare-and-set helpers so that both must behave alike. The overscroll test depends on call
 * order: it enables the behavior between updates and clears the invalidation flag before each
 * update, so that a redraw shows only when the offset changes.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ResolvableStatusException;
import app.api.StatusException;
import app.behavior.ScrollBehavior;
import app.layout.CarouselDebugDecoration;
import app.overscroll.AlternateOverscrollHandler;
import app.overscroll.DefaultOverscrollHandler;
import app.overscroll.OverscrollController;
import app.overscroll.OverscrollTarget;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;
import com.google.android.material.carousel.CarouselLayoutManager;

import concurrent.AtomicUpdaterHelper;
import concurrent.LockingHelper;
import concurrent.Sync;
import concurrent.SyncState;
import concurrent.Waiter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import jp.co.roland.BossKatana3Editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.AbstractHelper;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void checkNotNullElementsNamesTheFirstNull() {
        // Only the first length elements are checked, so the null at index 2 passes when the
        // length is 2.
        ArrayUtils.checkNotNullElements(new Object[] {"a", "b", null}, 2);
        try {
            ArrayUtils.checkNotNullElements(new Object[] {"a", "b", null, null}, 4);
            fail();
        } catch (NullPointerException e) {
            // With length 4, the first null, at index 2, is named, and the second null at index 3
            // is never reached.
            assertEquals("at index 2", e.getMessage());
        }
    }

    /**
     * Writes a parcelable and reads it back through its creator, so that each field of the copy
     * can be compared with the input.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so the parcel is rewound; otherwise
        // the creator would read past what was written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void barcodeResultParcelsEveryField() {
        BarcodeResult in = new BarcodeResult(256, "shown", "raw", new byte[] {1, 2, 3},
                new Point[] {new Point(1, 2), new Point(3, 4)}, 8,
                new CalendarEventInfo("meet", "room", "9", "10"), new CodeLabel(7, "code"),
                new StringPair("a", "b"), new LabeledCount(3, "t", "s"), new LabelPair("x", "y"),
                new LatLng(1.5, -2.5), new PhoneInfo(2, "555"), new SmsInfo("hi", "556"),
                new UrlInfo("site", "http://example.test"));
        BarcodeResult out = roundTrip(in, BarcodeResult.CREATOR);
        assertEquals(256, out.format);
        assertEquals("shown", out.displayValue);
        assertEquals("raw", out.rawValue);
        assertArrayEquals(new byte[] {1, 2, 3}, out.rawBytes);
        assertArrayEquals(in.cornerPoints, out.cornerPoints);
        assertEquals(8, out.valueType);
        assertEquals("room", out.calendarEvent.location);
        assertEquals("10", out.calendarEvent.end);
        assertEquals(7, out.codeLabel.code);
        assertEquals("code", out.codeLabel.label);
        assertEquals("b", out.stringPair.second);
        assertEquals(3, out.labeledCount.count);
        assertEquals("s", out.labeledCount.subtitle);
        assertEquals("y", out.labelPair.subtitle);
        assertEquals(-2.5, out.latLng.longitude, 0);
        assertEquals(2, out.phone.type);
        assertEquals("555", out.phone.number);
        assertEquals("556", out.sms.phoneNumber);
        assertEquals("http://example.test", out.url.url);

        // Null strings, arrays and nested objects must come back as null. A nested object with
        // only its title null must still keep its url.
        BarcodeResult sparse = roundTrip(new BarcodeResult(1, null, "r", null, null, 2, null, null,
                null, null, null, null, null, null, new UrlInfo(null, "u")), BarcodeResult.CREATOR);
        assertNull(sparse.rawBytes);
        assertNull(sparse.displayValue);
        assertNull(sparse.calendarEvent);
        assertNull(sparse.url.title);
        assertEquals("u", sparse.url.url);
        assertEquals(2, sparse.valueType);
    }

    /**
     * Each compare-and-set must succeed only when the field equals the expected value, while
     * setNext and setThread write without a comparison.
     */
    private static void checkHelper(AbstractHelper helper) {
        Sync sync = new Sync();
        // A new Sync has a null state, so expecting CLAIMED fails, and expecting null succeeds and
        // stores CLAIMED.
        assertFalse(helper.casState(sync, SyncState.CLAIMED));
        assertTrue(helper.casState(sync, null));
        assertSame(SyncState.CLAIMED, sync.state);
        Object value = new Object();
        // casValue takes the expected value and then the new one. A fresh object never equals the
        // null starting value, so only the null expectation succeeds.
        assertFalse(helper.casValue(sync, new Object(), value));
        assertTrue(helper.casValue(sync, null, value));
        assertSame(value, sync.value);
        Waiter head = new Waiter();
        assertTrue(helper.casHead(sync, null, head));
        // The head is no longer null after the first swap, so a second null expectation fails and
        // the first waiter stays in place.
        assertFalse(helper.casHead(sync, null, new Waiter()));
        assertSame(head, sync.head);
        Waiter next = new Waiter();
        helper.setNext(head, next);
        helper.setThread(head, Thread.currentThread());
        assertSame(next, head.next);
        assertSame(Thread.currentThread(), head.thread);
    }

    @Test
    public void atomicAndLockingHelpersCompareBeforeTheySet() {
        // newUpdater throws if a named field is missing, has another type or is not volatile, so
        // this line also checks how Waiter and Sync declare those fields.
        checkHelper(new AtomicUpdaterHelper(
                AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"),
                AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"),
                AtomicReferenceFieldUpdater.newUpdater(Sync.class, Waiter.class, "head"),
                AtomicReferenceFieldUpdater.newUpdater(Sync.class, SyncState.class, "state"),
                AtomicReferenceFieldUpdater.newUpdater(Sync.class, Object.class, "value")));
        checkHelper(new LockingHelper());
    }

    @Test
    public void setResultOrExceptionFollowsTheStatus() {
        TaskSource ok = new TaskSource();
        ResultUtils.setResultOrException(new Status(0, null), "done", ok);
        assertEquals("done", ok.task.result);
        assertNull(ok.task.exception);

        TaskSource failed = new TaskSource();
        // Code 8 gives an exception whose class is exactly StatusException, not a subclass, and no
        // result.
        ResultUtils.setResultOrException(new Status(8, null), "done", failed);
        assertNull(failed.task.result);
        assertSame(StatusException.class, failed.task.exception.getClass());

        TaskSource resolvable = new TaskSource();
        // Code 6 with a non-null resolution object gives the resolvable subclass instead.
        ResultUtils.setResultOrException(new Status(6, new Object()), "done", resolvable);
        assertTrue(resolvable.task.exception instanceof ResolvableStatusException);
    }

    @Test
    public void drawableTintAndFontFiles() throws Exception {
        ColorStateList[] tint = new ColorStateList[1];
        // The drawable overrides setTintList to capture what the helper passes in. A one-element
        // array is used because the inner class can only read effectively final locals.
        DrawableUtils.setDrawableTint(new ColorDrawable(Color.WHITE) {
            @Override
            public void setTintList(ColorStateList tintList) {
                tint[0] = tintList;
            }
        }, Color.RED);
        assertEquals(Color.RED, tint[0].getDefaultColor());

        // The file is created empty directly in the cache directory, and a second call gives a
        // different file.
        File temp = FontFileUtils.createTempFileInCache(context);
        assertEquals(context.getCacheDir(), temp.getParentFile());
        assertEquals(0, temp.length());
        assertFalse(temp.equals(FontFileUtils.createTempFileInCache(context)));

        assertTrue(FontFileUtils.copyStreamToFile(temp, new ByteArrayInputStream(new byte[] {4, 5, 6})));
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(temp.toPath()));
        // A framework raw resource serves as the source. Only the true return and a non-empty file
        // are checked.
        assertTrue(FontFileUtils.copyRawResourceToFile(temp, context.getResources(), android.R.raw.loaderror));
        assertTrue(temp.length() > 0);

        // The buffer maps the whole file, so its capacity equals the file length; a file that does
        // not exist yields null.
        MappedByteBuffer mapped = FontFileUtils.mapFontFile(context, Uri.fromFile(temp));
        assertEquals(temp.length(), mapped.capacity());
        assertNull(FontFileUtils.mapFontFile(context, Uri.fromFile(new File(temp.getParent(), "missing"))));
    }

    @Test
    public void murmurMixAndTransportLog() {
        // The expected value is the mix step done inline: multiply, rotate left by 15 bits, then
        // multiply again, with int overflow. Zero stays zero because each step maps 0 to 0.
        assertEquals(Integer.rotateLeft(1 * -862048943, 15) * 461845907, MurmurHash.mixK1(1));
        assertEquals(0, MurmurHash.mixK1(0));
        // The tag gets the TransportRuntime. prefix and the format is filled in, so %d with 3 logs
        // "sent 3 events" at debug level.
        TransportLogger.logDebug("Uploader", "sent %d events", 3);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("TransportRuntime.Uploader").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("sent 3 events", item.msg);
    }

    @Test
    public void overscrollHandlersAndOffsets() {
        View view = new View(context);
        OverscrollTarget target = new OverscrollTarget(view);
        // Types 0 and 7 both give the default handler, and type 1 gives the alternate one.
        assertTrue(OverscrollUtils.createOverscrollHandler(0) instanceof DefaultOverscrollHandler);
        assertTrue(OverscrollUtils.createOverscrollHandler(7) instanceof DefaultOverscrollHandler);
        // The default handler writes the x and y offsets straight to the view's rotationX and
        // rotationY.
        OverscrollUtils.createOverscrollHandler(0).applyOffset(target, 10f, 20f);
        assertEquals(10f, view.getRotationX(), 0);
        assertEquals(20f, view.getRotationY(), 0);
        OverscrollHandler alternate = OverscrollUtils.createOverscrollHandler(1);
        assertTrue(alternate instanceof AlternateOverscrollHandler);
        // The alternate handler applies the same offsets negated, so 10 and 20 become -10 and -20.
        alternate.applyOffset(target, 10f, 20f);
        assertEquals(-10f, view.getRotationX(), 0);
        assertEquals(-20f, view.getRotationY(), 0);

        FrameLayout outer = new FrameLayout(context);
        FrameLayout inner = new FrameLayout(context);
        outer.setElevation(10f);
        inner.setElevation(5f);
        outer.addView(inner);
        inner.addView(view);
        OverscrollController controller = new OverscrollController(view);
        controller.scrollHandler.behavior = new ScrollBehavior();
        OverscrollUtils.updateOverscrollOffset(view, controller);
        // While the behavior is not enabled, an update leaves the offset at 0.
        assertEquals(0f, controller.scrollHandler.offset, 0);

        controller.scrollHandler.behavior.enabled = true;
        shadowOf(view).clearWasInvalidated();
        OverscrollUtils.updateOverscrollOffset(view, controller);
        // Once enabled, the offset becomes 15, the parents' elevations of 10 and 5 added up, and
        // the view is invalidated.
        assertEquals(15f, controller.scrollHandler.offset, 0);
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        OverscrollUtils.updateOverscrollOffset(view, controller);
        // A second update with the same elevations does not invalidate the view again.
        assertFalse(shadowOf(view).wasInvalidated());
    }

    @Test
    public void carouselDebugDecorationTakesItsWidthFromTheDimension() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new CarouselLayoutManager(0));
        CarouselDebugDecoration decoration = new CarouselDebugDecoration();
        recyclerView.addItemDecoration(decoration);
        // A full draw runs the decoration, after which its paint's stroke width must equal the
        // keyline width dimension.
        recyclerView.draw(new Canvas());
        assertEquals(context.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width),
                decoration.debugPaint.getStrokeWidth(), 0);
    }
}
