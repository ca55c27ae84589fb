/*
 * Hosts the my-bank-card screen and picks one of two fragments for it. The stored bankVerified
 * flag selects the card view when true and the bind form otherwise. The choice is made once, in
 * initializeData, and the chosen fragment is placed into the content container.
 */
package com.evtetra.finance.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.fragment.BankCardFragment;
import com.evtetra.finance.fragment.BindBankFragment;
import com.evtetra.finance.utils.StoreHelper;

public class BankCardActvity extends FinanceActivity {

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_bank);
    }

    @Override
    protected void findViewLayout() {

    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.my_bank_card);
        User user = new User(this);
        StoreHelper userStore = user.getStore();
        boolean isBind = userStore.getBoolean("bankVerified");
        if (isBind) {
            addFragment(new BankCardFragment());
        } else {
            addFragment(new BindBankFragment());
        }
    }

    /**
     * 添加fragment
     */
    private void addFragment(Fragment fragment) {
        // This uses the platform FragmentManager, so the fragments passed in must be android.app
        // fragments.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment created just before this call is not yet added, so the check only skips an
        // instance that is already attached.
        if (!fragment.isAdded()) {
            transaction.add(R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void performTask() {

    }


}
