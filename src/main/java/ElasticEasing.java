/**
 * An easing that passes from a linear ramp into a damped sine wave around 1.
 */
public class ElasticEasing implements Animation.Easing {

    private final int cycles;
    private final long period;
    private final float amplitude;
    private final float threshold;
    private final boolean mirrored;

    public ElasticEasing(int cycles, long period, float amplitude, boolean mirrored) {
        this.cycles = cycles;
        this.period = period;
        this.amplitude = amplitude;
        this.mirrored = mirrored;
        // Example: cycles 2 gives threshold -0.25, so for n from -0.25 to 0 the ramp blends into
        // the wave.
        this.threshold = -1f / cycles / 2;
    }

    @Override
    public float ease(float progress, long duration) {
        // r is the period as a fraction of the duration; n is negative until the remaining
        // progress fits within one period.
        float r = period / (float) duration;
        float n = 1 - ((1 - progress) / r);
        if (n < threshold) {
            return normalize(progress, r);
        } else if (n < 0) {
            // At n = threshold the blend is 0, giving the pure ramp, and at n = 0 it is 1, giving
            // the pure wave, so the switch is continuous.
            float blend = (threshold - n) / threshold;
            return blend(normalize(progress, r), wave(n), blend);
        } else {
            return wave(n);
        }
    }

    private final float blend(float base, float n, float amount) {
        return base * (1 - amount) + n * amount;
    }

    private final float normalize(float n, float r) {
        return n / (1 - r);
    }

    private final float wave(float n) {
        // The oscillation shrinks linearly with (1 - n) and dies out at n = 1, leaving exactly 1.
        double value = Math.sin(n * Math.PI * cycles) * (1 - n) * amplitude;
        if (mirrored) {
            // Mirroring folds the wave so the result never exceeds 1.
            return (float) (1 - Math.abs(value));
        } else {
            return (float) (1 + value);
        }
    }
}
