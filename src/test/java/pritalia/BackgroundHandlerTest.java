/*
 * Checks the BackgroundHandler singleton. Work posted to its handler runs on its own thread, named
 * "BackgroundHandler", not on the main thread. After stop() that thread ends, the instance is
 * cleared and further posts are refused.
 */
package pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundHandlerTest {

    @Test
    public void runsPostedWorkOnItsOwnThreadUntilStopped() throws Exception {
        BackgroundHandler background = BackgroundHandler.instance;
        final Thread[] ranOn = new Thread[1];
        // The runnable runs on another thread, so a latch with a five-second limit waits for it.
        CountDownLatch done = new CountDownLatch(1);
        assertTrue(background.handler.post(() -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("BackgroundHandler", ranOn[0].getName());
        assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);

        background.stop();
        // Joining first gives the looper time to quit before isAlive is checked.
        background.thread.join(5000);
        assertFalse(background.thread.isAlive());
        assertNull(BackgroundHandler.instance);
        // Handler.post returns false once its looper has quit.
        assertFalse(background.handler.post(() -> { }));
    }
}
