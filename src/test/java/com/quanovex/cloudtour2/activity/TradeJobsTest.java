package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.activity.TradeSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying and selling jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    private static ListAdapter list(Fragment fragment) {
        return ((AutoLoadRefreshListView) fragment.getView().findViewById(R.id.listView)).getRefreshableView().getAdapter();
    }

    @Test
    public void bookWithNewAddressGivesUnpaidOrder() throws Exception {
        server();
        login("13800000001", "领队");
        Map bring = bring();
        login("13800000002", "买家");

        BookPurchasingActivity book = start(BookPurchasingActivity.class,
                new Intent(app(), BookPurchasingActivity.class).putExtra("data", (Serializable) bring));
        book.findViewById(R.id.select_info).performClick();
        AddressListActivity addresses = opened(AddressListActivity.class);
        shadowOf(addresses).clickMenuItem(R.id.addAddressMenu);
        AddAddressActivity add = opened(AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.name_edit)).setText("张三");
        ((EditText) add.findViewById(R.id.phone_edit)).setText("13900000000");
        ((EditText) add.findViewById(R.id.desc_edit)).setText("东京都1号");
        shadowOf(add).clickMenuItem(R.id.commit);
        waitFor(add::isFinishing);
        back(add, addresses);
        ListView listView = (ListView) addresses.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter().getItem(0) != null);
        shadowOf(listView).performItemClick(0);
        back(addresses, book);
        assertEquals("张三", ((TextView) book.findViewById(R.id.name_edit)).getText().toString());

        book.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        TextView status = (TextView) detail.findViewById(R.id.status_text);
        waitFor(() -> "等待买家付款".equals(status.getText().toString()));

        BookedPurchasingActivity orders = start(BookedPurchasingActivity.class, new Intent());
        Fragment noPay = orders.getNoPayFragment();
        waitFor(() -> rows(list(noPay), "goodsName").equals("面霜;"));
    }
}
