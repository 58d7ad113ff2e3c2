package com.jaldalio.lite.host;

import android.content.Intent;

import com.jaldalio.lite.t.SplashT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

/** Plays the steps file named by -Dsteps on the app under Robolectric (see Start and the README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void play() throws Exception {
        Phone phone = new Phone();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "launch":
                    phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setData(w.length > 1 ? android.net.Uri.parse(w[1]) : null));
                    break;
                case "open":
                    phone.launch(open(line.substring(4).trim().split("\\s+")));
                    break;
                case "click":
                    phone.click(line.substring(6).trim());
                    break;
                case "type":
                    phone.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "code":
                    phone.type(w[1], lastCode(w[2]));
                    break;
                case "enter":
                    phone.enter(w[1]);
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
                    System.out.println("  wrote " + phone.shot(w[1]));
                    break;
                case "dump":
                    System.out.println("  [" + phone.current().getClass().getSimpleName() + "]\n  "
                            + phone.dump().replace("\n", "\n  "));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
    }

    /** The last verification code that the server stand-in sent to a phone number or email (see Start). */
    @SuppressWarnings("unchecked")
    static String lastCode(String account) {
        return ((Function<String, String>) System.getProperties().get("stubserver.lastCode")).apply(account);
    }

    /**
     * The intent of "open class [key=value ...]": a value is put as a String (a JSON text too), or typed as
     * key:int=, key:long=, key:boolean= or key:double= for a screen that reads that type of extra.
     */
    static Intent open(String[] w) throws ClassNotFoundException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(w[0]));
        for (int i = 1; i < w.length; i++) {
            String key = w[i].substring(0, w[i].indexOf('=')), value = w[i].substring(w[i].indexOf('=') + 1);
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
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
                    intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
