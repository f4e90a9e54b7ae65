/*
 * Shows six chosen numbers as balls, plus a rank label computed from how many of them appear in a
 * second list of drawn numbers. setData first sets every slot's text and plain ball, then swaps in
 * an outlined ball for each match, and finally writes the rank from the match count. The two
 * drawable helpers share the same ranges of ten.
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

public class ResultNumberView extends LinearLayout {

    private TextView rankText;
    private ImageView[] numberImages;
    private TextView[] numberTexts;

    public ResultNumberView(Context context) {
        super(context);

        initViews(context);
    }

    public ResultNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public ResultNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_result_ball, this, true);

        // The rank text and the two six-slot arrays come from the same inflated layout, indexed so
        // that slot i's image and text go together.
        rankText = (TextView) inflate.findViewById(R.id.tv_rank);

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

    public void setData(List<Integer> resultNumber, List<Integer> luckyNumber) {

        int correctCount = 0;
        // Only luckyNumber drives the slots. More than six entries throws
        // ArrayIndexOutOfBoundsException, and fewer entries leave later slots untouched.
        for( int index = 0 ; index < luckyNumber.size() ; index++ ){

            numberTexts[index].setText(Integer.toString(luckyNumber.get(index)));
            numberImages[index].setBackgroundResource(getBallDrawable(luckyNumber.get(index)));

            // Each luckyNumber entry is counted once per equal entry in resultNumber, so a
            // repeated drawn number counts twice. For example, lucky numbers 3, 15, 22, 31, 40, 45
            // checked against drawn numbers containing 3, 22 and 45 give correctCount 3, three
            // outlined balls and the text "4th".
            for(Integer number : resultNumber) {
                if(number == luckyNumber.get(index)) {
                    correctCount++;
                    numberImages[index].setBackgroundResource(getLineBallDrawable(luckyNumber.get(index)));
                }
            }
        }

        rankText.setText(getRankText(correctCount));
    }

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

    /**
     * Uses the same ranges as getBallDrawable but returns the outlined variant, so a matched 25
     * shows ball_20_line.
     */
    private int getLineBallDrawable(int number) {
        if (number <= 10) {
            return com.onestore.iap.R.drawable.ball_1_line;
        } else if (number <= 20) {
            return com.onestore.iap.R.drawable.ball_10_line;
        } else if (number <= 30) {
            return com.onestore.iap.R.drawable.ball_20_line;
        } else if (number <= 40) {
            return com.onestore.iap.R.drawable.ball_30_line;
        } else {
            return com.onestore.iap.R.drawable.ball_40_line;
        }
    }

    /**
     * Maps 6 matches to "1st" down to 3 matches to "4th". Any other count shows "-", including 0
     * to 2 and counts above 6 that come from duplicates.
     */
    private String getRankText(int totalMatchCount) {
        switch (totalMatchCount) {
            case 6:
                return "1st";
            case 5:
                return "2nd";
            case 4:
                return "3rd";
            case 3:
                return "4th";
            default:
                return "-";
        }
    }
}
