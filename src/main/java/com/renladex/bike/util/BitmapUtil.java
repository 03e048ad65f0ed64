/*
 * Converts bitmaps to bytes, shrinks oversized photo files, and renders views off-screen into
 * bitmaps. The compression path runs when the returned Observable is subscribed, re-encodes the
 * file as JPEG into a new upload-folder file from DiskCacheUtil, and emits one path: the new file
 * or the untouched original.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bratarel.loginlib.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;

/**
 * BitmapUtil
 */
public class BitmapUtil {
    private static final long DEFAULT_IMAGE_SIZE_LIMIT = 1024 * 1024;

    /**
     * 功能描述：把bitmap转Byte
     *
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Observable<String> compressBitmapObservable(final Context context, final String filePath) {
        return compressBitmapObservable(context, filePath, DEFAULT_IMAGE_SIZE_LIMIT);
    }

    public static Observable<String> compressBitmapObservable(
            final Context context, final String filePath, final long limitSize) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String newFilePath = filePath;
                final File tempFile = new File(filePath);
                DebugLog.d("compressBitmap +  " + filePath);
                if (tempFile.exists()) {
                    final long tempSize = tempFile.length();
                    DebugLog.d("compressBitmap---- " + tempSize);
                    if (tempSize > limitSize) {
                        // Quality scales with how far the file exceeds the limit: a 4,194,304-byte
                        // file with the default 1,048,576 limit gives 25, and a file over 100
                        // times the limit gives 0.
                        final int quality = (int) (limitSize * 100 / tempSize);
                        final Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                        if (null != mBitmap && !mBitmap.isRecycled()) {
                            // If there is no external upload folder this path is empty, opening
                            // the stream throws, and the original path is emitted.
                            final String photoFilePath = DiskCacheUtil.getNewPhotoFilePath(context);
                            final File photoFile = new File(photoFilePath);
                            try {
                                final FileOutputStream baos = new FileOutputStream(photoFile);
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                baos.close();
                                // 压缩写入成功后才使用新文件路径
                                newFilePath = photoFilePath;
                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (final Exception e) {
                                DebugLog.e(e.getMessage());
                            }
                            // The decoded bitmap is recycled whether or not the write succeeded,
                            // releasing its pixel memory.
                            mBitmap.recycle();
                        }
                    }
                }

                // Emits once and completes; write errors are caught above, so subscribers see them
                // only as the original path coming back.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(newFilePath);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 将View转换为BitMap图片
     *
     * @param view 需要转换的View布局
     * @return Bitmap图片
     */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets the view take its own preferred size, which layout then applies at the
        // origin so getWidth and getHeight match the measured size; a view measuring zero in
        // either dimension makes createBitmap throw.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        //使用透明背景
        canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return bitmap;
    }
}
