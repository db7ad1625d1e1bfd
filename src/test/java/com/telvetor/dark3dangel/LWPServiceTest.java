/*
 * Drives LWPService's engine by hand under Robolectric and inspects what it painted, by parsing
 * the shadow canvas's description with DRAWN. startWallpaper creates the engine, lets it draw,
 * sizes the surface to 480x800 and makes it visible. Time passes only when the main looper is
 * idled, so timing is checked in 125 ms steps. The tests then change settings, size, touches and
 * visibility, and check frame order and scale, touch circles, and that no callback stays
 * scheduled.
 */
package com.telvetor.dark3dangel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper as the picker runs it: service, engine, surface, visible, main looper. */
@RunWith(RobolectricTestRunner.class)
public class LWPServiceTest {

    /**
     * Matches each bitmap draw in the canvas history, capturing the drawable name (n plus four
     * digits) and the x and y scale of its matrix.
     */
    private static final Pattern DRAWN =
            Pattern.compile("drawable/(n\\d{4}) transformed by Matrix\\[pre=\\[\\], set=\\{scale=(\\S+) (\\S+)\\}");

    LWPService service;
    LWPService.SamaEngine engine;
    ShadowLegacyCanvas surface;

    @Before
    public void startWallpaper() {
        service = Robolectric.setupService(LWPService.class);
        // The cast holds only if onCreateEngine returns a SamaEngine.
        engine = (LWPService.SamaEngine) service.onCreateEngine();
        // The host allows drawing once the engine is attached; Robolectric attaches none.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);
        // drawn() reads this canvas's history, so the tests rely on the holder handing the engine
        // this same canvas on every lock.
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        surface = (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /** Each frame drawn on the surface so far, as "n0000 2.0x2.0" (its name and its scale). */
    List<String> drawn() {
        List<String> frames = new ArrayList<>();
        Matcher m = DRAWN.matcher(surface.getDescription());
        while (m.find()) {
            frames.add(m.group(1) + " " + m.group(2) + "x" + m.group(3));
        }
        return frames;
    }

    /**
     * Runs every main-looper task that falls due within the given time, including frames the
     * engine reposts while it runs.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheFramesInOrderScaledToFit() {
        idle(3 * 125);

        // No history is reset here, so the list includes frames drawn during setup as well as
        // those drawn while idling.
        assertEquals(List.of("n0000 2.0x2.0", "n0001 2.0x2.0", "n0002 2.0x2.0", "n0003 2.0x2.0",
                "n0004 2.0x2.0"), drawn());
    }

    @Test
    public void everyCycleShowsEachFrameOnce() {
        idle(50 * 125);

        List<String> frames = drawn();
        // 2 * 24 + 1 frames means the animation has wrapped twice, so i % 24 checks that n0023 is
        // followed by n0000, with no frame repeated or skipped.
        assertTrue(frames.size() >= 2 * 24 + 1);
        for (int i = 0; i < frames.size(); i++) {
            assertEquals(String.format("n%04d 2.0x2.0", i % 24), frames.get(i));
        }
    }

    @Test
    public void settingAndResizeRightAfterADrawApply() {
        // Becoming visible has just drawn, and freed, the current frame.
        service.getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("SamaSizeValue", "0").commit();
        // These are asserted without idling, so the preference listener must update the service's
        // fields during commit. Value "0" scales each axis on its own: 480 / 240 = 2.0 and 800 /
        // 320 = 2.5.
        assertEquals(2.0f, service.scaleX, 0f);
        assertEquals(2.5f, service.scaleY, 0f);

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 640);
        assertEquals(720f, service.screenX, 0f);
        assertEquals(640f, service.screenY, 0f);
        List<String> frames = drawn();
        // The resize must redraw at once, with the same per-axis sizes: 720 / 240 = 3.0 and 640 /
        // 320 = 2.0.
        assertTrue(frames.get(frames.size() - 1).endsWith(" 3.0x2.0"));
    }

    @Test
    public void loopsStopWhenHiddenOrDestroyed() {
        engine.onVisibilityChanged(false);
        assertNothingPending();

        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNothingPending();

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertNothingPending();
    }

    static void assertNothingPending() {
        // Duration.ZERO means the main looper holds no scheduled task, so no frame loop survives
        // hiding, losing the surface or destruction.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aMovingFingerIsCircledOnTheNextFrame() {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        // The history is cleared so that only the next frame's painting is counted.
        surface.resetCanvasHistory();
        idle(125);
        assertEquals(1, surface.getCirclePaintHistoryCount());
        assertEquals(100f, surface.getDrawnCircle(0).centerX, 0f);
        assertEquals(200f, surface.getDrawnCircle(0).centerY, 0f);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        surface.resetCanvasHistory();
        idle(125);
        // After ACTION_UP the next frame paints no circle but still draws one bitmap.
        assertEquals(0, surface.getCirclePaintHistoryCount());
        assertEquals(1, drawn().size());
    }

    @Test
    public void settingsScreenRescalesAndRetimesTheRunningWallpaper() {
        // The settings activity writes to the same preferences file, so each pick reaches the
        // running engine through its listener.
        SamaSettings settings = Robolectric.buildActivity(SamaSettings.class).setup().get();

        pick(settings, 1, "No Match");
        surface.resetCanvasHistory();
        idle(125);
        // "No Match" in the second list leaves the frame unscaled.
        assertTrue(drawn().get(0).endsWith(" 1.0x1.0"));

        pick(settings, 1, "Auto Fill");
        surface.resetCanvasHistory();
        idle(125);
        assertTrue(drawn().get(0).endsWith(" 2.0x2.5"));

        pick(settings, 0, "4 frames a second");
        // This idle lets the frame already scheduled at the old rate run first, so the following
        // second holds only frames spaced by the new rate: 1000 / 250 = 4.
        idle(125);
        surface.resetCanvasHistory();
        idle(1000);
        assertEquals(4, drawn().size());
    }

    /** Opens the list at this place on the settings screen and taps the entry with this text. */
    static void pick(SamaSettings settings, int list, String entry) {
        // The position is the preference's row on the settings screen; clicking a list preference
        // opens its choice dialog.
        settings.getListView().performItemClick(null, list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> entries = List.of(shadowOf(dialog).getItems());
        // The entry must match the dialog's text exactly; otherwise indexOf gives -1.
        dialog.getListView().performItemClick(null, entries.indexOf(entry), 0);
        // The tap posts the dialog's dismiss to its window, which Robolectric does not attach.
        dialog.dismiss();
        // Lets the preference write and the engine's listener run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
