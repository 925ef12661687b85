/*
 * Shows a list of time option strings and marks one as selected with a check icon and the primary
 * text colour. The selection is stored as an adapter position. setSelectedPosition redraws every
 * row, so both the old and the new selected row update.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class TimeChooseAdapter extends RecyclerArrayAdapter<String> {

    /**
     * Starts at 0, so the first row appears checked until another selection is set.
     */
    private int selectedPosition;

    public TimeChooseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeChooseHolder(parent);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public class TimeChooseHolder extends BaseViewHolder<String>{

        private TextView timeView = $(R.id.tv_time);
        private ImageView checkedIcon = $(R.id.img_checked);

        public TimeChooseHolder(ViewGroup parent) {
            super(parent, R.layout.item_time_choose);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            timeView.setText(data);
            // Compares against this holder's adapter position rather than the item text, so two
            // identical strings can still be told apart.
            if(selectedPosition == getAdapterPosition()){
                checkedIcon.setVisibility(View.VISIBLE);
                timeView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }
            else {
                checkedIcon.setVisibility(View.GONE);
                timeView.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            }
        }
    }
}
