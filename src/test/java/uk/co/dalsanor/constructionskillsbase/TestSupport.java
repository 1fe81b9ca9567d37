package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

/** Shared steps of the tests: a registered candidate, and waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The preferences registration leaves, which SplashActivity.gotoNext checks before MainActivity.
     * It also lets the AsyncTasks an earlier test left finish, and drops the database helper and the
     * Picasso instance it left: Robolectric keeps static fields and background threads from one test
     * to the next, while each test has its own app, data directory and screen.
     */
    public static void registerCandidate(Context context) {
        finishAsyncTasks();
        CITBDatasetDatabaseFromPackage.resetInstance(context);
        try {
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PreferenceUtils.getSharedPreference(context).edit()
                .putBoolean("registered_offline", true)
                .putInt("subset_mask", CandidateTypeImpl.MAP.getMask())
                .putString("voice_over_language", "English")
                .commit();
    }

    /** The main menu's page of the given type, once its view is made; null before. */
    public static <T extends Fragment> T menuPage(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Waits for the AsyncTasks queued so far to finish their background work. The app's tasks close
     * the shared database when they are done, so a test reads it only after them.
     */
    public static void finishAsyncTasks() {
        CountDownLatch finished = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(finished::countDown);
        try {
            finished.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets AsyncTask threads work) until the condition holds or 20 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
