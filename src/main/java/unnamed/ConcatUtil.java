package unnamed;

/**
 * Joins its parts in order; the DAOs use it to wrap a keyword in "%".
 */
public final class ConcatUtil {
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
