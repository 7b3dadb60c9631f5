package com.ralvavan.dp.reader.layoutelements.quizz.answer;

/**
 * List attempt types *
 */
public enum AttemptType {

    FIRST(0), //User has to respond to question.
    NOT_FIRST(1), //User has responded to question once good or wrong .
    INFINITE(2), //User has an infinity of attempt to improve result.(no limitation)
    NO_MORE(3), // User hasn't anymore attempt.
    UNKNOW(4); //The stored code was not recognized.


    private int _attemptType;

    AttemptType(int attemptType) {
        _attemptType = attemptType;
    }

    public int getCode() {
        return _attemptType;
    }

    /**
     * Stored codes are persisted, so the numbers must not change. Any code outside 0 to 3 yields
     * UNKNOW. This includes the -1 default used when no attempt type has been stored.
     */
    public static AttemptType fromCode(int code) {
        AttemptType attemptType;

        switch (code) {
            case 0:
                attemptType = AttemptType.FIRST;
                break;
            case 1:
                attemptType = AttemptType.NOT_FIRST;
                break;
            case 2:
                attemptType = AttemptType.INFINITE;
                break;
            case 3:
                attemptType = AttemptType.NO_MORE;
                break;
            default:
                attemptType = UNKNOW;
                break;
        }

        return attemptType;
    }
}
