/*
 * Lists score changes, one row per ScoreData showing its remark, formatted time and signed score.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ScoreData;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ScoreAdapter extends RecyclerArrayAdapter {

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScoreViewHolder(parent);
    }

    public class ScoreViewHolder extends BaseViewHolder<ScoreData> {

        private TextView titleView;
        private TextView timeView;
        private TextView scoreView;

        public ScoreViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_score);
            titleView = $(R.id.tv_title);
            timeView = $(R.id.tv_time);
            scoreView = $(R.id.tv_score);
        }

        @Override
        public void setData(ScoreData data) {
            super.setData(data);
            titleView.setText(data.getRemark());
            timeView.setText(TimeUtils.formatDate(data.getTime()));
            // The sign comes from the type, not from the score. With a score of 10, type 1 shows
            // "+10" and type 0 or below shows "-10". The score is printed as it is after the sign.
            String prefix = data.getType() > 0 ? "+" : "-";
            scoreView.setText(prefix + data.getScore());
        }
    }
}
