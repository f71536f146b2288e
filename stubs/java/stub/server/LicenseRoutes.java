package stub.server;

import org.json.JSONObject;

/**
 * Stand-in for the verification server's licence check (see {@link VerificationServer}):
 * "license/check". The licences are the vendor's and none can be had here, so every check is
 * refused, in the SDK's CheckRulesEntity shape: a request that lacks an id names what it lacks
 * (S1001), any other names the merchant, terminal and app that hold no licence (S1002).
 */
public class LicenseRoutes {

    private static final String[] REQUIRED = {"memberId", "terminalId", "license", "packageName"};

    public static void install(VerificationServer server) {
        server.route("license/check", LicenseRoutes::check);
    }

    private static JSONObject check(JSONObject request) throws Exception {
        for (String key : REQUIRED) {
            if (request.optString(key).isEmpty()) {
                return VerificationServer.failure("S1001", "license校验失败，缺少参数" + key);
            }
        }
        return VerificationServer.failure("S1002", "license校验失败，商户号" + request.getString("memberId")
                + "、终端号" + request.getString("terminalId") + "的应用" + request.getString("packageName")
                + "未获授权");
    }
}
