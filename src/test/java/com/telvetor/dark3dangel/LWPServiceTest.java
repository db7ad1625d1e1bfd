package com.telvetor.dark3dangel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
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
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper as the picker runs it: service, engine, surface, visible, main looper. */
@RunWith(RobolectricTestRunner.class)
public class LWPServiceTest {

    private static final Pattern DRAWN =
            Pattern.compile("drawable/(n\\d{4}) transformed by Matrix\\[pre=\\[\\], set=\\{scale=(\\S+) (\\S+)\\}");

    LWPService service;
    LWPService.SamaEngine engine;
    ShadowLegacyCanvas surface;

    @Before
    public void startWallpaper() {
        service = Robolectric.setupService(LWPService.class);
        engine = (LWPService.SamaEngine) service.onCreateEngine();
        // The host allows drawing once the engine is attached; Robolectric attaches none.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);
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

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheFramesInOrderScaledToFit() {
        idle(3 * 125);

        assertEquals(List.of("n0000 2.0x2.0", "n0001 2.0x2.0", "n0002 2.0x2.0", "n0003 2.0x2.0",
                "n0004 2.0x2.0"), drawn());
    }
}
