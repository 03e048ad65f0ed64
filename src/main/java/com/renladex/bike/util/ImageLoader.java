/*
 * Routes image display through Fresco's SimpleDraweeView or a plain ImageView, turning a URL
 * string into a Uri or a controller. Every overload does nothing when the view is null; the
 * animated and listener forms build a DraweeController so animated images autoplay or load
 * callbacks can be attached.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageLoader {
    /**
     * 设置图片
     *
     * @param imageView
     * @param urlStr
     */
    public static void displayImage(ImageView imageView, String urlStr) {
        if (imageView == null) return;
        // A null URL becomes an empty Uri, since Uri.parse throws on null.
        if (urlStr == null) {
            urlStr = "";
        }
        Uri uri = Uri.parse(urlStr);
        imageView.setImageURI(uri);
    }

    public static void displayImage(SimpleDraweeView imageView, String urlStr) {
        if (imageView == null) {
            return;
        }
        imageView.setImageURI(urlStr);
    }

    public static void displayImage(final SimpleDraweeView simpleDraweeView, String urlStr
            , boolean isAnimate) {
        if (simpleDraweeView == null) {
            return;
        }

        if (simpleDraweeView.getHierarchy() != null) {
            // FIT_XY stretches the image to the view's bounds in both branches, ignoring aspect
            // ratio.
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        if (!isAnimate) {
            simpleDraweeView.setImageURI(urlStr);
        } else {
            Uri uri = urlStr != null ? Uri.parse(urlStr) : null;
            // Without setOldController, a new controller is built on each call instead of reusing
            // the view's current one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            simpleDraweeView.setController(controller);
        }

    }

    public static void displayImage(SimpleDraweeView simpleDraweeView, String urlStr, ControllerListener<ImageInfo> listener) {
        if (simpleDraweeView == null) {
            return;
        }

        if (listener == null) {
            displayImage(simpleDraweeView, urlStr);
        } else {
            Uri uri = urlStr != null ? Uri.parse(urlStr) : null;
            // Passing the current controller lets Fresco reuse it instead of allocating a fresh
            // one.
            DraweeController builder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setOldController(simpleDraweeView.getController())
                    .setUri(uri)
                    .build();
            simpleDraweeView.setController(builder);
        }
    }
}
