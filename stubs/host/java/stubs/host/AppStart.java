// Start launcher: stands in for the device that hosts the app. It starts the backend stand-in, then the launcher activity
// under Robolectric with the real SApplication, runs through the splash to MainActivity's home tab, prints what each screen
// shows and writes a PNG of it under target/screens. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.AppHarness;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.StartPageActivity;
import com.fenradex.jinrizuji.app.util.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Settings: stub.port (0 = any free port) and stub.data (the data file) for the backend stand-in.
        StubServer server = AppHarness.server = new StubServer(Integer.getInteger("stub.port", 0), System.getProperty("stub.data"));
        server.start();
        Configure.URL = server.baseUrl();
        try {
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // The user allows the location permissions the launcher asks for.
            shadowOf(loading.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // A device shows the user a permission prompt; here both location permissions are
            // granted and any request for a result is answered RESULT_OK with no data, as if the
            // user allowed it.
            ShadowActivity.IntentForResult ask = shadowOf(loading).getNextStartedActivityForResult();
            if (ask != null) {
                shadowOf(loading).receiveResult(ask.intent, Activity.RESULT_OK, null);
            }
            AppHarness.waitFor(() -> loading.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
            show(loading, "1-loading");
            AppHarness.pass(Duration.ofSeconds(2));
            Class<? extends Activity> type = shadowOf(loading).peekNextStartedActivity().getComponent().getClassName()
                    .endsWith("StartPageActivity") ? StartPageActivity.class : MainActivity.class;
            Activity next = AppHarness.next(loading, type);
            if (next instanceof StartPageActivity) {
                show(next, "2-guide");
                next.findViewById(R.id.btn_start).performClick();
                next = AppHarness.next(next, MainActivity.class);
            }
            AppHarness.grid((MainActivity) next);   // the home grid with the stand-in's products
            AppHarness.pass(Duration.ofSeconds(1));
            show(next, "3-home");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Unlike a device, which lays out to its own screen, every capture is fixed at 720 × 1280
        // px, which is the 360 × 640 dp qualifiers at xhdpi's scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
