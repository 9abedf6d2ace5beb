/*
 * Drives the Flutter shell from the Dart side without a Dart runtime. Robolectric builds
 * MainActivity, the test takes its engine's DartExecutor, and each call wraps a method call as if
 * Dart had sent it and prints what the platform answers. Messages the platform sends toward Dart
 * reach the listener set with setDartListener and are printed as event lines. The run walks
 * through the channels in order with no assertions, so it passes unless something throws. Shell
 * makes Robolectric use the shell's manifest and resources.
 */
package com.jalderia.tstmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalronex.flutter_priberio_scan.scan.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.MsgNotice;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side of the Flutter shell: starts MainActivity (which makes the engine and
 * registers the plugins), calls each method of each channel, and prints the answers and the
 * events the platform sends back. It runs on the shell's own manifest and resources
 * (src/flutter, linked over src/main/res into target/flutter-resources.ap_), see Shell.
 */
@RunWith(DartSideExample.Shell.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DartSideExample {
    /**
     * Channel names the plugins in MainActivity's engine listen on; DartSide holds the same
     * strings.
     */
    private static final String FLUTST = "com.jalronex.tinsecret/flutst";
    private static final String SCAN = "com.jalronex.tinsecret/flutter_priberio_scan";
    private static final String FLUDESK = "com.jalronex.tinsecret/fludesk";
    private static final String ICONS = "com.jalronex.tinsecret/flutter_dynamic_icons";

    /**
     * Set at the start of the test and used by call; call throws a NullPointerException if it runs
     * before this is set.
     */
    private DartExecutor dart;

    /** Robolectric on the Flutter shell's manifest and resources instead of the native app's. */
    public static class Shell extends RobolectricTestRunner {
        public Shell(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            try (InputStream in = DartSideExample.class.getResourceAsStream("test_config.properties")) {
                properties.load(in);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return properties;
        }
    }

    @Test
    public void callEachMethodOfEachChannel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
        // Every call the platform sends toward Dart is printed as an event line, mixed in with the
        // answers in the order they happen.
        dart.setDartListener((channel, call, reply) -> System.out.println("event  " + channel + " " + call));

        call(FLUTST, "getAndroidId", null);
        call(FLUTST, "getAndroidInfo", null);
        call(FLUTST, "notificationEnabled", null);
        call(FLUTST, "notificationOpen", null);
        call(FLUTST, "toAppmarket", map("apkName", "com.jalderia.tstmall"));
        // The same method again with an empty map, so the output shows how the handler treats a
        // missing apkName.
        call(FLUTST, "toAppmarket", map());
        // To the background and back: MyApp reports it on the flutst channel.
        controller.pause().stop();
        controller.start().resume();

        call(ICONS, "getPlatformVersion", null);
        // Sets the icon to "christmas" and then reads it back, so the getAlternateIconName answer
        // shows whether the change took effect.
        call(ICONS, "setAlternateIconName", map("iconName", "christmas"));
        call(ICONS, "getAlternateIconName", null);

        call(FLUDESK, "getPlatformVersion", null);
        call(FLUDESK, "init", map("domain", "tenant.udesk.example", "appId", "app-1", "secretKey", "secret-1"));
        call(FLUDESK, "registerDeviceToken", map("deviceToken", "push-token-1"));
        call(FLUDESK, "udeskMainMerchant", map("userId", "u100", "userKey", "k100", "accountToken", "t100",
                "accessJwt", "jwt100", "userName", "Lin", "avatar", "https://img.example/a.png",
                "commodityTitle", "Tea", "commodityDetail", "250 g", "commodityImage", "https://img.example/tea.png",
                "commodityUrl", "https://shop.example/tea", "onlyAgentId", "agent-7"));
        // Delivers an incoming message straight into the SDK, so any notice the plugin forwards to
        // Dart shows up as an event line before the next calls.
        UdeskSDKManager.getInstance().deliverMessage(new MsgNotice("m1", "message", "Hello, how can I help?"));
        // Here the argument is a bare boolean, not a map.
        call(FLUDESK, "sdkPushStatus", true);
        call(FLUDESK, "getMessagesCount", null);
        call(FLUDESK, "logoutUdesk", null);

        call(SCAN, "initScanPage", null);
        call(SCAN, "scanPageOpen", map("type", "0"));
        // Idles the looper so that activities started by scanPageOpen are recorded before the list
        // of started intents is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Skips started activities of other classes until the scanner's intent is found; opened
        // ends up null if no such activity was started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (opened != null && !ScannerActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("opened " + opened);
        // The user picks a QR code picture from the album: the scanner decodes it and answers.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, opened).setup().get();
        // Passes RESULT_OK with a file URI of a generated QR picture that encodes a product link,
        // shaped like a result from the album.
        scanner.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture("https://shop.example/item/42"))));
        // Lets the scanner's decode and reply run before the test ends, if they are posted to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result record that a reply came. If it is still
        // false after idling, none of the three callbacks ran and "(no answer)" is printed.
        final boolean[] answered = {false};
        dart.handleMessageFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answered[0] = true;
                System.out.println("answer " + method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answered[0] = true;
                System.out.println("answer " + method + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answered[0] = true;
                System.out.println("answer " + method + " -> not implemented");
            }
        });
        // Flushes the main looper so replies sent from posted tasks count. A reply that comes even
        // later still prints, but after the "(no answer)" line.
        shadowOf(Looper.getMainLooper()).idle();
        if (!answered[0]) {
            System.out.println("answer " + method + " -> (no answer)");
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        // Takes the arguments in key, value pairs, and no arguments gives an empty map. An odd
        // count throws ArrayIndexOutOfBoundsException and a non-String key throws
        // ClassCastException.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static File qrPicture(String text) throws Exception {
        // Encodes the text into a 300 x 300 matrix and paints set cells black and the rest white.
        // It then writes the picture as qr.png in the app's cache directory, overwriting any
        // earlier file.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
