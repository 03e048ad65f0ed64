/*
 * Abstract base for the screens shown while a bike unlocks. Each constructor inflates the subclass
 * layout through initView and keeps the returned view. The abstract methods are the calls a caller
 * makes to report progress, run the bike animation, show success, show a bottom ad and show the
 * bike code.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;

public abstract class AbsUnlockBikeLayout extends FrameLayout {
    private View contentView;

    public AbsUnlockBikeLayout(@NonNull Context context) {
        super(context);
        // initView runs from the superclass constructor, before any subclass field initialisers.
        // Subclass fields should therefore be assigned inside initView, not through initialisers.
        contentView = initView(context, null);
    }

    public AbsUnlockBikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentView = initView(context, attrs);
    }

    protected abstract View initView(Context context, AttributeSet attrs);
    /**
     * Returns whatever the subclass's initView returned, which can be the layout root.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 设置自定义进度
     */
    public abstract void setProgress(int progress);

    /**
     * 开始自行车动画
     */
    public abstract void startBikeAnimation();

    public abstract void stopBikeAnimation();

    /**
     * 解锁成功展示
     */
    public abstract void displayUnlockSuccess(@NonNull BikeCommandResponse response);

    /**
     * 展示广告
     */
    public abstract void displayBottomAd(Ads ads);

    /**
     * 显示车码
     */
    public abstract void displayBikeCode(String bikeCode);

}
