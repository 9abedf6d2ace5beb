/*
 * Part of the local stand-in servers for the app's backend and chat (the real hosts can't be
 * reached here): the accounts kept in memory — registered through the server, with their
 * passwords, bindings, profile, coins and the sessions it issued — and the verification codes it
 * sent (a stand-in for the SMS and mail gateways: each message goes to the outbox and the log).
 */
package standin.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Accounts {

    /** Verification code purposes, as the app numbers them in GetCode_Phone / GetCode_Email. */
    public static final String PHONE_REGISTER = "1";
    public static final String PHONE_RECOVER = "2";
    public static final String PHONE_BIND = "4";
    public static final String EMAIL_RECOVER = "3";
    public static final String EMAIL_REGISTER = "5";
    public static final String EMAIL_BIND = "8";

    private static final SecureRandom random = new SecureRandom();
    private static final AtomicLong nextId = new AtomicLong(10001);

    public static class CoinRecord {
        public int typeDt;
        public String createDate;
        public double qty;
    }

    public static class Account {
        public long id;
        public String password;
        public String phoneRegion;
        public String phone;
        public String email;
        public String nickName;
        public String sex;
        public String birthday;
        public String province;
        public String city;
        public String district;
        public String address;
        public String avatar;
        public String cardNo;
        public String discount;
        public String bindCode;
        public String o2oCode;
        public String wechatUnionid;
        public String bankCardName;
        public String bankCardNo;
        public String bank;
        public String bankDetail;
        public Map<String, Object> idcard;
        public Map<String, Object> passport;
        public boolean vip;
        public boolean o2o;
        public boolean chatOpen;
        public boolean chatNotification = true;
        public final List<CoinRecord> coins = new ArrayList<>();
        public final List<String> searches = new ArrayList<>();
        public final Set<String> readNotices = new HashSet<>();
        public volatile Session latest;

        public double availableCoins() {
            double sum = 0;
            for (CoinRecord record : coins) {
                sum += record.qty;
            }
            return sum;
        }

        public double usedCoins() {
            double sum = 0;
            for (CoinRecord record : coins) {
                if (record.qty < 0) {
                    sum -= record.qty;
                }
            }
            return sum;
        }

        public String account() {
            return phone != null ? phone : email;
        }
    }

    public static class Session {
        public Account account;
        public String userKey;
        public String accountToken;
        public String accessJwt;
        public String deviceId;
        public long created;
    }

    /** A message the stand-in gateways "sent": to whom, the code and what for. */
    public static class Sent {
        public String to;
        public String type;
        public String code;
        public long time;
    }

    private final Map<Long, Account> byId = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Sent> codes = new ConcurrentHashMap<>();
    private final List<Sent> outbox = new ArrayList<>();

    public static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder builder = new StringBuilder();
        for (byte x : b) {
            builder.append(String.format("%02x", x));
        }
        return builder.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public synchronized Account create(String password) {
        Account account = new Account();
        account.id = nextId.getAndIncrement();
        account.password = password;
        account.nickName = "user" + account.id;
        account.cardNo = String.valueOf(800000000L + account.id);
        account.discount = Long.toString(account.id * 7919L, 36).toUpperCase();
        byId.put(account.id, account);
        return account;
    }

    public Account get(long id) {
        return byId.get(id);
    }

    public Collection<Account> all() {
        return byId.values();
    }

    public Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account account : byId.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account byEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (Account account : byId.values()) {
            if (email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** An account by phone, e-mail or its discount code, as the login field takes them. */
    public Account byAccount(String name) {
        Account account = byPhone(name);
        if (account == null) {
            account = byEmail(name);
        }
        if (account == null && name != null) {
            for (Account a : byId.values()) {
                if (name.equalsIgnoreCase(a.discount) || name.equals(a.cardNo)) {
                    return a;
                }
            }
        }
        return account;
    }

    public Account byUnionid(String unionid) {
        if (unionid == null || unionid.isEmpty()) {
            return null;
        }
        for (Account account : byId.values()) {
            if (unionid.equals(account.wechatUnionid)) {
                return account;
            }
        }
        return null;
    }

    public Account byBindCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (Account account : byId.values()) {
            if (code.equalsIgnoreCase(account.discount)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new session; the one before it on another device counts as logged in elsewhere. */
    public Session login(Account account, String deviceId) {
        Session session = new Session();
        session.account = account;
        session.userKey = token(16);
        session.accountToken = token(16);
        session.accessJwt = "jwt." + token(24);
        session.deviceId = deviceId == null ? "" : deviceId;
        session.created = System.currentTimeMillis();
        sessions.put(session.userKey, session);
        sessions.put(session.accountToken, session);
        sessions.put(session.accessJwt, session);
        account.latest = session;
        return session;
    }

    public Session session(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    public void logout(Session session) {
        sessions.remove(session.userKey);
        sessions.remove(session.accountToken);
        sessions.remove(session.accessJwt);
        if (session.account.latest == session) {
            session.account.latest = null;
        }
    }

    /** Sends a six-digit code to the phone or address for the purpose and keeps it. */
    public synchronized Sent sendCode(String to, String type) {
        Sent sent = new Sent();
        sent.to = to;
        sent.type = type;
        sent.code = String.format("%06d", random.nextInt(1000000));
        sent.time = System.currentTimeMillis();
        codes.put(type + "|" + to.toLowerCase(), sent);
        outbox.add(sent);
        System.out.println("standin: code " + sent.code + " sent to " + to + " (type " + type + ")");
        return sent;
    }

    /** Whether code is the last one sent to the phone or address for the purpose. */
    public boolean checkCode(String to, String type, String code) {
        if (to == null || code == null) {
            return false;
        }
        Sent sent = codes.get(type + "|" + to.toLowerCase());
        return sent != null && sent.code.equals(code.trim());
    }

    public void useCode(String to, String type) {
        codes.remove(type + "|" + to.toLowerCase());
    }

    /** The messages sent to the phone or address, oldest first. */
    public synchronized List<Map<String, Object>> outbox(String to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sent sent : outbox) {
            if (to == null || to.equalsIgnoreCase(sent.to)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("to", sent.to);
                item.put("type", sent.type);
                item.put("code", sent.code);
                item.put("time", sent.time);
                list.add(item);
            }
        }
        return list;
    }
}
