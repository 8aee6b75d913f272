package com.torvarel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.torvarel.api.RestClient;
import com.torvarel.model.LoginDetails;

import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.app.Preferences;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import stub.backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the app shares: the backend stand-in on this machine at the port of the app's
 * base_url setting (started once, emptied before each test), the app's cached singletons and their
 * data dropped as on a fresh start, and a wait that runs the main looper until the app has had its answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @Before
    public void freshApp() throws Exception {
        if (server == null) {
            String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
            server = BackendServer.start(Uri.parse(baseUrl).getPort());
        }
        server.reset();
        for (Class<?> c : new Class<?>[]{LoginManager.class, Preferences.class, Configurations.class,
                HealthHistoryManager.class, PaymentStatusManager.class,
                NotificationUnReadCountManager.class, AppointmentsManager.class}) {
            Field instance = c.getDeclaredField("Instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // receivers that earlier tests' screens left registered get none of this test's broadcasts
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // the managers' caches are static of their own
        Context app = RuntimeEnvironment.getApplication();
        // a device has an Android ID (sent as the device access token); Robolectric's is unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        PaymentStatusManager.getInstance(app).setPaymentStatusNull();
        HealthHistoryManager.getInstance(app).setHealthHistoryNull();
        NotificationUnReadCountManager.getInstance(app).setUnReadCountNull();
        AppointmentsManager.getInstance(app).setAppointmentResponseNull();
    }

    /** No answer to this test's requests reaches the next test's screens and managers. */
    @After
    public void requestsAnswered() throws Exception {
        answered();
    }

    /**
     * Logs in through the app's own iLogin call and keeps the session as LoginFragment does, so an
     * activity started next finds the user logged in, as after a restart.
     */
    protected static LoginDetails logIn(String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("Email", email);
        body.addProperty("Password", password);
        body.addProperty("DeviceToken", FirebaseInstanceId.getInstance().getToken());
        LoginDetails details = RestClient.getLoginApiServiceInstance().emailLogin(body).execute().body();
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginDetails(details);
        return details;
    }

    /** Text of the newest snackbar on the activity's screen, or null. */
    protected static String snackbarText(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Stops the backend stand-in, as when the server can't be reached; the next test starts it again. */
    protected static int serverDown() {
        int port = server.port();
        server.stop();
        server = null;
        return port;
    }

    /** The stand-in gives way to a server that takes calls and never answers; closing it fails them. */
    protected static ServerSocket silentServer() throws IOException {
        return new ServerSocket(serverDown(), 50, InetAddress.getLoopbackAddress());
    }

    /** What counts the app's requests still unanswered. */
    protected static Dispatcher calls() throws Exception {
        Field field = RestClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit retrofit = (Retrofit) field.get(null); // made at the app's first request
        return retrofit == null ? new Dispatcher() : ((OkHttpClient) retrofit.callFactory()).dispatcher();
    }

    /** Runs the main looper until every request sent has been answered and its callback has run. */
    protected static void answered() throws Exception {
        Dispatcher calls = calls();
        waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
