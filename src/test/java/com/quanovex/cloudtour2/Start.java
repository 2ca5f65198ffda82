package com.quanovex.cloudtour2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quanovex.cloudtour2.activity.MainActivity;
import com.quanovex.cloudtour2.config.HttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * The start command (README, "Start"), not a test: surefire runs it only when -Dtest=Start names it. It plays the
 * device: the stand-in server on 127.0.0.1, the manifest's application and launcher activity, the main looper run
 * for the startup work, then the taps of -Dstart.taps; it prints the screen reached and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        HttpService.apiHost = HttpService.resHost = StubServer.start();
        System.out.println("服务器: " + HttpService.apiHost);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Robolectric's TabHost puts the tab indicators over the content: into the tab bar, as on a device
        TabHost host = ((MainActivity) stack.get(0).get()).getTabHost();
        while (host.getChildCount() > 1) {
            View tab = host.getChildAt(1);
            host.removeView(tab);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ((TabWidget) host.findViewById(android.R.id.tabs)).addView(tab);
        }
        settle(6000);
        toast();
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("> " + tap);
            tap(tap.trim());
            settle(1500);
            toast();
        }
        Activity top = stack.get(stack.size() - 1).get();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== 对话框");
            print(dialog.getWindow().getDecorView(), "");
        }
        try {
            picture(top.getWindow().getDecorView(), dialog);
        } catch (Throwable e) {
            System.out.println("画面: 这台机器画不出 (" + e + ")");
        }
    }

    private void tap(String tap) throws Exception {
        String[] p = tap.split(":", 2);
        Activity top = stack.get(stack.size() - 1).get();
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        if (p[0].equals("click")) {
            View view = find(root, p[1]);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (p[0].equals("text")) {
            String[] kv = p[1].split("=", 2);
            ((TextView) find(root, kv[0])).setText(kv[1]);
        } else if (p[0].equals("row")) {
            AdapterView list = find(root, AdapterView.class);
            int position = Integer.parseInt(p[1]) - 1 + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else if (p[0].equals("back")) {
            if (dialog != null) {
                dialog.cancel();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else {
            throw new IllegalArgumentException("click:id或文字, text:id=文字, row:第几行, back");
        }
    }

    /** Runs the main looper (the clock moves `ms`) until the requests end; starts what the app started. */
    private void settle(long ms) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long t = 0; t < ms || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing() && stack.size() > 1) {
                stack.remove(top);
                Activity back = stack.get(stack.size() - 1).get();
                try {
                    shadowOf(back).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a result
                }
                top.pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    /** Starts a screen as the device does: only one the manifest declares. */
    private void open(Intent intent) throws Exception {
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("清单中没有: " + intent);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void toast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown view whose id name or text is `name`, or the first shown one of class `name`. */
    private static <T> T find(View view, Object name) {
        if (!view.isShown()) {
            return null;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (name instanceof Class ? ((Class) name).isInstance(view)
                : name.equals(id) || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        if (view.getRootView() == view) {
            throw new IllegalArgumentException("屏幕上没有: " + name);
        }
        return null;
    }

    /** The shown texts (an empty field shows its hint in brackets) and the buttons without text, with their ids. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + shown.replace("\n", " / ") + id);
            }
        } else if (view.hasOnClickListeners() && !id.isEmpty()) {
            System.out.println(indent + "[按钮]" + id);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), view instanceof AdapterView ? indent + "  " : indent);
        }
    }

    /** The screen, and the dialog over it dimmed, to target/start.png. */
    private static void picture(View screen, Dialog dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面: " + file.getAbsolutePath());
    }
}
