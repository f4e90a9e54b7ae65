/*
 * Shows up to six numbers as balls. Each ball's background image is chosen by the number's range
 * of ten, and the number is printed as text. setData fills the slots in list order, using the six
 * image views and six text views found after inflating the ball layout.
 */
package com.calrenor.one.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onestore.iap.R;

import java.util.List;

public class LuckyNumberView extends LinearLayout {

    private ImageView[] numberImages;
    private TextView[] numberTexts;

    public LuckyNumberView(Context context) {
        super(context);

        initViews(context);
    }

    public LuckyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public LuckyNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_lucky_ball, this, true);

        // Both arrays hold exactly six slots matched by index, so slot i's image and text describe
        // the same number.
        numberImages = new ImageView[6];
        numberImages[0] = (ImageView) inflate.findViewById(R.id.iv_first_number);
        numberImages[1] = (ImageView) inflate.findViewById(R.id.iv_second_number);
        numberImages[2] = (ImageView) inflate.findViewById(R.id.iv_third_number);
        numberImages[3] = (ImageView) inflate.findViewById(R.id.iv_fourth_number);
        numberImages[4] = (ImageView) inflate.findViewById(R.id.iv_fifth_number);
        numberImages[5] = (ImageView) inflate.findViewById(R.id.iv_sixth_number);

        numberTexts = new TextView[6];
        numberTexts[0] = (TextView) inflate.findViewById(R.id.tv_first_number);
        numberTexts[1] = (TextView) inflate.findViewById(R.id.tv_second_number);
        numberTexts[2] = (TextView) inflate.findViewById(R.id.tv_third_number);
        numberTexts[3] = (TextView) inflate.findViewById(R.id.tv_fourth_number);
        numberTexts[4] = (TextView) inflate.findViewById(R.id.tv_fifth_number);
        numberTexts[5] = (TextView) inflate.findViewById(R.id.tv_sixth_number);
    }

    public void setData(List<Integer> numbers) {

        // A list longer than six throws ArrayIndexOutOfBoundsException on the seventh entry. A
        // shorter list leaves the remaining slots as they were.
        for( int index = 0 ; index < numbers.size() ; index++ ){
            numberImages[index].setBackgroundResource(getBallDrawable(numbers.get(index)));
            numberTexts[index].setText(Integer.toString(numbers.get(index)));
        }
    }

    /**
     * Picks the background by range: up to 10 gives ball_1, 11 to 20 gives ball_10, 21 to 30 gives
     * ball_20, 31 to 40 gives ball_30, and anything higher gives ball_40. For example, 25 fails
     * the first two tests and returns ball_20, while zero or negative values land in ball_1.
     */
    private int getBallDrawable(int number) {
        if (number <= 10) {
            return com.onestore.iap.R.drawable.ball_1;
        } else if (number <= 20) {
            return com.onestore.iap.R.drawable.ball_10;
        } else if (number <= 30) {
            return com.onestore.iap.R.drawable.ball_20;
        } else if (number <= 40) {
            return com.onestore.iap.R.drawable.ball_30;
        } else {
            return com.onestore.iap.R.drawable.ball_40;
        }
    }
}
