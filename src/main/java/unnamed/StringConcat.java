package unnamed;

/**
 * Starts a builder with the first text followed by the second.
 */
public final class StringConcat {
    public static StringBuilder beginWith(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
