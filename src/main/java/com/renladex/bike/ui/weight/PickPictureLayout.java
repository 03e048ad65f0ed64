/*
 * Shows a horizontal strip of image thumbnails loaded from local file paths. It ends with an "add"
 * tile while the number of paths is below max. Every change to the path list rebuilds all child
 * views through refresh. The add tile's clicks go to the add listener. A thumbnail's delete button
 * removes its path, rebuilds the strip, then tells the remove listener. The files list and max are
 * kept across instance-state saves by Icepick, and a restore rebuilds the strip.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.bundle.StringArrayBundler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DimenUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PickPictureLayout extends LinearLayout {
    @State(StringArrayBundler.class)
    List<String> files = new ArrayList<>();
    @State
    int max = 3;

    private OnClickListener onClickListener;

    public PickPictureLayout(Context context) {
        super(context);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        // Icepick stores files and max in a Bundle that wraps the LinearLayout state.
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        // Rebuild is needed because restoring only replaces the fields, not the child views.
        refresh();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // A new bitmap is fully transparent, so this divider makes an empty 12dp gap between
        // tiles.
        Bitmap bmDivider = Bitmap.createBitmap(DimenUtil.dpToPx(getContext(), 12.0F), 3, Bitmap.Config.ALPHA_8);
        setDividerDrawable(new BitmapDrawable(getResources(), bmDivider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Field initializers have run by now, so this shows just the add tile: no files and max 3.
        refresh();
    }

    public void setMax(int max) {
        // No rebuild here, so the add tile appears or disappears only on the next change to the
        // list. Example: with 2 files and max 3, the add tile is shown; after setMax(2) it stays
        // until refresh runs.
        this.max = max;

    }

    public void removeUrl(String path) {
        // Removes only the first equal path; an unknown path leaves the list as it was but still
        // rebuilds.
        files.remove(path);
        refresh();
    }

    private void refresh() {

        // Views are rebuilt from scratch each time, so each click subscription is tied to a
        // freshly inflated view.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (String path : files) {
            View layout = inflater.inflate(R.layout.item_tipoff_pic, null);
            addView(layout);
            bindImage(false, layout, path);
        }

        // Example: with max 3 and 2 files there are three tiles, the last one being the add tile;
        // with 3 files there are three thumbnails and no add tile.
        if (files.size() < max) {
            View layout = inflater.inflate(R.layout.item_tipoff_pic, null);
            addView(layout);
            bindImage(true, layout, null);
        }
    }

    public void addFile(String path) {
        // Not checked against max, so the list can grow past it; the add tile is then simply left
        // out.
        files.add(path);
        refresh();
    }


    public void setFilePathList(List<String> pathList) {
        files.clear();
        // A null list clears the strip down to just the add tile.
        if (pathList != null) {
            files.addAll(pathList);
        }
        refresh();
    }


    public List<String> getFilePathList() {
        // Returns the live list itself; changing it from outside does not rebuild the strip.
        return files;
    }

    private void bindImage(boolean isAddButton, final View baseView, final String path) {
        final SimpleDraweeView showImage = (SimpleDraweeView) baseView.findViewById(R.id.sd_pic);
        final View del = baseView.findViewById(R.id.btn_del);

        if (isAddButton) {
            // The add tile uses a fixed image loaded through Fresco's res scheme and hides the
            // delete button.
            showImage.setImageURI(Uri.parse("res:///2131230810"));
            del.setVisibility(View.GONE);
            RxView.clicks(baseView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (onClickListener != null) {
                        onClickListener.onClick(baseView);
                    }

                }
            });
        } else {
            del.setVisibility(View.VISIBLE);
            // Decodes the local file scaled down toward 150x150 pixels to limit memory use per
            // thumbnail.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                    .setResizeOptions(new ResizeOptions(150, 150))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(showImage.getController())
                    .build();
            showImage.setController(controller);

            //设置删除按钮点击监听事件
            del.setTag(path);
            RxView.clicks(del).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The path is removed and the strip rebuilt before the listener runs, so it
                    // sees the updated list.
                    files.remove(path);
                    refresh();
                    if (removeClickListener != null) {
                        removeClickListener.onClick(del);
                    }

                }
            });
        }
    }


    public void setAddclickListsner(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Called with the delete button after its path has been removed.
     */
    private OnClickListener removeClickListener;

    public void setRemoveClickListener(OnClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }
}
