/*
 * Plain data holder for a labelled reading: X/Y offsets, nullable bounds, and preset threshold and
 * count defaults.
 */
package pritalia;

public class Reading {
    public String label;

    public float offsetX;
    public float offsetY;

    public Float minX;
    public Float minY;
    public Float maxX;
    public Float maxY;

    public float threshold = -1;
    public int sampleCount = -2;
}
