/*
 * Part of the local stand-in servers for the app's backend and chat (the real image CDN can't be
 * reached here): the images the data files name (splash screens, album pictures, posters,
 * covers) as plain one-colour placeholders, colour and size taken from data/images.json.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class Images {

    /** The placeholder for a path listed in images.json, as PNG or JPEG bytes; null for other paths. */
    public static byte[] placeholder(String path) {
        Map<String, Object> images = Data.object("images");
        Object entry = images.get(path);
        if (entry == null) {
            return null;
        }
        Map<String, Object> image = Json.object(entry);
        int width = (int) Json.number(image.get("width"), 64);
        int height = (int) Json.number(image.get("height"), 64);
        Color color = Color.decode(Json.string(image.get("color")));
        BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setRGB(x, y, color.getRGB());
            }
        }
        String lower = path.toLowerCase(Locale.ROOT);
        String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : lower.endsWith(".gif") ? "gif" : "png";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bitmap, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
