/*
 * Provides one shared background thread: the static instance starts a HandlerThread when the class
 * loads and binds a Handler to its looper, and stop quits it and clears instance.
 */
package pritalia;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    public static BackgroundHandler instance = new BackgroundHandler();

    public HandlerThread thread;
    public Handler handler;

    public BackgroundHandler() {
        thread = new HandlerThread(BackgroundHandler.class.getSimpleName());
        thread.start();

        // getLooper waits for the started thread's looper, so start must run before this line.
        handler = new Handler(thread.getLooper());
    }

    public void stop() {
        try {
            thread.quitSafely();
            instance = null;
        }
        catch (Throwable t) {
        }
    }
}
