/*
 * Checks that LuckyMainView.setData renders a row of six balls per list, picks each ball's
 * drawable by the number's band, outlines result numbers also found in the lucky list and shows
 * their rank.
 */
package com.calrenor.one.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The lucky-number views show the numbers as balls by band and rank the matches. */
@RunWith(RobolectricTestRunner.class)
public class LuckyViewsTest {

    @Test
    public void setDataFillsBallsAndRank() {
        LuckyMainView main = new LuckyMainView(RuntimeEnvironment.getApplication());
        main.setData(Arrays.asList(10, 11, 30, 31, 40, 41), Arrays.asList(10, 11, 30, 5, 6, 45));

        // The lucky area shows the first list, one ball per band edge.
        View lucky = ((ViewGroup) main.findViewById(R.id.ll_lucky_area)).getChildAt(0);
        assertEquals("31", text(lucky, R.id.tv_fourth_number));
        // Numbers on both sides of each band edge: 10 gives ball_1 and 11 ball_10, 30 gives
        // ball_20, 31 and 40 both give ball_30, and 41 gives ball_40, so each band's upper bound
        // is inclusive.
        assertEquals(Arrays.asList(R.drawable.ball_1, R.drawable.ball_10, R.drawable.ball_20,
                R.drawable.ball_30, R.drawable.ball_30, R.drawable.ball_40), balls(lucky));

        // The result area shows the second list; its three matches are outlined and rank 4th.
        View result = ((ViewGroup) main.findViewById(R.id.ll_result_area)).getChildAt(0);
        assertEquals("45", text(result, R.id.tv_sixth_number));
        // 10, 11 and 30 are also in the lucky list and take the _line drawables; 5 and 6 give
        // ball_1 and 45 ball_40; three matches rank 4th.
        assertEquals(Arrays.asList(R.drawable.ball_1_line, R.drawable.ball_10_line, R.drawable.ball_20_line,
                R.drawable.ball_1, R.drawable.ball_1, R.drawable.ball_40), balls(result));
        assertEquals("4th", text(result, R.id.tv_rank));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Integer> balls(View row) {
        int[] ids = {R.id.iv_first_number, R.id.iv_second_number, R.id.iv_third_number,
                R.id.iv_fourth_number, R.id.iv_fifth_number, R.id.iv_sixth_number};
        Integer[] resIds = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The background must be created from a resource id for getCreatedFromResId to name
            // it.
            resIds[i] = shadowOf(row.findViewById(ids[i]).getBackground()).getCreatedFromResId();
        }
        return Arrays.asList(resIds);
    }
}
