package stub.server;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for the verification server's face checks (see {@link VerificationServer}), whose
 * liveness and face-comparison engines cannot be had here. Each verdict is computed from the photos
 * sent (Base64 JPEG/PNG), seen as a 32 x 32 grey grid:
 * <ul>
 * <li>"liveness/biopsy": the face photo's liveness, data "0" when its middle holds a face-like
 * contrast (grey deviation at least {@link #FACE_CONTRAST}), else "L1001";</li>
 * <li>"liveness/active": the face against the named card holder: needs idNo and idName, scores the
 * face photo's contrast (twice its grey deviation, at most 100) as similarity;</li>
 * <li>"liveness/passive": the face against the card's photo (ocrPhoto): the score is the
 * correlation of the two grids, in percent.</li>
 * </ul>
 * A comparison passes (code "0") from {@link #PASS_SCORE}, else gives "L2001". A photo that does not
 * decode is refused (S2001), a missing id too (S1001).
 */
public class LivenessRoutes {

    private static final int GRID = 32;
    static final double FACE_CONTRAST = 20;
    static final double PASS_SCORE = 60;

    public static void install(VerificationServer server) {
        server.route("liveness/biopsy", LivenessRoutes::biopsy);
        server.route("liveness/active", LivenessRoutes::active);
        server.route("liveness/passive", LivenessRoutes::passive);
    }

    private static JSONObject biopsy(JSONObject request) throws Exception {
        double[] face = grid(request.optString("facePhoto"));
        if (face == null) {
            return VerificationServer.failure("S2001", "活体照片无法解析");
        }
        return VerificationServer.success(contrast(face) >= FACE_CONTRAST ? "0" : "L1001");
    }

    private static JSONObject active(JSONObject request) throws Exception {
        for (String key : new String[]{"idNo", "idName"}) {
            if (request.optString(key).isEmpty()) {
                return VerificationServer.failure("S1001", "人像比对失败，缺少参数" + key);
            }
        }
        double[] face = grid(request.optString("facePhoto"));
        if (face == null) {
            return VerificationServer.failure("S2001", "活体照片无法解析");
        }
        double score = Math.min(100, contrast(face) * 2);
        JSONObject result = verdict(score);
        return VerificationServer.success(new JSONObject().put("code", result.get("code"))
                .put("desc", result.get("desc")).put("similarity", result.get("score")));
    }

    private static JSONObject passive(JSONObject request) throws Exception {
        double[] face = grid(request.optString("facePhoto"));
        double[] card = grid(request.optString("ocrPhoto"));
        if (face == null || card == null) {
            return VerificationServer.failure("S2001", (face == null ? "活体照片" : "证件照") + "无法解析");
        }
        return VerificationServer.success(verdict(Math.max(0, correlation(face, card)) * 100));
    }

    private static JSONObject verdict(double score) throws Exception {
        boolean pass = score >= PASS_SCORE;
        return new JSONObject().put("code", pass ? "0" : "L2001").put("desc", pass ? "人像比对通过" : "人像比对不一致")
                .put("score", String.format(Locale.US, "%.2f", score));
    }

    /** The photo's grey levels on a GRID x GRID grid (cell means), or null when it does not decode. */
    private static double[] grid(String base64) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        double[] cells = new double[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                double grey = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                int cell = (y * GRID / h) * GRID + x * GRID / w;
                cells[cell] += grey;
                counts[cell]++;
            }
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = counts[i] == 0 ? 0 : cells[i] / counts[i];
        }
        return cells;
    }

    /** Grey deviation of the middle half of the grid, where the face stands. */
    private static double contrast(double[] grid) {
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = GRID / 4; y < GRID * 3 / 4; y++) {
            for (int x = GRID / 4; x < GRID * 3 / 4; x++) {
                double v = grid[y * GRID + x];
                sum += v;
                squares += v * v;
                n++;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, squares / n - mean * mean));
    }

    /** Pearson correlation of two grids; 0 when either is flat. */
    private static double correlation(double[] a, double[] b) {
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[i] / b.length;
        }
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - meanA) * (b[i] - meanB);
            aa += (a[i] - meanA) * (a[i] - meanA);
            bb += (b[i] - meanB) * (b[i] - meanB);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }
}
