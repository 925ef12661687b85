/*
 * Shows the home dashboard: a strip with the latest message, order and client totals, and buttons
 * that open the related screens. The data comes from the static MainActivity.summary, which
 * refreshSummary copies into the views on each onResume and whenever refresh is called. One
 * onClick handler routes every tapped view by its id, and openMessage maps the message type to a
 * screen and tab. Between registering in onActivityCreated and unregistering in onDestroy, the
 * fragment receives NotifyData from EventBus to show or hide the stock-on-road badge.
 */
package com.pelvevia.tdd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.data.Summary;
import com.pelvevia.tdd.data.SummaryData;
import com.pelvevia.tdd.data.SummaryMessageData;
import com.pelvevia.tdd.eventBus.UpdateUserStatusEvent;
import com.pelvevia.tdd.ui.ARActivity;
import com.pelvevia.tdd.ui.ClientActivity;
import com.pelvevia.tdd.ui.KisKisWebActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MiniProgramQRCodeActivity;
import com.pelvevia.tdd.ui.MyBonusActivity;
import com.pelvevia.tdd.ui.MyIncomeActivity;
import com.pelvevia.tdd.ui.MyMessageActivity;
import com.pelvevia.tdd.ui.OrderListActivity;
import com.pelvevia.tdd.ui.PromoterQRCardActivity;
import com.pelvevia.tdd.ui.PromotionsMsgActivity;
import com.pelvevia.tdd.ui.ReturnRateActivity;
import com.pelvevia.tdd.ui.StockNewsActivity;
import com.pelvevia.tdd.ui.StockSummaryActivity;
import com.pelvevia.tdd.ui.SystemNewsActivity;
import com.pelvevia.tdd.ui.base.BaseFragment;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.TimeUtils;
import com.pelvevia.tdd.widget.GuideDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

  private TextView businessCardView;
  private TextView withdrawView;
  private TextView appletsView;
  private TextView realtimeIncomeView;
  private TextView arView;
  private TextView miniProgramCodeView;
  private TextView timeView;
  private RelativeLayout notifyLayout;
  private TextView notifyText;
  private TextView amountView;
  private TextView orderView;
  private TextView clientView;
  private TextView orderBackView;
  private TextView stockSummaryView;
  private RelativeLayout stockOnRoadLayout;
  private TextView stockReceiveView;
  private ImageView notifyImage;

  /**
   * Opens the screen for a message type: the five logistics-style types open MyMessageActivity at
   * tab positions 0 to 4, "promotion" and "am" open their own activities, and any other type or a
   * null message does nothing. Example: type "urge" starts MyMessageActivity with position 2.
   */
  private void openMessage(SummaryMessageData message) {
    if (message != null) {
      Intent intent = null;
      String type = message.getType();
      if (TextUtils.equals(type, "onRoad")) {
        // 在途
        intent = new Intent(getActivity(), MyMessageActivity.class);
        intent.putExtra("position", 0);
      } else if (TextUtils.equals(type, "receive")) {
        // 物流
        intent = new Intent(getActivity(), MyMessageActivity.class);
        intent.putExtra("position", 1);
      } else if (TextUtils.equals(type, "urge")) {
        // 催单
        intent = new Intent(getActivity(), MyMessageActivity.class);
        intent.putExtra("position", 2);
      } else if (TextUtils.equals(type, "stock")) {
        // 库存
        intent = new Intent(getActivity(), MyMessageActivity.class);
        intent.putExtra("position", 3);
      } else if (TextUtils.equals(type, "refundChange")) {
        // 退换货
        intent = new Intent(getActivity(), MyMessageActivity.class);
        intent.putExtra("position", 4);
      } else if (TextUtils.equals(type, "promotion")) {
        // 促销
        intent = new Intent(getActivity(), PromotionsMsgActivity.class);
      } else if (TextUtils.equals(type, "am")) {
        // 系统消息
        intent = new Intent(getActivity(), SystemNewsActivity.class);
      } else {
        // Returning here keeps startActivity from ever being called with a null intent when the
        // type is not recognised.
        return;
      }
      startActivity(intent);
    }
  }

  /**
   * Does nothing until MainActivity.summary is loaded, so the views keep their layout text until
   * then; the message strip shows a placeholder when there is no message or its content is empty.
   */
  private void refreshSummary() {
    if (MainActivity.summary != null) {
      Summary sum = MainActivity.summary;
      SummaryMessageData message = sum.getMessage();
      if (message != null && !TextUtils.isEmpty(message.getContent())) {
        notifyText.setText(message.getContent());
        // The message time is formatted with the pattern yyyy-MM-dd, so only the day is shown.
        timeView.setText(TimeUtils.formatDateWithPattern(message.getTime(), "yyyy-MM-dd"));
      } else {
        notifyText.setText("暂无系统消息");
        timeView.setText("");
      }
      SummaryData data = sum.getSummary();
      // Each figure is a two-line label, with the value above and the caption below; for example,
      // totalAmount 12.5 shows "¥12.5" over 总订单金额, and repeatOrderPercent 30 shows "30%" over 返单率.
      if (data != null) {
        amountView.setText("¥" + data.getTotalAmount() + "\n总订单金额");
        orderView.setText(data.getOrderNums() + "\n总订单数");
        clientView.setText(data.getClients() + "\n总客户数");
        orderBackView.setText(data.getRepeatOrderPercent() + "%\n返单率");
      }
    }
  }

  /**
   * Shows the guide until its view is tapped, which saves false under isKiskisGuid for this user;
   * the dialog cannot be closed with the back key.
   */
  private void showKiskisGuide() {
    if ((Boolean) Prefs.getUserValue("isKiskisGuid", true)) {
      final GuideDialog dialog = new GuideDialog(getActivity());
      View view = View.inflate(getActivity(), R.layout.layout_kiskis_guid, null);
      dialog.setContentView(view);
      dialog.setCancelable(false);
      dialog.show();
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Prefs.saveUserValue("isKiskisGuid", false);
          dialog.dismiss();
        }
      });
    }
  }

  /**
   * Lets other code repaint the dashboard after MainActivity.summary changes, without waiting for
   * onResume.
   */
  public void refresh() {
    refreshSummary();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This registration pairs with the unregistration in onDestroy; the guide check follows on
    // every activity creation and only shows the guide while it is still unseen.
    EventBus.getDefault().register(this);
    showKiskisGuide();
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 1001, posts UpdateUserStatusEvent to EventBus whatever the result code is,
    // so a cancelled screen posts it as well.
    if (requestCode == 1001) {
      EventBus.getDefault().post(new UpdateUserStatusEvent());
    }
  }

  @Override
  public void onClick(View v) {
    // The intent declared in the tapped-card case is reused by the later cases, because all cases
    // of a switch share one scope.
    switch (v.getId()) {
      case R.id.rlNotify:
        // The message strip opens nothing while no summary is loaded.
        if (MainActivity.summary != null) {
          openMessage(MainActivity.summary.getMessage());
        }
        break;
      case R.id.tvBusinessCard:
        Intent intent = new Intent(getActivity(), PromoterQRCardActivity.class);
        startActivity(intent);
        break;
      case R.id.tvWithdraw:
        intent = new Intent(getActivity(), MyBonusActivity.class);
        startActivity(intent);
        break;
      case R.id.tvApplets:
        // Starts no screen; the mini program is shared through ImageSaveHelper instead.
        ImageSaveHelper.getInstance(getActivity()).shareMiniProgram();
        break;
      case R.id.realtime_income:
        intent = new Intent(getActivity(), MyIncomeActivity.class);
        startActivity(intent);
        break;
      case R.id.tvAR:
        intent = new Intent(getActivity(), ARActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_mini_program_code:
        intent = new Intent(getActivity(), MiniProgramQRCodeActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_amount:
        // OrderListActivity gets type 0 from the amount figure and type 1 from the order count.
        intent = new Intent(getActivity(), OrderListActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
        break;
      case R.id.tv_order:
        intent = new Intent(getActivity(), OrderListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        break;
      case R.id.tv_client:
        intent = new Intent(getActivity(), ClientActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_order_back:
        intent = new Intent(getActivity(), ReturnRateActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_stock_summary:
        intent = new Intent(getActivity(), StockSummaryActivity.class);
        startActivity(intent);
        break;
      case R.id.layout_stock_onroad:
        intent = new Intent(getActivity(), StockNewsActivity.class);
        // StockNewsActivity opens at tab 0 for on-road stock and at tab 1 for received stock.
        intent.putExtra("position", 0);
        startActivity(intent);
        // Opening the on-road stock list hides the badge that a stockOnRoad NotifyData showed; the
        // badge comes back on the next such event.
        notifyImage.setVisibility(View.GONE);
        break;
      case R.id.tv_stock_receive:
        intent = new Intent(getActivity(), StockNewsActivity.class);
        intent.putExtra("position", 1);
        startActivity(intent);
        break;
    }


  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Each view is looked up once and routed to this fragment's onClick; notifyImage is only shown
    // or hidden and gets no listener.
    View view = inflater.inflate(R.layout.fragment_main_kiskis, container, false);
    setToolbarTitle(view, "主页");
    setToolbarTextButton(view, "业务", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), KisKisWebActivity.class);
        intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY, "关于甜果果");
        intent.putExtra(KisKisWebActivity.PAGE_URL_KEY, "https://h5.vendor.example/modeintroduction/index.html");
        startActivity(intent);
      }
    });
    businessCardView = view.findViewById(R.id.tvBusinessCard);
    withdrawView = view.findViewById(R.id.tvWithdraw);
    appletsView = view.findViewById(R.id.tvApplets);
    miniProgramCodeView = view.findViewById(R.id.tv_mini_program_code);
    realtimeIncomeView = view.findViewById(R.id.realtime_income);
    arView = view.findViewById(R.id.tvAR);
    timeView = view.findViewById(R.id.tvTime);
    notifyLayout = view.findViewById(R.id.rlNotify);
    notifyText = view.findViewById(R.id.tvNotify);
    amountView = view.findViewById(R.id.tv_amount);
    orderView = view.findViewById(R.id.tv_order);
    clientView = view.findViewById(R.id.tv_client);
    orderBackView = view.findViewById(R.id.tv_order_back);
    stockSummaryView = view.findViewById(R.id.tv_stock_summary);
    stockOnRoadLayout =view.findViewById(R.id.layout_stock_onroad);
    notifyImage = view.findViewById(R.id.img_notify);
    stockReceiveView = view.findViewById(R.id.tv_stock_receive);
    businessCardView.setOnClickListener(this);
    withdrawView.setOnClickListener(this);
    appletsView.setOnClickListener(this);
    miniProgramCodeView.setOnClickListener(this);
    realtimeIncomeView.setOnClickListener(this);
    arView.setOnClickListener(this);
    notifyLayout.setOnClickListener(this);
    amountView.setOnClickListener(this);
    orderView.setOnClickListener(this);
    clientView.setOnClickListener(this);
    orderBackView.setOnClickListener(this);
    stockSummaryView.setOnClickListener(this);
    stockOnRoadLayout.setOnClickListener(this);
    stockReceiveView.setOnClickListener(this);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNotifyEvent(NotifyData event) {
    if (TextUtils.equals("stockOnRoad", event.getAction())) {
      notifyImage.setVisibility(View.VISIBLE);
    } else {
      notifyImage.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Repaints each time the fragment comes back to the foreground, which picks up any summary
    // MainActivity loaded in the meantime.
    refreshSummary();
  }
}
