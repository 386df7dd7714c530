// Stand-in for the SMDT SDK's ErrorCode constants, which are not served: the return codes the
// managers hand back (0 is success, every error is negative, as ShimetaHelper lists them).
package android.app.smdt.util;

public class ErrorCode {
    public static final int RET_API_OK = 0;
    public static final int RET_API_ERR_NG = -1;
    public static final int RET_API_ERR_EXCEPTION = -5;
}
