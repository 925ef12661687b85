/*
 * Shows the member's avatar, level and score from locally stored user data, and pages through the
 * member's score history from the server into a pull-to-refresh list. onCreate sets up the list
 * with its empty, error, load-more and no-more states, then starts the first load. Swipe refresh,
 * load-more and taps on the error view all call loadData. The shared cursor field drives paging:
 * an empty cursor means the first page, and each successful page stores the cursor of its last row
 * for the next request. Taps on the level label or on any of the four level icons open the same
 * web page as the toolbar button.
 */
package com.pelvevia.tdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ScoreData;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.adapter.ScoreAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreSystemActivity extends BaseActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {

    private ImageView avatarView;
    private TextView problemView;
    private ImageView copperView;
    private ImageView platinumView;
    private ImageView goldView;
    private ImageView diamondView;
    private RadioGroup memberGroup;
    private TextView scoreView;

    private MyEasyRecyclerView recyclerView;
    private ScoreAdapter adapter;

    /**
     * Paging position sent to the server. It is null before the first load and is reset to "" by
     * onRefresh; TextUtils.isEmpty treats both as "start from the first page". After each
     * non-empty page it holds the cursor of the last row received.
     */
    private String cursor;
    /**
     * Rows requested per page, sent as pageSize on every request.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_system);
        setToolbarTitle("等级积分制度");
        // The toolbar button opens KisKisWebActivity with a page URL and title passed as extras,
        // and onClick builds the identical intent for the level views.
        setToolbarTextButton("等级说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreSystemActivity.this, KisKisWebActivity.class);
                intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.shop.example/leveldescription/index.html");
                intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY, "等级说明");
                startActivity(intent);
            }
        });

        avatarView = findViewById(R.id.iv_avatar);
        problemView = findViewById(R.id.tv_problem);
        copperView = findViewById(R.id.iv_copper);
        platinumView = findViewById(R.id.iv_platinum);
        goldView = findViewById(R.id.iv_gold);
        diamondView = findViewById(R.id.iv_diamond);
        memberGroup = findViewById(R.id.radio_group);
        scoreView = findViewById(R.id.tv_score);

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new ScoreAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Half-dp divider inset 16dp on both sides, with sizes converted to pixels for the screen
        // density. It is not drawn after the last row or around header and footer views.
        DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.line_2), ScreenUtils.dip2px(this, 0.5f), ScreenUtils.dip2px(this, 16f), ScreenUtils.dip2px(this, 16f));
        divider.setDrawLastItem(false);
        divider.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_returns_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("你还没有积分数据哦");
        recyclerView.setRefreshListener(this);
        // Reaching the load-more footer requests the next page with the current cursor. The
        // setNoMore footer is the one shown once stopMore is called.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error view shows progress in place of the error view, then sends
                // the same request again with the current cursor.
                recyclerView.showProgress();
                loadData();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);

        // The header values come from the user data saved in Prefs, not from this screen's
        // request, so they show whatever was last stored locally.
        UserData userData = Prefs.loadUserData();
        ImageLoader2.loadCircleImage(this, userData.getAvatar(), R.mipmap.ic_avatar_default, avatarView);
        showMemberLevel(userData.getLevel());
        scoreView.setText("积分 " + userData.getScore());

        // First load: cursor is still null here, so the request carries no cursor parameter and
        // its result replaces the list.
        loadData();

        problemView.setOnClickListener(this);
        copperView.setOnClickListener(this);
        platinumView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        diamondView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All five registered views lead to the same page. Any id not listed falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.tv_problem:
            case R.id.iv_copper:
            case R.id.iv_platinum:
            case R.id.iv_gold:
            case R.id.iv_diamond:
                Intent intent = new Intent(ScoreSystemActivity.this, KisKisWebActivity.class);
                intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.shop.example/leveldescription/index.html");
                intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY, "等级说明");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes loadData request the first page, and its success handler then
        // clears the adapter before adding the fresh rows.
        cursor = "";
        loadData();
    }

    /**
     * Maps levels 1 to 4 to a label, a checked radio button and one filled (blue_round) icon, with
     * the other three icons hollow. For example, level 3 checks member_3 and fills only goldView.
     * Any other value matches no case and leaves the views as the layout set them.
     */
    private void showMemberLevel(int level) {
        switch (level) {
            case 1:
                problemView.setText("铜牌会员");
                memberGroup.check(R.id.member_1);
                copperView.setBackgroundResource(R.drawable.blue_round);
                platinumView.setBackgroundResource(R.drawable.blue_hollow_circle);
                goldView.setBackgroundResource(R.drawable.blue_hollow_circle);
                diamondView.setBackgroundResource(R.drawable.blue_hollow_circle);
                break;
            case 2:
                problemView.setText("银牌会员");
                memberGroup.check(R.id.member_2);
                copperView.setBackgroundResource(R.drawable.blue_hollow_circle);
                platinumView.setBackgroundResource(R.drawable.blue_round);
                goldView.setBackgroundResource(R.drawable.blue_hollow_circle);
                diamondView.setBackgroundResource(R.drawable.blue_hollow_circle);
                break;
            case 3:
                problemView.setText("金牌会员");
                memberGroup.check(R.id.member_3);
                copperView.setBackgroundResource(R.drawable.blue_hollow_circle);
                platinumView.setBackgroundResource(R.drawable.blue_hollow_circle);
                goldView.setBackgroundResource(R.drawable.blue_round);
                diamondView.setBackgroundResource(R.drawable.blue_hollow_circle);
                break;
            case 4:
                problemView.setText("钻石会员");
                memberGroup.check(R.id.member_4);
                copperView.setBackgroundResource(R.drawable.blue_hollow_circle);
                platinumView.setBackgroundResource(R.drawable.blue_hollow_circle);
                goldView.setBackgroundResource(R.drawable.blue_hollow_circle);
                diamondView.setBackgroundResource(R.drawable.blue_round);
                break;
        }
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // On the first page the cursor parameter is left out entirely rather than sent empty.
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        params.put("pageSize", pageSize);

        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/member/scoreflow", params);
        // This is captured when the request is built. The success handler therefore decides
        // whether to clear based on the cursor this request was sent with, not on whatever cursor
        // holds when the response arrives.
        final boolean firstPage = TextUtils.isEmpty(cursor);
        ApiCallback<String> callback = new ApiCallback<String>(this) {
            @Override
            protected void onError(String errorMsg) {
                super.onError(errorMsg);
                // The error view only replaces the list when nothing is shown yet. If a later page
                // or a refresh fails, the rows already loaded stay visible and loading ends.
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                } else {
                    recyclerView.setRefreshing(false);
                    adapter.pauseMore();
                }
            }

            @Override
            protected void onSuccess(String result, String data) {
                super.onSuccess(result, data);
                List<ScoreData> list = new JsonParser<>(ScoreData.class).parseList(data, "data");
                // A request sent with an empty cursor loaded the first page
                if (firstPage) {
                    adapter.clear();
                }

                adapter.addAll(list);
                // An empty page ends paging, because stopMore swaps the load-more footer for the
                // no-more footer. Otherwise the last row's cursor is sent with the next request;
                // for example, a full page of 20 rows stores row 20's cursor.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else if (list.size() > 0) {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }
        };

        addRequest(new GetRequest(this, url, callback));
    }
}
