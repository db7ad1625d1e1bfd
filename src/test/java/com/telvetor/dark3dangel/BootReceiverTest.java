/*
 * Checks under Robolectric that a boot-completed broadcast starts the app's three ad SDKs, by
 * collecting the tags of log messages that name the app's package, in the order they were written.
 */
package com.telvetor.dark3dangel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheThreeAdSdks() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs as a main-looper task, so the looper must be idled before the logs are
        // read, or the list would be empty.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> tags = ShadowLog.getLogs().stream()
                .filter(log -> log.msg.contains("com.telvetor.dark3dangel"))
                .map(log -> log.tag)
                .collect(Collectors.toList());
        // AdController appears twice because its stub logs both when constructed and in
        // loadNotification, and both messages name the package.
        assertEquals(List.of("Airpush", "AdController", "AdController", "SendDroid"), tags);
    }
}
