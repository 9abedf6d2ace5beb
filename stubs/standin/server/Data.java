/*
 * Part of the local stand-in servers for the app's backend and chat (the real hosts can't be
 * reached here): the lists that screens show and no request creates (albums, posters, calendar
 * entries, launch screens, home settings ...), read from the JSON files in data/, loaded from the
 * class path as /standin/server/data/NAME.json. In them {SERVER} stands for the server's base URL
 * (UrlConfig.SERVER) and {IMG} for its image base (UrlConfig.ImgUrl).
 */
package standin.server;

import com.jalronex.tinsecret.base.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Data {

    private static final Map<String, Object> loaded = new ConcurrentHashMap<>();

    /**
     * The file's content as maps and lists (a fresh copy each time); null when there is no such file.
     */
    public static Object get(String name) {
        Object value = loaded.get(name);
        if (value == null) {
            String text = text(name);
            if (text == null) {
                return null;
            }
            // Data files name the server's own hosts as {SERVER} and {IMG}.
            value = Json.read(text.replace("{SERVER}", UrlConfig.SERVER).replace("{IMG}", UrlConfig.ImgUrl));
            loaded.put(name, value);
        }
        return Json.copy(value);
    }

    public static Map<String, Object> object(String name) {
        return Json.object(get(name));
    }

    private static String text(String name) {
        try (InputStream in = open(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("standin data " + name + ": " + e);
            return null;
        }
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = Data.class.getResourceAsStream("/standin/server/data/" + name + ".json");
        if (in != null) {
            return in;
        }
        // Run from the source tree without the build's copy.
        File file = new File("stubs/standin/server/data/" + name + ".json");
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
