package unnamed;

/**
 * Appends both texts to the builder and returns the whole text.
 */
public final class StringAppender {
    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
