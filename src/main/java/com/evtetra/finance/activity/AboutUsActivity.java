/*
 * Shows the about-us screen as a menu of four text entries, and opens a separate screen for
 * whichever entry is tapped. The base class hooks set the layout, look up the four views, set the
 * toolbar title and then attach this activity as the one shared click listener. setListener uses
 * the views found in findViewLayout, so it depends on that hook running first.
 */
package com.evtetra.finance.activity;

import android.view.View;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends FinanceActivity implements View.OnClickListener {

    private TextView helpTv;  //帮助中心
    private TextView serverTv; //客服中心
    private TextView feedbackTv; //意见反馈
    private TextView companyTv;   //公司介绍

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_us);
    }

    @Override
    protected void findViewLayout() {
        helpTv = (TextView) findViewById(R.id.help_center);
        serverTv = (TextView) findViewById(R.id.service_center);
        feedbackTv = (TextView) findViewById(R.id.feed_back);
        companyTv = (TextView) findViewById(R.id.company_intr);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.about_us);
    }

    @Override
    protected void setListener() {
        // One listener serves all four entries, and onClick tells them apart by view id.
        helpTv.setOnClickListener(this);
        serverTv.setOnClickListener(this);
        feedbackTv.setOnClickListener(this);
        companyTv.setOnClickListener(this);
    }

    @Override
    protected void performTask() {

    }

    @Override
    public void onClick(View v) {
        // Any id not listed here falls through and nothing happens.
        switch (v.getId()) {
            case R.id.help_center:  //帮助中心
                gotoActivity(HelpCenterActivity.class);
                break;
            case R.id.service_center:   //客服中心
                gotoActivity(ServerActvity.class);
                break;
            case R.id.feed_back: //意见反馈
                gotoActivity(FeedbackActvity.class);
                break;
            case R.id.company_intr:  //公司介绍
                gotoActivity(CompanyActvity.class);
                break;
        }
    }
}
