/*
 * Inflates a screen layout that holds a result area, a lucky-number area, setting, buy and
 * generate controls, and a coin text, and forwards the three control clicks to one registered
 * listener. Callers register the listener with setUserActionListener, then pass two number lists
 * to setData. setData builds a LuckyNumberView and a ResultNumberView and hands the lists to them.
 */
package com.calrenor.one.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.onestore.iap.R;

import java.util.List;

public class LuckyMainView extends LinearLayout{
    private LinearLayout resultArea;
    private LinearLayout luckyArea;

    private Button settingButton;
    private Button buyButton;
    private TextView gameCoinText;

    private RelativeLayout generateButton;
    private TextView generateNumberKoText;
    private TextView generateNumberEnText;


    private ResultNumberView resultNumberView;
    private LuckyNumberView luckyNumberView;

    /**
     * Stays null until setUserActionListener is called. Each click handler calls it without a null
     * check, so a click before registration throws a NullPointerException.
     */
    private UserActionListener userActionListener = null;

    public LuckyMainView(Context context) {
        super(context);
        initViews(context);
    }

    public LuckyMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public LuckyMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {

        // Passing true attaches the inflated layout to this view and returns this view, so the
        // lookups below find its children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_lucky_main, this, true);

        resultArea = (LinearLayout) inflate.findViewById(R.id.ll_result_area);
        luckyArea = (LinearLayout) inflate.findViewById(R.id.ll_lucky_area);

        settingButton = (Button) inflate.findViewById(R.id.btn_go_setting);
        buyButton = (Button) inflate.findViewById(R.id.btn_go_buy);

        generateButton = (RelativeLayout) inflate.findViewById(R.id.btn_generate_number);
        generateNumberKoText= (TextView) inflate.findViewById(R.id.tv_generate_number_ko);
        generateNumberEnText = (TextView) inflate.findViewById(R.id.tv_generate_number_en);

        gameCoinText = (TextView) inflate.findViewById(R.id.tv_game_coin);


        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.onSettingClick();
            }
        });

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.onBuyClick();
            }
        });

        generateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.onGenerateClick();
            }
        });

    }

    public void setData(List<Integer> resultNumber, List<Integer> luckyNumber) {

        // Each call creates a fresh pair of child views and appends them, so calling setData twice
        // leaves two pairs in each area.
        luckyNumberView = new LuckyNumberView(getContext());
        resultNumberView = new ResultNumberView(getContext());

        luckyArea.addView(luckyNumberView);
        resultArea.addView(resultNumberView);

        // The lucky-number view is filled from resultNumber, while the result view gets both lists
        // and marks the lucky numbers that also appear in resultNumber.
        luckyNumberView.setData(resultNumber);
        resultNumberView.setData(resultNumber, luckyNumber);
    }


    public void setUserActionListener(UserActionListener listener) {
        userActionListener = listener;
    }

    /**
     * Implemented by the screen's owner to react to the setting, buy and generate controls.
     */
    public interface UserActionListener {
        void onSettingClick();
        void onBuyClick();
        void onGenerateClick();
    }
}
