package de.brirevik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import fairservers.CmsServer;
import fairservers.ContentServer;
import fairservers.FairServers;
import networkingserver.NetworkingServer;
import signin.SignInService;

/**
 * The start command's host part (run-app.sh): the stand-in servers with the sample content and
 * CMS pages (target/cms, which the build makes) and the sample networking attendees, the sign-in
 * stand-in holding the credentials of the sample attendee Eva Lind (user 7), the
 * app started as its launcher starts it, then, if app.link gives one, the deep link opened; after
 * the main looper and the background work have run, the screen's visible texts are printed and a
 * screenshot is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (FairServers servers = new FairServers()) {
            servers.host("content.fair.test", new ContentServer(new File("src/main/assets/datahub.json")))
                    .host("cms.fair.test", new CmsServer(new File("target/cms")))
                    .host("networking.fair.test", new NetworkingServer(new File("src/main/networking/attendees.json")))
                    .useAsProxy();
            SignInService.addAccount("eva", "secret", "7");
            SignInService.holdCredentials("eva", "secret");
            ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            run();
            // the link comes once the start's updates are done, which end on the start page
            String link = System.getProperty("app.link", "");
            if (!link.isEmpty()) {
                controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
                run();
            }
            MainActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen (" + activity.getSupportFragmentManager().findFragmentById(de.brirevik.app.R.id.container)
                    + "):\n" + texts);
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        }
    }

    /** Lets the main looper and the background work run for three seconds. */
    private static void run() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
