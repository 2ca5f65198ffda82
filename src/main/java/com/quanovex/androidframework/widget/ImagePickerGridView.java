/*
 * Shows a list of image paths as a grid of ImagePicker cells, capped at maxImageSize, with a
 * trailing empty cell for adding while there is room. ImagesAdapter binds each cell and tags it
 * with a Wrapper whose position the picker callbacks read to append, replace or remove entries in
 * imageList before refreshing the grid. Tapping a filled cell while viewDelete is set opens
 * ImageGalleryWindow, a popup pager over the same imageList whose delete button removes the shown
 * image. The host must pass its onActivityResult here so that the inflated pickers receive the
 * result.
 */
package com.quanovex.androidframework.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quanovex.androidframework.R;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.widget.photodraweeview.OnPhotoTapListener;
import com.quanovex.androidframework.widget.photodraweeview.PhotoDraweeView;
import com.quanovex.androidframework.widget.viewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 通过ImagePicker控件自定义的图片选择控件
 */
public class ImagePickerGridView extends GridView implements ImagePicker.ImagePickerChangeListener, ImagePicker.ImagePickerClickListener
{
    Context context;
    ImagesAdapter adapter;
    /**
     * Shared by reference with ImagesAdapter and the gallery's pager adapter; each change made in
     * this class is followed by notifyDataSetChanged.
     */
    List<String> imageList;
    /**
     * Upper bound on the cells shown; getCount caps at it and getView derives each picker's
     * remaining select count from it.
     */
    int maxImageSize = 9;
    /**
     * Height in pixels applied to each cell's image view on every bind; defaults to 100dp
     * converted by ConvertUtils.
     */
    int imageHeight;
    //已经选择的图片，点击图片是否可以清除图片，默认为清除图片
    boolean viewDelete = true;

    /**
     * getCount treats a null list as empty, so the adapter can be attached before imageList is
     * created.
     */
    public ImagePickerGridView(Context context) {
        super(context);
        this.context = context;
        adapter = new ImagesAdapter();
        this.setAdapter(adapter);
        imageHeight = ConvertUtils.dip2px(context,100);
        imageList = new ArrayList<>();
    }

    public ImagePickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adapter = new ImagesAdapter();
        this.setAdapter(adapter);
        imageHeight = ConvertUtils.dip2px(context,100);
        imageList = new ArrayList<>();
    }

    public ImagePickerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        adapter = new ImagesAdapter();
        this.setAdapter(adapter);
        imageHeight = ConvertUtils.dip2px(context,100);
        imageList = new ArrayList<>();
    }

    /**
     * 获取当前图片列表
     * @return
     */
    public List<String> getImageList(){
        return imageList;
    }

    /**
     * 外部设置图片列表
     * @param imageList
     */
    public void setImageList(List<String> imageList){
        // The list is kept by reference, so later adds and removes in this grid change the
        // caller's list too. null gives an empty list of the grid's own.
        this.imageList = imageList != null ? imageList : new ArrayList<String>();
        if(adapter==null){
            adapter = new ImagesAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    /**
     * Takes effect on the next rebind; cells already shown keep the old cap until the adapter is
     * notified.
     */
    public void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }


    /**
     * 获取高度
     * @return
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * 设置高度
     * @param imageHeight
     */
    public void setImageHeight(int imageHeight) {
        // Pixels, not dp; it is applied in getView, so shown cells change only when they are bound
        // again.
        this.imageHeight = imageHeight;
    }

    public boolean isViewDelete() {
        return viewDelete;
    }

    public void setViewDelete(boolean viewDelete) {
        this.viewDelete = viewDelete;
    }

    //把onActivityResult传递到每个ImagePicker中
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The adapter passes the result on to every picker it has inflated.
        if(adapter!=null){
            adapter.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onImagePickerSelected(ImagePicker imagePicker,String uri,String thumbUri) {
        // A blank thumbUri appends the uri; a filled one replaces the entry at the cell's
        // position, read from the Wrapper tag set in getView, and a position past the end of the
        // list changes nothing.
        Wrapper wrapper = (Wrapper)imagePicker.getTag();
        int position = wrapper.position;
        //如果是新增图片，则imagePicker中,thumbUri为空
        if(StringUtils.isBlank(thumbUri)){
            imageList.add(uri);
            adapter.notifyDataSetChanged();
        }else if(position<imageList.size()){
            //替换图片
            if(StringUtils.isBlank(thumbUri)){
                imageList.add(uri);
            }else{
                // With the list [a, b] and the second cell picked again as c, the list becomes [a,
                // c].
                imageList.set(position,uri);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImagePickerDeleted(ImagePicker imagePicker,String thumbUri) {
        Wrapper wrapper = (Wrapper)imagePicker.getTag();
        int position = wrapper.position;
        // Position 1 of [a, b, c] leaves [a, c]; an index at or past the end is ignored rather
        // than thrown on.
        if(position<imageList.size()){
            imageList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImagePickerMultiSelected(ImagePicker imagePicker,List<String> uriList) {
        // Appended without a cap; getCount still shows at most maxImageSize cells, so extra
        // entries stay in the list but get no cell.
        imageList.addAll(uriList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onImagePickerClick(ImagePicker imagePicker) {
        // Opens the gallery at the tapped cell only for a cell that holds an image while
        // viewDelete is set; returns false after opening it and true in every other case, leaving
        // the meaning of the value to ImagePicker.
        if(viewDelete && imagePicker.hasImage()){
            Wrapper wrapper = (Wrapper)imagePicker.getTag();
            ImageGalleryWindow window = new ImageGalleryWindow(wrapper.position);
            // Anchored on the root view, so the popup sits at the top of the window wherever the
            // cell is.
            window.showAtLocation(imagePicker.getRootView(), Gravity.TOP,0,0);
            return false;
        }
        return true;
    }

    /**
     * View holder stored as each cell's tag; position and item are rewritten on every bind because
     * recycled cells move to new positions, and the listener callbacks read position from it.
     */
    class Wrapper{
        public SimpleDraweeView imageView;
        public ImagePicker imagePicker;
        public String item;
        public int position;
    }

    class ImagesAdapter extends BaseAdapter{

        /**
         * Each picker is added once, when inflated, so onActivityResult reaches it whichever
         * position it now shows.
         */
        Set<ImagePicker> imagePickerSet = new HashSet<>();

        public ImagesAdapter(){

        }

        public void onActivityResult(int requestCode, int resultCode, Intent data){
            if(imagePickerSet!=null){
                for(ImagePicker imagePicker:imagePickerSet){
                    imagePicker.onActivityResult(requestCode,resultCode,data);
                }
            }
        }

        @Override
        public int getCount() {
            // The one extra cell past the images is the add cell while there is room. With a max
            // of 9, an empty list gives 1, 4 images give 5, and 9 or more give 9 with no add cell.
            if (imageList==null || imageList.isEmpty()){
                return 1;
            }else{
                if(imageList.size()>=maxImageSize){
                    return maxImageSize;
                }else {
                    return imageList.size() + 1;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // Null for the trailing add cell, whose position equals imageList.size(), and for any
            // position beyond the list.
            if(imageList==null || imageList.isEmpty() || position>=imageList.size()){
                return null;
            }else{
                return imageList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell cells apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // Inflated only when there is no cell to recycle; the layout's root must be an
                // ImagePicker holding the ImagePicker_ImageView drawee, or the casts fail.
                convertView = LayoutInflater.from(context).inflate(R.layout.quanovex_image_picker_gridview_item,null);
                Wrapper wrapper = new Wrapper();
                wrapper.imagePicker = (ImagePicker)convertView;

                wrapper.imageView = (SimpleDraweeView)convertView.findViewById(R.id.ImagePicker_ImageView);

                imagePickerSet.add(wrapper.imagePicker);
                convertView.setTag(wrapper);
            }

            Wrapper wrapper = (Wrapper)convertView.getTag();
            // Rebound on each call, since a recycled cell may have shown another position.
            wrapper.position = position;
            String item = (String)getItem(position);
            wrapper.item = item;
            // The add cell has a null item and is cleared, so a recycled filled cell does not keep
            // its old picture.
            if(StringUtils.isNotEmpty(item)){
                wrapper.imagePicker.setImageUri(item);
            }else{
                wrapper.imagePicker.clearImagePicker();
            }
            // Remaining room passed to the picker, e.g. a max of 9 with 4 images gives 5.
            wrapper.imagePicker.setSelectCount(maxImageSize-imageList.size());
            wrapper.imagePicker.setShowDelBtn(true);
            // Listeners are set on every bind so both callbacks come back to this grid, which
            // finds the position through the tag.
            wrapper.imagePicker.setOnImagePickerChangeListener(ImagePickerGridView.this);
            wrapper.imagePicker.setOnImagePickerClickListener(ImagePickerGridView.this);
            // Reapplying the height on each bind is how setImageHeight reaches recycled cells.
            ViewGroup.LayoutParams lp = wrapper.imageView.getLayoutParams();
            lp.height = imageHeight;
            wrapper.imageView.setLayoutParams(lp);
            return convertView;
        }
    }

    /**
     * 图片浏览窗口
     */
    class ImageGalleryWindow extends PopupWindow implements View.OnClickListener {

        View rootView;
        CirclePageIndicator indicator;
        ViewPager pager;

        View imgDelView;

        int position;

        ImageGallery galleryAdapter;

        /**
         * Inflates the gallery layout and wires it in init; position is the image shown first.
         */
        public ImageGalleryWindow(int position){
            super(context);
            this.position = position;
            rootView = LayoutInflater.from(context).inflate(R.layout.quanovex_image_picker_imageview,null);
            init();
        }

        private void init(){
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the popup dismiss it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(rootView);
            imgDelView = rootView.findViewById(R.id.imageDelBtn);
            imgDelView.setOnClickListener(this);

            pager = (ViewPager)rootView.findViewById(R.id.gallery);
            pager.setOnClickListener(this);

            // The pager adapter holds the same list object, so it shows exactly what the grid
            // holds.
            galleryAdapter = new ImageGallery(context,imageList);
            pager.setAdapter(galleryAdapter);

            indicator = (CirclePageIndicator)rootView.findViewById(R.id.circleIndicator);
            indicator.setViewPager(pager);
            // Set after the indicator is bound to the pager, so the gallery opens on the tapped
            // image instead of the first.
            indicator.setCurrentItem(position);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id==R.id.gallery){
                dismiss();
            }else if(id==R.id.imageDelBtn){
                // Removes the image on screen, which may differ from the one first tapped, then
                // refreshes the grid; the window closes right away, so the pager is never shown
                // with the shortened list.
                int curPosition = pager.getCurrentItem();
                imageList.remove(curPosition);
                adapter.notifyDataSetChanged();
                dismiss();
            }
        }

        /**
         * Pager adapter that creates one PhotoDraweeView per path, loads the image through Fresco
         * and removes the view when the pager drops the page.
         */
        class ImageGallery extends PagerAdapter {

            private Context context;
            private List<String> list;

            public ImageGallery(Context context ,List<String> list) {

                this.context = context;
                this.list = list;
            }

            @Override
            public int getCount() {

                return  list==null ? 0 : list.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object o) {

                return view==o;
            }
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                String path = list.get(position);
                String tmpUri = "file://" + path;
                if(path.startsWith("https://") || path.startsWith("http://")){
                    tmpUri = path;
                }
                PhotoDraweeView photoDraweeView = (PhotoDraweeView) LayoutInflater.from(context).inflate(R.layout.quanovex_image_gallery_image, null);
                // A tap on the photo closes the whole gallery window.
                photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        ImageGalleryWindow.this.dismiss();
                    }
                });
                ImageRequestBuilder requestBuilder = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(tmpUri))
                        .setAutoRotateEnabled(true);
                // Only local files are decoded down to fit 1024x768; remote images are requested
                // without resize options.
                if(tmpUri.startsWith("file://")){
                    requestBuilder.setResizeOptions(new ResizeOptions(1024, 768));
                }

                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                controller.setImageRequest(requestBuilder.build());
                controller.setOldController(photoDraweeView.getController());
                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Once the final image is set, its decoded width and height are passed to
                        // the photo view; nothing is done when no image info arrives.
                        if (imageInfo == null) {
                            return;
                        }
                        photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                });
                photoDraweeView.setController(controller.build());
                // A failure to add the page is only printed; the view is still returned, so the
                // pager keeps a page object for that position.
                try {
                    container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return photoDraweeView;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Matches instantiateItem, which returns the view itself as the page key, as
                // isViewFromObject expects.
                container.removeView((View) object);
            }
        }
    }
}
