/*
 * Plays a whole device for one run. It keeps its own stack of activity controllers in place of the
 * system's task: open() pushes a screen and close() takes finished ones off, handing their results
 * down. settle() steps the main looper's clock in 100 ms slices while pool requests run, and
 * starts the services and screens that the app asked for. Each tap names an action and a target,
 * found by id name, text, hint or class among the shown views of the topmost window. After the
 * taps, the top screen's texts, menu items and overlaid windows are printed, then drawn.
 */
package com.quanovex.cloudtour2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.activity.PhotoAlbumActivityTest;
import com.quanovex.cloudtour2.activity.MainActivity;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * The start command (README, "Start"), not a test: surefire runs it only when -Dtest=Start names it. It plays the
 * device: the stand-in server on 127.0.0.1, a few plain photos in the device's photo store, the manifest's
 * application and launcher activity, the main looper run for the startup work, then the taps of -Dstart.taps; it
 * prints the screen reached and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /** The device's photos: album folder, file name and colour, newest first. */
    private static final String[][] PHOTOS = {{"DCIM/Camera", "IMG_0003.png", "#D9534F"},
            {"DCIM/Camera", "IMG_0002.png", "#5CB85C"}, {"Pictures/Screenshots", "Screenshot_0001.png", "#2B8ACB"}};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Screens in start order, the launcher screen at index 0 and the shown one last; close() never
     * removes index 0.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code that each screen on the stack was started with (-1 when no result is asked). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * One controller per service class name, so a later start of the same service reaches the same
     * instance as another startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many toasts have been printed, so that toast() prints only when the shown count has
     * grown.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Requests and resources both go to the address that StubServer.start() returns.
        HttpService.apiHost = HttpService.resHost = StubServer.start();
        System.out.println("服务器: " + HttpService.apiHost);
        // Each photo becomes a solid 320x240 PNG of its colour at external storage/folder/name,
        // its folders made first; Photos builds the same paths.
        for (String[] photo : PHOTOS) {
            File file = new File(Environment.getExternalStorageDirectory(), photo[0] + "/" + photo[1]);
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, java.awt.Color.decode(photo[2]).getRGB());
            ImageIO.write(image, "png", file);
        }
        // Photos is registered under the authority media, so queries of the image store reach it.
        Robolectric.setupContentProvider(Photos.class, "media");
        // The launcher screen opens with request code -1, so close() hands no result from it.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // Robolectric's TabHost puts the tab indicators over the content: into the tab bar, as on a device
        TabHost host = ((MainActivity) stack.get(0).get()).getTabHost();
        // Each pass moves the second child into the tab bar, shrinking the host's child count by
        // one until only the first child is left; width 0 with weight 1 shares the bar's width
        // equally among the tabs.
        while (host.getChildCount() > 1) {
            View tab = host.getChildAt(1);
            host.removeView(tab);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ((TabWidget) host.findViewById(android.R.id.tabs)).addView(tab);
        }
        // Startup gets at least 6000 ms of looper time, 60 slices of 100 ms, and more while
        // requests are still running.
        settle(6000);
        toast();
        // Taps come as one comma-separated property, such as -Dstart.taps=row:1,back; each is
        // trimmed, and an empty property means no taps.
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("> " + tap);
            tap(tap.trim());
            // Each tap gets 1500 ms of looper time, so its requests and screen changes end before
            // the next tap looks for its target.
            settle(1500);
            toast();
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "");
        Menu menu = actionMenu();
        // Hidden items and items without a positive id are skipped; each printed item shows its
        // title and id name.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getItemId() > 0) {
                System.out.println("菜单: " + item.getTitle() + " #" + app.getResources().getResourceEntryName(item.getItemId()));
            }
        }
        List<View> windows = windows();
        for (View window : windows) {
            System.out.println("== 对话框");
            print(window, "");
        }
        // Drawing needs native graphics; any Throwable is printed in place of the picture, after
        // the text output is already out.
        try {
            picture(top.getWindow().getDecorView(), windows);
        } catch (Throwable e) {
            System.out.println("画面: 这台机器画不出 (" + e + ")");
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The top screen's action-bar menu (its overflow items too), or null if it shows none. */
    private Menu actionMenu() {
        // must is false, so a screen without an ActionMenuView yields null and no menu is listed.
        ActionMenuView bar = find(top().getWindow().getDecorView(), ActionMenuView.class, 1, false);
        return bar == null ? null : bar.getMenu();
    }

    /** The windows shown over the top screen (dialogs, popup menus), lowest first. */
    private List<View> windows() {
        View screen = top().getWindow().getDecorView();
        List<View> over = new ArrayList<>();
        // Roots listed before the top screen's own root are passed over, and only shown roots
        // after it are kept.
        boolean above = false;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root == screen) {
                above = true;
            } else if (above && root.isShown()) {
                over.add(root);
            }
        }
        return over;
    }

    /**
     * A tap is action[:arg]; in arg the part before = is the target, and a trailing #n picks the
     * nth match. So click:ok#2 gives name ok and nth 2, and text:phone=139 gives target phone and
     * sets the text 139.
     */
    private void tap(String tap) throws Exception {
        String[] p = tap.split(":", 2);
        List<View> windows = windows();
        // Targets are looked up in the topmost window over the screen when one is shown, else in
        // the screen.
        View root = windows.isEmpty() ? top().getWindow().getDecorView() : windows.get(windows.size() - 1);
        String arg = p.length > 1 ? p[1] : "", target = arg.split("=", 2)[0], name = target.replaceAll("#\\d+$", "");
        int nth = name.equals(target) ? 1 : Integer.parseInt(target.substring(name.length() + 1));
        if (p[0].equals("click")) {
            View view = find(root, name, nth, true);
            // The climb goes up to the first clickable ancestor, but stops below an AdapterView so
            // a list row stays the target.
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            // A row with no click handling of its own is clicked through its list, at the position
            // the list reports for that view.
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView list = (AdapterView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (p[0].equals("text")) {
            ((TextView) find(root, name, nth, true)).setText(arg.substring(target.length() + 1));
        } else if (p[0].equals("key")) {
            TextView field = find(root, name, nth, true);
            // The field's own IME action is sent; a field that names none gets DONE.
            int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        } else if (p[0].equals("row") || p[0].equals("hold")) {
            AdapterView list = find(root, AdapterView.class, 1, true);
            // Rows count from 1 and past the header views: row:1 on a ListView with one header is
            // position 1.
            int position = Integer.parseInt(p[1]) - 1 + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
            View row = row(list, position);
            // hold long-clicks the row; otherwise a row with its own listener is clicked directly
            // and any other goes through the list's item click.
            if (p[0].equals("hold")) {
                row.performLongClick();
            } else if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (p[0].equals("pull")) {
            View list = find(root, PullToRefreshBase.class, 1, true);
            // On an 800 px tall list, pull starts at 200 and moves down 400 px to 600, and pull:up
            // starts at 600 and moves up to 200; x stays at the middle.
            float x = list.getWidth() / 2f, from = list.getHeight() / 4f * (name.equals("up") ? 3 : 1), by = list.getHeight() / 2f * (name.equals("up") ? -1 : 1);
            long time = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
            // Ten moves 16 ms apart, each a tenth of the way, then the up event 200 ms after the
            // down.
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, from + by, 0));
        } else if (p[0].equals("menu")) {
            menu(root, name);
        } else if (p[0].equals("push")) {
            // push:type/id/text asks the server for a message to the logged-in user, or to user 0
            // when nobody is logged in.
            String[] push = arg.split("/", 3);
            int msgId = StubServer.pushMessage(MyApplication.isLogin() ? MyApplication.getUserInfo().getUserId() : 0,
                    Integer.parseInt(push[0]), Integer.parseInt(push[1]), push[2]);
            // A msgId of 0 is taken as a failed push and stops the run.
            if (msgId == 0) {
                throw new IllegalArgumentException("推送不了: 没有登录，或服务器上没有这一项");
            }
            // The broadcast carries the message id, the app's label as title and the text as
            // content, and goes only to this package.
            app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName()).putExtra("msgId", (long) msgId)
                    .putExtra("title", app.getApplicationInfo().loadLabel(app.getPackageManager()).toString()).putExtra("content", push[2]));
        } else if (p[0].equals("notice")) {
            // The newest notification is the one with the latest when; >= lets a later one in the
            // list win a tie.
            Notification newest = null;
            for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                newest = newest == null || shown.when >= newest.when ? shown : newest;
            }
            if (newest == null) {
                throw new IllegalArgumentException("没有通知");
            }
            newest.contentIntent.send();
        } else if (p[0].equals("back")) {
            // Key down then up on root, so the topmost window, dialog or screen, gets the back
            // key.
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // Any other action stops the run with the list of tap forms.
            throw new IllegalArgumentException("click:id或文字[#第几个], text:id=文字, key:id, row:第几行, hold:第几行, pull[:up], menu:菜单id, push:类型/编号/文字, notice, back");
        }
    }

    /** The list's row at that position as it shows, the list scrolled to it when it is below the screen. */
    private static View row(AdapterView list, int position) {
        // Positions outside 0 to count minus 1 stop the run.
        if (position < 0 || position >= list.getCount()) {
            throw new IllegalArgumentException("列表没有这一行: " + position);
        }
        // A row outside the visible range has no child view; setSelection scrolls to it and 100 ms
        // of looper time lets the list lay it out. Position 12 with first visible position 5 reads
        // child 7.
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Taps the menu item of that id name: a row of the popup menu shown, else a shown item of the action bar's
     * menu (overflow items too); an item with its own view (an action provider's) is tapped on that view.
     */
    private void menu(View root, String name) {
        // getIdentifier gives 0 for an unknown name, which skips both searches below and ends in
        // the exception.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // A popup list is looked for only when root is a window over the screen, not the screen
        // itself.
        AdapterView list = root == top().getWindow().getDecorView() ? null : find(root, AdapterView.class, 1, false);
        for (int i = 0; list != null && id != 0 && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MenuItem && ((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                // The row goes through row(), so a row below the visible part is scrolled into
                // view before its click.
                list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        Menu menu = actionMenu();
        MenuItem item = menu == null || id == 0 ? null : menu.findItem(id);
        if (item == null || !item.isVisible()) {
            throw new IllegalArgumentException("菜单中没有: " + name);
        }
        // An item that has its own view, such as an action provider's, is tapped on that view when
        // it has a listener; otherwise the menu performs the item.
        View view = MenuItemCompat.getActionView(item);
        if (view != null && view.hasOnClickListeners()) {
            view.performClick();
        } else {
            menu.performIdentifierAction(id, 0);
        }
    }

    /** Runs the main looper (the clock moves `ms`) until the requests end; starts what the app started. */
    private void settle(long ms) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop runs past ms while a pool thread works or a task waits; settle(1500) runs at
        // least 15 slices.
        for (long t = 0; t < ms || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for the pool threads to answer, since idling moves only the looper's
            // clock.
            Thread.sleep(30);
            Intent intent;
            // Each started service is built and created once per class, then gets a startCommand
            // with every intent sent to it.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            ShadowActivity.IntentForResult started;
            // Only the top screen's starts are read, plain starts coming with code -1; opening one
            // makes it the top, so the loop goes on with the new top's starts.
            while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                open(started.intent, started.requestCode);
            }
            // When the shown screen finished, the screen now on top is brought back through
            // restart and resume.
            if (close()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    /**
     * Takes the finished screens off the stack; each started for a result hands it, with its request code, to the
     * screen below it. True if the top screen went.
     */
    private boolean close() {
        boolean topWent = false;
        // Walks from the top down to index 1, so the bottom screen stays on the stack even when it
        // finishes.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity done = stack.get(i).get();
            if (done.isFinishing()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                // The request code stored by open(); -1 means no result is handed down.
                int requestCode = requestCodes.remove(done);
                if (requestCode >= 0) {
                    // The result, with the finished screen's code and intent, goes to the screen
                    // directly below it.
                    shadowOf(stack.get(i - 1).get()).internalCallDispatchActivityResult(null, requestCode,
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                // A screen that is still resumed is paused and stopped before it is destroyed.
                if (done.isResumed()) {
                    controller.pause().stop();
                }
                // After the removal, i equals the size only when i was the last index: removing
                // index 2 of 3 leaves size 2.
                topWent |= i == stack.size();
                controller.destroy();
            }
        }
        return topWent;
    }

    /**
     * Starts a screen as the device does: only one the manifest declares. With FLAG_ACTIVITY_CLEAR_TOP the screens
     * above one of its class finish; with FLAG_ACTIVITY_SINGLE_TOP as well, that one takes the intent.
     */
    private void open(Intent intent, int requestCode) throws Exception {
        // A screen the manifest does not declare stops the run.
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("清单中没有: " + intent);
        }
        // The flag is tested in the loop condition, so without CLEAR_TOP no screen is searched.
        for (int i = stack.size() - 1; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--) {
            Activity same = stack.get(i).get();
            if (same.getComponentName().equals(intent.getComponent())) {
                // Every screen above the match is finished, and close() takes them off, handing on
                // their results.
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                close();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // A resumed screen is paused and a stopped one restarted, so newIntent runs
                    // from the paused state either way before the screen resumes.
                    if (same.isResumed()) {
                        stack.get(i).pause();
                    } else {
                        stack.get(i).restart();
                    }
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
                // Without SINGLE_TOP the match finishes too, and a new instance is built in its
                // place.
                same.finish();
                close();
                break;
            }
        }
        // The current top is paused and stopped before the new screen is set up over it.
        if (!stack.isEmpty() && top().isResumed()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        // The code is keyed by the new activity, which close() looks up when it finishes.
        requestCodes.put(top(), requestCode);
    }

    private void toast() {
        // Only the latest toast's text is printed, even when several showed since the last call.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The `nth` view on screen under `root` whose id name, text or hint is `name`, or of class `name`; it must be there
     * if `must`. On screen: shown, and of a ViewPager only the page shown.
     */
    private static <T> T find(View root, Object name, int nth, boolean must) {
        // nth counts from 1; a shortage with must false returns null.
        List<View> found = new ArrayList<>();
        find(root, name, found);
        if (found.size() < nth && must) {
            throw new IllegalArgumentException("屏幕上没有: " + name + (nth > 1 ? "#" + nth : ""));
        }
        return found.size() < nth ? null : (T) found.get(nth - 1);
    }

    private static void find(View view, Object name, List<View> found) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return;
        }
        // Only ids above 0 have an entry name to compare.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // A Class matches by instance; a string matches the id name or a TextView's text or hint.
        if (name instanceof Class ? ((Class) name).isInstance(view) : name.equals(id) || view instanceof TextView
                && (name.equals(((TextView) view).getText().toString()) || name.equals(String.valueOf(((TextView) view).getHint())))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // ViewPager pages other than the current one are left out, so targets come only from
            // the page shown.
            if (!otherPage(view, ((ViewGroup) view).getChildAt(i))) {
                find(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    /** A page of the ViewPager `parent` that is not the one shown. */
    private static boolean otherPage(View parent, View child) {
        // The page's position is read by reflection from ViewPager.LayoutParams; decor children
        // are always kept.
        return parent instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                && (int) ReflectionHelpers.getField(child.getLayoutParams(), "position") != ((ViewPager) parent).getCurrentItem();
    }

    /** The shown texts (an empty field shows its hint in brackets) and the buttons without text, with their ids. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets; an empty field with no hint prints
            // nothing.
            String shown = text.length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + shown.replace("\n", " / ") + id);
            }
        } else if (view.hasOnClickListeners() && !id.isEmpty()) {
            // A clickable view that is no TextView is printed only when it has an id name.
            System.out.println(indent + "[按钮]" + id);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!otherPage(view, ((ViewGroup) view).getChildAt(i))) {
                // The children of a list or grid are indented two spaces under it.
                print(((ViewGroup) view).getChildAt(i), view instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }

    /** The screen and the windows over it (a dialog centred, the screen dimmed behind it) to target/start.png. */
    private static void picture(View screen, List<View> windows) throws Exception {
        // The bitmap takes the screen's decor view size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View box : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) box.getLayoutParams();
            // save and restore keep each window's translation from carrying over to the next.
            canvas.save();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A window that dims what is behind it gets a translucent dark layer first.
                canvas.drawColor(0x99000000);
            }
            if ((params.gravity & Gravity.CENTER) == Gravity.CENTER) {
                // Both axes must be centred; a 600x400 dialog over a 720x1280 screen is drawn at
                // (60, 440).
                canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            } else {
                // Any other window is drawn at its own x and y offsets.
                canvas.translate(params.x, params.y);
            }
            box.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory of the run.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面: " + file.getAbsolutePath());
    }

    /** The device's photo store (MediaStore.Images) over the photos that start() puts on external storage. */
    public static class Photos extends PhotoAlbumActivityTest.FakeMediaStore {
        /** The photos, newest first; `args` (a selection on bucket_id) picks one album. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // RowBuilder.add drops any column that is not in the asked projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PHOTOS.length; i++) {
                File file = new File(Environment.getExternalStorageDirectory(), PHOTOS[i][0] + "/" + PHOTOS[i][1]);
                // The bucket id is the decimal hash code of the lowercased folder path, so both
                // photos in DCIM/Camera share one bucket.
                String bucket = String.valueOf(file.getParent().toLowerCase().hashCode());
                // Without selection arguments every photo is listed; otherwise only those of the
                // bucket in args[0].
                if (args == null || args[0].equals(bucket)) {
                    // _id counts from 1, and date_added falls by 3600 per entry, so earlier
                    // entries are newer.
                    cursor.newRow().add("_id", i + 1).add("_data", file.getPath()).add("bucket_id", bucket)
                            .add("bucket_display_name", file.getParentFile().getName()).add("date_added", 1766000000 - i * 3600);
                }
            }
            return cursor;
        }
    }
}
