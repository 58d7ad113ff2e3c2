package com.jaldalio.lite.host;

import android.content.Intent;

import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.util.sign.SignType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Plays the steps file named by -Dsteps on the app under Robolectric (see Start and the README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /**
     * The whole steps file runs inside this one test, so the first step that throws stops every
     * later step and fails the test.
     */
    @Test
    public void play() throws Exception {
        Phone phone = new Phone();
        // The path comes from the "steps" system property, so the property must be set before the
        // test runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Echoing each step before it runs shows in the output which step was reached when one
            // fails.
            System.out.println("> " + line);
            // A limit of 3 keeps spaces in the last argument: "type input_et Is it in M?" gives
            // ["type", "input_et", "Is it in M?"].
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "launch":
                    // Starts the splash screen the way the launcher icon does; an optional second
                    // word becomes the intent's data URI.
                    phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setData(w.length > 1 ? android.net.Uri.parse(w[1]) : null));
                    break;
                case "open":
                    // Dropping the four letters of "open" leaves the class name and its key=value
                    // items for open() to parse.
                    phone.launch(open(line.substring(4).trim().split("\\s+")));
                    break;
                case "click":
                    // Dropping "click " keeps the whole target with its spaces, so "click Accra
                    // Fashion House" clicks "Accra Fashion House".
                    phone.click(line.substring(6).trim());
                    break;
                case "type":
                    // With no text after the field name, the field is typed with an empty string.
                    phone.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "date":
                    // date <picker> <yyyy-mm-dd, or -N for N days before today>
                    phone.pickDate(w[1], w[2].startsWith("-") ? java.time.LocalDate.now().plusDays(Long.parseLong(w[2]))
                            : java.time.LocalDate.parse(w[2]));
                    break;
                case "enter":
                    phone.enter(w[1]);
                    break;
                case "scroll":
                    phone.scroll(w[1]);
                    break;
                case "signin": {
                    // signin facebook|google <id> <email> <name ...>
                    String[] in = w[2].split("\\s+", 3);
                    // The rest splits into id, email and a name that may hold spaces; the name is
                    // optional, but a missing email throws. Any provider word other than "google"
                    // signs in with Facebook.
                    phone.signIn("google".equals(w[1]) ? SignType.SIGN_GOOGLE : SignType.SIGN_FACEBOOK, in[0], in.length > 2 ? in[2] : "", in[1]);
                    break;
                }
                case "sms":
                    phone.type(w[1], sms(w[2]));
                    break;
                case "rate":
                    phone.rate(w[1], Integer.parseInt(w[2]));
                    break;
                case "away":
                    phone.away();
                    break;
                case "back":
                    phone.back();
                    break;
                case "wait":
                    phone.waitMs(Long.parseLong(w[1]));
                    break;
                case "shot":
                    // Prints the value that shot returns, so the run's output names what was
                    // written.
                    System.out.println("  wrote " + phone.shot(w[1]));
                    break;
                case "dump":
                    // No screen left: the app was closed (its toasts still show).
                    System.out.println("  [" + (phone.current() == null ? "app closed" : phone.current().getClass().getSimpleName()) + "]\n  "
                            + phone.dump().replace("\n", "\n  "));
                    break;
                case "pick":
                    // Each name after "pick" becomes a gallery file, and all of them are handed
                    // over in one call.
                    String[] names = line.substring(5).trim().split("\\s+");
                    java.io.File[] files = new java.io.File[names.length];
                    for (int i = 0; i < names.length; i++) {
                        files[i] = picture(names[i]);
                    }
                    phone.pick(files);
                    break;
                case "release":
                    // The maker publishes a release on the store (the server stand-in's state, not the phone).
                    release(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "sale":
                    // The seller takes a product off sale or back (the server stand-in's state, not the phone).
                    admin("sale", "productId=" + w[1] + "&onSale=" + "on".equals(w[2]));
                    break;
                case "crash":
                    // A background thread of the app dies with the given message; the app's crash handler keeps it.
                    crash(line.substring(6).trim());
                    // Settling after the thread has ended lets the app react to the crash before
                    // the next step.
                    phone.settle();
                    break;
                case "scan":
                    ((com.jaldalio.lite.zbar.CaptureActivity) phone.current()).handleScanResult(w[1]);
                    phone.settle();
                    break;
                case "push": {
                    String[] m = w[2].split("\\|", 3);
                    // Format: push <kind> <title>|<body>|<data>; a limit of 3 lets the last part
                    // keep any further "|".
                    phone.push(w[1], m[0], m[1], m[2]);
                    break;
                }
                case "fcm": {
                    // The data must be a JSON object with no spaces, because the first run of
                    // whitespace ends it. An optional "title|body" may follow.
                    String[] rest = w[2].split("\\s+", 2);
                    Map<String, String> data = new LinkedHashMap<>();
                    JSONObject json = new JSONObject(rest[0]);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, json.getString(key));
                    }
                    // Without a title and body both are null, which sends a data-only message.
                    String[] n = rest.length > 1 ? rest[1].split("\\|", 2) : new String[]{null, null};
                    phone.fcm(w[1], data, n[0], n[1]);
                    break;
                }
                case "shop": {
                    // A shop answers a buyer in the chat: shop <storeId> <accountId> <text>.
                    String[] m = w[2].split("\\s+", 2);
                    phone.shopSays(Long.parseLong(w[1]), Long.parseLong(m[0]), m[1]);
                    break;
                }
                case "sleep":
                    phone.sleep(Long.parseLong(w[1]));
                    break;
                case "fcm-token":
                    phone.fcmToken(w[1]);
                    break;
                case "tap-notification":
                    phone.tapNotification();
                    break;
                case "referrer":
                    phone.referrer(w[1]);
                    break;
                case "location": {
                    // location <latitude>,<longitude> <address line>|<region>|<city>|<district>
                    String[] at = w[1].split(","), place = w[2].split("\\|", 4);
                    phone.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]), place[0], place[1], place[2], place[3]);
                    break;
                }
                case "redirect":
                    phone.redirect(w[1]);
                    break;
                case "grant":
                    phone.grant(line.substring(5).trim().split("\\s+"));
                    break;
                default:
                    // An unknown verb fails the test, so a misspelt step is never skipped without
                    // notice.
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
    }

    static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "app-worker");
        // With no handler on the thread itself, the exception goes to its thread group, which
        // passes it to the default handler in place.
        t.setUncaughtExceptionHandler(null);
        t.start();
        // Joining waits until the thread has died and the handler has run, so the caller's settle
        // sees the crash.
        t.join();
    }

    static void release(String version, String items) throws java.io.IOException {
        // Only the items are URL-encoded; the version goes into the form as written.
        admin("release", "version=" + version + "&items=" + java.net.URLEncoder.encode(items, "UTF-8"));
    }

    static void admin(String path, String form) throws java.io.IOException {
        // setDoOutput turns the request into a POST with the form as its body.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8421/admin/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the response sends the request and waits for it; an error status makes
        // getInputStream throw an IOException.
        c.getInputStream().readAllBytes();
    }

    /** A picture in the phone's gallery (a plain coloured PNG under target/gallery/), as pick hands it to the app. */
    public static java.io.File picture(String name) throws java.io.IOException {
        // Each call draws the same 240x240 solid-colour PNG, so a repeated name overwrites the
        // same file.
        java.io.File file = new java.io.File("target/gallery/" + name);
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3f8fd2);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The code the server stand-in last sent to an account, read as the user reads the SMS or mail. */
    static String sms(String account) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:8421/sms/" + java.net.URLEncoder.encode(account, "UTF-8"));
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * The intent of "open class [key=value ...]": a value is put as a String (a JSON text too), or typed as
     * key:int=, key:long=, key:boolean= or key:double= for a screen that reads that type of extra.
     */
    static Intent open(String[] w) throws ClassNotFoundException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(w[0]));
        for (int i = 1; i < w.length; i++) {
            // The key is everything before the first '=' and the value everything after it, so
            // "q=a=b" gives the key "q" and the value "a=b". An item with no '=' throws.
            String key = w[i].substring(0, w[i].indexOf('=')), value = w[i].substring(w[i].indexOf('=') + 1);
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
            // Strips the type suffix, so "id:long" is put under the key "id".
            key = key.replaceAll(":.*", "");
            switch (type) {
                case "int":
                    intent.putExtra(key, Integer.parseInt(value));
                    break;
                case "long":
                    intent.putExtra(key, Long.parseLong(value));
                    break;
                case "boolean":
                    intent.putExtra(key, Boolean.parseBoolean(value));
                    break;
                case "double":
                    intent.putExtra(key, Double.parseDouble(value));
                    break;
                default:
                    // No suffix, or an unknown one, puts the value as a String.
                    intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
