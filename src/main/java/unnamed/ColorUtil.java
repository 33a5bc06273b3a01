package unnamed;

public class ColorUtil {

    /**
     * The colour at position pos of a gradient from (r1, g1, b1) at start to (r2, g2, b2) at end.
     */
    public static int[] interpolateColor(int r1, int g1, int b1, int r2, int g2, int b2, int pos, int start, int end) {
        int span = end - start;
        if (span <= 0)
            return new int[] { r2, g2, b2 };
        int at = pos - start;
        return new int[] { r1 + (r2 - r1) * at / span, g1 + (g2 - g1) * at / span, b1 + (b2 - b1) * at / span };
    }
}
