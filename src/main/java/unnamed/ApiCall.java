package unnamed;

/**
 * One Lark/Feishu API request, run again when LarksuiteCalendarIntentService retries it with a
 * fresh token.
 */
public interface ApiCall {
    Object execute() throws Exception;
}
