// The stub server's in-memory state, seeded from seed.json on the class path; every answer is computed from it.
package com.evtetra.finance.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    public List<Banner> banners = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    /** The latest app versionCode; the system property stub.version overrides the seed's. */
    public int version;
    /** Recharge limits per payment, in yuan. */
    public double rechargeLowest, rechargeHighest;
    /** Image files served under /images/, by name. */
    public final transient Map<String, byte[]> images = new HashMap<>();
    private final transient Map<String, Account> sessions = new HashMap<>();
    private final transient Map<String, String> smsCodes = new HashMap<>();

    public static class Banner {
        public int index;
        public String file;
    }

    public static class Account {
        public int id;
        public String mobile, password, payPassword, realName, identityId, email, photo;
        /** Own code (unique); the inviter's code and how the account was invited ("code" or "link"). */
        public String inviteCode, inviterCode, inviteSource;
        public double balance;
        public BankCard bankCard;
        public String registerTime;
        public List<Holding> holdings = new ArrayList<>();
        public List<FundRecord> fundRecords = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        /** Bank details entered for a binding that is not paid yet. */
        public BankCard enteredCard;
    }

    public static class BankCard {
        public int bankCode;
        public String bankName, cardNo, phone;
    }

    public static class Product {
        public int id;
        /** "plan" (financing plan) or "bid" (scattered bid). */
        public String kind;
        public String name, period, description;
        public double apr, amount, minAmount, maxAmount, pieceAmount;
        /** 1: bought by amount, else by pieces. */
        public int buyType;
        public List<Investment> investments = new ArrayList<>();

        public double leftAmount() {
            double left = amount;
            for (Investment i : investments) left -= i.amount;
            return left;
        }

        public boolean sellOut() {
            return leftAmount() <= 0;
        }

        /** Percent sold, two decimals. */
        public double loanSchedule() {
            return Math.round((amount - leftAmount()) * 10000 / amount) / 100.0;
        }

        public int buyerCount() {
            return (int) investments.stream().map(i -> i.mobile).distinct().count();
        }
    }

    public static class Investment {
        public int accountId;
        public String mobile, time;
        public double amount;
    }

    public static class Holding {
        public int id, productId;
        public double amount;
        public String time;
        public boolean finished;
        /** The repayment plan, one bill per period. */
        public List<Bill> bills = new ArrayList<>();
    }

    public static class Bill {
        public int period;
        public String receiveDate;
        public double receiveAmount;
        public boolean received;
    }

    public static class FundRecord {
        public String time, detail;
        public double change, balance;
    }

    public static class Message {
        public int id;
        public String title, content, time;
        public boolean read;
    }

    static State load() {
        try (Reader r = new InputStreamReader(resource("/seed.json"), UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            s.version = Integer.getInteger("stub.version", s.version);
            for (Banner b : s.banners) {
                try (InputStream in = resource("/banner/" + b.file)) {
                    s.images.put(b.file, in.readAllBytes());
                }
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = State.class.getResourceAsStream(name);
        if (in == null) throw new IOException("not on the class path: " + name);
        return in;
    }

    public Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        throw StubServer.fail(1, "产品不存在");
    }

    /** The account of the mobile, or null. */
    public Account account(String mobile) {
        for (Account a : accounts) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    /** Starts a session and returns its random SID. */
    public synchronized String login(Account a) {
        byte[] sid = new byte[16];
        RANDOM.nextBytes(sid);
        String id = HexFormat.of().formatHex(sid);
        sessions.put(id, a);
        return id;
    }

    public synchronized Account session(String sid) {
        return sessions.get(sid);
    }

    public synchronized void endSession(String sid) {
        sessions.remove(sid);
    }

    /** The SMS gateway's stand-in: a new random 6-digit code for the mobile, printed on the console. */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile (tests read it here). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Past holdings and fund records of seeded accounts, by mobile (only those two lists are read). */
    public Map<String, Account> assets;

    /** Help centre entries (HTML answers), service contacts and the company introduction (HTML), from the seed. */
    public List<HelpEntry> helpCenters = new ArrayList<>();
    public ServiceCenter serviceCenter;
    public String companyIntro;
    /** Feedback sent by users, oldest first. */
    public List<Advice> advices = new ArrayList<>();

    public static class HelpEntry {
        public String title, content;
    }

    public static class ServiceCenter {
        public String weiboAccount, weixinAccount, customServicePhone, customServiceEmail;
    }

    public static class Advice {
        public String mobile, content, type, time;
    }

    /** Promotion: a member's reward in percent of what the member invested; yuan invested per wealth-circle code. */
    public double cpsRate, wealthCodeAmount;

    /** Banks a card can be bound at. */
    public List<Bank> banks = new ArrayList<>();
    /** Payment orders waiting for the plugin's result, by MerchOrderId. */
    public final transient Map<String, Order> orders = new HashMap<>();

    public static class Bank {
        public int bankCode;
        public String bankName;
    }

    /** Once paid: binds card (when not null) to account and credits amount. */
    public static class Order {
        public Account account;
        public BankCard card;
        public double amount;
    }

    /** Terms shown on product details, by kind: bean field name to text. */
    public Map<String, Map<String, String>> productTerms = new HashMap<>();
}
