package stubserver;

import java.util.Map;

/**
 * Stand-in helper for the shop server stand-in: one API call, its form fields (the app's own
 * fields plus the common ones: currentUserId, token, timestamp, countryId, lang, deviceId...) and
 * the session user they prove, if any.
 */
public class Req {

    /** Ends a call with {"success":false,"msg":...} (and resultCode when not 0). */
    public static class Fail extends RuntimeException {
        final int code;

        Fail(String msg, int code) {
            super(msg);
            this.code = code;
        }
    }

    final String path;
    final Map<String, String> p;
    final Shop shop;
    private boolean resolved;
    private Map<String, Object> user;

    Req(String path, Map<String, String> params, Shop shop) {
        this.path = path;
        this.p = params;
        this.shop = shop;
    }

    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    long l(String k, long def) {
        try {
            return s(k).isEmpty() ? def : (long) Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String k, double def) {
        try {
            return s(k).isEmpty() ? def : Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean b(String k) {
        return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
    }

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    String lang() {
        return "fr".equalsIgnoreCase(s("lang")) ? "fr" : "en";
    }

    boolean fr() {
        return "fr".equals(lang());
    }

    /** The device as the app names it: deviceId, else AndroidId, else the analytics id. */
    String device() {
        for (String k : new String[]{"deviceId", "AndroidId", "distinctId", "sensorsAnonymousId"}) if (has(k)) return s(k);
        return "user:" + s("currentUserId");
    }

    /** The logged-in user whose session the token proves, or null. */
    Map<String, Object> user() {
        if (!resolved) {
            resolved = true;
            long id = l("currentUserId", 0);
            Map<String, Object> ses = shop.sessions.get(id);
            if (ses != null && shop.tokenOk(ses, s("token"), s("timestamp"))) user = shop.user(id);
        }
        return user;
    }

    Map<String, Object> needUser() {
        if (user() == null) throw new Fail(fr() ? "Veuillez vous connecter" : "Please log in first", -401);
        return user;
    }

    /** The logged-in user's country, else the countryId field, else the first country. */
    Map<String, Object> country() {
        if (user() != null) return shop.country(Shop.l(user, "country"));
        return shop.country(l("countryId", 0));
    }

    Object t(Object localized) {
        return Shop.loc(localized, lang());
    }

    static Fail fail(String msg) {
        return new Fail(msg, 0);
    }
}
