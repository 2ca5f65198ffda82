/*
 * Runs a multi-page editor for publishing a travel route. Page 0 is a summary form and each later
 * page edits one day. A ViewPager and tab indicator show pages from one fragment list that
 * PublishPagerAdapter owns and edits. Toolbar items add, delete or reorder day pages, and the page
 * being scrolled decides which of those items are visible. On the popup's publish item, getInfo
 * gathers all pages into one map and required fields are checked in order. The map is then stored
 * as JSON through PublishDao, a background service is started and the activity finishes.
 */
package com.quanovex.cloudtour2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.dao.PublishDao;
import com.quanovex.cloudtour2.fragment.PublishRouteFragment;
import com.quanovex.cloudtour2.fragment.SummaryFragment;
import com.quanovex.cloudtour2.service.PublishRouteService;
import com.quanovex.cloudtour2.widget.PopupMenuActionProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Receives page events from the indicator and item clicks from the publish popup, besides the
 * usual menu and key callbacks.
 */
public class PublishRouterActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, PopupMenuActionProvider.onMenuItemClickListener{
    ViewPager pagerView;
    TabPageIndicator indicator;
    /**
     * This same list object is handed to the adapter, so the adapter's add, remove and swap calls
     * change it here too.
     */
    List<Fragment> fragments;
    PublishPagerAdapter adapter;

    /**
     * Holds the last selected page so onActivityResult can send results to that page's fragment.
     */
    private int pagePosition;

    /**
     * When non-blank after a successful publish, the draft stored under this id is deleted.
     */
    private String locId;
    /**
     * When non-blank it goes into the info map as "id" and is passed to insertRouteUpload.
     */
    private String dataId;

    /**
     * These stay null until onCreateOptionsMenu runs, which is why initMenu checks dayDelMenu
     * first.
     */
    MenuItem dayDelMenu, dayBeforeMenu, dayAfterMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_router);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerView = (ViewPager) findViewById(R.id.pager);
        fragments = new ArrayList<>();
        PublishRouteFragment publishRouteFragment = new PublishRouteFragment();
        SummaryFragment summaryFragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show", true);
        summaryFragment.setArguments(bundle);
        // Order matters: getInfo casts index 0 to SummaryFragment and every other index to
        // PublishRouteFragment.
        fragments.add(summaryFragment);
        fragments.add(publishRouteFragment);
        adapter = new PublishPagerAdapter(getSupportFragmentManager(), fragments);
        pagerView.setAdapter(adapter);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pagerView);
        indicator.setCurrentItem(0);
        // Page events reach this activity through the indicator and drive initMenu and
        // pagePosition.
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publish_travel, menu);

        dayDelMenu = menu.findItem(R.id.dayDelMenu);
        dayBeforeMenu = menu.findItem(R.id.dayBeforeMenu);
        dayAfterMenu = menu.findItem(R.id.dayAfterMenu);
        // The day items start hidden and appear only after initMenu runs on a page scroll.
        dayDelMenu.setVisible(false);
        dayBeforeMenu.setVisible(false);
        dayAfterMenu.setVisible(false);

        // The publish and save choices live in a popup from this provider, and its clicks arrive
        // in onMenuItemClick rather than onOptionsItemSelected.
        PopupMenuActionProvider popupMenu = new PopupMenuActionProvider(this);
        popupMenu.setIcon(R.mipmap.ic_file_upload_white_24dp);
        popupMenu.setMenu(R.menu.menu_publish_popup);
        popupMenu.setOnMenuItemClickListener(this);
        ((MenuItemImpl)menu.findItem(R.id.publishPopupMenu)).setSupportActionProvider(popupMenu);
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.publishMenu:
                // The map is rebuilt from the pages on each publish, and "date" gets the current
                // time in epoch milliseconds.
                Map info = getInfo();
                info.put("date", new Date().getTime());

                String title = MapUtils.getString(info, "title");
                String coverImg = MapUtils.getString(info, "coverImg");
                String departureTime = MapUtils.getString(info, "departureTime");
                String expenses = MapUtils.getString(info, "expenses");
                String favorablePrice = MapUtils.getString(info, "favorablePrice");
                String quota = MapUtils.getString(info, "quota");

                // Checks run in order and the first blank field shows a toast and stops. Only a
                // missing quota also moves back to the summary tab.
                if (StringUtils.isBlank(title)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请输入标题");
                    return;
                }
                if (StringUtils.isBlank(coverImg)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请选择封面图");
                    return;
                }
                if (StringUtils.isBlank(departureTime)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请选择出发时间");
                    return;
                }
                if (StringUtils.isBlank(expenses)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请输入费用");
                    return;
                }
                if (StringUtils.isBlank(favorablePrice)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请输入优惠价");
                    return;
                }
                if (StringUtils.isBlank(quota)) {
                    ToastUtils.showShort(PublishRouterActivity.this, "请输入名额");
                    indicator.setCurrentItem(0);
                    return;
                }

                // Day i sits on tab i + 1 because tab 0 is the summary. For example, a blank
                // routeDate in the second day (i = 1) selects tab 2.
                List<Map> days = (List<Map>) MapUtils.get(info, "days");
                for (int i = 0; i < days.size(); i++) {
                    Map day = days.get(i);
                    String date = MapUtils.getString(day, "routeDate");
                    int cityId = MapUtils.getInt(day, "cityId");
                    List<Map> contentJson = (List<Map>) MapUtils.get(day, "contentJson");

                    if (StringUtils.isBlank(date)) {
                        indicator.setCurrentItem(i + 1);
                        ToastUtils.showShort(PublishRouterActivity.this, "请选择时间");
                        return;
                    }

                    // A cityId of 0 counts as no city chosen.
                    if (cityId == 0) {
                        indicator.setCurrentItem(i + 1);
                        ToastUtils.showShort(PublishRouterActivity.this, "请选择城市");
                        return;
                    }

                    for (Map c : contentJson) {
                    }

                }

                // The record is keyed by the current user's id, with the title passed separately
                // and the whole map stored as JSON.
                PublishDao.getInstance().insertRouteUpload(this, dataId, MyApplication.getUserInfo().getUserId().intValue(), title, JsonUtils.toJson(info));
                if (StringUtils.isNotBlank(locId)) {
                    PublishDao.getInstance().deletePublishDraft(this, locId);
                }
                // RESULT_OK is set before finish so the caller learns that a route was published.
                setResult(RESULT_OK);
                ToastUtils.showShort(this, "发布成功");

                Intent intent = new Intent();
                intent.putExtra("type", "travel");
                // The service starts only after the upload record has been inserted.
                startService(new Intent(this, PublishRouteService.class));
                finish();
                break;
            case R.id.saveMenu:
                ToastUtils.showShort(this, "保存成功");
                break;
        }
    }

    /**
     * Sets the visibility of the day items for the page at this position. With four pages (summary
     * plus three days), position 1 shows delete and after, position 2 shows delete, before and
     * after, and position 3 shows delete and before.
     */
    private void initMenu(int position) {
        if (dayDelMenu != null) {
            if (adapter.getCount() <= 1) {
                dayDelMenu.setVisible(false);
                dayBeforeMenu.setVisible(false);
                dayAfterMenu.setVisible(false);
            } else {
                dayDelMenu.setVisible(true);
                // The summary stays at index 0: nothing moves on it, and day 1 does not move before
                // it.
                if (position == 0) {
                    dayBeforeMenu.setVisible(false);
                    dayAfterMenu.setVisible(false);
                    dayDelMenu.setVisible(false);
                } else if (position == adapter.getCount() - 1) {
                    // Requiring position > 1 stops day 1 from being swapped in front of the
                    // summary.
                    dayBeforeMenu.setVisible(position > 1);
                    dayAfterMenu.setVisible(false);
                } else {
                    dayDelMenu.setVisible(true);
                    dayBeforeMenu.setVisible(position > 1);
                    dayAfterMenu.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, backAlert shows the dialog and false is returned, so leaving depends on the
        // dialog's exit button.
        boolean backHandler = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandler = false;
            backAlert();
        }
        // Back only asks; other keys (volume) go to super.
        return backHandler && super.onKeyDown(keyCode, event);
    }

    /**
     * Each day branch first edits the adapter's list, then rebuilds the tabs with
     * indicator.notifyDataSetChanged, and then selects the moved or new page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                backAlert();
                break;
            case R.id.dayAddMenu:
                // A new day is appended last and becomes the selected tab.
                adapter.addFragment(new PublishRouteFragment());
                indicator.notifyDataSetChanged();
                indicator.setCurrentItem(adapter.getCount() - 1);
                break;
            case R.id.dayDelMenu:
                int position = pagerView.getCurrentItem();
                // The summary at position 0 is never removed. After a removal the selection is
                // clamped: with four pages, deleting position 3 leaves three, so position 3
                // becomes 2.
                if (position != 0) {
                    adapter.removeFragment(position);
                    indicator.notifyDataSetChanged();
                    if (position >= adapter.getCount()) {
                        position = adapter.getCount() - 1;
                    }
                    indicator.setCurrentItem(position);
                }
                break;
            case R.id.dayBeforeMenu:
                position = pagerView.getCurrentItem();
                // Swaps the current day with the one before it, and the selection follows the
                // moved page to position - 1.
                adapter.beforeFragment(position);
                indicator.notifyDataSetChanged();
                indicator.setCurrentItem(position - 1);
                break;
            case R.id.dayAfterMenu:
                position = pagerView.getCurrentItem();
                // Swaps the current day with the next one. initMenu hides this item on the last
                // page, so position + 1 exists.
                adapter.afterFragment(position);
                indicator.notifyDataSetChanged();
                indicator.setCurrentItem(position + 1);
                break;
        }

        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll callback, so the day items match the page under the scroll while it
        // happens.
        initMenu(position);
    }

    @Override
    public void onPageSelected(int position) {
        pagePosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves pages from the activity's fragment list, and each edit method calls
     * notifyDataSetChanged.
     */
    public class PublishPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public PublishPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and request every page again on each notify, so
            // swapped or removed pages show at their new indexes.
            return POSITION_NONE;
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
            notifyDataSetChanged();
        }

        public void removeFragment(int position) {
            fragments.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Requires position >= 1. It swaps entries position - 1 and position in place.
         */
        public void beforeFragment(int position) {
            Fragment cur = fragments.get(position);
            Fragment pre = fragments.get(position - 1);
            fragments.set(position - 1, cur);
            fragments.set(position, pre);
            notifyDataSetChanged();
        }

        /**
         * Requires position + 1 < size. It swaps entries position and position + 1 in place.
         */
        public void afterFragment(int position) {
            Fragment cur = fragments.get(position);
            Fragment after = fragments.get(position + 1);
            fragments.set(position + 1, cur);
            fragments.set(position, after);
            notifyDataSetChanged();
        }

        private boolean isEmpty() {
            return fragments == null || fragments.isEmpty();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds an existing fragment by this id, so tying the id to the
            // fragment instead of its index keeps each day's fragment attached to its own data
            // after a swap.
            return fragments.get(position).hashCode();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 pages.
            return isEmpty() ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled as the summary and other pages by day number, so position 2 gives
            // "第2天".
            return position == 0 ? "摘要" : String.format("第%s天", position);
        }
    }

    /**
     * Builds the publish map from the user's id and name, the optional "id", the summary fields
     * from page 0, and "days", a list with one map per day in the current tab order. Reordering
     * tabs therefore reorders the days.
     */
    private Map getInfo() {
        List<Map> days = new ArrayList<>();
        Map info = new HashMap();
        info.put("_userId", MyApplication.getUserInfo().getUserId());
        info.put("name", MyApplication.getUserInfo().getName());
        if (StringUtils.isNotBlank(dataId)) {
            info.put("id", dataId);
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0) {
                SummaryFragment fragment = (SummaryFragment)adapter.getItem(0);
                info.put("title", fragment.getTitle());
                info.put("coverImg", fragment.getImage());
                info.put("departureTime", fragment.getDepartureTime());
                info.put("expenses", fragment.getExpenses());
                info.put("favorablePrice", fragment.getFavorablePrice());
                info.put("quota", fragment.getQuota());
            } else {
                PublishRouteFragment fragment = (PublishRouteFragment)adapter.getItem(i);
                Map day = fragment.getInfo();
                days.add(day);
            }
        }
        info.put("days", days);

        return info;
    }

    private void backAlert() {
        // The neutral button finishes the activity and the negative button only dismisses the
        // dialog, so the editor stays open.
        new AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle("提示")
                .setMessage("正在编辑，确定要退出吗？")
                .setNeutralButton("退出",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int whichButton){
                        finish();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends the result to the fragment of the last selected page, so a picker started from
        // that page gets its answer.
        Fragment fragment =  adapter.getItem(pagePosition);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
