/*
 * Lists system messages of type "am" with cursor paging, pull-to-refresh, load-more and an error
 * view that retries. Tapping a row opens a dialog with the message's title, author, formatted send
 * time and HTML body. The body is rendered in a WebView that scales its images to the dialog width
 * once the page has loaded. The cursor field is shared: null or empty means the first page, and
 * each non-empty reply sets it to the last message's cursor.
 */
package com.pelvevia.tdd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.ui.adapter.MessageAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.TimeUtils;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemNewsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {

    private MyEasyRecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Starts as null. TextUtils.isEmpty treats null and "" the same, so the first load and a
     * refresh both send no cursor parameter.
     */
    private String cursor;
    private int pageSize = 20;

    /**
     * Only the button closes the dialog, because setCancelable(false) turns off back presses and
     * outside touches.
     */
    private void showMessageDialog(MsgData msgData) {
        final MsgBody body = msgData.getBody();
        final Dialog dialog = new Dialog(this);
        View contentView = View.inflate(this, R.layout.dialog_system_news, null);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        TextView authorView = contentView.findViewById(R.id.tv_author);
        TextView timeView = contentView.findViewById(R.id.tv_time);
        final WebView contentWebView = contentView.findViewById(R.id.tv_content);
        Button knowView = contentView.findViewById(R.id.btn_know);

        titleView.setText(body.getTitle());
        authorView.setText("发件人：" + body.getAuthor());
        timeView.setText("发送时间：" + TimeUtils.formatDate(msgData.getCreateTime()));

        // JavaScript must be enabled for the javascript: URL that onPageFinished runs below.
        contentWebView.getSettings().setJavaScriptEnabled(true);

        contentWebView.loadDataWithBaseURL(null, body.getContent(), "text/html", "utf-8", null);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 限制图片宽度，使其适应屏幕
                contentWebView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];   " +
                        "    img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                        "}" +
                        "})()");
            }
        });

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        dialog.show();

        // The window attributes are changed after show(), so the dialog spans the screen width and
        // keeps the height of its content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    private void loadMessages() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "am");

        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }

        params.put("pageSize", pageSize);
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/message/list", params);
        GetRequest request = new GetRequest(this, url,new ApiCallback<String>(this) {

            @Override public void onFinish() {
                super.onFinish();
            }

            // When rows are already shown, the list and its footer are left as they are.
            @Override protected void onError(String msg) {
                super.onError(msg);
                if (adapter.getCount() == 0) {
                    recyclerView.showError();
                }
            }

            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);

                List<MsgData> list = new JsonParser<>(MsgData.class).parseList(data, "data");
                // The first-page check reads cursor when the reply arrives, not when the request
                // was sent. So a load-more reply that comes back after a refresh has reset the
                // cursor also clears the list.
                if (TextUtils.isEmpty(cursor)) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Only an empty page stops paging. A page shorter than 20 still moves the cursor
                // and leads to one more request.
                if (list.size() == 0) {
                    adapter.stopMore();
                } else if (list.size() > 0) {
                    cursor = list.get(list.size() - 1).getCursor();
                }
            }
        });

        addRequest(request);
    }

    @Override
    public void onItemClick(int position) {
        // The adapter item is cast to MsgData and passed to the dialog.
        MsgData msgData = (MsgData) adapter.getItem(position);
        showMessageDialog(msgData);
    }

    @Override
    public void onRefresh() {
        cursor = "";
        loadMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("系统消息");

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new MessageAdapter(this, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_promotions_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无系统消息");
        recyclerView.setRefreshListener(this);

        adapter.setMore(R.layout.layout_load_more,new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loadMessages();
            }
        });
        // The retry shows the progress view and reloads from the current cursor.
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                recyclerView.showProgress();
                loadMessages();
            }
        });
        adapter.setNoMore(R.layout.layout_nomore);
        adapter.setOnItemClickListener(this);
        // The cursor is still null here, so the first request asks for the first page.
        loadMessages();
    }
}
