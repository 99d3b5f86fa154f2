package com.zallador.eopapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import app.pinning.CertificatePin;
import app.pinning.parse.JsonPinParser;
import app.trust.prefs.PrefTrustStore;

import com.zallador.eopapp.activities.DeepLinkActivity;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.readers.BluetoothHost;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;
import com.zallador.wrapper.ReaderVendor;

import cz.mvcr.eobcanka.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.card.StandInCard;
import standin.reader.StandInDevices;
import standin.server.StandInConfigService;
import standin.server.StandInGateway;
import standin.server.StandInServer;

/**
 * Plays Android's part to run the app (README: start command): launches the activity that the
 * manifest names for the launcher intent, follows each activity it starts, prints the visible text
 * of the screen it reaches and saves its screenshot under target/screens/. With -Dlink=URL it opens
 * a transaction link instead. Left out of the test run; started on its own with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        if (link != null) {
            openLink(link);
            return;
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = follow(launch);
        show(screen);
    }

    /**
     * Opens a transaction link as a browser would, with the stand-in backend on loopback and a
     * stored stand-in reader with the stand-in card, and shows each screen up to the details.
     */
    private static void openLink(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInGateway gateway = new StandInGateway();
        StandInServer server = new StandInServer(new StandInConfigService(), gateway, "standin");
        try {
            System.setProperty(ServerUrl.PROPERTY, server.getUrl());
            gateway.addSession(Uri.parse(link).getQueryParameter("mwid"));
            PrefTrustStore store = PrefTrustStore.getInstance(app);
            store.putString(PreferenceKey.CONFIG_VERSION.name(), "1.0");
            store.putString(PreferenceKey.TRUSTLIST_VERSION.name(), "1.0");
            store.saveTrustLists(Collections.singletonList(CertificatePin.create("localhost", "1.0",
                    "[\"" + server.getCertificateHash() + "\"]", new JsonPinParser())));
            String address = "00:11:22:33:44:55";
            BluetoothAdapter adapter = BluetoothHost.enable(app);
            ReaderManager.getInstance(app).addReader(new Reader(ReaderVendor.ACS, "ACR1255U-J1", address));
            StandInDevices.insertCard(address, new StandInCard());
            BluetoothHost.advertise(adapter, "ACR1255U-J1", address);

            Activity screen = follow(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .setClassName(app, DeepLinkActivity.class.getName()));
            show(screen);
            RecyclerView details = screen.findViewById(R.id.recyclerWysiwysList);
            for (int i = 0; i < 1500 && details.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // As it is when the details arrive, before the PIN prompt that follows them
            show(screen);
        } finally {
            server.stop();
        }
    }

    /** Starts the activity and each one it hands on to, up to the one that stays. */
    @SuppressWarnings("unchecked")
    static Activity follow(Intent intent) throws ClassNotFoundException {
        while (true) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Starting " + type.getSimpleName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                return activity;
            }
            intent = next;
        }
    }

    /** Prints the screen's visible text and saves its screenshot. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
