/*
 * Builds a title bar in code. The bar is a RelativeLayout as wide as its parent and as tall as the
 * mb_title_height dimension. It holds a back icon at the left edge and a single-line title centred
 * on the whole bar. Both children get resource ids so other code can find them once the view is
 * added.
 */
package com.garlevel.mobilebank.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.mobilebank.R;

public class TitleBarView extends RelativeLayout {

    public TitleBarView(Context context, CharSequence text) {
        super(context);
        Resources res = getResources();
        // One dimension sets both the bar height and the back icon's square size.
        int height = res.getDimensionPixelSize(R.dimen.mb_title_height);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        setBackgroundColor(res.getColor(R.color.mb_title_background));

        ImageView ivBack = new ImageView(context);
        LayoutParams ivBackLayoutParams = new LayoutParams(height, height);
        ivBackLayoutParams.addRule(CENTER_VERTICAL);
        ivBack.setLayoutParams(ivBackLayoutParams);
        ivBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivBack.setImageResource(R.drawable.mb_btn_back);
        ivBack.setId(R.id.mb_iv_title_back);
        addView(ivBack);

        TextView tvTitle = new TextView(context);
        LayoutParams tvTitleLayoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleLayoutParams.addRule(CENTER_IN_PARENT);
        tvTitle.setLayoutParams(tvTitleLayoutParams);
        // A long title keeps its start and end and loses the middle to an ellipsis.
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tvTitle.setSingleLine(true);
        tvTitle.setText(text);
        tvTitle.setTextColor(res.getColor(R.color.mb_title_text));
        tvTitle.setTextSize(18);
        tvTitle.setId(R.id.mb_tv_title_text);
        addView(tvTitle);
    }
}
