/*
 * Hosts the main screen with three bottom tabs, each backed by a fragment created once and kept
 * for the life of the activity. switchoverNav shows the chosen fragment in one transaction and
 * hides the other two. It also marks that tab selected and unclickable and re-enables the others.
 * Clicks on the two non-home tabs first check the stored cookie and open LoginActivity instead
 * when it is empty. Back presses return to the home tab, and then a second press within two
 * seconds exits. A broadcast on com.finance.home returns to home, and on logout it also drops the
 * other two fragments.
 */
package com.evtetra.finance.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.ActivityManager;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.fragment.HomeFragment;
import com.evtetra.finance.fragment.MoreFragment;
import com.evtetra.finance.fragment.MyAssetsFragment;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;

public class HomeActivity extends FinanceActivity implements View.OnClickListener {

    //退出
    private static Boolean isExit = false; //退出
    /**
     * Message code that clears isExit; it only has to match the case in mHandler. isExit is
     * static, so every instance shares it: the first back press on home sets it, and mHandler
     * clears it two seconds later.
     */
    private static final int ISEXIT_WHAT = 291; //退出

    private TextView home, myAccount, more;

    /**
     * Tab ids passed to switchoverNav; each block there matches exactly one of them.
     */
    private final int HOME = 0x01;
    private final int MYACCOUNT = 0x02;
    private final int MORE = 0x03;

    private FragmentManager fragmentManager;
    private HomeFragment homeFragment = null;
    private MyAssetsFragment myAccountFragment = null;
    private MoreFragment moreFragment = null;
    /**
     * Tag of the fragment shown last; onActivityResult looks the fragment up by it.
     */
    private String tag;
    private HomeBroadcast homeBroadcast; //广播接收者

    /**
     * getCookie is called on each tab click rather than stored in a field here.
     */
    private User user; //用户信息

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_home);
    }


    @Override
    protected void findViewLayout() {
        home = (TextView) findViewById(R.id.home);
        myAccount = (TextView) findViewById(R.id.my_account);
        more = (TextView) findViewById(R.id.more);

        homeFragment = new HomeFragment();
        myAccountFragment = new MyAssetsFragment();
        moreFragment = new MoreFragment();
    }

    @Override
    protected void initializeData() {
        user = new User(this);
        // Must be set before switchoverNav, which begins its transaction with it.
        fragmentManager = getFragmentManager();
        switchoverNav(HOME, R.string.fire);
    }


    @Override
    protected void setListener() {
        home.setOnClickListener(this);
        myAccount.setOnClickListener(this);
        more.setOnClickListener(this);

        homeBroadcast = new HomeBroadcast(); //广播接收者
        // Registered here and unregistered in onDestroy; HomeBroadcast acts on the "data" extra
        // sent with this action.
        IntentFilter filter = new IntentFilter("com.finance.home");
        registerReceiver(homeBroadcast, filter);
    }

    @Override
    protected void performTask() {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeBroadcast != null) {
            unregisterReceiver(homeBroadcast);
        }
    }

    /**
     * Only the block matching position adds or shows its fragment and commits the shared
     * transaction; the other two blocks only reset their tab to unselected and clickable. Example:
     * MYACCOUNT (2) shows myAccountFragment, hides the other two, and leaves the home and more
     * tabs clickable. A position that matches no constant commits nothing and clears all three
     * tabs.
     */
    private synchronized void switchoverNav(int position, int title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setToolBar(title);
        // Tab screens show no navigation icon.
        getToolbar().setNavigationIcon(null);
        if (position == HOME) {
            tag = "homeFragment";
            // An added fragment is not added a second time. Its onResume is called directly,
            // because showing a hidden fragment does not run it.
            if (homeFragment.isAdded()) {
                homeFragment.onResume();
            } else {
                transaction.add(R.id.main_public, homeFragment, tag);
            }
            transaction.show(homeFragment);
            transaction.hide(myAccountFragment);
            transaction.hide(moreFragment);
            transaction.commitAllowingStateLoss();
            home.setSelected(true);
            // The current tab cannot be clicked, so clicking it again does not rerun
            // switchoverNav.
            home.setClickable(false);
        } else {
            home.setSelected(false);
            home.setClickable(true);
        }
        if (position == MYACCOUNT) {
            tag = "myAccountFragment";
            if (myAccountFragment.isAdded()) {
                myAccountFragment.onResume();
            } else {
                transaction.add(R.id.main_public, myAccountFragment, tag);
            }
            transaction.show(myAccountFragment);
            transaction.hide(homeFragment);
            transaction.hide(moreFragment);
            transaction.commitAllowingStateLoss();
            myAccount.setSelected(true);
            myAccount.setClickable(false);
        } else {
            myAccount.setSelected(false);
            myAccount.setClickable(true);
        }
        if (position == MORE) {
            tag = "moreFragment";
            if (moreFragment.isAdded()) {
                moreFragment.onResume();
            } else {
                transaction.add(R.id.main_public, moreFragment, tag);
            }
            transaction.show(moreFragment);
            transaction.hide(homeFragment);
            transaction.hide(myAccountFragment);
            transaction.commitAllowingStateLoss();
            more.setSelected(true);
            more.setClickable(false);
        } else {
            more.setSelected(false);
            more.setClickable(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tag is set by the first switchoverNav in initializeData, so the result goes to the tab
        // shown last.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Back-stack entries are popped first; only when none remain does back switch tabs or
        // count toward exit.
        if (!fragmentManager.popBackStackImmediate()) {
            if (homeFragment != null && homeFragment.isHidden()) { //首页不可见时
                switchoverNav(HOME, R.string.fire);
            } else {
                // Example: the first press sets isExit and queues ISEXIT_WHAT for 2000 ms. A
                // second press before that message arrives cancels it and exits through
                // ActivityManager. A press after it arrives finds isExit false and starts over.
                if (!isExit) { //退出
                    isExit = true;
                    ToastUtlis.makeTextShort(HomeActivity.this, "再按一次退出程序");
                    if (mHandler != null) {
                        // Removing any pending message first keeps only one reset queued.
                        mHandler.removeMessages(ISEXIT_WHAT);
                    }
                    mHandler.sendEmptyMessageDelayed(ISEXIT_WHAT, 2000);
                } else {
                    mHandler.removeMessages(ISEXIT_WHAT);
                    ActivityManager.getInstance().exitApp(HomeActivity.this);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ISEXIT_WHAT:
                    isExit = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home: //发现
                switchoverNav(HOME, R.string.fire);
                break;
            case R.id.my_account: //我的资产
                // An empty cookie sends the user to LoginActivity and keeps the current tab; the
                // same check guards the more tab.
                if (TextUtils.isEmpty(user.getCookie())) {
                    gotoActivity(LoginActivity.class);
                } else {
                    switchoverNav(MYACCOUNT, R.string.property);
                }
                break;
            case R.id.more: //更多
                if (TextUtils.isEmpty(user.getCookie())) {
                    gotoActivity(LoginActivity.class);
                } else {
                    switchoverNav(MORE, R.string.set);
                }
                break;
        }
    }

    /**
     * 切换首页的界面
     */
    private class HomeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Log.i("接受的到广播：" + data);
            // Logout: home is shown in its own commit, and then a second transaction removes the
            // other two fragments. Their next selection finds isAdded false and adds them anew.
            // HomeActivity is then started again.
            if ("exit".equals(data)) { //退出登录。清空页面界面
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switchoverNav(HOME, R.string.fire);
                if (moreFragment.isAdded()) {
                    transaction.remove(moreFragment);
                }
                if (myAccountFragment.isAdded()) {
                    transaction.remove(myAccountFragment);
                }
                transaction.commitAllowingStateLoss();
                startActivity(new Intent(HomeActivity.this, HomeActivity.class));
            } else if ("finance".equals(data)) { //选择投资
                // "finance" only returns to the home tab before starting HomeActivity again; the
                // other fragments are kept.
                switchoverNav(HOME, R.string.fire);
                startActivity(new Intent(HomeActivity.this, HomeActivity.class));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.i("onSaveInstanceState");
    }
}
