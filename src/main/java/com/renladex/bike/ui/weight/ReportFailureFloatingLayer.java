/*
 * A floating panel that lets the user tick failure subcategories in a two-column grid, shows an
 * extra note when a ticked subcategory allows billing, and hosts a photo picker. Callers pass a
 * UiModel to setData, which rebuilds the grid. Each item click flips the shared
 * Subcategory.isChecked flag, refreshes the note and tells OnHasCheckedListener whether anything
 * is ticked. The grid, the note and the photo list all read the one UiModel, which is saved and
 * restored with the view's instance state and then redrawn through setData.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import icepick.Icepick;
import icepick.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReportFailureFloatingLayer extends RelativeLayout {

    @BindView(R.id.grid_layout)
    GridLayout gridLayout;
    @BindView(R.id.can_billing_intro)
    TextView canBillingIntro;
    @BindView(R.id.layout_pick_pic)
    PickPictureLayout pickPictureLayout;
    @BindView(R.id.triangle)
    View triangle;

    public ReportFailureFloatingLayer(Context context) {
        super(context);
        init(context, null);
    }

    public ReportFailureFloatingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReportFailureFloatingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated into this view before ButterKnife.bind, because bind looks up
        // grid_layout and the other ids among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_report_failure_floating_layer, this);
        // A clickable layer consumes touches, so taps on the panel do not fall through to views
        // behind it.
        setClickable(true);
        ButterKnife.bind(this);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The model is restored first and then redrawn with setData, because the grid's item views
        // are rebuilt from mUiModel and are not restored on their own.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        setData(mUiModel);
    }

    private OnHasCheckedListener mCheckedListener;

    public void setCheckedListener(OnHasCheckedListener checkedListener) {
        mCheckedListener = checkedListener;
    }

    public interface OnHasCheckedListener {
        void hasChecked(boolean isChecked);
    }

    @State(SerializableBundler.class)
    UiModel mUiModel;
    /**
     * Width in pixels of one grid cell. It is 0 until the grid has been measured once, and later
     * setData calls reuse it.
     */
    private int gridLayoutItemWidth;

    public void setData(UiModel data) {
        mUiModel = data;
        gridLayout.removeAllViews();
        // A null model is handled like an empty list: the grid stays empty and only the billing
        // note is refreshed.
        List<UiModel.Subcategory> subcategories = mUiModel != null ? mUiModel.getCategoryItems() : null;
        if (ListUtil.isEmpty(subcategories)) {
            refreshCanBillingIntro();
            return;
        }
        if (gridLayoutItemWidth > 0) {
            addGridLayoutItems(subcategories);
        } else {
            // Before the first layout the grid width is 0, so the cell width is computed in a
            // posted runnable. For example, a 700 px grid with 20 px padding on each side gives
            // (700-20-20)/2 = 330 px per cell.
            gridLayout.post(new Runnable() {
                @Override
                public void run() {
                    // two items per row
                    gridLayoutItemWidth = (gridLayout.getWidth() - gridLayout.getPaddingLeft() - gridLayout.getPaddingRight()) / 2;
                    addGridLayoutItems(subcategories);
                }
            });
        }
    }

    private void addGridLayoutItems(List<UiModel.Subcategory> subcategories) {
        for (int i = 0; i < subcategories.size(); i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_box_bike_failure_sub_category, gridLayout, false);
            // UNDEFINED row and column specs let GridLayout put each item in the next free cell,
            // so items flow in list order.
            GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
            GridLayout.Spec colSpec = GridLayout.spec(GridLayout.UNDEFINED);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
            params.width = gridLayoutItemWidth;
            gridLayout.addView(itemView, params);
            // The click listener captures this Subcategory object, so a tap edits the model in
            // place.
            bindGridItemView(itemView, subcategories.get(i));
        }
        refreshCanBillingIntro();
    }

    private void bindGridItemView(View itemView, final UiModel.Subcategory subcategory) {
        final ImageView ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
        ivCheck.setSelected(subcategory.isChecked);
        tvName.setText(subcategory.item.name);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the shared Subcategory, so callers of getData see the toggled
                // state without any copy step.
                subcategory.isChecked = !subcategory.isChecked;
                ivCheck.setSelected(subcategory.isChecked);
                refreshCanBillingIntro();
                notifyHaveChecked();
            }
        });
    }


    /**
     * This is false by default. setShowCanBilling does not refresh the note, so a change shows
     * only on the next setData call or item click.
     */
    private boolean mShowCanBilling;

    private void refreshCanBillingIntro() {
        // The note is visible only when all three hold: billing display is on, a model exists, and
        // at least one ticked subcategory has canBilling set.
        canBillingIntro.setVisibility(mShowCanBilling && mUiModel != null && mUiModel.hasSelectedCanBillingSubcategory() ? VISIBLE : GONE);
    }

    /**
     * The listener is called only when a model, a listener and a non-empty list are all present.
     * Otherwise no callback fires at all, not even false.
     */
    public void notifyHaveChecked(){
        if (mUiModel == null)
            return;
        if (mCheckedListener == null)
            return;
        List<UiModel.Subcategory> subcategories = mUiModel.getCategoryItems();
        if(ListUtil.isEmpty(subcategories))
            return;
        boolean hasChecked = false;
        for (UiModel.Subcategory subcategory : subcategories) {
            if (subcategory.isChecked) {
                // isChecked is true inside this branch, so the loop stops at the first ticked item
                // and reports true.
                hasChecked = subcategory.isChecked;
                break;
            }
        }
        mCheckedListener.hasChecked(hasChecked);
    }

    public UiModel getData() {
        return mUiModel;
    }

    public void setShowCanBilling(boolean showCanBilling) {
        mShowCanBilling = showCanBilling;
    }

    public void setPickPictureLayoutAddClickListener(OnClickListener listener) {
        pickPictureLayout.setAddclickListsner(listener);
    }

    public void setPickPictureLayoutRemoveClickListener(OnClickListener listener) {
        pickPictureLayout.setRemoveClickListener(listener);
    }

    /**
     * This adds the file to the picker only and leaves the model's photos list unchanged.
     * UiModel.addPhotoPath has to be called separately for refreshPickPictureLayout to include it.
     */
    public void addPhotoPath(String filePath) {
        pickPictureLayout.addFile(filePath);
    }

    /**
     * Rebuilds the picker from the model's Photo paths in list order. With no model or no photos,
     * the picker gets an empty list.
     */
    public void refreshPickPictureLayout() {
        List<String> filePathList = new ArrayList<>();
        if (mUiModel != null && mUiModel.photos != null) {
            for (UiModel.Photo photo : mUiModel.photos) {
                filePathList.add(photo.path);
            }
        }
        pickPictureLayout.setFilePathList(filePathList);
    }


    public static final class UiModel implements Serializable {

        @State
        String categoryId;

        @State(SerializableBundler.class)
        List<Subcategory> categoryItems;

        @State(SerializableBundler.class)
        List<Photo> photos;

        /**
         * A null subcategory list gives an empty categoryItems. Every Subcategory starts unchecked
         * and photos starts as an empty LinkedList, so the methods below can iterate without null
         * checks.
         */
        public static UiModel newInstance(String categoryId, List<FeedbackCategorie.Item> subcategories) {

            UiModel uiModel = new UiModel();
            uiModel.categoryId = categoryId;
            uiModel.categoryItems = new ArrayList<>();
            if (subcategories != null) {
                for (FeedbackCategorie.Item item : subcategories) {
                    uiModel.categoryItems.add(new Subcategory(item));
                }
            }
            uiModel.photos = new LinkedList<>();
            return uiModel;
        }

        /**
         * The private constructor forces creation through newInstance, which is what makes the
         * lists non-null.
         */
        private UiModel() {
        }

        public String getCategoryId() {
            return categoryId;
        }

        public List<Subcategory> getCategoryItems() {
            return categoryItems;
        }

        public void addPhotoPath(String path) {
            photos.add(new Photo(path));
        }

        /**
         * Removes only the first Photo whose path equals the argument, so path must be non-null.
         * The break right after remove stops the for-each iterator from continuing over the
         * changed list, which would throw ConcurrentModificationException.
         */
        public void removePhotoPath(String path) {
            for (Photo photo : photos) {
                if (path.equals(photo.path)) {
                    photos.remove(photo);
                    break;
                }
            }
        }

        /**
         * Sets url on the first photo whose path matches, and ignores unknown paths. Each stored
         * Photo path must be non-null, because equals is called on it.
         */
        public void addUploadedPhotoUrl(String path, String url) {
            for (Photo photo : photos) {
                if (photo.path.equals(path)) {
                    photo.url = url;
                    break;
                }
            }
        }

        /**
         * Returns the urls in photo order and logs a warning for each photo without one. For
         * example, three photos where only the first two were uploaded give a list of two urls.
         */
        public List<String> getUploadedPhotoUrls() {
            List<String> urls = new ArrayList<>(photos.size());
            for (Photo photo : photos) {
                if (!TextUtils.isEmpty(photo.url)) {
                    urls.add(photo.url);
                } else {
                    DebugLog.w("图片未上传成功.");
                }
            }
            return urls;
        }


        /**
         * Returns true at the first ticked subcategory, and false for an empty list.
         */
        public boolean hasSelectedSubcategory() {
            for (Subcategory item : categoryItems) {
                if (item.isChecked) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Works like hasSelectedSubcategory but also requires item.canBilling. For example, ticked
         * A (no billing) and B (billing) return true once B is reached.
         */
        public boolean hasSelectedCanBillingSubcategory() {
            for (Subcategory item : categoryItems) {
                if (item.isChecked && item.item.canBilling) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true as soon as any Photo has a non-empty path. Photos with a null or empty path
         * are skipped.
         */
        public boolean hasTakenPhoto() {
            for (Photo pic : photos) {
                if (!TextUtils.isEmpty(pic.path))
                    return true;
            }
            return false;
        }

        /**
         * Unticks every subcategory in the model only. Grid views already drawn keep their check
         * marks until setData redraws them.
         */
        public void clearSelection() {
            for (Subcategory item : categoryItems) {
                item.isChecked = false;
            }
        }

        /**
         * Empties the list in place, so a layer holding this model sees no photos on its next
         * refreshPickPictureLayout.
         */
        public void clearTakenPhoto() {
            photos.clear();
        }

        public static final class Subcategory implements Serializable {
            @State(SerializableBundler.class)
            public FeedbackCategorie.Item item;
            @State
            public boolean isChecked;

            public Subcategory(FeedbackCategorie.Item item) {
                this.item = item;
                this.isChecked = false;
            }
        }

        public static final class Photo implements Serializable {

            @State
            public String path;

            @State
            public String url;

            public Photo(String path) {
                this.path = path;
            }
        }

    }

    /**
     * Moves the pointer triangle horizontally to x pixels, in its parent's coordinates.
     */
    public void setTriangleX(float x) {
        triangle.setX(x);
    }
}
