/*
 * Hosts the five bottom tabs and reacts to push notifications, location fixes and account
 * summaries. Every tab change goes through one RadioGroup listener. It hides each fragment created
 * so far and then adds or shows the chosen one, so launch actions and UpdateTabEvent all switch
 * tabs the same way. Each onResume fetches the account summary again, stores it in the static
 * summary field and in Prefs, and refreshes the home and user fragments if they exist. EventBus
 * notifications, received from onCreate until onDestroy, toggle the unread badges, reload tabs and
 * play the red package animation.
 */
package com.pelvevia.tdd.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocation;
import com.pelvevia.tdd.App;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.NotifyData;
import com.pelvevia.tdd.data.Summary;
import com.pelvevia.tdd.eventBus.UpdateTabEvent;
import com.pelvevia.tdd.eventBus.UpdateUserStatusEvent;
import com.pelvevia.tdd.service.IntentService;
import com.pelvevia.tdd.service.PushService;
import com.pelvevia.tdd.ui.home.DevelopmentFragment;
import com.pelvevia.tdd.ui.home.HomeFragment;
import com.pelvevia.tdd.ui.home.MaintainFragment;
import com.pelvevia.tdd.ui.home.TeamFragment;
import com.pelvevia.tdd.ui.home.UserFragment;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.UpdateChecker;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup tabGroup;
    private UpdateChecker updateChecker;
    /**
     * Static, so the timing is shared across instances. It starts at 0, so the first back press
     * always shows the exit toast.
     */
    private static long lastBackPressTime = 0;
    /**
     * Set from every summary response, and it can become null if parsing yields nothing. It stays
     * null until the first response arrives.
     */
    public static Summary summary;
    /**
     * True from onResume until onDestroy. Nothing clears it on pause, so it stays true while
     * another activity covers this one.
     */
    public static boolean isVisible;
    private DevelopmentFragment developmentFragment;
    private MaintainFragment maintainFragment;
    private HomeFragment kiskisFragment;
    private TeamFragment managementFragment;
    private UserFragment userFragment;
    private RelativeLayout redPackageLayout;
    private LottieAnimationView redPackageAnim;
    /**
     * Set when playRedPackageAnim is called before the animation view is bound, so that onResume
     * can play it later.
     */
    private boolean redPackAnimPending;

    private ImageView unreadDevelop;
    private ImageView unreadMaintain;
    private ImageView unreadManagement;
    private ImageView unreadUser;

    /**
     * These seven actions are exactly the ones handleLaunchAction sends to a message screen.
     * onNotifyEvent uses them to mark the user tab as unread.
     */
    private boolean isMessageAction(String action) {
        return TextUtils.equals(action, "onRoad") ||
                TextUtils.equals(action, "receive") ||
                TextUtils.equals(action, "urge") ||
                TextUtils.equals(action, "stock") ||
                TextUtils.equals(action, "refundChange") ||
                TextUtils.equals(action, "promotion") ||
                TextUtils.equals(action, "am");
    }

    /**
     * Stores the first successful fix in MapNavigator's static fields as strings and then stops
     * locating. Failed fixes are only logged and location is not stopped, so it keeps running
     * until a fix succeeds.
     */
    private void startLocating() {
        LocationHelper.getInstance()
                .locateWithPermission(this)
                .setLocationCallback(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocated(AMapLocation location) {
                        if (location != null) {
                            if (location.getErrorCode() == 0) {
                                MapNavigator.latitude = String.valueOf(location.getLatitude());
                                MapNavigator.longitude = String.valueOf(location.getLongitude());
                                MapNavigator.buildingId = location.getBuildingId();
                                LocationHelper.getInstance().stopLocation();
                                Log.e("MainActivity call--->位置"
                                        , location.getLatitude()+ " "
                                                +  location.getLongitude());
                            } else {
                                Log.e("AmapError", "location Error, ErrCode:"
                                        + location.getErrorCode()
                                        + ", errInfo:" + location.getErrorInfo());
                            }
                        }
                    }
                });
        LocationHelper.getInstance().startLocation();
    }

    /**
     * Called from onResume, so both the summary and the address check run again each time the
     * activity returns to the front.
     */
    private void loadSummary() {
        String url = GetRequest.buildUrl("https://api.shop.example/api/v1/account/summary", null);
        addRequest(new GetRequest(this, url, new ApiCallback<String>(this) {
            @Override
            protected void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                JsonParser<Summary> parser = new JsonParser<>(Summary.class);
                summary = parser.parse(data);
                if (summary != null) {
                    Prefs.saveUserData(summary.getSummary());
                    App.recvInfo = summary.getSummary().getRecvInfo();
                    // Each fragment exists only once its tab has been opened; a "position" other
                    // than main_tab_3 leaves kiskisFragment null.
                    if (kiskisFragment != null) {
                        kiskisFragment.refresh();
                    }
                    if (userFragment != null) {
                        userFragment.refreshSummary();
                    }
                }

                // The address check sits outside the null test. It runs even when nothing parsed,
                // and then relies on whatever App.recvInfo already held.
                boolean forceUpdateAddress = (Boolean) Prefs.getUserValue("forceUpdateAddress", false);
                if (forceUpdateAddress
                        && (App.recvInfo == null || TextUtils.isEmpty(App.recvInfo.getAddress()))) {
                    showAddressDialog();
                }
            }
        }));
    }

    /**
     * Reads the "action" extra of the launching intent, and does nothing when there is no bundle
     * or the action is unknown. Five actions open MyMessageActivity on a page index from 0 to 4;
     * for example, "stock" opens index 3. Two actions only switch tabs, which works because
     * onCreate calls this after the tab listener is installed.
     */
    private void handleLaunchAction() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        String action = extras.getString("action");
        Intent intent = null;
        if (TextUtils.equals(action, "onRoad")) {
            intent = new Intent(MainActivity.this, MyMessageActivity.class);
            intent.putExtra("position", 0);
        } else if (TextUtils.equals(action, "receive")) {
            intent = new Intent(MainActivity.this, MyMessageActivity.class);
            intent.putExtra("position", 1);
        } else if (TextUtils.equals(action, "urge")) {
            intent = new Intent(MainActivity.this, MyMessageActivity.class);
            intent.putExtra("position", 2);
        } else if (TextUtils.equals(action, "stock")) {
            intent = new Intent(MainActivity.this, MyMessageActivity.class);
            intent.putExtra("position", 3);
        } else if (TextUtils.equals(action, "refundChange")) {
            intent = new Intent(MainActivity.this, MyMessageActivity.class);
            intent.putExtra("position", 4);
        }else if(TextUtils.equals(action,"promotion")){
            intent = new Intent(MainActivity.this,PromotionsMsgActivity.class);
        }else if(TextUtils.equals(action,"am")){
            intent = new Intent(MainActivity.this,SystemNewsActivity.class);
        }
        else if (TextUtils.equals(action, "home.income")) {
            intent = new Intent(this, MyIncomeActivity.class);
        }
        else if (TextUtils.equals(action, "stockOnRoad")) {
            intent = new Intent(this, StockNewsActivity.class);
        }
        else if(TextUtils.equals(action,"maintenance.addShop")) {
            // check() goes through the RadioGroup listener, which creates or shows that tab's
            // fragment.
            tabGroup.check(R.id.main_tab_2);
        } else if (TextUtils.equals(action, "group.addSecondary")) {
            tabGroup.check(R.id.main_tab_4);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks the user to complete the receiving address, and its only button opens
     * ReceivingAddressActivity. A new dialog is built each time loadSummary finds the address
     * missing.
     */
    private void showAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你当前是好物汇推广员，请先完善收货地址信息，请确保准确填写，我们仓库商品才能保证准确邮寄到达！");
        builder.setPositiveButton("去完善", (dialog, which) -> {
            dialog.dismiss();
            startActivity(new Intent(MainActivity.this, ReceivingAddressActivity.class));
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        redPackageLayout = findViewById(R.id.layout_red_package);
        redPackageAnim = findViewById(R.id.red_package_anim);

        unreadDevelop = findViewById(R.id.iv_unread_develop);
        unreadMaintain = findViewById(R.id.iv_unread_maintain);
        unreadManagement = findViewById(R.id.iv_unread_management);
        unreadUser = findViewById(R.id.iv_unread_user);

        redPackageLayout.setOnClickListener(this);

        // After recreation the fragment manager has already restored the fragments. They are found
        // again by the same tags that transaction.add uses; with null fields, the listener would
        // add a second copy of each.
        if (savedInstanceState != null) {
            developmentFragment = (DevelopmentFragment) getSupportFragmentManager().findFragmentByTag("mainDevelopmentFragment");
            maintainFragment = (MaintainFragment) getSupportFragmentManager().findFragmentByTag("mainMaintainFragment");
            kiskisFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("mainKiskisFragment");
            managementFragment = (TeamFragment) getSupportFragmentManager().findFragmentByTag("mainManagementFragment");
            userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("mainUserFragment");
        }

        tabGroup = findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Hides every fragment that exists, then adds the selected one on its first visit
                // or shows it again, all in one transaction. Only the selected tab stays visible
                // after commit.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (developmentFragment != null) {
                    transaction.hide(developmentFragment);
                }
                if (maintainFragment != null) {
                    transaction.hide(maintainFragment);
                }
                if (kiskisFragment != null) {
                    transaction.hide(kiskisFragment);
                }
                if (managementFragment != null) {
                    transaction.hide(managementFragment);
                }
                if (userFragment != null) {
                    transaction.hide(userFragment);
                }

                switch (checkedId) {
                    case R.id.main_tab_1:
                        if (developmentFragment == null) {
                            developmentFragment = new DevelopmentFragment();
                            transaction.add(R.id.fragmentContainer, developmentFragment, "mainDevelopmentFragment");
                        } else {
                            transaction.show(developmentFragment);
                        }
                        break;
                    case R.id.main_tab_2:
                        if (maintainFragment == null) {
                            maintainFragment = new MaintainFragment();
                            transaction.add(R.id.fragmentContainer, maintainFragment, "mainMaintainFragment");
                        } else {
                            transaction.show(maintainFragment);
                        }
                        break;
                    case R.id.main_tab_3:
                        if (kiskisFragment == null) {
                            kiskisFragment = new HomeFragment();
                            transaction.add(R.id.fragmentContainer, kiskisFragment, "mainKiskisFragment");
                        } else {
                            transaction.show(kiskisFragment);
                        }
                        break;
                    case R.id.main_tab_4:
                        if (managementFragment == null) {
                            managementFragment = new TeamFragment();
                            transaction.add(R.id.fragmentContainer, managementFragment, "mainManagementFragment");
                        } else {
                            transaction.show(managementFragment);
                        }
                        break;
                    case R.id.main_tab_5:

                        // Opening the user tab clears its unread badge, and onNotifyEvent keeps
                        // the badge hidden while this tab is selected.
                        unreadUser.setVisibility(View.INVISIBLE);

                        if (userFragment == null) {
                            userFragment = new UserFragment();
                            transaction.add(R.id.fragmentContainer, userFragment, "mainUserFragment");
                        } else {
                            // Showing a hidden fragment does not run its lifecycle onResume. It is
                            // called directly here so the user tab refreshes each time it is
                            // reselected.
                            userFragment.onResume();
                            transaction.show(userFragment);
                        }
                        break;
                }

                transaction.commit();
            }
        });

        // The "position" extra holds a tab view id, not an index, and defaults to main_tab_3.
        // check() then triggers the listener to build that tab.
        int position = getIntent().getIntExtra("position", R.id.main_tab_3);
        tabGroup.check(position);

        startLocating();
        updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate();

        // The push SDK is started here as well as in LoginActivity, so it runs whichever of the
        // two screens opens.
        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), IntentService.class);

        handleLaunchAction();

        // The red package entry is shown only when the stored "rob" flag is true.
        boolean hasRob = (Boolean) Prefs.getUserValue("rob", false);
        if (hasRob) {
            redPackageLayout.setVisibility(View.VISIBLE);
        } else {
            redPackageLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSummary();
        isVisible = true;

        // Plays an animation that was requested before the view was bound.
        if (redPackAnimPending) {
            playRedPackageAnim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isVisible = false;
    }

    // plays the red package animation, or defers it until the view is available
    public void playRedPackageAnim() {
        // redPackageAnim is bound in onCreate, so it is null only for calls made before that. In
        // that case the pending flag hands the play over to onResume.
        if (redPackageAnim != null) {
            redPackageAnim.setRepeatCount(3);
            redPackageAnim.playAnimation();
            redPackAnimPending = false;
        } else {
            redPackAnimPending = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // A second back press within 2000 ms of the previous one exits. Example: a press at
            // 10000 ms shows the toast and records 10000. A press at 11500 ms gives 1500, which is
            // not above 2000, so the activity finishes. A press at 12500 ms would give 2500, show
            // the toast again and record the new time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(getString(R.string.double_click_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }

            // Returning true consumes the back key, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1001 reloads the development tab, and only if
        // that tab has been created.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (developmentFragment != null) {
                developmentFragment.reload();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // updateChecker is created in onCreate, and every permission result is forwarded to it,
        // whatever the request code.
        updateChecker.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyData notifyData) {
        // For "maintenance.addShop" and "group.addSecondary", getIsShow() == 0 reloads the
        // matching tab if it exists and shows its badge. Any other value hides the badge.
        if (TextUtils.equals("maintenance.addShop", notifyData.getAction())) {
            if (notifyData.getIsShow() == 0) {
                if (maintainFragment != null) {
                    maintainFragment.reload();
                }
                unreadMaintain.setVisibility(View.VISIBLE);
            } else {
                unreadMaintain.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals("group.addSecondary", notifyData.getAction())) {
            if (notifyData.getIsShow() == 0) {
                if (managementFragment != null) {
                    managementFragment.reload();
                }
                unreadManagement.setVisibility(View.VISIBLE);
            } else {
                unreadManagement.setVisibility(View.INVISIBLE);
            }
        } else if (isMessageAction(notifyData.getAction())) {
            // The user badge appears only while a tab other than main_tab_5 is selected.
            if (tabGroup.getCheckedRadioButtonId() != R.id.main_tab_5) {
                unreadUser.setVisibility(View.VISIBLE);
            } else {
                unreadUser.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals("system.receiveRedPackage", notifyData.getAction())) {
            playRedPackageAnim();
            // Stores the activity id from the notification body in Prefs under "activityId".
            Prefs.saveUserValue("activityId", notifyData.getBody().getActivityId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserStatusEvent(UpdateUserStatusEvent updateUserStatusEvent) {
        if (developmentFragment != null) {
            developmentFragment.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTabEvent(UpdateTabEvent event) {
        // The value goes straight to check(), so it must be a RadioButton id such as main_tab_1.
        // The listener then switches the fragments.
        tabGroup.check(event.getTabPosition());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_red_package:
                startActivity(new Intent(this, RedPackageListActivity.class));
                break;
        }
    }
}
