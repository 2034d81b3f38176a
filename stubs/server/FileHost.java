package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Part of the replacement server (stubs/): it stands in for the app's file host, files.example,
 * which can't be had. GET /shopkeeper/alliances_discount/&lt;path&gt; answers the alliance image
 * stored under that path: bytes uploaded through /_admin/image, or else a small solid-colour PNG
 * drawn from the "image" row (path,RRGGBB) of the state.
 */
public class FileHost {

    static final String PREFIX = "/shopkeeper/alliances_discount/";

    static boolean handle(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith(PREFIX)) {
            return false;
        }
        byte[] image = image(URLDecoder.decode(path.substring(PREFIX.length()), StandardCharsets.UTF_8));
        if (image == null) {
            return false;
        }
        Http.send(ex, 200, "image/png", image);
        return true;
    }

    static byte[] image(String path) throws IOException {
        State s = State.get();
        synchronized (s) {
            String[] row = s.row("image", path);
            if (row == null) {
                return null;
            }
            return s.images.containsKey(path) ? s.images.get(path) : png(Integer.parseInt(row[1].trim(), 16));
        }
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
