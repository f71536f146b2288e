package stub.server;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the verification server's identity check (see {@link VerificationServer}):
 * "auth/two", the two-factor check of a name and an ID number, in the SDK's AuthTwoEntity shape.
 * The citizens' register cannot be had here, so it checks what the request itself shows: the ids
 * it must carry and a name (S1001 naming what is missing), the number's 18 characters, its birth
 * date and its check digit (data code "1" with the reason); a number that passes is taken as
 * matching the name (data code "0"). Each order (bizNo) may be checked a few times only (S3002).
 */
public class AuthTwoRoutes {

    private static final String[] REQUIRED = {"memberId", "terminalId", "license", "bizNo", "idName", "idNo"};
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    /** Checks allowed per order. */
    static final int LIMIT = 5;

    public static void install(VerificationServer server) {
        final Map<String, Integer> checks = new HashMap<>();
        server.route("auth/two", request -> check(request, checks));
    }

    private static JSONObject check(JSONObject request, Map<String, Integer> checks) throws Exception {
        for (String key : REQUIRED) {
            if (request.optString(key).trim().isEmpty()) {
                return VerificationServer.failure("S1001", "身份核验失败，缺少参数" + key);
            }
        }
        String bizNo = request.getString("bizNo");
        int count;
        synchronized (checks) {
            count = checks.containsKey(bizNo) ? checks.get(bizNo) + 1 : 1;
            checks.put(bizNo, count);
        }
        if (count > LIMIT) {
            return VerificationServer.failure("S3002", "订单" + bizNo + "核验次数超过" + LIMIT + "次");
        }
        String reason = numberFault(request.getString("idNo").toUpperCase());
        JSONObject data = new JSONObject();
        if (reason == null) {
            data.put("code", "0").put("desc", request.getString("idName") + "的身份信息核验一致");
        } else {
            data.put("code", "1").put("desc", "身份信息核验不一致：" + reason);
        }
        return VerificationServer.success(data);
    }

    /** What is wrong with the number, or null. */
    private static String numberFault(String idNo) {
        if (!idNo.matches("\\d{17}[\\dX]")) {
            return "身份证号应为18位";
        }
        String birth = idNo.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(birth);
        } catch (ParseException e) {
            return "出生日期" + birth + "不存在";
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        char expected = CHECK_CODES.charAt(sum % 11);
        return idNo.charAt(17) == expected ? null : "校验位应为" + expected;
    }
}
