/*
 * Shows a client list under a banner header, loaded page by page from the server, with a drop-down
 * that sets the sort field and direction. A refresh clears the paging cursor and requests banners,
 * and the banner callback's onFinish then requests the first shop page. Load-more and sort changes
 * call loadShops directly with the current cursor and sort fields. Each non-empty page moves
 * nextCursor to its last item's cursor, and an empty page after the first stops further loading. A
 * first-page success also posts a notify event, may show a guide dialog, and adds a placeholder
 * item when no clients came back but banners exist.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.BannerData;
import com.pelvevia.tdd.data.ClientBody;
import com.pelvevia.tdd.data.ClientData;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.eventBus.UpdateTabEvent;
import com.pelvevia.tdd.ui.NearByShopDetailActivity;
import com.pelvevia.tdd.ui.SearchActivity;
import com.pelvevia.tdd.ui.adapter.BannerAdapter;
import com.pelvevia.tdd.ui.adapter.ClientAdapter;
import com.pelvevia.tdd.ui.adapter.TimeChooseAdapter;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.widget.GuideDialog;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.luck.picture.lib.tools.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener and as the item click listener for the client list.
 */
public class MaintainFragment extends BaseFragment
        implements RecyclerRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnItemClickListener {

    private ClientAdapter clientAdapter;
    private MyEasyRecyclerView recyclerView;

    private LinearLayout sortLayout;
    private TextView sortLabel;
    private ImageView sortArrow;
    private com.hmy.popwindow.PopWindow.Builder sortPopup;

    private List<BannerData> bannerList = new ArrayList<>();//轮播图的列表
    /**
     * Cursor for the next shop request; an empty value makes loadShops treat the response as a
     * first page, which clears the list before adding. Set from the last client's cursor of each
     * non-empty page.
     */
    private String nextCursor;
    /**
     * Sent as pageSize on every shop request.
     */
    private int pageSize = 20;
    /**
     * Start values match the first sort entry, 全部, which maps to option all and order -1.
     */
    private String sortOption = "all";
    private int sortOrder = -1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintain, container, false);
        TextView textTitle = view.findViewById(R.id.tv_title);
        sortLayout = view.findViewById(R.id.layout_sort);
        sortLabel = view.findViewById(R.id.tv_sort);
        sortArrow = view.findViewById(R.id.time_drop_down);
        recyclerView = view.findViewById(R.id.recycler_view);

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.b(sortLayout);
            }
        });

        textTitle.setText("维护");

        setToolbarLeftButton(view, R.mipmap.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // The list and popup are built before onRefresh because the load path uses recyclerView,
        // clientAdapter and the sort fields right away.
        initRecyclerView();
        initSortPopup();
        onRefresh();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initRecyclerView() {
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.kiskis_maintain_icon_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无客户，点击去开发新客户");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        clientAdapter = new ClientAdapter(getActivity());
        recyclerView.setAdapterWithProgress(clientAdapter);
        recyclerView.setRefreshListener(this);
        clientAdapter.setOnItemClickListener(this);
        // Load-more calls loadShops with whatever nextCursor the last page left, so it fetches the
        // following page under the current sort.
        clientAdapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadShops();
            }
        });
        recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads banners, whose onFinish then loads shops, leaving nextCursor as it
                // was.
                recyclerView.showProgress();
                loadBanners();
            }
        });
        clientAdapter.setNoMore(R.layout.layout_nomore);
        // The header is given bannerList itself; loadBanners clears and refills this same list
        // object rather than assigning a new one.
        clientAdapter.addHeader(new BannerAdapter(getActivity(), bannerList));

        // The adapter gets a location only when both stored coordinates are non-empty strings;
        // otherwise none is set here.
        if (!TextUtils.isEmpty(MapNavigator.latitude) && !TextUtils.isEmpty(MapNavigator.longitude)) {
            clientAdapter.setLocation(new LatLng(Double.parseDouble(MapNavigator.latitude),
                    Double.parseDouble(MapNavigator.longitude)));
        }

    }

    private void initSortPopup() {
        final EasyRecyclerView sortRecyclerView = new EasyRecyclerView(getActivity());
        sortRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        final TimeChooseAdapter sortAdapter = new TimeChooseAdapter(getActivity());
        sortAdapter.add("全部");
        sortAdapter.add("位置由近到远");
        sortAdapter.add("位置由远到近");
        sortAdapter.add("销售额升序");
        sortAdapter.add("销售额降序");
        sortAdapter.add("下单次数");
        sortAdapter.add("最近下单");
        sortAdapter.add("开发时间");
        sortRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerDecoration divider = new DividerDecoration(
                getResources().getColor(R.color.line_2),
                ScreenUtils.dip2px(getActivity(), 0.5f),
                ScreenUtils.dip2px(getActivity(), 16f),
                ScreenUtils.dip2px(getActivity(), 16f));
        divider.setDrawLastItem(false);
        divider.setDrawHeaderFooter(false);
        sortRecyclerView.addItemDecoration(divider);
        sortRecyclerView.setAdapter(sortAdapter);

        // Parallel to the eight labels by index. For example, tapping position 2, 位置由远到近, sends
        // option distance with order -1, while position 1 sends distance with order 1.
        final String[] sortOptions = {"all", "distance", "distance", "totalAmount",
                "totalAmount", "orderNums", "lastOrderTime", "joinTime"};
        final int[] sortOrders = {-1, 1, -1, 1, -1, -1, -1, -1};

        sortAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a sort resets nextCursor to empty before loadShops, so the response
                // replaces the list instead of appending; banners are not reloaded on this path.
                sortAdapter.setSelectedPosition(position);
                sortLabel.setText(sortAdapter.getItem(position));
                sortOption = sortOptions[position];
                sortOrder = sortOrders[position];
                sortPopup.a().a();
                recyclerView.setRefreshing(true);
                nextCursor = "";
                loadShops();
            }
        });

        sortPopup = new com.hmy.popwindow.PopWindow.Builder(getActivity());
        sortPopup.a(com.hmy.popwindow.PopWindow.PopWindowStyle.PopDown).a(false).a(sortRecyclerView)
                .a(sortArrow, R.anim.btn_rotate_anim_1, R.anim.btn_rotate_anim_2, true);

        //弹窗显示时高亮排序标签和图标，关闭时恢复
        sortPopup.a().a(new com.hmy.popwindow.PopWindow.b_2() {
            @Override
            public void a(boolean b) {
                if (b) {
                    sortLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                    sortArrow.setBackgroundResource(R.mipmap.ic_drop_down_blue);
                } else {
                    sortLabel.setTextColor(getResources().getColor(R.color.gray));
                    sortArrow.setBackgroundResource(R.mipmap.ic_drop_down);
                }
            }
        });
    }

    /**
     * Requests banners for the appManageTab show type, and its callback chains into loadShops,
     * which makes this the first step of every refresh and error retry.
     */
    private void loadBanners() {
        Map<String, Object> params = new HashMap<>();
        params.put("showType", "appManageTab");

        String url = GetRequest.buildUrl("https://api.store.example/api/v1/banner/list", params);

        GetRequest request = new GetRequest(getActivity(), url,
                new ApiCallback<String>(getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs when the banner request finishes, so the shop request is started
                        // from here on the refresh path, using the cursor the caller set.
                        loadShops();
                    }

                    @Override
                    protected void onSuccess(String url, String json) {
                        super.onSuccess(url, json);
                        JsonParser<BannerData> parser =
                                new JsonParser<>(BannerData.class);
                        List<BannerData> bannerDataList = parser.parseList(json, "data");

                        if (bannerList != null) {
                            // Refilled in place so the header keeps the same list instance; the
                            // adapter is then notified and the list view is shown.
                            bannerList.clear();
                            bannerList.addAll(bannerDataList);
                            clientAdapter.notifyDataSetChanged();
                            recyclerView.showRecycler();
                        }
                    }
                });

        addRequest(request.setShouldCache(true));
    }

    /**
     * Builds the page query from the sort fields and cursor. For example, a first page with option
     * distance and order 1 sends query[option]=distance, query[sort]=1 and pageSize=20 plus
     * longitude and latitude, but no cursor because nextCursor is empty.
     */
    private void loadShops() {
        Map<String, Object> params = new HashMap<>();
        params.put("query[option]", sortOption);
        params.put("query[sort]", sortOrder);

        if (!TextUtils.isEmpty(nextCursor))
            params.put("cursor", nextCursor);

        params.put("pageSize", pageSize);
        // Coordinates are sent only for the distance sort; the other options go out without them.
        if (TextUtils.equals(sortOption, "distance")) {
            params.put("longitude", MapNavigator.longitude);
            params.put("latitude", MapNavigator.latitude);
        }

        String url = GetRequest.buildUrl("https://api.store.example/api/v1/shopkeeper/list", params);

        GetRequest request = new GetRequest(getActivity(), url,
                new ApiCallback<String>(getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void onSuccess(String url, String json) {
                        super.onSuccess(url, json);
                        JsonParser<ClientData> clientDataJsonParser = new JsonParser<>(ClientData.class);
                        ClientData clientData = clientDataJsonParser.parse(json, "data");
                        List<ClientBody> clientDataList = clientData.getList();

                        // An empty cursor marks the first page, reached after onRefresh or a sort
                        // change, so old rows are cleared here before the new ones are added
                        // below.
                        if (TextUtils.isEmpty(nextCursor)) {
                            clientAdapter.clear();
                            NotifyData notifyData = new NotifyData("maintenance.addShop", 0);
                            notifyData.setIsShow(1);
                            EventBus.getDefault().post(notifyData);
                            // Called on every first-page success; the guide keeps appearing until
                            // its stored flag has been set to false.
                            showMaintainGuide();
                            //当列表为空，显示查找新客户
                            if (clientDataList.size() == 0 && bannerList.size() != 0) {
                                clientAdapter.add(new String("empty"));
                                recyclerView.showRecycler();
                                clientAdapter.pauseMore();
                            }
                        }

                        clientAdapter.addAll(clientDataList);
                        // An empty page with a non-empty cursor means a previous page already
                        // advanced it, so loading stops; an empty first page skips this and leaves
                        // nextCursor empty.
                        if (clientDataList.size() == 0 && !TextUtils.isEmpty(nextCursor)) {
                            clientAdapter.stopMore();
                        } else {
                            if (clientDataList.size() > 0) {
                                // Example: a page of 20 clients sets nextCursor to the 20th
                                // client's cursor, and the next load-more sends it as cursor.
                                nextCursor = clientDataList.get(clientDataList.size() - 1).getCursor();
                            }
                        }
                    }

                });

        addRequest(request.setShouldCache(true));
    }

    //显示维护引导
    private void showMaintainGuide() {
        // The flag defaults to true, so the guide shows until the user taps it once.
        boolean isMaintainGuide = (Boolean) Prefs.getUserValue("isMaintainGuid", true);

        if (isMaintainGuide) {
            GuideDialog guideDialog = new GuideDialog(getActivity());
            View view = View.inflate(getActivity(), R.layout.layout_maintain_guid, null);
            guideDialog.setContentView(view);
            guideDialog.setCancelable(false);
            guideDialog.show();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With cancelling turned off, tapping the guide's content is the step that
                    // records it as seen and closes it.
                    Prefs.saveUserValue("isMaintainGuid", false);
                    guideDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onItemClick(int position) {
        // String items are the empty-list placeholder, and tapping it posts a tab switch event;
        // every other item is cast to ClientBody and opens its detail screen with the shopkeeper
        // id.
        if (clientAdapter.getItem(position) instanceof String) {
            EventBus.getDefault().post(new UpdateTabEvent(R.id.main_tab_1));
        } else {
            ClientBody body = (ClientBody) clientAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), NearByShopDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TAG_SHOPPER_ID", body.getShopkeeperId());
            bundle.putBoolean("TAG_IS_CTA_SHOW", true);
            bundle.putBoolean("TAG_IS_FROM_SECONDARY", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Runs from pull-to-refresh, from view creation and from reload; clearing nextCursor makes the
     * shop response that follows the banner load replace the list.
     */
    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        nextCursor = "";
        loadBanners();
    }

    /**
     * Called by MainActivity to reload the list; the same as a pull-to-refresh.
     */
    public void reload() {
        onRefresh();
    }
}
