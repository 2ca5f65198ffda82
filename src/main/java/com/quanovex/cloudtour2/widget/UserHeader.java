/*
 * Shows a round avatar that, when tapped, opens PhotoAlbumActivity for one picture under request
 * code 3. The host activity must pass the result to onActivityResult. That method crops the centre
 * square of the chosen image, writes it as a JPEG to the cache file chosen at tap time, and shows
 * that file. getImagePath then names the written avatar.
 */
package com.quanovex.cloudtour2.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.activity.PhotoAlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 用户头像：点击后从相册选一张图片，裁成正方形存入getImagePath()的文件，请求码3
 */
public class UserHeader extends SimpleDraweeView implements View.OnClickListener {
    public static final int REQUEST_CROP = 3;
    /**
     * Largest side in pixels of the saved avatar.
     */
    private static final int SIZE = 300;

    private String imagePath;

    public UserHeader(Context context) {
        super(context);
        init();
    }

    public UserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        setOnClickListener(this);
    }

    public void setImageUrl(String url) {
        if (StringUtils.isNotBlank(url)) {
            setImageURI(Uri.parse(url));
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Each tap picks a new timestamped cache file, chosen before the album opens so the later
        // result knows where to write.
        imagePath = new File(getContext().getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
        // Limits the album to one picture.
        intent.putExtra("size", 1);
        ((Activity) context).startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 所在界面须把结果转给本控件，之后getImagePath()即为裁好的头像
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> images = (List<String>) data.getSerializableExtra("imageList");
        if (images == null || images.isEmpty()) {
            return;
        }
        // Only the first returned picture is used, and the displayed image changes only when the
        // crop and write succeed.
        if (crop(images.get(0), imagePath)) {
            setImageURI(Uri.fromFile(new File(imagePath)));
        }
    }

    /**
     * 取图片中间的正方形，缩放为SIZE像素
     */
    private static boolean crop(String source, String target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while a further halving would still leave at least SIZE pixels.
        // For example, with side 1300: 650 ≥ 300 gives 2, 325 ≥ 300 gives 4, and 162 stops the
        // loop, so the image decodes at about 325 pixels.
        while (side / (options.inSampleSize * 2) >= SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return false;
        }
        // Recomputes the side from the decoded bitmap, since sampling has shrunk it.
        side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Scales down to 300 pixels but never enlarges a smaller square.
        Bitmap head = Bitmap.createScaledBitmap(square, Math.min(side, SIZE), Math.min(side, SIZE), true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // Returns whether JPEG compression at quality 90 wrote the file. The stream is closed
            // either way, and a failure on close is ignored.
            return head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
