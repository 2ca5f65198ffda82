/*
 * Tests the three composers (travel note, footprint, follow tour) together with the upload
 * services that send their work. A composer saves its work into a PublishDao queue and finishes, a
 * service started afterwards sends what waits, and the lists read back from the server show the
 * result. Some tests drive the composer views and menu items; others write pending uploads
 * straight into PublishDao with pending. left maps each service class to its queue, and none
 * treats null or empty as drained, which is the condition runService waits for.
 */
package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.ServerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.androidframework.activity.PhotoAlbumActivity;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.PublishDao;
import com.quanovex.cloudtour2.fragment.FollowTourFragment;
import com.quanovex.cloudtour2.fragment.FootprintFragment;
import com.quanovex.cloudtour2.fragment.TravelFragment;
import com.quanovex.cloudtour2.service.PublishFootService;
import com.quanovex.cloudtour2.service.PublishRouteService;
import com.quanovex.cloudtour2.service.PublishTravelService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

/** Publishing jobs: travel note, footprint and follow tour, through the composers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest extends ServerTests {

    /** The first view of that class (and text, if given) under root. */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // Depth-first: the root is tested before its children, and the children in index order, so
        // the first match in layout order wins; null is returned when nothing matches. When text
        // is given, cls must be TextView or a subclass, because root is cast to read its text.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects image(name) for each name in argument order; the list feeds setImageList and the
     * photo album result intent.
     */
    private static ArrayList<String> images(String... names) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(image(name));
        }
        return list;
    }

    /**
     * Null counts as empty, so the check holds whichever of the two the queries return.
     */
    private static boolean none(List<Map> uploads) {
        return uploads == null || uploads.isEmpty();
    }

    /** A footprint, a travel note and a follow tour waiting to be sent, each with a picture already on the server and a text. */
    private static String pending(int me) {
        // Writes one upload per queue for user me, each using the same picture URL on the resource
        // host. The footprint has content and a one-picture list; the travel note and follow tour
        // share one JSON body whose single day holds an image entry and a text entry. Returns the
        // URL for the content checks.
        String img = HttpService.resHost + "/CloudTourResApi/images/cover.png";
        Map foot = new HashMap(), note = new HashMap(), day = new HashMap(), text = new HashMap();
        foot.put("_userId", me);
        foot.put("content", "东京的早晨");
        foot.put("contentImage", Collections.singletonList(img));
        PublishDao.getInstance().insertFootUpload(app(), me, JsonUtils.toJson(foot));
        text.put("text", "第一天");
        day.put("contentJson", Arrays.asList(Collections.singletonMap("image", img), text));
        note.put("_userId", me);
        note.put("title", "东京三日");
        note.put("coverImg", img);
        note.put("days", Collections.singletonList(day));
        // The same note body goes into both the travel and route queues;
        // picturesAlreadyOnTheServerArePublished expects both to come back with the text entry's
        // text stored under content.
        PublishDao.getInstance().insertTravelUpload(app(), null, me, "东京三日", JsonUtils.toJson(note));
        PublishDao.getInstance().insertRouteUpload(app(), null, me, "东京三日", JsonUtils.toJson(note));
        return img;
    }

    /**
     * The three upload services; left pairs each one with its own queue.
     */
    private static final List<Class<? extends Service>> SERVICES = Arrays.asList(PublishFootService.class, PublishTravelService.class, PublishRouteService.class);

    /** What waits to be sent by that service. */
    private static List<Map> left(Class<?> cls) {
        // Any class other than the foot and travel services falls through to the route queue.
        return cls == PublishFootService.class ? PublishDao.getInstance().findFootUpload(app(), 0L)
                : cls == PublishTravelService.class ? PublishDao.getInstance().findTravelUpload(app(), 0L) : PublishDao.getInstance().findRouteUpload(app(), 0L);
    }

    /**
     * Each service first runs while every request fails: it must stop itself without starting
     * another service, and its upload must stay queued. With the hosts restored, a second run of
     * each service drains its queue, which shows that nothing was dropped on failure.
     */
    @Test
    public void failedPublishWaitsForTheNextStart() throws Exception {
        pending(MapUtils.getInt(login("13800000001", "小云"), "userId"));
        String host = HttpService.apiHost;
        // Both hosts are redirected so that each request fails; host keeps the old apiHost for the
        // restore below.
        HttpService.apiHost = HttpService.resHost = "http://127.0.0.1:1";
        for (Class<? extends Service> cls : SERVICES) {
            // The wait ends when the service stops itself or has started another service,
            // whichever happens first.
            ShadowService service = shadowOf(Robolectric.buildService(cls).create().startCommand(0, 1).get());
            waitFor(() -> service.isStoppedBySelf() || shadowOf(app()).peekNextStartedService() != null);
            // getNextStartedService also removes the entry it returns, so the next service in the
            // loop starts from an empty record.
            assertNull(shadowOf(app()).getNextStartedService());
            assertFalse(none(left(cls)));
        }
        HttpService.apiHost = HttpService.resHost = host;
        for (Class<? extends Service> cls : SERVICES) {
            runService(cls, () -> none(left(cls)));
        }
    }

    /**
     * Each pending item already holds a server URL, so every service drains its queue. Each list
     * then holds the item with that picture: the footprint's contentImage prints as a one-element
     * list, and each day's contentJson as the image entry followed by the text under content.
     */
    @Test
    public void picturesAlreadyOnTheServerArePublished() throws Exception {
        int me = MapUtils.getInt(login("13800000001", "小云"), "userId");
        String img = pending(me);
        for (Class<? extends Service> cls : SERVICES) {
            runService(cls, () -> none(left(cls)));
        }
        // get(0) is the single item this user has published of that kind.
        Map foot = (Map) ((List) data(h -> HttpService.stepList(1, h, me, 0, null, false, 1))).get(0);
        assertEquals("[" + img + "]", MapUtils.getString(foot, "contentImage"));
        Map note = (Map) ((List) data(h -> HttpService.travelList(1, h, me, 0, null, false, 1))).get(0);
        assertEquals("[{image=" + img + "}, {content=第一天}]", MapUtils.getString((Map) ((List) note.get("days")).get(0), "contentJson"));
        Map tour = (Map) ((List) data(h -> HttpService.followTourList(1, h, me, 0, null, false, 1))).get(0);
        assertEquals("[{image=" + img + "}, {content=第一天}]", MapUtils.getString((Map) ((List) tour.get("days")).get(0), "contentJson"));
    }

    @Test
    public void travelNoteWithTwoDaysAndPicture() throws Exception {
        // The composer starts with the summary on page 0 and one day; dayAddMenu adds a second
        // day, so pages 1 and 2 are the days. The follow-tour cost label must be either absent or
        // hidden on a travel note.
        int me = MapUtils.getInt(login("13800000001", "小云"), "userId");
        PublishTravelActivity composer = start(PublishTravelActivity.class, new Intent());
        View summary = composer.adapter.getItem(0).getView();
        TextView tourLabel = find(summary, TextView.class, "费用");
        assertTrue(tourLabel == null || !tourLabel.isShown());
        ((EditText) summary.findViewById(R.id.title)).setText("东京三日");
        ((ImagePickerGridView) summary.findViewById(R.id.image_picker)).setImageList(images("cover"));
        shadowOf(composer).clickMenuItem(R.id.dayAddMenu);
        View page = null;
        for (int day = 1; day <= 2; day++) {
            // Switching the indicator and idling the looper lets the pager build that day's page
            // before getView is read.
            composer.indicator.setCurrentItem(day);
            shadowOf(Looper.getMainLooper()).idle();
            page = composer.adapter.getItem(day).getView();
            ((TextView) page.findViewById(R.id.time)).setText("2026-05-0" + day);
            pickCity(composer, page.findViewById(R.id.locationText), 101, "东京");
            find(page, EditText.class, null).setText("第" + day + "天");
        }
        // After the loop, page is day 2; its add-picture button is clicked, and the album result
        // carrying the day2 picture is delivered by hand.
        find(page, TextView.class, "添加图片").performClick();
        shadowOf(composer).receiveResult(new Intent(composer, PhotoAlbumActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("imageList", images("day2")));
        // Publishing queues the note and closes the composer; the upload itself waits until
        // runService starts the service.
        composer.onMenuItemClick(new RoboMenuItem(R.id.publishMenu));
        assertTrue(composer.isFinishing());

        runService(PublishTravelService.class, () -> none(PublishDao.getInstance().findTravelUpload(app(), 0L)));
        TravelListActivity notes = start(TravelListActivity.class, new Intent(app(), TravelListActivity.class).putExtra("userId", me));
        ListView list = list(fragment(notes, TravelFragment.class));
        waitFor(() -> rows(list.getAdapter(), "title").equals("东京三日;"));
        // Once uploaded, the cover and the day pictures come back as http URLs.
        assertTrue(rows(list.getAdapter(), "coverImg").startsWith("http://"));
        assertTrue(rows(list.getAdapter(), "days").contains("image=http://"));
    }

    @Test
    public void footprintShowsAtOnceThenFromServer() throws Exception {
        login("13800000001", "小云");
        PublishFootActivity composer = start(PublishFootActivity.class, new Intent());
        ((EditText) composer.findViewById(R.id.content_edit)).setText("东京的早晨");
        ((ImagePickerGridView) composer.findViewById(R.id.imageGrid)).setImageList(images("f1", "f2"));
        composer.findViewById(R.id.location_text).performClick();
        InputLocationActivity place = opened(InputLocationActivity.class);
        ((EditText) place.findViewById(R.id.country)).setText("日本");
        ((EditText) place.findViewById(R.id.city)).setText("东京");
        // Committing the location screen and going back hands the typed country and city to the
        // composer.
        place.findViewById(R.id.commit_button).performClick();
        back(place, composer);
        shadowOf(composer).clickMenuItem(R.id.commit);
        assertTrue(composer.isFinishing());

        FootprintListActivity feed = start(FootprintListActivity.class, new Intent());
        ListView local = list(fragment(feed, FootprintFragment.class));
        waitFor(() -> rows(local.getAdapter(), "content").equals("东京的早晨;"));
        assertFalse(rows(local.getAdapter(), "localId").equals(";"));

        runService(PublishFootService.class, () -> none(PublishDao.getInstance().findFootUpload(app(), 0L)));
        FootprintListActivity again = start(FootprintListActivity.class, new Intent());
        ListView served = list(fragment(again, FootprintFragment.class));
        waitFor(() -> rows(served.getAdapter(), "contentImage").startsWith("[http://"));
        assertEquals("东京的早晨;", rows(served.getAdapter(), "content"));
        assertEquals("东京;", rows(served.getAdapter(), "cityName"));
    }

    @Test
    public void followTourPublished() throws Exception {
        // Besides the title and picture, the follow-tour summary takes a date, a price, a
        // discounted price and a number of places; page 1, the one day, gets a date and a city
        // before publishing.
        int me = MapUtils.getInt(login("13800000001", "小云"), "userId");
        PublishRouterActivity composer = start(PublishRouterActivity.class, new Intent());
        View summary = composer.adapter.getItem(0).getView();
        ((EditText) summary.findViewById(R.id.title)).setText("京都赏枫");
        ((ImagePickerGridView) summary.findViewById(R.id.image_picker)).setImageList(images("route"));
        ((TextView) summary.findViewById(R.id.time)).setText("2026-11-01");
        ((EditText) summary.findViewById(R.id.expanse)).setText("8000");
        ((EditText) summary.findViewById(R.id.favorablePrice)).setText("7000");
        ((EditText) summary.findViewById(R.id.num)).setText("10");
        composer.indicator.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View day = composer.adapter.getItem(1).getView();
        ((TextView) day.findViewById(R.id.time)).setText("2026-11-01");
        pickCity(composer, day.findViewById(R.id.locationText), 101, "东京");
        composer.onMenuItemClick(new RoboMenuItem(R.id.publishMenu));
        assertTrue(composer.isFinishing());

        // The tour appears in the list once the route queue is empty.
        runService(PublishRouteService.class, () -> none(PublishDao.getInstance().findRouteUpload(app(), 0L)));
        FollowTourListActivity tours = start(FollowTourListActivity.class, new Intent(app(), FollowTourListActivity.class).putExtra("userId", me));
        ListView list = list(fragment(tours, FollowTourFragment.class));
        waitFor(() -> rows(list.getAdapter(), "title").equals("京都赏枫;"));
    }

    /** Days move among the days only: the summary keeps page 0, so no move is offered on it or before day 1. */
    @Test
    public void summaryStaysFirstWhenDaysMove() throws Exception {
        // dayAddMenu gives two day pages after the summary. The pager is measured and laid out at
        // 480 by 800 by hand before setCurrentItem is called, so it has a size to page in.
        login("13800000001", "小云");
        PublishRouterActivity composer = start(PublishRouterActivity.class, new Intent());
        shadowOf(composer).clickMenuItem(R.id.dayAddMenu);
        composer.pagerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        composer.pagerView.layout(0, 0, 480, 800);
        composer.pagerView.setCurrentItem(0, false);
        assertFalse(composer.dayAfterMenu.isVisible());
        // On day 1 the move-before item is hidden and the move-after item is shown, because day 2
        // follows.
        composer.pagerView.setCurrentItem(1, false);
        assertFalse(composer.dayBeforeMenu.isVisible());
        assertTrue(composer.dayAfterMenu.isVisible());
        // keys other than back are the system's (volume); back still asks first
        assertFalse(composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back shows the alert dialog and leaves the composer open.
        composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(composer.isFinishing());
    }

    @Test
    public void noTitleOrPictureRefused() throws Exception {
        // A travel note with nothing entered is refused with the title toast, and a footprint with
        // text but no picture is refused with the picture toast; neither composer finishes and
        // neither queue gains an entry.
        login("13800000001", "小云");
        PublishTravelActivity travel = start(PublishTravelActivity.class, new Intent());
        travel.onMenuItemClick(new RoboMenuItem(R.id.publishMenu));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(travel.isFinishing());
        assertTrue(none(PublishDao.getInstance().findTravelUpload(app(), 0L)));

        PublishFootActivity foot = start(PublishFootActivity.class, new Intent());
        ((EditText) foot.findViewById(R.id.content_edit)).setText("没有图片");
        shadowOf(foot).clickMenuItem(R.id.commit);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(foot.isFinishing());
        assertTrue(none(PublishDao.getInstance().findFootUpload(app(), 0L)));
    }
}
