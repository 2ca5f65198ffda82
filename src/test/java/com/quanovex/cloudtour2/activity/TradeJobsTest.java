/*
 * Drives buying and selling flows through the app's activities under Robolectric. In each flow a
 * seller logs in and publishes with bring(), and a buyer logs in to order. The test then clicks
 * through screens and waits on list adapters until the expected rows appear. Afterwards it checks
 * the server's side by calling HttpService directly through data(). Users are switched with
 * login() or MyApplication.refreshUserInfo before each step, because screens and helper calls act
 * as the current user. PayTask.paidForTests is static state that one test sets and the @After
 * method clears.
 */
package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.ServerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.fragment.NeedSendFragment;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;
import com.quanovex.cloudtour2.fragment.SendFragment;
import com.quanovex.cloudtour2.utils.ImageUpload;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Buying and selling jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest extends ServerTests {

    /**
     * Runs after every test, so a test that makes payments succeed cannot make later tests'
     * payments succeed too.
     */
    @After
    public void unpaid() {
        // Clears the flag that makes the payment call report success.
        PayTask.paidForTests = false;
    }

    @Test
    public void bookWithNewAddressGivesUnpaidOrder() throws Exception {
        // The seller must be logged in while bring() publishes, and the buyer afterwards, so that
        // the booking is made from a different account than the listing.
        login("13800000001", "领队");
        Map bring = bring();
        login("13800000002", "买家");

        // The bring map goes in under the "data" extra; the cast to Serializable is needed because
        // the raw Map type matches no putExtra overload.
        BookPurchasingActivity book = start(BookPurchasingActivity.class,
                new Intent(app(), BookPurchasingActivity.class).putExtra("data", (Serializable) bring));
        // Clicking the address field starts the address list, and opened() fetches and builds that
        // started activity.
        book.findViewById(R.id.select_info).performClick();
        AddressListActivity addresses = opened(AddressListActivity.class);
        // The menu item on the address list starts the form for a new address.
        shadowOf(addresses).clickMenuItem(R.id.addAddressMenu);
        AddAddressActivity add = opened(AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.name_edit)).setText("张三");
        ((EditText) add.findViewById(R.id.phone_edit)).setText("13900000000");
        ((EditText) add.findViewById(R.id.desc_edit)).setText("东京都1号");
        // Saving is asynchronous, so the test waits until the form finishes itself before going
        // back to the list.
        shadowOf(add).clickMenuItem(R.id.commit);
        waitFor(add::isFinishing);
        // back() hands control from the finished form to the list that started it.
        back(add, addresses);
        ListView listView = (ListView) addresses.findViewById(R.id.listView);
        // rows() joins one field of every row, each followed by ';', so "张三;" means exactly one
        // row, holding the new address.
        waitFor(() -> rows(listView.getAdapter(), "userName").equals("张三;"));
        // Choosing the row returns the address to the booking screen, whose name field must then
        // show it.
        clickFirstRow(listView);
        back(addresses, book);
        assertEquals("张三", ((TextView) book.findViewById(R.id.name_edit)).getText().toString());

        // Committing shows a dialog; its negative button is the one that leads on to the order
        // detail in this flow.
        book.findViewById(R.id.commit_btn).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The order detail loads its status asynchronously; "等待买家付款" is the unpaid status text.
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        TextView status = (TextView) detail.findViewById(R.id.status_text);
        waitFor(() -> "等待买家付款".equals(status.getText().toString()));

        // The same order must also appear on the unpaid page of the buyer's orders screen.
        BookedPurchasingActivity orders = start(BookedPurchasingActivity.class, new Intent());
        waitFor(() -> rows(list(orders.getNoPayFragment()).getAdapter(), "goodsName").equals("面霜;"));
    }

    @Test
    public void decimalPriceTimesThreeIsExact() throws Exception {
        login("13800000001", "领队");
        // bring("19.9") publishes with that unit price.
        Map bring = bring("19.9");
        login("13800000002", "买家");
        BookPurchasingActivity book = start(BookPurchasingActivity.class,
                new Intent(app(), BookPurchasingActivity.class).putExtra("data", (Serializable) bring));
        // Two clicks raise the quantity from 1 to 3, so the total shown must be 3 × 19.9 = 59.7.
        book.findViewById(R.id.plus_btn).performClick();
        book.findViewById(R.id.plus_btn).performClick();
        assertEquals("59.7", ((TextView) book.findViewById(R.id.total_price)).getText().toString());

        // The order is booked straight through HttpService with count 3 and total 59.7, bypassing
        // the booking screen.
        Map order = (Map) data(h -> HttpService.bookGoods(1, h, MapUtils.getInt(bring, "userId"), MapUtils.getInt(bring, "id"),
                "", MapUtils.getInt(bring, "goodsId"), "", "", 3, 59.7, "张三", "东京都1号", "13900000000"));
        // The detail screen takes the order id as a string extra.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", MapUtils.getString(order, "orderId")));
        TextView price = (TextView) detail.findViewById(R.id.goods_price);
        waitFor(() -> price.getText().length() > 0);
        // The detail must show the unit price, ¥19.9, not the 59.7 total.
        assertEquals("\u00a519.9", price.getText().toString());
    }

    /**
     * Payment fails while PayTask.paidForTests is false; the order then stays unpaid on the server
     * and is not listed as paid.
     */
    @Test
    public void paymentAnswersUnpaidUntilPaid() throws Exception {
        login("13800000001", "领队");
        Map bring = bring();
        login("13800000002", "买家");
        // order() books the bring as the buyer who is now logged in.
        Map order = order(bring);
        BookedPurchasingActivity orders = start(BookedPurchasingActivity.class, new Intent());
        ListView noPay = list(orders.getNoPayFragment());
        waitFor(() -> rows(noPay.getAdapter(), "goodsName").equals("面霜;"));

        // The pay button opens a list dialog of payment choices, and clickOnItem(0) picks the
        // first.
        firstRow(noPay).findViewById(R.id.pay_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the server must still report the status "unpay".
        assertEquals("unpay", MapUtils.getString((Map) data(h -> HttpService.orderDetail(1, h, MapUtils.getString(order, "orderId"))), "status"));

        // With the flag set, the same steps end in the success toast instead.
        PayTask.paidForTests = true;
        firstRow(noPay).findViewById(R.id.pay_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The test marks the order paid on the server itself before looking at the paid page,
        // which is page 1 of the pager.
        StubServer.payOrder(MapUtils.getString(order, "orderId"));
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> rows(list(orders.getPayedFragment()).getAdapter(), "goodsName").equals("面霜;"));
    }

    /**
     * Cancelling an unpaid order confirms through the dialog's positive button and removes the
     * order from the list.
     */
    @Test
    public void cancelUnpaidOrder() throws Exception {
        login("13800000001", "领队");
        Map bring = bring();
        login("13800000002", "买家");
        order(bring);
        BookedPurchasingActivity orders = start(BookedPurchasingActivity.class, new Intent());
        ListView noPay = list(orders.getNoPayFragment());
        waitFor(() -> rows(noPay.getAdapter(), "goodsName").equals("面霜;"));

        firstRow(noPay).findViewById(R.id.cancel_order).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The list must empty after the cancel.
        waitFor(() -> rows(noPay.getAdapter(), "goodsName").isEmpty());
        // The server's list queried here must be empty too, which shows the cancel reached the
        // server and not only the adapter.
        assertTrue(((List) data(h -> HttpService.myBookedBringList(1, h, 1, 1))).isEmpty());
    }

    /**
     * The order is paid on the server first, so it starts on the seller's to-send page.
     */
    @Test
    public void sellerSendsAndBuyerConfirmsReceipt() throws Exception {
        Map seller = login("13800000001", "领队");
        Map bring = bring();
        Map buyer = login("13800000002", "买家");
        StubServer.payOrder(MapUtils.getString(order(bring), "orderId"));

        // refreshUserInfo makes the seller current again without a new login.
        MyApplication.refreshUserInfo(app(), seller);
        PurchasingManagerActivity manager = start(PurchasingManagerActivity.class,
                new Intent(app(), PurchasingManagerActivity.class).putExtra("bringId", MapUtils.getInt(bring, "id")));
        ((ViewPager) manager.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the seller's pager is the to-send list.
        ListView needSend = list(fragment(manager, NeedSendFragment.class));
        waitFor(() -> rows(needSend.getAdapter(), "name").equals("买家;"));
        settle(); // the page change reloads the list a second time
        // The send button on the first row, confirmed positively, must take the order off the
        // list.
        firstRow(needSend).findViewById(R.id.commit_has_send).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(needSend.getAdapter(), "name").isEmpty());

        // The buyer becomes current again, and page 2 of the buyer's orders is the list of sent
        // goods.
        MyApplication.refreshUserInfo(app(), buyer);
        BookedPurchasingActivity orders = start(BookedPurchasingActivity.class, new Intent());
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(2);
        ListView send = list(fragment(orders, SendFragment.class));
        waitFor(() -> rows(send.getAdapter(), "goodsName").equals("面霜;"));
        settle();
        // Confirming receipt must empty the sent list.
        firstRow(send).findViewById(R.id.receive_btn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(send.getAdapter(), "goodsName").isEmpty());
        // The server query here must then return exactly one order.
        assertEquals(1, ((List) data(h -> HttpService.myBookedBringList(1, h, 4, 1))).size());
    }

    /** The seller's orders to send page on as he scrolls to the end. */
    @Test
    public void sellerPagesHisOrdersToSend() throws Exception {
        Map seller = login("13800000001", "领队");
        // The bring map is copied into a fresh HashMap, and its fields are overridden to publish a
        // larger listing with goodsCount 20.
        Map args = new HashMap(bring());
        args.put("_userId", MapUtils.getInt(seller, "userId"));
        args.put("abstractInfo", "大阪代购");
        args.put("countryId", "1");
        args.put("goodsCount", "20");
        args.put("startTime", "2026-01-01");
        args.put("endTime", "2099-01-01");
        data(h -> HttpService.purchasingPublish(1, h, args));
        // The first entry of the listing query is the bring used below for eleven orders.
        Map big = (Map) ((List) data(h -> HttpService.purchasingList(1, h, 0, 0, 0, null, false, 1))).get(0);
        login("13800000002", "买家");
        // Eleven orders are booked and paid, one more than the first page shows.
        for (int i = 0; i < 11; i++) {
            StubServer.payOrder(MapUtils.getString(order(big), "orderId"));
        }
        MyApplication.refreshUserInfo(app(), seller);
        PurchasingManagerActivity manager = start(PurchasingManagerActivity.class,
                new Intent(app(), PurchasingManagerActivity.class).putExtra("bringId", MapUtils.getInt(big, "id")));
        ((ViewPager) manager.findViewById(R.id.pager)).setCurrentItem(1);
        ListView needSend = list(fragment(manager, NeedSendFragment.class));
        settle();
        // FeedJobsTest's helpers count the rows that carry an orderId and scroll the list to its
        // end.
        assertEquals(10, FeedJobsTest.count(needSend, "orderId"));
        FeedJobsTest.scrollToEnd(needSend);
        settle();
        assertEquals(11, FeedJobsTest.count(needSend, "orderId"));
    }

    /**
     * New goods are made from the goods picker and then published as a bring that appears in the
     * feed.
     */
    @Test
    public void newGoodsPickedToPublishBring() throws Exception {
        login("13800000001", "领队");
        PublishPurchasingActivity publish = start(PublishPurchasingActivity.class, new Intent());
        publish.findViewById(R.id.add_goods).performClick();
        SelectGoodsActivity select = opened(SelectGoodsActivity.class);
        shadowOf(select).clickMenuItem(R.id.addGoodsMenu);
        AddGoodsActivity add = opened(AddGoodsActivity.class);
        ((EditText) add.findViewById(R.id.name_edit)).setText("抹茶");
        ((EditText) add.findViewById(R.id.desc_edit)).setText("京都抹茶");
        ((ImagePickerGridView) add.findViewById(R.id.imageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("a"), image("b"))));
        shadowOf(add).clickMenuItem(R.id.commit);
        // Creating the goods uploads the images, so the test waits for the form to finish.
        waitFor(add::isFinishing);
        ListView goods = ((com.quanovex.cloudtour2.widget.AutoLoadRefreshListView) select.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> rows(goods.getAdapter(), "cnName").equals("抹茶;"));
        // The uploaded goods' main image is a URL, not the local path that was set.
        assertTrue(rows(goods.getAdapter(), "mainImg").startsWith("http://"));
        // Choosing the goods returns them to the publish screen.
        clickFirstRow(goods);
        back(select, publish);

        ((EditText) publish.findViewById(R.id.title)).setText("京都抹茶代购");
        ((EditText) publish.findViewById(R.id.start_time)).setText("2026-01-01");
        ((EditText) publish.findViewById(R.id.end_time)).setText("2099-01-01");
        // pickCity, from ServerTests, sets the area field of the publish screen.
        pickCity(publish, publish.findViewById(R.id.area_btn), 103, "京都");
        ListView goodsRow = (ListView) publish.findViewById(R.id.purchasingList);
        // The list creates no child rows until it is measured and laid out, and without them
        // getChildAt(0) would be null.
        goodsRow.measure(0, 0);
        goodsRow.layout(0, 0, 480, 800);
        ((EditText) goodsRow.getChildAt(0).findViewById(R.id.price)).setText("80");
        ((EditText) goodsRow.getChildAt(0).findViewById(R.id.limit_num)).setText("2");
        ((EditText) goodsRow.getChildAt(0).findViewById(R.id.total_num)).setText("20");
        shadowOf(publish).clickMenuItem(R.id.commit);
        waitFor(publish::isFinishing);

        // The published bring must appear in the purchasing feed with its title.
        PurchasingListActivity feed = start(PurchasingListActivity.class, new Intent());
        waitFor(() -> rows(list(fragment(feed, PurchasingFragment.class)).getAdapter(), "title").equals("京都抹茶代购;"));
    }

    /** Picks 1 January of that year in the date field's picker. */
    private static void pickDate(Activity activity, int field, int year) {
        // Clicking the field shows the date picker as a fragment dialog.
        activity.findViewById(field).performClick();
        // Pending fragment transactions are run so that the fragment can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePickerDialog")).getDialog();
        // Months count from 0, so 0 is January.
        dialog.updateDate(year, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the date-set callback to the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An end date picked first and then passed by the start date is refused on publishing. */
    @Test
    public void bringEndingBeforeItStartsIsRefused() throws Exception {
        login("13800000001", "领队");
        data(h -> HttpService.createGoods(1, h, "面霜", "日本面霜", Arrays.asList(HttpService.resHost + "/CloudTourResApi/images/cover.png")));
        Map goods = (Map) ((List) data(h -> HttpService.productList(1, h, 1))).get(0);
        PublishPurchasingActivity publish = start(PublishPurchasingActivity.class, new Intent());
        ((EditText) publish.findViewById(R.id.title)).setText("面霜代购");
        // The end date is picked first, then a later start date, so the start date ends up after
        // the end date.
        pickDate(publish, R.id.end_time, 2030);
        pickDate(publish, R.id.start_time, 2099);
        publish.findViewById(R.id.add_goods).performClick();
        // receiveResult feeds the goods map back as if the goods picker had returned it.
        shadowOf(publish).receiveResult(new Intent(publish, SelectGoodsActivity.class), Activity.RESULT_OK, new Intent().putExtra("data", (Serializable) goods));
        pickCity(publish, publish.findViewById(R.id.area_btn), 103, "京都");
        ListView goodsRow = (ListView) publish.findViewById(R.id.purchasingList);
        goodsRow.measure(0, 0);
        goodsRow.layout(0, 0, 480, 800);
        // Price, per-buyer limit and total are all filled, so that the dates are the only thing
        // left for the check to refuse.
        for (int id : new int[]{R.id.price, R.id.limit_num, R.id.total_num}) {
            ((EditText) goodsRow.getChildAt(0).findViewById(id)).setText("2");
        }
        shadowOf(publish).clickMenuItem(R.id.commit);
        settle();
        // The publish must be refused with this toast, and the screen must stay open.
        assertTrue(ShadowToast.showedToast("结束时间不能小于开始时间"));
        assertFalse(publish.isFinishing());
    }

    /** Recreated (e.g. turned), the orders screen refreshes the pages it shows when a payment is reported. */
    @Test
    public void ordersRefreshAfterTheScreenIsRecreated() throws Exception {
        login("13800000001", "领队");
        Map bring = bring();
        login("13800000002", "买家");
        // ActivityController keeps a handle that still works after recreate(); get() then returns
        // the new activity instance.
        ActivityController<BookedPurchasingActivity> orders = Robolectric.buildActivity(BookedPurchasingActivity.class, new Intent()).setup();
        settle();
        orders.recreate();
        settle();
        // The order is booked only after the screen has been recreated, so only a refresh can show
        // it.
        order(bring);
        // This broadcast reports a payment with code "0"; the recreated screen must still receive
        // it and reload its unpaid list.
        app().sendBroadcast(new Intent("com.quanovex.cloudtour.PayBroadCast").putExtra("code", "0"));
        ListView noPay = list(orders.get().getNoPayFragment());
        waitFor(() -> rows(noPay.getAdapter(), "goodsName").equals("面霜;"));
    }

    @Test
    public void addGoodsReportsAFailedUpload() throws Exception {
        login("13800000001", "领队");
        AddGoodsActivity add = start(AddGoodsActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.name_edit)).setText("抹茶");
        ((EditText) add.findViewById(R.id.desc_edit)).setText("京都抹茶");
        ((ImagePickerGridView) add.findViewById(R.id.imageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("a"))));
        // The image host is pointed at an unreachable address.
        HttpService.resHost = "http://127.0.0.1:1"; // the upload meets a network error
        shadowOf(add).clickMenuItem(R.id.commit);
        waitFor(() -> "图片上传失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    /**
     * A leader application whose photo uploads all fail shows the network toast and leaves the
     * lead status at 0.
     */
    @Test
    public void leaderApplicationReportsAFailedUpload() throws Exception {
        login("13800000003", "小云");
        ToBeLeaderActivity leader = start(ToBeLeaderActivity.class, new Intent());
        ((EditText) leader.findViewById(R.id.name)).setText("王云");
        ((EditText) leader.findViewById(R.id.sex)).setText("女");
        ((EditText) leader.findViewById(R.id.birthday)).setText("1990-01-01");
        ((EditText) leader.findViewById(R.id.email)).setText("yun@example.com");
        leader.findViewById(R.id.add_special).performClick();
        // getNextStartedActivity takes the intent that the specialty button started, and the
        // result fakes one chosen specialty.
        shadowOf(leader).receiveResult(shadowOf(leader).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("special", new ArrayList<>(Arrays.asList("摄影"))));
        ((ImagePickerGridView) leader.findViewById(R.id.idCardImageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("id1"), image("id2"))));
        ((ImagePickerGridView) leader.findViewById(R.id.teamCardImageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("p1"), image("p2"))));
        // The API host is unreachable, so the uploads fail.
        HttpService.apiHost = "http://127.0.0.1:1"; // every upload meets a network error
        leader.findViewById(R.id.commitBtn).performClick();
        waitFor(() -> "图片上传失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        settle(); // no second round of uploads
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MyApplication.getUserInfo().getLeadStatus());
    }

    @Test
    public void applyToBecomeLeader() throws Exception {
        Map user = login("13800000003", "小云");
        ActivityController<MainActivity> main = mainScreen();
        main.get().getTabHost().setCurrentTabByTag("我的");
        settle();
        View center = main.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        center.findViewById(R.id.to_leader_btn).performClick();
        // The main screen is paused and stopped while the application form is in front, as when
        // another activity covers it.
        main.pause().stop();
        ToBeLeaderActivity leader = opened(ToBeLeaderActivity.class);
        ((EditText) leader.findViewById(R.id.name)).setText("王云");
        ((EditText) leader.findViewById(R.id.sex)).setText("女");
        ((EditText) leader.findViewById(R.id.birthday)).setText("1990-01-01");
        ((EditText) leader.findViewById(R.id.email)).setText("yun@example.com");
        leader.findViewById(R.id.add_special).performClick();
        AddSpecialActivity special = opened(AddSpecialActivity.class);
        // Three specialties are added one at a time through the same text field.
        for (String text : new String[]{"摄影", "滑雪", "日语"}) {
            ((EditText) special.findViewById(R.id.special_edit)).setText(text);
            special.findViewById(R.id.add_btn).performClick();
        }
        ListView specials = (ListView) special.findViewById(R.id.listView);
        // getView(1, null, ...) builds the row for the second specialty so that its delete button
        // can be clicked, which leaves two.
        specials.getAdapter().getView(1, null, specials).findViewById(R.id.delete_btn).performClick();
        shadowOf(special).clickMenuItem(R.id.commit);
        back(special, leader);
        assertEquals(2, ((ViewGroup) leader.findViewById(R.id.specialty_edit)).getChildCount());

        ((ImagePickerGridView) leader.findViewById(R.id.idCardImageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("id1"), image("id2"))));
        ((ImagePickerGridView) leader.findViewById(R.id.teamCardImageGrid)).setImageList(new ArrayList<>(Arrays.asList(image("p1"), image("p2"))));
        // Committing uploads the four photos and shows a dialog that is confirmed with its
        // positive button.
        leader.findViewById(R.id.commitBtn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(leader.isFinishing());
        assertEquals(1, MyApplication.getUserInfo().getLeadStatus());
        // Restarting and resuming the main screen must refresh the tab, hiding the apply button.
        main.restart().resume();
        assertEquals(View.GONE, center.findViewById(R.id.to_leader_btn).getVisibility());
        Map detail = (Map) data(h -> HttpService.userDetail(1, h, MapUtils.getInt(user, "userId")));
        assertEquals(1, MapUtils.getInt(detail, "leadStatus"));
    }

    /** A photo of the leader application reports its start, then its result once, though the upload ends before the screen hears of it. */
    @Test
    public void applicationPhotoUploadReportsStartThenResult() throws Exception {
        File photo = new File(image("id1"));
        // Every listener call appends a marker with the item index, so the final string records
        // both the order and the count of the calls.
        StringBuilder calls = new StringBuilder();
        ImageUpload upload = new ImageUpload(app(), new ImageUpload.Listener() {
            public void uploadItemComplete(ImageUpload.Media media, int index, Object data) { calls.append("完成").append(index).append(';'); }
            public void uploadItemError(ImageUpload.Media media, int index, String msg) { calls.append("错误").append(index).append(';'); }
            public void uploadProgress(ImageUpload.Media media, int index) { calls.append("上传").append(index).append(';'); }
            public void uploadComplete() { calls.append("结束"); }
        }, Collections.<ImageUpload.Media>singletonList(() -> photo), HttpService.apiHost + "/CloudTourResApi/material/image/0");
        // get() waits for the background work to end, and the listener calls queued on the main
        // looper run only after that.
        upload.execute().get();
        // Idling the main looper runs the queued calls; each must fire once, progress then
        // complete then finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传0;完成0;结束", calls.toString());
    }
}
