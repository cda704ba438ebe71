/*
 * Turns a loaded hw NativeAd into a view tree built in code, with no layout resources.
 * createNativeView chooses the row or column layout from the creative type and loads the first
 * image with Glide. It registers the action text as the call-to-action view and hands the ad to
 * the NativeView last, after every child is added. The close mark calls dislikeAd on an ad whose
 * dislike listener is the one the caller passed in.
 */
package io.dcloud.feature.ad.hw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import io.dcloud.common.util.PdrUtil;

/**
 * Builds the view of a hw native ad: the SDK's NativeView holding one row (small creatives 7 and
 * 107: image beside the title) or one column (title, full-width image, description), then the
 * action button and a close mark that dislikes the ad.
 */
public class NativeViewFactory {

    public static View createNativeView(NativeAd nativeAd, ViewGroup parent, DislikeAdListener dislikeListener) {
        // Both layouts read images.get(0), so an ad without images gets no view and the caller
        // receives null.
        if (nativeAd == null || nativeAd.getImages() == null || nativeAd.getImages().isEmpty()) {
            return null;
        }
        Context context = parent.getContext();
        int creativeType = nativeAd.getCreativeType();
        boolean small = creativeType == 7 || creativeType == 107;
        NativeView nativeView = new NativeView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(small ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        nativeView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(nativeAd.getTitle());
        title.setTextColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        // Before layout the parent's width is 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        if (small) {
            int dp66 = PdrUtil.pxFromDp(66, context.getResources().getDisplayMetrics());
            // The small image is 1.5 times as wide as it is tall: if 66dp comes to 198px, the
            // image is 297 by 198.
            content.addView(image, new LinearLayout.LayoutParams(dp66 * 3 / 2, dp66));
            // Width 0 with weight 1 lets the title take all the room left beside the image.
            content.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            content.addView(title);
            // The large image fills the width at 16:9 with integer division, e.g. a width of 1080
            // gives 9720 / 16 = 607.
            content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
            TextView description = new TextView(context);
            description.setText(nativeAd.getDescription());
            description.setTextColor(Color.DKGRAY);
            content.addView(description);
        }
        Glide.with(context).load(nativeAd.getImages().get(0).getUri()).into(image);

        TextView action = new TextView(context);
        action.setText(nativeAd.getCallToAction());
        action.setTextColor(Color.WHITE);
        action.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
        content.addView(action);
        // The action view is registered with the NativeView, so the SDK knows which view is the
        // call to action.
        nativeView.setCallToActionView(action);

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.DKGRAY);
        // The dislike listener is in place before the close mark can be tapped.
        nativeAd.setDislikeAdListener(dislikeListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.dislikeAd();
            }
        });
        content.addView(close);
        // The ad is bound last, once the call-to-action view and all children are in place.
        nativeView.setNativeAd(nativeAd);
        return nativeView;
    }
}
