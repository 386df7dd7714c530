package unnamed;

import com.lark.oapi.core.response.BaseResponse;

/**
 * Type checks on what an ApiCall returns.
 */
public final class ResponseChecks {

    private ResponseChecks() {
    }

    public static boolean isBaseResponse(Object response) {
        return response instanceof BaseResponse;
    }
}
