/*
 * Builds one row of a score list that shows a ScoreEntry's name on the left and its score on the
 * right; updateModel receives each item and hands it to bind.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.ScoreEntry;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.adapter.AFItem;

public class HighscoreItem extends AFItem {
    TextView nameView;
    TextView scoreView;

    /**
     * Casts without a check, so any object that is not a ScoreEntry throws ClassCastException
     * here.
     */
    @Override
    public void updateModel(Object object) {
        this.bind((ScoreEntry) object);
    }

    public HighscoreItem(Context context) {
        super(context);
        // Both text views must exist before bind can run, so init is called from the constructor.
        init();
    }

    public void bind(ScoreEntry ranking) {
        this.nameView.setText(ranking.getName());
        this.scoreView.setText(String.valueOf(ranking.getScore()));
    }

    private void init() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // This padding is in raw pixels, unlike the score's right margin, which is converted from
        // dp.
        this.setPadding(5, 5, 5, 5);

        nameView = new TextView(this.getContext());
        nameView.setTextSize(18);

        scoreView = new TextView(this.getContext());
        // Full width plus right gravity lets the score take the space after the name and puts its
        // text at the right edge, 10 dp in from it.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 0, DensityUtils.dpToPx(10), 0);
        scoreView.setLayoutParams(linearLayoutParams);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(18);

        this.addView(nameView);
        this.addView(scoreView);
    }
}
