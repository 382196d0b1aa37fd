// Stand-in for the phone: starts the stand-in server and robot, then runs the app under Robolectric and drives it
// with commands read from standard input, printing the screen after each. Started by start.sh.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl.robot.utils.ReadAssets;
import com.hl.soundwave.SessionService;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandinHost {
    /** An activity on the back stack and the request code it was started for (-1: no result wanted). */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    private Object overlay;   // the Dialog or PopupWindow that overlay() found
    private long downTime;
    private Activity asker;          // the screen that asked an outside app (camera, gallery, crop) for a result
    private IntentForResult asked;   // and what it asked
    private int toasts;

    public static void main(String[] args) throws Exception {
        System.setProperty("standin.net", args.length > 0 ? args[0] : "wifi");
        Result result = new JUnitCore().run(org.junit.runner.Request.method(StandinHost.class, "run"));
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandinServer.start();   // here, in Robolectric's sandbox, where the robot's ears see the same server
        StandinRobot.start();
        app = RuntimeEnvironment.getApplication();
        ears();
        net(System.getProperty("standin.net", "wifi"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));   // every file plays a minute
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
        start(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; top() != null && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split(" ", 3);
            try {
                command(w);
                settle();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            show();
        }
    }

    private void command(String[] w) throws Exception {
        switch (w[0]) {
            case "show": case "": break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "tap": tap(find(w[1])); break;
            case "down": downTime = SystemClock.uptimeMillis(); touch(find(w[1]), MotionEvent.ACTION_DOWN); break;
            case "up": touch(find(w[1]), MotionEvent.ACTION_UP); break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                String[] at = w[2].split(" ");   // N [ID]
                int n = Integer.parseInt(at[0]);
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (row == null) row = list.getAdapter().getView(n, null, list);
                if (at.length > 1) tap(row.findViewById(id(at[1])));   // a view in the row, e.g. its tick
                else if (row.hasOnClickListeners()) tap(row);          // a row that handles its own click
                else list.performItemClick(row, n, list.getItemIdAtPosition(n));
                break;
            }
            case "drag": {
                String[] by = w[2].split(" ");   // DY [DX]
                drag(find(w[1]), Float.parseFloat(by[0]), by.length > 1 ? Float.parseFloat(by[1]) : 0);
                break;
            }
            case "file": {   // copies a file of this machine into the phone's Music folder
                File to = new File(Environment.getExternalStorageDirectory(), "Music/" + new File(w[1]).getName());
                to.getParentFile().mkdirs();
                Files.copy(new File(w[1]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("(copied to " + to + ")");
                break;
            }
            case "picture": picture(w.length > 1 ? w[1] : null); break;
            case "reopen": reopen(); break;
            case "back": back(); break;
            case "wait": runClock(Long.parseLong(w[1])); break;
            case "net": net(w[1]); break;
            case "shot": shot(w[1]); break;
            default: System.out.println("! commands: show, type ID TEXT, tap ID, down ID, up ID, item ID N [ID], drag ID DY [DX], back, wait MS, net wifi|mobile|none, "
                    + "file PATH, picture [FILE.png], reopen, shot FILE.png, quit");
        }
    }

    // ---- the robot's ears: its microphone hears the phone's speaker (the sound never leaves this process) ----

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private volatile int fed;

    /** A second after the app's sound ends the robot decodes it; on a binding text it binds itself at the server. */
    private void ears() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Thread robot = new Thread(() -> {
            for (int size = 0; ; size = played.size()) {
                try {
                    Thread.sleep(1000);
                    if (size == 0 || played.size() != size) continue;
                    byte[] pcm = played.toByteArray();
                    played.reset();
                    String[] heard = String.valueOf(hear(pcm)).split("\r");   // wifi, password[, phone, code]
                    if (heard.length == 2) System.out.println("robot: heard Wi-Fi " + heard[0] + ", joins it");
                    if (heard.length != 4) continue;
                    List<String> serials = StandinRobot.serials;   // the next serial not yet bound, else the last
                    String serial = serials.stream().filter(sn -> !StandinServer.bound(sn)).findFirst().orElse(serials.get(serials.size() - 1));
                    String conf = "configure.properties";
                    HttpURLConnection c = (HttpURLConnection) new URL(ReadAssets.readAssets(app, app.getAssets(), conf, "baseUrl")
                            + ReadAssets.readAssets(app, app.getAssets(), conf, "connectionRobot")).openConnection();
                    c.setDoOutput(true);
                    c.getOutputStream().write(("findCode=" + heard[3] + "&deviceSN=" + serial + "&userid=" + heard[2]
                            + "&ip=127.0.0.1").getBytes(StandardCharsets.UTF_8));
                    JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                    System.out.println("robot: heard binding code " + heard[3] + (reply.getBoolean("success")
                            ? ", bound as " + serial : ", server: " + reply.getString("description")));
                } catch (Exception e) {
                    System.out.println("! robot: " + e);
                }
            }
        });
        robot.setDaemon(true);
        robot.start();
    }

    /** Feeds the 16-bit samples, then two seconds of silence, to a SessionService's listen(); what it decoded, or null. */
    private String hear(byte[] pcm) throws InterruptedException {
        fed = 0;
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, fed++) buf[off + i] = 2 * fed < pcm.length ? (short) (pcm[2 * fed] & 255 | pcm[2 * fed + 1] << 8) : 0;
                return size;
            }
        });
        SessionService ear = new SessionService();
        ear.listen();
        while (fed < pcm.length / 2 + 2 * 44100) Thread.sleep(10);   // the decoder reads at most a second ahead
        ear.stopListening();
        return ear.getReceived();
    }

    // ---- the phone's network ----

    private void net(String kind) {
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, kind.equals("wifi"));
        NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, kind.equals("mobile"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
    }

    private static NetworkInfo info(int type, boolean on) {
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    // ---- activities ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Starts an activity of the app on top of the current one, which pauses and stops as on Android. */
    private void start(IntentForResult started) throws ClassNotFoundException {
        Intent intent = started.intent;
        if (intent.getComponent() == null && intent.resolveActivity(app.getPackageManager()) != null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        // An Intent for another app opens nothing here, unlike Android, which starts that app;
        // picture() answers a pending request for a result later.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("(leaves the app: " + intent + ")");
            if (started.requestCode >= 0) {
                asker = top();
                asked = started;
            }
            return;
        }
        Parcel parcel = Parcel.obtain();   // the new screen gets a copy of the Intent, as on Android
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.controller.pause();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), started.requestCode));
        if (previous != null) previous.controller.stop();
    }

    /** Follows what the app did: starts the activities it started, ends the finished ones; true if anything changed. */
    private boolean follow() throws ClassNotFoundException {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
        shadowOf(app).clearNextStartedActivities();
        for (IntentForResult r : started) start(r);
        boolean changed = !started.isEmpty();
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) continue;
            changed = true;
            stack.remove(i);
            if (s == top) s.controller.pause();
            if (s.requestCode >= 0 && i > 0) {   // the one below gets the result it asked for
                shadowOf(stack.get(i - 1).controller.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (s == top) s.controller.stop();
            s.controller.destroy();
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1) != top) stack.get(stack.size() - 1).controller.restart().resume();
        return changed;
    }

    /** Ends the app's screens and starts its launcher activity again in the same process, as a user reopening the app. */
    private void reopen() throws ClassNotFoundException {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();   // the others are stopped already
        for (int i = stack.size() - 1; i >= 0; i--) stack.remove(i).controller.destroy();
        start(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
    }

    /**
     * Answers the pending outside request as that app would: the camera writes the picture file to EXTRA_OUTPUT (or
     * returns it as "data"), the gallery returns its uri, the crop cuts the picture it was given (else file) to its
     * aspect and writes it to EXTRA_OUTPUT or returns it as "data".
     */
    private void picture(String file) throws Exception {
        if (asked == null) throw new IllegalStateException("no outside request pending");
        Intent request = asked.intent, result = new Intent();
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) new File(out.getPath()).getParentFile().mkdirs();
        if ("com.android.camera.action.CROP".equals(request.getAction())) {
            Uri in = request.getData();
            Bitmap src = BitmapFactory.decodeFile(in != null && "file".equals(in.getScheme()) ? in.getPath() : file);
            int w = src.getWidth(), h = src.getHeight(), ax = request.getIntExtra("aspectX", 0), ay = request.getIntExtra("aspectY", 0);
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) w = h * ax / ay;
                else h = w * ay / ax;
            }
            Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            if (out != null) {
                try (FileOutputStream o = new FileOutputStream(out.getPath())) {
                    String format = request.getStringExtra("outputFormat");
                    cut.compress(Bitmap.CompressFormat.valueOf(format != null ? format : "JPEG"), 100, o);
                }
            }
            if (request.getBooleanExtra("return-data", false)) result.putExtra("data", cut);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            if (out != null) {
                Files.copy(new File(file).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                result.putExtra("data", BitmapFactory.decodeFile(file));
            }
        } else {
            result.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        Activity to = asker;
        asked = null;
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, result);
    }

    private void back() {
        View root = overlay();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (overlay instanceof Dialog) ((Dialog) overlay).dispatchKeyEvent(key);
            else if (root != null) root.dispatchKeyEvent(key);
            else top().dispatchKeyEvent(key);
        }
    }

    // ---- time ----

    /** Lets the main looper and the clock run for ms of real time, drawing the screen as a phone does (scrolls move on). */
    private void runClock(long ms) throws Exception {
        View decor = top().getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        long last = System.currentTimeMillis(), end = last + ms;
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            follow();
            if (top() != null) top().getWindow().getDecorView().draw(screen);
        }
    }

    /** Runs the main looper until it and the activities stay quiet for 400 ms while background work delivers. */
    private void settle() throws Exception {
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 400) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (follow() || busy) quiet = System.currentTimeMillis();
            else Thread.sleep(10);
        }
    }

    // ---- the screen ----

    /**
     * The root view of the current activity's dialog or popup shown last (kept in overlay), or null. An activity's
     * own windows lie above its base window whenever they were added.
     */
    private View overlay() {
        overlay = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = wm.getRootView(names[i]);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow().getDecorView() == root && activityOf(d.getContext()) == top()) {
                    overlay = d;
                    return root;
                }
            }
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            if (p != null && p.isShowing() && p.getContentView().getRootView() == root && activityOf(p.getContentView().getContext()) == top()) {
                overlay = p;
                return root;
            }
        }
        return null;
    }

    private static Context activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with the id name, in the open dialog or popup first. */
    private View find(String name) {
        int id = id(name);
        View root = overlay();
        View v = root != null ? root.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    /** A finger's tap: the view is pressed while its click runs. */
    private static void tap(View v) {
        // Unlike a finger, no touch events are sent, so the view's touch listeners never see this
        // tap; only its click runs.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    /** Presses in the middle of the view, moves by dx, dy pixels in ten steps and lets go. */
    private void drag(View v, float dy, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x + dx * Math.min(i, 10) / 10, y + dy * Math.min(i, 10) / 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void show() {
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        if (top() == null) {
            System.out.println("== (the app has ended)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        View root = overlay();
        if (root != null) {
            System.out.println("-- " + (overlay instanceof Dialog ? "dialog " + overlay.getClass().getSimpleName() : "popup"));
            list(root, "  ");
            System.out.println("--");
        }
        list(top().getWindow().getDecorView(), "");
    }

    /** Prints each visible view with an id: id name, class, and text or checked state; list rows as [N]. */
    private void list(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (appId(v.getId())) {
            String line = indent + app.getResources().getResourceEntryName(v.getId()) + " " + v.getClass().getSimpleName();
            if (v instanceof Checkable) line += ((Checkable) v).isChecked() ? " [on]" : " [off]";
            if (v instanceof ToggleButton) line += ((ToggleButton) v).isToggleOn() ? " [on]" : " [off]";
            if (v instanceof TextView) line += " \"" + ((TextView) v).getText().toString().replace("\n", "\\n") + "\"";
            if (v instanceof AdapterView) line += " (" + ((AdapterView<?>) v).getCount() + " rows)";
            if (!v.isEnabled()) line += " disabled";
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                list(c, v instanceof AdapterView ? indent + "[" + ((AdapterView<?>) v).getPositionForView(c) + "] " : indent);
            }
        }
    }

    /** True for the ids the app's resources define (not the framework's, not generated ones). */
    private boolean appId(int id) {
        try {
            return id != View.NO_ID && app.getResources().getResourcePackageName(id).equals(app.getPackageName());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Draws the current activity, and the dialog or popup over it, into a PNG. */
    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View root = overlay();
        if (root != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, decor.getWidth(), decor.getHeight()), lp.x, lp.y, at);
            canvas.translate(at.left, at.top);
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}
