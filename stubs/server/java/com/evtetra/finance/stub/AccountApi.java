// Stub server: register, login and logout, SMS codes, passwords, real-name check, profile and avatar.
package com.evtetra.finance.stub;

import java.security.SecureRandom;
import java.time.LocalDateTime;

import static com.evtetra.finance.stub.StubServer.bytes;
import static com.evtetra.finance.stub.StubServer.fail;
import static com.evtetra.finance.stub.StubServer.ok;

final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        State state = s.state;
        s.route("/account/getUserInfo", c -> {
            State.Account a = c.user();
            return ok("mobile", a.mobile, "email", a.email, "idNumber", a.identityId, "realityName", a.realName,
                    "photo", a.photo == null ? "" : c.baseUrl() + a.photo,
                    "isAuthentication", a.realName != null, "hasPayPassword", a.payPassword != null);
        });
        s.route("/user/sendSmsCode", c -> {
            state.sendSms(mobile(c));
            return ok();
        });
        s.route("/user/appRegister", c -> {
            String mobile = mobile(c);
            smsCode(state, c, mobile);
            if (state.account(mobile) != null) throw fail(3, "该手机号已注册");
            String invite = c.param("inviteCode");
            State.Account inviter = null;
            if (invite != null) {
                for (State.Account x : state.accounts) {
                    if (invite.equals(x.inviteCode) || PromotionApi.unusedCode(state, x, invite)) inviter = x;
                }
                if (inviter == null) throw fail(4, "邀请码不存在");
            }
            State.Account a = new State.Account();
            for (State.Account x : state.accounts) a.id = Math.max(a.id, x.id);
            a.id++;
            a.mobile = mobile;
            a.password = password(c, "password", "confirmPassword");
            a.registerTime = LocalDateTime.now().format(AssetsApi.TIME);
            if (inviter != null) {
                a.inviterCode = invite;
                a.inviteSource = "code";
            }
            do {
                a.inviteCode = "";
                for (int i = 0; i < 6; i++) a.inviteCode += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32));
            } while (taken(state, a.inviteCode));
            State.Message m = new State.Message();
            m.id = 1;
            m.title = "注册成功";
            m.content = "欢迎注册，您的邀请码是" + a.inviteCode + "，邀请好友注册即可获得奖励。";
            m.time = a.registerTime;
            a.messages.add(m);
            state.accounts.add(a);
            return ok();
        });
        s.route("/user/appLogin", c -> {
            State.Account a = state.account(c.param("userName"));
            if (a == null || !a.password.equals(c.param("password"))) throw fail(6, "用户名或密码错误");
            c.setCookie("SID=" + state.login(a) + "; Path=/");
            return ok();
        });
        s.route("/user/appLogOut", c -> {
            c.user();
            for (String part : c.header("cookie").split(";"))
                if (part.trim().startsWith("SID=")) state.endSession(part.trim().substring(4));
            return ok();
        });
        s.route("/user/forgetPassword", c -> {
            String mobile = mobile(c);
            State.Account a = state.account(mobile);
            if (a == null) throw fail(7, "该手机号未注册");
            smsCode(state, c, mobile);
            a.password = password(c, "password", "confirmPassword");
            return ok();
        });
        s.route("/user/appModifyPassword", c -> {
            State.Account a = c.user();
            if (!a.password.equals(c.param("oldPassword"))) throw fail(8, "原登录密码错误");
            a.password = password(c, "password", "confirmPassword");
            return ok();
        });
        s.route("/user/appAddPaypassword", c -> {
            State.Account a = c.user();
            smsCode(state, c, a.mobile);
            a.payPassword = password(c, "payPassword", "confirmPaypassword");
            return ok();
        });
        s.route("/user/appModifyPaypassword", c -> {
            State.Account a = c.user();
            if (a.payPassword == null || !a.payPassword.equals(c.param("oldPaypassword"))) throw fail(9, "原交易密码错误");
            a.payPassword = password(c, "payPassword", "confirmPaypassword");
            return ok();
        });
        s.route("/user/appAuthentication", c -> {
            State.Account a = c.user();
            String name = c.param("realityName"), id = c.param("idNumber");
            if (name == null || name.isBlank()) throw fail(10, "请输入真实姓名");
            if (id == null || !id.matches("\\d{17}[\\dXx]")) throw fail(11, "身份证号格式不正确");
            if (a.realName != null && !(a.realName.equals(name) && a.identityId.equalsIgnoreCase(id)))
                throw fail(12, "该账户已完成实名认证");
            a.realName = name;
            a.identityId = id.toUpperCase();
            return ok();
        });
        s.route("/user/setUserPhoto", c -> {
            State.Account a = c.user();
            StubServer.Upload file = c.files.get("mFile");
            if (file == null || file.data.length == 0) throw fail(13, "请选择头像图片");
            String name = a.id + "-" + System.nanoTime() + ".jpg";
            state.images.put(name, file.data);
            a.photo = "/photos/" + name;
            return ok("photo", c.baseUrl() + a.photo);
        });
        s.route("/photos/*", c -> {
            byte[] jpg = state.images.get(c.path.substring("/photos/".length()));
            return jpg == null ? null : bytes("image/jpeg", jpg);
        });
    }

    private static String mobile(StubServer.Call c) {
        String mobile = c.param("mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) throw fail(1, "手机号格式不正确");
        return mobile;
    }

    private static void smsCode(State state, StubServer.Call c, String mobile) {
        String sent = state.smsCode(mobile);
        if (sent == null || !sent.equals(c.param("smsCode"))) throw fail(2, "短信验证码错误");
    }

    /** The new password, when both fields agree. */
    private static String password(StubServer.Call c, String field, String confirm) {
        String pw = c.param(field);
        if (pw == null || pw.isEmpty() || !pw.equals(c.param(confirm))) throw fail(5, "两次输入的密码不一致");
        return pw;
    }

    private static boolean taken(State state, String inviteCode) {
        for (State.Account x : state.accounts) if (inviteCode.equals(x.inviteCode)) return true;
        return false;
    }
}
