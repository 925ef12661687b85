/*
 * Supplies month headers for a sticky-header decoration drawn over a list of cash-flow entries.
 * getHeaderId groups rows by the year and month of each entry's time, so neighbouring entries in
 * the same month share one header. The create and bind calls inflate the header layout and write
 * that month as text. The list is kept as the same object the caller passed in, so later changes
 * to it show up in later calls.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowBody;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration;

import java.util.List;

/**
 * 流水记录
 */

public class CashFlowHeaderAdapter implements StickyHeaderDecoration.IStickyHeaderAdapter {

    private LayoutInflater inflater;
    private List<CashFlowBody> cashFlows;


    public CashFlowHeaderAdapter(Context context, List<CashFlowBody> cashFlows) {
        inflater = LayoutInflater.from(context);
        this.cashFlows = cashFlows;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the year and month read back as a number: a time in month 7 of year Y formats
        // to Y followed by "07", giving Y*100 + 7. Every position past the end of the list gets id
        // 0.
        return Integer.parseInt(position < cashFlows.size() ? TimeUtils.formatDateWithPattern(cashFlows.get(position).getTime(), "yyyyMM") : "0");
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeader(parent);
    }

    public HeaderViewHolder createHeader(ViewGroup parent) {
        View view = inflater.inflate(R.layout.header_withdrawis_history, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHeader((HeaderViewHolder) viewHolder, position);
    }

    public void bindHeader(HeaderViewHolder viewHolder, int position) {
        // A position beyond the list leaves the header text as it was, matching the id 0 case
        // above.
        if (position < cashFlows.size()) {
            CashFlowBody cashFlowBody = cashFlows.get(position);
            viewHolder.dateView.setText(TimeUtils.formatDateWithPattern(cashFlowBody.getTime(), "yyyy-MM"));
        }
    }

    /**
     * Looks up the header's text view once at creation so binding only sets text.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        public HeaderViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.tv_header);
        }
    }

}
