/*
 * Plain holder for withdrawal details: an account and bank name, a verification flag, balance,
 * withdraw fee base and maximum withdraw amount, a pay-password flag, and a numeric code with a
 * message. Each setter stores one field and its getter returns it unchanged, with no validation or
 * shared state.
 */
package com.evtetra.finance.bean;

public class WithdrawInfoBean {

    private String account;
    private String bankName;
    private boolean verified;
    /**
     * Money values are kept as strings, so no parsing, rounding or range check happens in this
     * class.
     */
    private String balance;
    private String withdrawFeeBase;
    private String maxWithdrawMoney;
    private boolean hasPayPassword;
    /**
     * Stays 0 until setCode is called, and 0 is also a value that can be set, so an unset code
     * can't be told apart from a set one.
     */
    private int code;

    private String msg;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setWithdrawFeeBase(String withdrawFeeBase) {
        this.withdrawFeeBase = withdrawFeeBase;
    }

    public void setMaxWithdrawMoney(String maxWithdrawMoney) {
        this.maxWithdrawMoney = maxWithdrawMoney;
    }

    public void setHasPayPassword(boolean hasPayPassword) {
        this.hasPayPassword = hasPayPassword;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAccount() {
        return account;
    }

    public String getBankName() {
        return bankName;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getBalance() {
        return balance;
    }

    public String getWithdrawFeeBase() {
        return withdrawFeeBase;
    }

    public String getMaxWithdrawMoney() {
        return maxWithdrawMoney;
    }

    public boolean isHasPayPassword() {
        return hasPayPassword;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
