/*
 * A single-image picker. A tap opens a choice between camera and album. The result comes back
 * through onActivityResult, and the chosen path is shown and reported to the change listener. Each
 * instance takes its own request code from a shared counter and sets waiting while the other
 * activity is open, so it ignores results meant for other pickers. The host context must be an
 * Activity, because start() casts to one. The layout must contain the three ids read in
 * onFinishInflate before any setter that calls refresh runs.
 */
package com.quanovex.androidframework.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quanovex.androidframework.R;
import com.quanovex.androidframework.activity.PhotoAlbumActivity;
import com.quanovex.androidframework.utils.SDCardUtils;
import com.quanovex.androidframework.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 单个图片选择控件：点击后拍照或从相册选择。
 * 宿主Activity需把onActivityResult传给每个ImagePicker，每个ImagePicker只处理自己发起的请求。
 * tag留给使用者，本类不使用setTag
 */
public class ImagePicker extends FrameLayout implements View.OnClickListener {

    /**
     * Receives a single selection or replacement, a deletion, or a multi-image album pick that the
     * picker does not display itself.
     */
    public interface ImagePickerChangeListener {
        /**
         * @param uri      新图片
         * @param thumbUri 被替换的图片，新增时为空
         */
        void onImagePickerSelected(ImagePicker imagePicker, String uri, String thumbUri);

        void onImagePickerDeleted(ImagePicker imagePicker, String thumbUri);

        void onImagePickerMultiSelected(ImagePicker imagePicker, List<String> uriList);
    }

    /**
     * Lets the host run its own action on a tap before, or instead of, the camera or album dialog.
     */
    public interface ImagePickerClickListener {
        /**
         * @return true时继续默认操作（拍照或相册）
         */
        boolean onImagePickerClick(ImagePicker imagePicker);
    }

    // 请求码，每个实例一个，避开应用自己使用的请求码
    private static int nextRequestCode = 0x5100;

    /**
     * The image view shows the picture, the add view is the placeholder shown while empty, and the
     * delete button appears only when showDelBtn is set and an image is present.
     */
    private SimpleDraweeView imageView;
    private View addView, delBtn;
    /**
     * Holds the current local path or http(s) address. A null or blank value counts as empty for
     * hasImage.
     */
    private String uri;
    /**
     * This value is sent to the album as the "size" limit when the picker is empty, raised to at
     * least 1.
     */
    private int selectCount = 1;
    private boolean showDelBtn;
    private int requestCode;
    /**
     * Stays true from start() until the next matching onActivityResult. Together with requestCode,
     * it filters out results that belong to other pickers.
     */
    private boolean waiting;
    /**
     * Records which source the pending request used, because the result is read differently for
     * each.
     */
    private boolean fromCamera;
    /**
     * The file the camera app was asked to write. It is kept across the request so the photo can
     * be found afterwards.
     */
    private File cameraFile;
    private ImagePickerChangeListener changeListener;
    private ImagePickerClickListener clickListener;

    public ImagePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Holding the class lock makes taking a code and advancing the counter one step. Codes run
        // from 0x5100 through 0xFF00, which is 44545 values, and then wrap to 0x5100.
        synchronized (ImagePicker.class) {
            requestCode = nextRequestCode++;
            if (nextRequestCode > 0xFF00) {
                nextRequestCode = 0x5100;
            }
        }
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These children must exist in the inflated layout, or refresh fails with
        // NullPointerException.
        imageView = (SimpleDraweeView) findViewById(R.id.ImagePicker_ImageView);
        addView = findViewById(R.id.ImagePicker_Add);
        delBtn = findViewById(R.id.ImagePicker_DelBtn);
        delBtn.setOnClickListener(this);
        // uri starts as null, so this shows the add placeholder and hides the delete button.
        refresh();
    }

    private void refresh() {
        addView.setVisibility(hasImage() ? GONE : VISIBLE);
        delBtn.setVisibility(showDelBtn && hasImage() ? VISIBLE : GONE);
    }

    public boolean hasImage() {
        return StringUtils.isNotBlank(uri);
    }

    /**
     * @param uri http(s)地址或本地文件路径
     */
    public void setImageUri(String uri) {
        // uri must not be null, because startsWith would throw. Use clearImagePicker to empty the
        // picker.
        this.uri = uri;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            imageView.setImageURI(Uri.parse(uri));
        } else {
            // A local file is decoded through a controller with a 300x300 resize and EXIF
            // auto-rotation, so only a small bitmap is made for display. setOldController lets
            // Fresco reuse the existing controller.
            imageView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + uri))
                            .setResizeOptions(new ResizeOptions(300, 300)).setAutoRotateEnabled(true).build())
                    .build());
        }
        refresh();
    }

    public void clearImagePicker() {
        uri = null;
        imageView.setImageURI(null);
        refresh();
    }

    /**
     * 还可以选择的图片数
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
        refresh();
    }

    public void setOnImagePickerChangeListener(ImagePickerChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnImagePickerClickListener(ImagePickerClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == delBtn) {
            // The old path is captured before clearing, so the listener learns which image was
            // removed.
            String old = uri;
            clearImagePicker();
            if (changeListener != null) {
                changeListener.onImagePickerDeleted(this, old);
            }
        } else if (clickListener == null || clickListener.onImagePickerClick(this)) {
            new AlertDialog.Builder(getContext()).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the first dialog item, the camera. Any other index opens the
                    // album.
                    if (which == 0) {
                        takePhoto();
                    } else {
                        pickFromAlbum();
                    }
                }
            }).show();
        }
    }

    private void takePhoto() {
        File dir = SDCardUtils.getPhotoDir(getContext());
        // A null directory stops the request with a toast, before any activity is started.
        if (dir == null) {
            ToastUtils.showShort(getContext(), "没有SD卡，无法拍照");
            return;
        }
        // The name is the current time in milliseconds, so successive photos get distinct file
        // names.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to cameraFile, which is why the
        // result handler reads that file rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        start(intent, true);
    }

    private void pickFromAlbum() {
        // The album's answer is read from its "imageList" extra in onActivityResult.
        Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
        // 替换已有图片时只能选一张
        intent.putExtra("size", hasImage() ? 1 : Math.max(selectCount, 1));
        start(intent, false);
    }

    /**
     * The source and the waiting flag are set before launching so that the result can be matched.
     * A context that is not an Activity throws ClassCastException here.
     */
    private void start(Intent intent, boolean camera) {
        fromCamera = camera;
        waiting = true;
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * The host activity must call this for every result. It returns at once for other codes, or
     * when this picker has no request pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!waiting || requestCode != this.requestCode) {
            return;
        }
        // waiting is cleared before the result code is checked, so a cancelled request also ends
        // the wait and a repeat of the same code is ignored.
        waiting = false;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (fromCamera) {
            // The existence check skips the case where the camera reports success without writing
            // the file.
            if (cameraFile != null && cameraFile.exists()) {
                select(cameraFile.getAbsolutePath());
            }
        } else if (data != null) {
            List<String> list = (List<String>) data.getSerializableExtra("imageList");
            if (list == null || list.isEmpty()) {
                return;
            }
            // A single pick, or any pick while replacing an image, takes only the first path.
            // Several paths for an empty picker go to the multi-select listener, and the picker
            // itself stays unchanged.
            if (list.size() == 1 || hasImage()) {
                select(list.get(0));
            } else if (changeListener != null) {
                changeListener.onImagePickerMultiSelected(this, list);
            }
        }
    }

    private void select(String path) {
        // The old path is read before setImageUri overwrites it, so the listener gets the replaced
        // path, which is null or blank for a new image.
        String old = uri;
        setImageUri(path);
        if (changeListener != null) {
            changeListener.onImagePickerSelected(this, path, old);
        }
    }
}
