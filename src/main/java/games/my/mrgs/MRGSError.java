/*
 * Holds an error's numeric code and text; only the code has a getter, and toString shows both as
 * MRGSError(code, text).
 */
package games.my.mrgs;

public class MRGSError {
    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "MRGSError(" + errorCode + ", " + errorText + ")";
    }
}
