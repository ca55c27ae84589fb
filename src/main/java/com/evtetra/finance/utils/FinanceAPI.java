/*
 * Holds the finance server's base address and the relative paths of its endpoints, grouped by
 * prefix. Paths under /user cover registration, login, passwords, authentication and bank binding;
 * /invest covers bids, plans and investment records; /account covers assets, recharge, withdrawal,
 * messages and info pages. Each path is meant to be appended to FINANCE_URL. UPDATE_ADDRESS is a
 * complete address instead, and PAYECO_ENVIRONMENT is a setting string rather than a path.
 */
package com.evtetra.finance.utils;

public class FinanceAPI {
    /**
     * Read once from the "finance.url" system property when the class loads, falling back to the
     * built-in default; a later change to the property does not affect this constant. Every path
     * below begins with "/", so the base must not end with one, or the joined URL will contain a
     * double slash.
     */
    public static final String FINANCE_URL = System.getProperty("finance.url", "https://appinvest.finance.example");
    public static final String REGISTER = "/user/appRegister";
    public static final String LOGIN = "/user/appLogin";
    public static final String MODIFY_PW = "/user/appModifyPassword";
    public static final String MODIFY_PAY_PW = "/user/appModifyPaypassword";
    public static final String FORGET_PW = "/user/forgetPassword";
    public static final String SET_PAY_PW = "/user/appAddPaypassword";
    public static final String SMS_CODE = "/user/sendSmsCode";
    public static final String AUTHENT = "/user/appAuthentication";
    public static final String BIND_BANK = "/user/bindUserBankAccount";
    public static final String BANK_STATE = "/user/confirmBindBankCardState";
    public static final String USER_PHOTO = "/user/setUserPhoto";
    public static final String LOG_OUT = "/user/appLogOut";
    /**
     * Bid listing, detail, plan and confirm endpoints; these take the /invest prefix like the
     * investment-record paths further down.
     */
    public static final String GET_BIDS = "/invest/getBids";
    public static final String GET_BIDS_RECORDS = "/invest/getBidsInvestRecords";
    public static final String GET_BID_DETAIL = "/invest/getBidDetail";
    public static final String GET_BID_AGENCY_DETAIL = "/invest/getBidAgencyDetail";
    public static final String GET_INVESTPLAN = "/invest/getInvestPlan";
    public static final String CONFIRM_INVEST = "/invest/confirmInvest";
    /**
     * Account endpoints for user info, help, feedback, messages, assets, recharge and withdrawal
     * all share the /account prefix.
     */
    public static final String USER_INFO = "/account/getUserInfo";
    public static final String HELP_CENTER = "/account/getHelpCenterTitles";
    public static final String PAGE_IMG = "/user/getIndexPageImg";
    public static final String FEED_BACK = "/account/addInvestAdvice";
    public static final String GET_BID_RECORDS = "/invest/getUserBidBuyRecord";
    public static final String INVEST_BILL = "/invest/getInvestBill";
    public static final String MESSAGE = "/account/getSystemMessage";
    public static final String READ_MESSAGE = "/account/readSystemMessage";
    public static final String USER_ASSET = "/account/getUserAsset";
    public static final String RECHARAGE = "/account/appRecharge";
    public static final String APPWITHDRAW = "/account/appWithdraw";
    public static final String ABOUT_US = "/account/aboutUs";
    public static final String USER_BANK_INFO = "/account/getUserBankInfo";
    public static final String WITHDRAW_INFO = "/account/getWithdrawInfo";
    public static final String VERSION_URL = "/account/getInvestVersion";
    public static final String INVESTINT_BID = "/invest/getInvestingBidAgency";
    public static final String BIDS_INVESTEDING = "/invest/getUserBidsInvestingRecords";
    public static final String BIDS_INVESTED = "/invest/getUserBidsInvestedRecords";
    public static final String USER_BID_BUY_REECORD = "/invest/getUserBidAgencyBuyRecord";
    public static final String INVITAT_MEMBER = "/account/getInvitationMember";
    public static final String SPREAD_LINK = "/account/getSpreadLink";
    public static final String CPS_USERS = "/account/getUserCpsMember";
    public static final String INVESTINTED_BID = "/invest/getInvestedBidAgency";
    public static final String SERVICE_CENTER = "/account/getCustomServiceCenter";
    public static final String BANK_COL = "/user/getDictBanksCol";
    public static final String BANK_RECHARAGE = "/account/appBindUserBankCardRecharage";
    /**
     * Like FINANCE_URL, this reads a system property ("finance.update.url") at class load. It
     * already holds a full address, so joining it to FINANCE_URL would produce a broken URL.
     */
    public static final String UPDATE_ADDRESS = System.getProperty("finance.update.url", "http://openbox.mobilem.360.cn/index/d/sid/3207905");
    public static final String USER_WEALTH = "/account/getUserWealthcircle";
    public static final String TRANSACT_RECORDS = "/invest/getTransactionRecords";
    public static final String INVEST_DEAL = "/invest/getInvestDeal";
    public static final String SCAT_INVESTING = "/invest/getInvestingBid";
    public static final String SCAT_INVESTED = "/invest/getInvestedBid";
    /**
     * A fixed two-character setting value, not an endpoint path, so it is never joined to
     * FINANCE_URL.
     */
    public static final String PAYECO_ENVIRONMENT = "01";
}
