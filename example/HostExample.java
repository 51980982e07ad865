// The host's part, and no more: builds the stand-in host, loads both halves, then opens -Dpage (or -Ddesktop)
// in the host's page activity, or sends -Dtodo to the entry of -Dhalf (fg|bg) that the host would call.
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.tencent.qqpimsecure.plugin.paysecure.background.PiPaySecureUD;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import device.SmsProvider;
import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginActivity;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets open draw the decor view into a real bitmap and write it out as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both SMS authorities are backed by SmsProvider, so content queries the halves make on
        // sms or mms-sms reach it.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(SmsProvider.class, "mms-sms");
        PluginContext host = new PluginContext(app);
        // The background half goes first and the foreground half second; settle then lets their
        // start-up work finish before anything is sent or opened.
        host.load(new PiPaySecureUD(), new PiPaySecure(), true);
        settle();
        // A non-numeric -Dtodo throws NumberFormatException; -Dhalf=bg picks the background half,
        // and any other or missing value picks the foreground one.
        if (System.getProperty("todo") != null) {
            sendTodo(host, Integer.parseInt(System.getProperty("todo")), "bg".equals(System.getProperty("half")));
        } else {
            // Missing properties default to 0, so with neither set the desktop view 0 is opened.
            open(Integer.getInteger("page", 0), Integer.getInteger("desktop", 0));
        }
        // Runs on both paths, after the output has been printed.
        host.unload();
    }

    private void sendTodo(PluginContext host, int todo, boolean background) {
        Bundle request = new Bundle();
        request.putInt("todo", todo);
        // Final so the anonymous callback can fill it: synchronous dispatch writes here directly,
        // and later answers arrive through answer.
        final Bundle response = new Bundle();
        PluginCallbacks.ResultCallback answer = new PluginCallbacks.ResultCallback() {
            public void onResult(Bundle result) {
                response.putAll(result);
            }
        };
        BasePlugin half = background ? host.getBackground() : host.getForeground();
        // Requests answer synchronously; what is no request (-9 fg, -4 bg) is a command or an async todo.
        int code = half.dispatch(0, request, response);
        if (code == -9) {
            half.handleCommand(request, answer);
        } else if (code == -4 && todo == 11862024) {
            half.handleAsyncRequest(0, request, answer);
        } else if (code == -4) {
            half.handleAsyncTodo(request, answer);
        }
        // Settling before printing gives pooled work time to call answer, so its keys appear in
        // response.
        settle();
        System.out.println("todo " + todo + " -> " + code);
        for (String key : response.keySet()) {
            System.out.println("  " + key + " = " + response.get(key));
        }
    }

    private void open(int page, int desktop) throws Exception {
        // With page 0 the activity gets a plain intent carrying only the desktop extra.
        Intent intent = page != 0 ? new PluginIntent(page) : new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), PluginActivity.class);
        intent.putExtra(PluginActivity.EXTRA_DESKTOP_ID, desktop);
        // setup takes the activity through create, start, resume and visible; settle then runs the
        // work it has posted.
        Activity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println((page != 0 ? "page " + page : "desktop view " + desktop) + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        // Both sides are clamped to at least 1 because createBitmap rejects a zero size, so a view
        // that was never laid out still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The page number names the file, or the desktop id when page is 0; mkdirs creates target
        // if it does not exist yet.
        File png = new File("target", "page-" + (page != 0 ? page : desktop) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getPath());
    }

    private void printTexts(View view) {
        // isShown also checks the ancestors, so each hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the host's pooled work and the main looper's posts (the 1 s start too) run. */
    private void settle() {
        // 15 rounds give 1.5 s of looper time (past the 1 s start) and about 0.75 s of real time
        // for pool threads.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling early without rethrowing.
                return;
            }
        }
    }
}
