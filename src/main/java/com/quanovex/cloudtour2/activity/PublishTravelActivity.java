/*
 * Edits a multi-day travel log as pages of a ViewPager. Page 0 is a SummaryFragment for the title
 * and cover, and each later page is a PublishTravelFragment for one day. The adapter's fragments
 * list alone sets the page order. Menu actions add, remove or swap entries in it, then refresh the
 * adapter, the indicator and the menu visibility in that order. Publishing gathers every page
 * through getInfo, checks the title, the cover and each day's date and city, and jumps to the
 * first page with missing input. Otherwise it stores the JSON via PublishDao and starts
 * PublishTravelService.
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
import android.view.Menu;
import android.view.MenuItem;

import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.dao.PublishDao;
import com.quanovex.cloudtour2.fragment.PublishTravelFragment;
import com.quanovex.cloudtour2.fragment.SummaryFragment;
import com.quanovex.cloudtour2.service.PublishTravelService;
import com.quanovex.cloudtour2.widget.PopupMenuActionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发表游记：第 0 页是摘要（标题、封面），其后每页一天；发布时存入待上传表并启动 PublishTravelService。
 */
public class PublishTravelActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, PopupMenuActionProvider.onMenuItemClickListener {
    ViewPager pagerView;
    TabPageIndicator indicator;
    PublishPagerAdapter adapter;

    /**
     * These are null until the options menu is created; initMenu checks dayDelMenu to handle that.
     */
    MenuItem dayDelMenu, dayBeforeMenu, dayAfterMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_travel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        List<Fragment> fragments = new ArrayList<>();
        SummaryFragment summaryFragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show", false);
        summaryFragment.setArguments(bundle);
        // The pager starts with the summary and one day page, so getCount() is 2.
        fragments.add(summaryFragment);
        fragments.add(new PublishTravelFragment());
        adapter = new PublishPagerAdapter(getSupportFragmentManager(), fragments);
        pagerView = (ViewPager) findViewById(R.id.pager);
        pagerView.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pagerView);
        indicator.setCurrentItem(0);
        // Page changes are registered through the indicator, which is bound to the pager, and
        // reach onPageSelected to update the menu.
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish_travel, menu);
        dayDelMenu = menu.findItem(R.id.dayDelMenu);
        dayBeforeMenu = menu.findItem(R.id.dayBeforeMenu);
        dayAfterMenu = menu.findItem(R.id.dayAfterMenu);
        // The menu may be created after the pager, so visibility is applied here for the page
        // already showing.
        initMenu(pagerView.getCurrentItem());

        PopupMenuActionProvider popupMenu = new PopupMenuActionProvider(this);
        popupMenu.setIcon(R.mipmap.ic_file_upload_white_24dp);
        popupMenu.setMenu(R.menu.menu_publish_popup);
        popupMenu.setOnMenuItemClickListener(this);
        ((MenuItemImpl) menu.findItem(R.id.publishPopupMenu)).setSupportActionProvider(popupMenu);
        return true;
    }

    private void initMenu(int position) {
        if (dayDelMenu != null) {
            // last is the index of the final day page. Delete needs a day page and at least two
            // days; before needs a day other than the first; after needs a day that isn't last.
            // With 3 days (last = 3) on page 1, delete and after show and before hides; on page 0
            // all three hide.
            int last = adapter.getCount() - 1;
            dayDelMenu.setVisible(position > 0 && last > 1);
            dayBeforeMenu.setVisible(position > 1);
            dayAfterMenu.setVisible(position > 0 && position < last);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Only the publish entry of the popup is handled; other entries do nothing.
        if (item.getItemId() != R.id.publishMenu) {
            return;
        }
        Map info = getInfo();
        String title = MapUtils.getString(info, "title");
        if (StringUtils.isBlank(title)) {
            // Jumps to the summary page so the user sees the empty field.
            indicator.setCurrentItem(0);
            ToastUtils.showShort(this, "请输入标题");
            return;
        }
        if (StringUtils.isBlank(MapUtils.getString(info, "coverImg"))) {
            indicator.setCurrentItem(0);
            ToastUtils.showShort(this, "请选择封面图");
            return;
        }
        // getInfo always puts a list here. Delete is hidden while only one day exists, so the list
        // keeps at least one entry.
        List<Map> days = (List<Map>) MapUtils.get(info, "days");
        for (int i = 0; i < days.size(); i++) {
            // Day i is on page i + 1, after the summary page.
            if (StringUtils.isBlank(MapUtils.getString(days.get(i), "logDate"))) {
                // Days are checked in order, and the first one missing a date or city is shown.
                indicator.setCurrentItem(i + 1);
                ToastUtils.showShort(this, "请选择时间");
                return;
            }
            // A cityId of 0 counts as no city chosen.
            if (MapUtils.getInt(days.get(i), "cityId") == 0) {
                indicator.setCurrentItem(i + 1);
                ToastUtils.showShort(this, "请选择城市");
                return;
            }
        }

        // Stores the log for the current user, with the title passed separately from the JSON. The
        // service started below gets no extras.
        PublishDao.getInstance().insertTravelUpload(this, null, MyApplication.getUserInfo().getUserId().intValue(), title, JsonUtils.toJson(info));
        setResult(RESULT_OK);
        ToastUtils.showShort(this, "发布成功");
        startService(new Intent(this, PublishTravelService.class));
        finish();
    }

    private Map getInfo() {
        Map info = new HashMap();
        info.put("_userId", MyApplication.getUserInfo().getUserId());
        info.put("name", MyApplication.getUserInfo().getName());
        info.put("date", new Date().getTime());
        // Reads the fragment instances straight from the adapter's list, not through the
        // FragmentManager.
        SummaryFragment summary = (SummaryFragment) adapter.getItem(0);
        info.put("title", summary.getTitle());
        info.put("coverImg", summary.getImage());
        List<Map> days = new ArrayList<>();
        // Pages 1 to count-1 become days 0 to count-2 in pager order, so swapping pages reorders
        // the days.
        for (int i = 1; i < adapter.getCount(); i++) {
            days.add(((PublishTravelFragment) adapter.getItem(i)).getInfo());
        }
        info.put("days", days);
        return info;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // position starts as the page on screen, and each case below sets the page to show
        // afterwards.
        int position = pagerView.getCurrentItem();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through the exit confirmation instead of finishing directly.
                onBackPressed();
                return true;
            case R.id.dayAddMenu:
                // A new day goes at the end and becomes the page shown.
                adapter.fragments.add(new PublishTravelFragment());
                position = adapter.getCount() - 1;
                break;
            case R.id.dayDelMenu:
                // Delete is offered only on day pages, so the summary page is never removed.
                // Staying at the same index shows the following day. If the last page was removed,
                // the new last page is shown instead: removing page 3 of pages 0 to 3 leaves a
                // count of 3, and position becomes min(3, 2) = 2.
                adapter.fragments.remove(position);
                position = Math.min(position, adapter.getCount() - 1);
                break;
            case R.id.dayBeforeMenu:
                // Offered only when position > 1, so no day is ever swapped with the summary page.
                Collections.swap(adapter.fragments, position, position - 1);
                position--;
                break;
            case R.id.dayAfterMenu:
                // Offered only when position is below the last index, so position + 1 exists.
                Collections.swap(adapter.fragments, position, position + 1);
                position++;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // The adapter is updated first so the indicator rebuilds its tabs from the new count.
        // Titles depend only on the index, so days renumber after a move.
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        indicator.setCurrentItem(position);
        // Refreshes the menu for the new page and count even when the index stays the same, as
        // after a delete.
        initMenu(position);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back, and also the toolbar home button, asks for confirmation before leaving the editor.
        new AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle("提示")
                .setMessage("正在编辑，确定要退出吗？")
                .setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pickers (cover, location 100, editor images) are started from the activity; the page
        // on screen takes the result.
        adapter.getItem(pagerView.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        initMenu(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The activity edits this mutable list directly, so notifyDataSetChanged must follow each
     * edit.
     */
    static class PublishPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        PublishPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page on each notify, so pages
            // that changed index are placed again.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the fragment object rather than its index. After a swap,
            // FragmentPagerAdapter therefore finds the moved fragment instead of reusing the one
            // cached for that index.
            return fragments.get(position).hashCode();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the index: 0 gives 摘要 and 2 gives 第2天.
            return position == 0 ? "摘要" : String.format("第%s天", position);
        }
    }
}
