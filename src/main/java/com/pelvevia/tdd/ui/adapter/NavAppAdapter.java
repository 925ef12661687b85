/*
 * Shows a list of text entries and turns a tap on any of the first three rows into a separate
 * callback on NavActionListener. Each holder sets the row's text and attaches a click handler. The
 * handler forwards to the listener according to the row's position. The listener has to be
 * supplied through setListener before any row is tapped.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class NavAppAdapter extends RecyclerArrayAdapter {
    private Context context;
    /**
     * It stays null until setListener is called, and the click handler calls it without a check.
     */
    private NavActionListener listener;

    public NavAppAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new NavItemHolder(parent);
    }

    public void setListener(NavActionListener listener) {
        this.listener = listener;
    }

    public class NavItemHolder extends BaseViewHolder<String> {
        private TextView textView;
        private RelativeLayout rootLayout;

        public NavItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_layout_nav);
            textView = $(R.id.tvText);
            rootLayout = $(R.id.rlRoot);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            textView.setText(data);
            // The handler is attached again on every bind, replacing the previous one, so a
            // recycled row reports its current position.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position decides the callback: 0, 1 and 2 map to the first,
                    // second and third methods. Any tap on a row at position 3 or later does
                    // nothing.
                    switch (getLayoutPosition()) {
                        case 0:
                            listener.onFirstItemClick();
                            break;
                        case 1:
                            listener.onSecondItemClick();
                            break;
                        case 2:
                            listener.onThirdItemClick();
                            break;
                    }
                }
            });
        }
    }

    /**
     * One method for each of the first three rows.
     */
    public interface NavActionListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();
    }
}
