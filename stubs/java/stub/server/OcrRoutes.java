package stub.server;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the verification server's ID-card recognition (see {@link VerificationServer}), in
 * the SDK's IdCardBean shape. It cannot read a card: a photo that does not decode, or holds no
 * contrast (no card in it), is refused; otherwise the fields are those of the card the server
 * holds for the merchant (memberId), none held being refused too.
 * "ocr/card" (a card the live scan detected) answers all the card's fields; "ocr/photo" (a photo
 * taken by hand) answers the fields of the side it is sent, with that side, and refuses an order
 * (bizNo) past {@link #PHOTO_LIMIT} photos as over the limit (S3002).
 */
public class OcrRoutes {

    static final int PHOTO_LIMIT = 5;
    private static final String[] FRONT = {"id_name", "id_no", "gender", "nation", "birth", "address"};
    private static final String[] BACK = {"issuingAuthority", "issuingDate", "expiryDate"};
    /** Luminance standard deviation below which a photo holds no card. */
    private static final double MIN_CONTRAST = 16;

    private static final Map<VerificationServer, OcrRoutes> INSTALLED =
            Collections.synchronizedMap(new WeakHashMap<VerificationServer, OcrRoutes>());

    private final Map<String, JSONObject> cards = new HashMap<>();
    private final Map<String, Integer> photos = new HashMap<>();

    public static void install(VerificationServer server) {
        OcrRoutes routes = new OcrRoutes();
        server.route("ocr/card", routes::card);
        server.route("ocr/photo", routes::photo);
        INSTALLED.put(server, routes);
    }

    /** The recognition routes of a server. */
    public static OcrRoutes of(VerificationServer server) {
        return INSTALLED.get(server);
    }

    /** Holds a merchant's card: the IdCardBean.DataBean fields of both sides. */
    public synchronized void hold(String memberId, JSONObject card) {
        cards.put(memberId, card);
    }

    private synchronized JSONObject card(JSONObject request) throws Exception {
        JSONObject refused = refusal(request);
        if (refused != null) {
            return VerificationServer.success(refused);
        }
        JSONObject data = recognised();
        JSONObject card = cards.get(request.optString("memberId"));
        for (Iterator<String> keys = card.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, card.get(key));
        }
        return VerificationServer.success(data);
    }

    private synchronized JSONObject photo(JSONObject request) throws Exception {
        String bizNo = request.optString("bizNo");
        int count = photos.containsKey(bizNo) ? photos.get(bizNo) + 1 : 1;
        photos.put(bizNo, count);
        if (count > PHOTO_LIMIT) {
            return VerificationServer.failure("S3002", "请求超过限制次数");
        }
        String side = request.optString("side");
        JSONObject refused = refusal(request);
        if (refused != null) {
            return VerificationServer.success(refused);
        }
        JSONObject card = cards.get(request.optString("memberId"));
        JSONObject data = recognised().put("idCardSide", side);
        for (String key : "front".equals(side) ? FRONT : BACK) {
            data.put(key, card.opt(key));
        }
        return VerificationServer.success(data);
    }

    private static JSONObject recognised() throws Exception {
        return new JSONObject().put("code", "0").put("desc", "识别成功");
    }

    /** The refusal of a request's photo, or null when the photo holds a card the server knows. */
    private JSONObject refusal(JSONObject request) throws Exception {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(request.optString("photo"))));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            return new JSONObject().put("code", "1").put("desc", "照片无法识别，请重新拍摄");
        }
        if (contrast(image) < MIN_CONTRAST) {
            return new JSONObject().put("code", "2").put("desc", "未检测到身份证，请将身份证放入框内拍摄");
        }
        if (!cards.containsKey(request.optString("memberId"))) {
            return new JSONObject().put("code", "3").put("desc", "未识别到身份证信息");
        }
        return null;
    }

    private static double contrast(BufferedImage image) {
        double sum = 0;
        double squares = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                double luma = 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
                sum += luma;
                squares += luma * luma;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, squares / n - mean * mean));
    }
}
