package app.quiz;

/**
 * The question timer's colour state: a hue from 0 (red) over 0.5 (blue) to 1 (green), and the
 * timer variant picked with each colour.
 */
public final class GameState {
    private float hue = 0.5f;
    private int variant;

    public final void setHue(float hue) {
        this.hue = hue;
    }

    public final void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Both ends count as inside.
     */
    public final boolean isBetween(float low, float high) {
        return this.hue >= low && this.hue <= high;
    }
}
