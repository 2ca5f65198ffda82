/*
 * Lets the user pick up to a capped number of images from the device's MediaStore and returns
 * their file paths to the caller. A CursorLoader queries images newest first, optionally filtered
 * by one bucket id, and the first cursor delivered is also walked once to build the album list.
 * The grid adapter and the preview popup both read and change the shared selectedList, and each
 * accepted change calls refreshBtnStatus to relabel the toolbar and preview buttons. Picking
 * another album sets bucketId and restarts the loader; the OK action puts the list into the result
 * intent and finishes.
 */
package com.quanovex.androidframework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quanovex.androidframework.R;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.utils.ViewUtils;
import com.quanovex.androidframework.widget.photodraweeview.PhotoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhotoAlbumActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    Toolbar toolBar;
    GridView gridView;
    ImageCursorAdapter imageAdapter;
    Button bucketBtn;
    Button okBtn;
    Button preViewBtn;
    /**
     * Bucket the grid is filtered to; null or blank means every image. It is read by
     * onCreateLoader and normalized to "" by the album adapter and the album click handler.
     */
    String bucketId;
    /**
     * Row of the album list last chosen, used to scroll the album popup back to it.
     */
    int bucketPosition;
    /**
     * Most images that may be selected, taken from the "size" extra and defaulting to 9.
     */
    int maxSize;
    /**
     * Paths of the selected images, in the order they were added, shared by the grid, the preview
     * popup and the result intent.
     */
    List<String> selectedList;
    ImageBucketAdapter bucketAdapter;
    int numColumns = 3;
    /**
     * Side of one grid cell in pixels, derived in onCreate and used for cell height and image
     * decode size.
     */
    int imageHeight;
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; it is a plain intent read and does not depend on the
        // activity's own setup.
        maxSize = getIntent().getIntExtra("size", 9);
        super.onCreate(savedInstanceState);
        screenWidth = ViewUtils.getScreenWidth(this);
        setContentView(R.layout.quanovex_activity_image_select);
        selectedList = new ArrayList<String>();
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.quanovex_title_activity_image_select);
        gridView = (GridView) findViewById(R.id.imageGrid);
        gridView.setNumColumns(numColumns);
        // Cell size is a third of the screen width minus the value dip2px returns for 10. With a
        // 1080-pixel screen and a result of 30, this gives 360 - 30 = 330.
        imageHeight = screenWidth / numColumns - ConvertUtils.dip2px(this, 10.0F);
        // The adapter starts with no cursor and receives one in onLoadFinished.
        imageAdapter = new ImageCursorAdapter(this, null);
        gridView.setAdapter(imageAdapter);
        bucketBtn = (Button) findViewById(R.id.bucket);
        preViewBtn = (Button) findViewById(R.id.preview);
        // Nothing is selected yet, so preview stays off until refreshBtnStatus enables it.
        preViewBtn.setEnabled(false);
        bucketBtn.setOnClickListener(this);
        preViewBtn.setOnClickListener(this);
        // Starts loader 0, which calls onCreateLoader while bucketId is still null, so the first
        // query covers all images.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    /**
     * Both labels show "selected/max". For example, 3 of 9 gives "(3/9)". An empty list restores
     * the bare labels and disables both buttons. okBtn is only assigned in onCreateOptionsMenu, so
     * calls here rely on the menu having been created.
     */
    private void refreshBtnStatus() {
        if (selectedList != null && !selectedList.isEmpty()) {
            okBtn.setEnabled(true);
            okBtn.setText(String.format("确定(%s/%s)", selectedList.size(), maxSize));
            preViewBtn.setEnabled(true);
            preViewBtn.setText(String.format("预览(%s/%s)", selectedList.size(), maxSize));
        } else {
            okBtn.setEnabled(false);
            okBtn.setText("确定");
            preViewBtn.setEnabled(false);
            preViewBtn.setText("预览");
        }
    }

    private void okBtnClick() {
        Intent intent = new Intent();
        // The list is always an ArrayList, which is Serializable, so it can travel as an intent
        // extra under "imageList".
        intent.putExtra("imageList", (Serializable) selectedList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quanovex_menu_image_select, menu);
        MenuItem okMenu = menu.findItem(R.id.okMenu);
        // The OK button is the menu item's action view, and it is kept in a field so
        // refreshBtnStatus and onClick can reach it.
        okBtn = (Button) okMenu.getActionView();
        okBtn.setText("确定");
        okBtn.setOnClickListener(this);
        // It starts disabled, matching the empty selection.
        okBtn.setEnabled(false);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the picker without setting a result, then the item is still
                // passed to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the only columns read: bucket id and name for the album list, DATA for the
        // file path, and DATE_ADDED for the sort.
        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
        };
        String sel = null;
        String[] selArg = null;
        // A blank bucketId leaves the selection null, so every image in external storage is
        // returned.
        if (StringUtils.isNotBlank(bucketId)) {
            sel = MediaStore.Images.Media.BUCKET_ID + "=?";
            selArg = new String[]{bucketId};
        }
        // Newest first, so the first row seen for each bucket is its newest image, which becomes
        // that album's cover.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, sel, selArg, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The album list is built only from the first cursor, which is unfiltered. Later loads for
        // a single bucket reuse it, so its counts are never recomputed.
        if (bucketAdapter == null) {
            HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
            List<ImageBucket> imageBucketList = new ArrayList<ImageBucket>();
            String bucketId;
            int index;
            int i = 0;
            String bucketName;
            ImageBucket imageBucket;
            String imageFile;
            // A loader hands a recreated activity the cursor it delivered before, already moved
            // to its end: the albums are read from the first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                bucketId = cursor.getString(index);
                // Each further row in a known bucket only raises that bucket's count.
                if (bucketMap.containsKey(bucketId)) {
                    imageBucket = bucketMap.get(bucketId);
                    imageBucket.count++;
                } else {
                    index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    bucketName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imageFile = cursor.getString(index);
                    // The first entry is the "all photos" bucket
                    if (i == 0) {
                        imageBucket = new ImageBucket();
                        imageBucket.bucketId = "";
                        imageBucket.bucketName = "所有照片";
                        imageBucket.imageFile = imageFile;
                        imageBucket.count = cursor.getCount();
                        imageBucketList.add(imageBucket);
                        i++;
                    }

                    imageBucket = new ImageBucket();
                    imageBucket.bucketId = bucketId;
                    imageBucket.bucketName = bucketName;
                    imageBucket.imageFile = imageFile;
                    imageBucket.count = 1;
                    imageBucketList.add(imageBucket);
                    bucketMap.put(bucketId, imageBucket);
                }
            }
            bucketAdapter = new ImageBucketAdapter(this, imageBucketList);
        }
        // swapCursor does not close the previous cursor, which suits a loader that owns its
        // cursors.
        imageAdapter.swapCursor(cursor);
        // Each new load scrolls the grid back to the top.
        gridView.setSelection(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter must drop its reference first.
        imageAdapter.swapCursor(null);
    }

    /**
     * Binds one grid cell per image row and toggles selection when either the image or its
     * checkbox is tapped.
     */
    class ImageCursorAdapter extends CursorAdapter implements View.OnClickListener {

        Context context;

        public ImageCursorAdapter(Context context, Cursor c) {
            // The third argument is the autoRequery flag of CursorAdapter.
            super(context, c, true);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // All three views tagged below share one holder object. The click handler can then
            // reach the checkbox, mask and path from whichever view was tapped.
            View view = LayoutInflater.from(context).inflate(R.layout.quanovex_image_select_girdview_item, null);
            ImageCursorWrapper wrapper = new ImageCursorWrapper();
            wrapper.image = (SimpleDraweeView) view.findViewById(R.id.image);
            ViewGroup.LayoutParams lp = wrapper.image.getLayoutParams();
            // The cell is 10 pixels shorter than imageHeight.
            lp.height = imageHeight - 10;
            wrapper.image.setLayoutParams(lp);
            wrapper.status = (CheckBox) view.findViewById(R.id.status);
            wrapper.imageMask = view.findViewById(R.id.imageMask);
            wrapper.image.setOnClickListener(this);
            wrapper.status.setOnClickListener(this);
            wrapper.image.setTag(wrapper);
            wrapper.status.setTag(wrapper);
            view.setTag(wrapper);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageCursorWrapper wrapper = (ImageCursorWrapper) view.getTag();
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String file = cursor.getString(index);
            // The image is decoded at most imageHeight square and rotated by its orientation data.
            // Passing the old controller lets a recycled cell reuse it.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(String.format("file://%s", file)))
                    .setResizeOptions(new ResizeOptions(imageHeight, imageHeight)).setAutoRotateEnabled(true);
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(wrapper.image.getController())
                    .setImageRequest(requestBuilder.build())
                    .build();
            wrapper.image.setController(controller);
            // Selection state comes from selectedList rather than the recycled view, so a reused
            // cell never shows another image's checkmark.
            if (selectedList.contains(file)) {
                wrapper.imageMask.setVisibility(View.VISIBLE);
                wrapper.status.setChecked(true);
            } else {
                wrapper.imageMask.setVisibility(View.GONE);
                wrapper.status.setChecked(false);
            }
            // The image tag, the status tag and view's tag point to the same holder, so these
            // assignments all set the same field.
            wrapper.imageFile = file;
            ImageCursorWrapper tagWrapper = (ImageCursorWrapper) wrapper.image.getTag();
            tagWrapper.imageFile = file;
            wrapper = (ImageCursorWrapper) tagWrapper.status.getTag();
            wrapper.imageFile = file;
        }

        @Override
        public void onClick(View v) {
            ImageCursorWrapper wrapper = (ImageCursorWrapper) v.getTag();
            boolean isSelected = false;
            int viewId = v.getId();
            // Tapping the image does not change the checkbox, so its current state is inverted to
            // find the requested state. A tapped checkbox has already toggled, so its state is the
            // requested one.
            if (viewId == R.id.image) {
                if (wrapper.status.isChecked()) {
                    isSelected = false;
                } else {
                    isSelected = true;
                }
            } else if (viewId == R.id.status) {
                isSelected = wrapper.status.isChecked();
            }
            if (isSelected) {
                // A new pick is rejected once the list holds maxSize paths. For example, with
                // maxSize 9, the tenth pick shows a toast and is not added.
                if (selectedList.size() >= maxSize) {
                    ToastUtils.showShort(context, String.format("最多选择%s张", maxSize));
                    // a tapped checkbox has already checked itself
                    wrapper.status.setChecked(false);
                    return;
                }
                selectedList.add(wrapper.imageFile);
                wrapper.imageMask.setVisibility(View.VISIBLE);
                wrapper.status.setChecked(true);
            } else {
                wrapper.imageMask.setVisibility(View.GONE);
                wrapper.status.setChecked(false);
                selectedList.remove(wrapper.imageFile);
            }

            refreshBtnStatus();
        }
    }

    /**
     * Holder shared through view tags; imageFile is the path last bound to the cell.
     */
    class ImageCursorWrapper {
        public SimpleDraweeView image;
        public CheckBox status;
        public View imageMask;
        public String imageFile;
    }

    /**
     * Renders the album list rows, each with name, image count and a 200-pixel cover, marking the
     * album currently shown.
     */
    class ImageBucketAdapter extends CommonAdapter<ImageBucket> {

        public ImageBucketAdapter(Context context, List<ImageBucket> list) {
            super(context, R.layout.quanovex_imagebucket_select_girdview_item, list);
        }

        @Override
        public void convert(Wrapper wrapper, ImageBucket item) {
            wrapper.setText(R.id.bucketName, item.bucketName);
            wrapper.setText(R.id.count, item.count + "张");
            SimpleDraweeView image = (SimpleDraweeView) wrapper.getView(R.id.image);
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(String.format("file://%s", item.imageFile)))
                    .setResizeOptions(new ResizeOptions(200, 200)).setAutoRotateEnabled(true);
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(requestBuilder.build())
                    .build();
            image.setController(controller);
            String bucketIdTmp = item.bucketId;
            // A null or blank id on either side becomes "". The all-photos entry, whose id is "",
            // then matches the unfiltered state. This also writes "" into the activity's bucketId.
            if (StringUtils.isBlank(bucketIdTmp)) {
                bucketIdTmp = "";
            }
            if (StringUtils.isBlank(bucketId)) {
                bucketId = "";
            }
            if (bucketIdTmp.equals(bucketId)) {
                wrapper.setViewVisible(R.id.status);
            } else {
                wrapper.setViewGone(R.id.status);
            }
        }
    }

    /**
     * One album: its id ("" for all photos), display name, cover image path and number of images.
     */
    class ImageBucket {
        public String bucketId;
        public String bucketName;
        public String imageFile;
        public int count;
    }

    @Override
    public void onClick(View v) {
        // The toolbar button is matched by reference, since it is the menu action view and not
        // found by view id.
        if (v == okBtn) {
            okBtnClick();
        } else {
            int viewId = v.getId();
            if (viewId == R.id.preview) {
                // Full-screen popup that pages through the selected images and lets the user
                // deselect or reselect each one.
                final PopupWindow previewWindow = new PopupWindow(this);
                previewWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                previewWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                previewWindow.setOutsideTouchable(true);
                previewWindow.setFocusable(true);
                previewWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.quanovex_window_bg_black));
                View view = LayoutInflater.from(this).inflate(R.layout.quanovex_image_selected_preview, null);
                View back = view.findViewById(R.id.back);
                final Button okBtn = (Button) view.findViewById(R.id.okBtn);
                final TextView curText = (TextView) view.findViewById(R.id.curText);
                final CheckBox status = (CheckBox) view.findViewById(R.id.status);
                // Every page starts as a selected image, so the checkbox starts checked.
                status.setChecked(true);
                final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
                // The pager gets a copy, so deselecting an image here leaves its page in place and
                // lets it be checked again.
                final ImagePreviewAdapter imagePreviewAdapter = new ImagePreviewAdapter(this, new ArrayList<String>(selectedList));
                viewPager.setAdapter(imagePreviewAdapter);
                // The counter is 1-based: the first of 4 pages shows "1/4".
                curText.setText(String.format("%s/%s", 1, imagePreviewAdapter.getCount()));
                okBtn.setText(String.format("完成(%s/%s)", selectedList.size(), maxSize));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page positions start at 0, so position 2 shows as 3.
                        curText.setText(String.format("%s/%s", position + 1, imagePreviewAdapter.getCount()));
                        String file = imagePreviewAdapter.getImage(position);
                        // The checkbox reflects whether the page's path is still in selectedList,
                        // as it may have been unchecked earlier.
                        if (selectedList.contains(file)) {
                            status.setChecked(true);
                        } else {
                            status.setChecked(false);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = viewPager.getCurrentItem();
                        String file = imagePreviewAdapter.getImage(position);
                        // A reselected path is appended, so it moves to the end of the returned
                        // order.
                        if (status.isChecked()) {
                            selectedList.add(file);
                        } else {
                            selectedList.remove(file);
                        }
                        // This OK button is the popup's own, which shadows the toolbar field. Both
                        // are updated here: this one directly, and the toolbar ones through
                        // refreshBtnStatus.
                        if (selectedList.isEmpty()) {
                            okBtn.setText("完成");
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setText(String.format("完成(%s/%s)", selectedList.size(), maxSize));
                            okBtn.setEnabled(true);
                        }
                        refreshBtnStatus();
                        // Rebinds the grid so its checkmarks and masks follow the change made in
                        // the popup.
                        imageAdapter.notifyDataSetChanged();
                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewWindow.dismiss();
                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewWindow.dismiss();
                        // Closes the popup first, then returns the current selection just as the
                        // toolbar OK does.
                        PhotoAlbumActivity.this.okBtnClick();
                    }
                });

                previewWindow.setContentView(view);
                previewWindow.showAtLocation(v.getRootView(), Gravity.TOP, 0, 0);
            } else if (viewId == R.id.bucket) {
                // When any image exists, the list holds at least two entries: the all-photos entry
                // plus one bucket. So this triggers only when there are no images, or before the
                // first onLoadFinished, while bucketAdapter is still null.
                if (bucketAdapter == null || bucketAdapter.getCount() <= 1) {
                    ToastUtils.showShort(PhotoAlbumActivity.this, "无更多相册");
                    return;
                }
                final PopupWindow bucketWindow = new PopupWindow(this);
                bucketWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // The album list takes half the screen height and is shown at the bottom.
                bucketWindow.setHeight(ViewUtils.getScreenHeight(PhotoAlbumActivity.this) / 2);
                bucketWindow.setOutsideTouchable(true);
                bucketWindow.setFocusable(true);
                ListView bucketListView = new ListView(this);
                bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Wrapper wrapper = (Wrapper) view.getTag();
                        // Each row's holder carries its ImageBucket as data, so the handler does
                        // not need position lookups.
                        ImageBucket imageBucket = (ImageBucket) wrapper.getData();
                        String bucketIdTmp = imageBucket.bucketId;
                        if (StringUtils.isBlank(bucketIdTmp)) {
                            bucketIdTmp = "";
                        }
                        if (StringUtils.isBlank(bucketId)) {
                            bucketId = "";
                        }
                        // Only a different album triggers a reload; tapping the current album
                        // leaves the popup open.
                        if (!bucketIdTmp.equals(bucketId)) {
                            bucketPosition = wrapper.getPosition();
                            bucketId = bucketIdTmp;
                            bucketBtn.setText(imageBucket.bucketName);
                            // restartLoader calls onCreateLoader again, which now filters by the
                            // new bucketId.
                            getSupportLoaderManager().restartLoader(0, null, PhotoAlbumActivity.this);
                            bucketWindow.dismiss();
                        }
                    }
                });
                bucketListView.setFadingEdgeLength(0);
                bucketListView.setDividerHeight(0);
                bucketListView.setAdapter(bucketAdapter);
                // Scrolls the list back to the album picked last time.
                bucketListView.setSelection(bucketPosition);
                bucketWindow.setContentView(bucketListView);
                bucketWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
            }
        }
    }


    /**
     * Pager adapter that shows each path of a fixed list as a zoomable image.
     */
    class ImagePreviewAdapter extends PagerAdapter {
        private Context context;
        private List<String> imageList;

        public ImagePreviewAdapter(Context context, List<String> imageList) {
            this.context = context;
            this.imageList = imageList;
        }

        public String getImage(int position) {
            return imageList.get(position);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            if (imageList == null) {
                return 0;
            }
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity is the test.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = imageList.get(position);
            final PhotoDraweeView photoDraweeView = (PhotoDraweeView) LayoutInflater.from(context).inflate(R.layout.quanovex_image_gallery_image, null);
            // Preview images are decoded at most 1024 by 768 and auto-rotated.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(String.format("file://%s", path))).setAutoRotateEnabled(true)
                    .setResizeOptions(new ResizeOptions(1024, 768));
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setImageRequest(requestBuilder.build());
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Once the image is decoded, the view is given its real size through update.
                    // imageInfo can be null, which is why it is checked.
                    if (imageInfo != null) {
                        photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            });
            photoDraweeView.setController(controller.build());
            try {
                // Any exception from adding the page is printed and the view is still returned as
                // the page key.
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so removing it undoes instantiateItem.
            container.removeView((View) object);
        }
    }

}
