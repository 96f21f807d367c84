package com.evrenia.mathgame;

import android.content.Context;

public class SizeConverter {

    /**
     * Converts density-independent pixels to pixels by the display's density.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15 px, and 7 dp at
        // density 1.5 gives 10.5, which rounds to 11.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
