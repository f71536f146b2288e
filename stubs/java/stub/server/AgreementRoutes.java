package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the verification server's agreement calls (see {@link VerificationServer}):
 * "agreement/search" answers the agreements the server holds for the product sent, in the SDK's
 * AgrementEntity shape (the merchant's switch is OPEN when the product has agreements);
 * "agreement/save" records a member's signature.
 */
public class AgreementRoutes {

    private static final Map<VerificationServer, AgreementRoutes> INSTALLED =
            Collections.synchronizedMap(new WeakHashMap<VerificationServer, AgreementRoutes>());

    private final Map<String, JSONArray> agreements = new LinkedHashMap<>();
    private final List<JSONObject> signatures = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void install(VerificationServer server) {
        final AgreementRoutes routes = new AgreementRoutes();
        routes.hold("FACE_CHECK", "XYFWXY", "身份核验服务协议", server.getUrl() + "agreement/page/XYFWXY");
        routes.hold("FACE_CHECK", "GRXXSQ", "个人信息授权书", server.getUrl() + "agreement/page/GRXXSQ");
        server.route("agreement/search", routes::search);
        server.route("agreement/save", routes::save);
        INSTALLED.put(server, routes);
    }

    /** The agreement routes of a server. */
    public static AgreementRoutes of(VerificationServer server) {
        return INSTALLED.get(server);
    }

    /** The signatures recorded so far, each as it was sent. */
    public List<JSONObject> getSignatures() {
        synchronized (signatures) {
            return new ArrayList<>(signatures);
        }
    }

    private synchronized void hold(String product, String classify, String name, String htmlAddress) {
        JSONArray list = agreements.get(product);
        if (list == null) {
            list = new JSONArray();
            agreements.put(product, list);
        }
        try {
            list.put(new JSONObject().put("id", list.length() + 1).put("agreementClassify", classify)
                    .put("agreementName", name).put("productSubCode", product).put("version", "1.0.0")
                    .put("htmlAddress", htmlAddress));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject search(JSONObject request) throws Exception {
        String product = request.optString("productSubCode");
        JSONArray held = agreements.containsKey(product) ? agreements.get(product) : new JSONArray();
        JSONObject merchant = new JSONObject()
                .put("merchantCode", request.optString("memberId"))
                .put("packageName", request.optString("packageName"))
                .put("productSubCode", product)
                .put("productFunctionCode", request.optString("productFunctionCode"))
                .put("openStatus", held.length() > 0 ? "OPEN" : "CLOSE");
        return VerificationServer.success(new JSONObject().put("merchantAgreement", merchant).put("baseAgreements", held));
    }

    private JSONObject save(JSONObject request) throws Exception {
        if (request.optString("memberId").isEmpty() || request.optString("productSubCode").isEmpty()) {
            return VerificationServer.failure("S1000", "memberId and productSubCode are required");
        }
        signatures.add(request);
        return VerificationServer.success(new JSONObject().put("signStatus", request.optString("signStatus")));
    }
}
