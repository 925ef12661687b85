package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ScoreData;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;

public class ScoreAdapter extends e_2 {

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new ScoreViewHolder(parent);
    }

    public class ScoreViewHolder extends a_2<ScoreData> {

        private TextView titleView;
        private TextView timeView;
        private TextView scoreView;

        public ScoreViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_score);
            titleView = a(R.id.tv_title);
            timeView = a(R.id.tv_time);
            scoreView = a(R.id.tv_score);
        }

        @Override
        public void a(ScoreData data) {
            super.a(data);
            titleView.setText(data.getRemark());
            timeView.setText(TimeUtils.formatDate(data.getTime()));
            // A type greater than 0 marks a gain. Zero or a negative type is shown as a deduction,
            // e.g. type 1 and score 10 give "+10", and type 0 gives "-10".
            String prefix = data.getType() > 0 ? "+" : "-";
            scoreView.setText(prefix + data.getScore());
        }
    }
}
