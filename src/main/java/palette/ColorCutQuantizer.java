/*
 * Reduces pixels to at most maxColors Palette swatches by median cut. The constructor packs each
 * pixel into a 15-bit index, counts indices in a histogram, zeroes those the filters reject and
 * lists the remaining distinct indices in colors. If few enough remain, each becomes a swatch
 * directly; otherwise boxes over ranges of colors are split largest-volume first, and each box's
 * population-weighted average becomes a swatch. ColorBox instances reorder ranges of the shared
 * colors array and read the histogram.
 */
package palette;

import android.graphics.Color;
import androidx.palette.graphics.Palette;
import android.util.TimingLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

final class ColorCutQuantizer {
    // Orders boxes by descending volume
    private static final Comparator volumeComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compare((ColorBox) first, (ColorBox) second);
        }

        public int compare(ColorBox first, ColorBox second) {
            return second.getVolume() - first.getVolume();
        }
    };

    /**
     * Scratch buffer that each isIgnoredColor call overwrites.
     */
    private final float[] hsl = new float[3];
    final int[] colors;
    final int[] histogram;
    final Palette.Filter[] filters;
    final TimingLogger timingLogger = null;
    final List swatches;

    /**
     * pixels is overwritten in place with 15-bit indices, so the caller's array no longer holds
     * ARGB values afterwards.
     */
    ColorCutQuantizer(int[] pixels, int maxColors, Palette.Filter[] filters) {
        this.filters = filters;
        // Histogram over 15-bit colors (5 bits per channel)
        this.histogram = new int[32768];
        for (int i = 0; i < pixels.length; i++) {
            // For example 0xFF3366CC has channels 51, 102, 204, which become 6, 12, 25 and pack to
            // index 6553.
            int quantizedColor = quantizeColor(pixels[i]);
            pixels[i] = quantizedColor;
            this.histogram[quantizedColor] = this.histogram[quantizedColor] + 1;
        }
        int distinctColorCount = 0;
        for (int color = 0; color < 32768; color++) {
            // Rejected colors are zeroed before counting, so they are left out of colors and out
            // of every box population.
            if (this.histogram[color] > 0 && isIgnoredColor(color)) {
                this.histogram[color] = 0;
            }
            if (this.histogram[color] > 0) {
                distinctColorCount++;
            }
        }
        this.colors = new int[distinctColorCount];
        int distinctColorIndex = 0;
        // Filling in index order leaves colors ascending, which means ordered by red, then green,
        // then blue.
        for (int color = 0; color < 32768; color++) {
            if (this.histogram[color] > 0) {
                this.colors[distinctColorIndex] = color;
                distinctColorIndex++;
            }
        }
        // With few enough distinct colors, no boxes are built and the filters are not run again on
        // the swatches.
        if (distinctColorCount <= maxColors) {
            this.swatches = new ArrayList();
            for (int i = 0; i < distinctColorCount; i++) {
                int color = this.colors[i];
                this.swatches.add(new Palette.Swatch(indexToColor(color), this.histogram[color]));
            }
            return;
        }
        this.swatches = quantizeToSwatches(maxColors);
    }

    /**
     * Expands each 5-bit channel by a left shift, so 6, 12, 25 become 48, 96, 200 and the low
     * three bits stay zero.
     */
    private static int indexToColor(int color) {
        return makeRgb(extractRed(color), extractGreen(color), extractBlue(color));
    }

    static int makeRgb(int red, int green, int blue) {
        return Color.rgb(scaleComponent(red, 5, 8), scaleComponent(green, 5, 8), scaleComponent(blue, 5, 8));
    }

    /**
     * Swatches whose averaged color a filter rejects are dropped, so the result can hold fewer
     * than maxColors entries.
     */
    private List collectSwatches(Collection collection) {
        ArrayList arrayList = new ArrayList(collection.size());
        for (ColorBox colorBox : (Collection<ColorBox>) collection) {
            Palette.Swatch averageColor = colorBox.getAverageColor();
            if (!isRejectedSwatch(averageColor)) {
                arrayList.add(averageColor);
            }
        }
        return arrayList;
    }

    // Swaps channel order so that the given dimension becomes the most significant one; applying it twice restores the order
    static void reorderChannels(int[] colors, int dimension, int lower, int upper) {
        // Green (-2) swaps the red and green fields and blue (-1) swaps red and blue; red (-3)
        // needs no branch because red already sits in the top bits.
        if (dimension == -2) {
            while (lower <= upper) {
                int color = colors[lower];
                colors[lower] = (extractRed(color) << 5) | (extractGreen(color) << 10) | extractBlue(color);
                lower++;
            }
            return;
        }
        if (dimension == -1) {
            while (lower <= upper) {
                int color = colors[lower];
                colors[lower] = extractRed(color) | (extractGreen(color) << 5) | (extractBlue(color) << 10);
                lower++;
            }
        }
    }

    private static int scaleComponent(int value, int fromBits, int toBits) {
        // For example 204 from 8 to 5 bits gives 25, and 25 from 5 to 8 bits gives 200; the mask
        // keeps only toBits bits.
        int scaled = toBits > fromBits ? value << (toBits - fromBits) : value >> (fromBits - toBits);
        return scaled & ((1 << toBits) - 1);
    }

    private static int quantizeColor(int color) {
        // Red goes to bits 10-14, green to 5-9 and blue to 0-4, matching the extract helpers.
        return (scaleComponent(Color.blue(color), 8, 5) | (scaleComponent(Color.red(color), 8, 5) << 10) | (scaleComponent(Color.green(color), 8, 5) << 5));
    }

    private List quantizeToSwatches(int maxColors) {
        PriorityQueue priorityQueue = new PriorityQueue(maxColors, volumeComparator);
        priorityQueue.offer(new ColorBox(0, this.colors.length - 1));
        splitBoxes(priorityQueue, maxColors);
        return collectSwatches(priorityQueue);
    }

    static int extractBlue(int color) {
        return color & 31;
    }

    static int extractGreen(int color) {
        return (color >> 5) & 31;
    }

    static int extractRed(int color) {
        return (color >> 10) & 31;
    }

    /**
     * Filters see the 8-bit expansion of the index and its HSL, not the original pixel.
     */
    private boolean isIgnoredColor(int color) {
        int indexToColor = indexToColor(color);
        androidx.core.graphics.ColorUtils.colorToHSL(indexToColor, this.hsl);
        return isRejectedByFilters(indexToColor, this.hsl);
    }

    private boolean isRejectedByFilters(int rgb, float[] hsl) {
        Palette.Filter[] filters = this.filters;
        // Null or empty filters reject nothing; otherwise the first filter that disallows the
        // color rejects it.
        if (filters != null && filters.length > 0) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (!this.filters[i].isAllowed(rgb, hsl)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRejectedSwatch(Palette.Swatch swatch) {
        return isRejectedByFilters(swatch.getRgb(), swatch.getHsl());
    }

    private void splitBoxes(PriorityQueue priorityQueue, int maxSize) {
        // The loop ends once maxSize boxes exist, or as soon as the largest-volume box holds a
        // single color, even if smaller boxes could still split.
        while (priorityQueue.size() < maxSize) {
            ColorBox colorBox = (ColorBox) priorityQueue.poll();
            if (colorBox == null || !colorBox.canSplit()) {
                return;
            }
            // The polled box is shrunk while outside the queue and offered again afterwards,
            // because PriorityQueue does not reorder elements changed in place.
            priorityQueue.offer(colorBox.split());
            priorityQueue.offer(colorBox);
        }
    }

    List getSwatches() {
        return this.swatches;
    }

    /**
     * Covers colors[lowerIndex..upperIndex] inclusive; bounds and population are cached by
     * updateBounds and must be refreshed whenever the range changes.
     */
    private class ColorBox {
        private int population;
        private int minRed;
        private int maxRed;
        private int minGreen;
        private int maxGreen;
        private int minBlue;
        private int maxBlue;
        private int lowerIndex;
        private int upperIndex;

        ColorBox(int lowerIndex, int upperIndex) {
            this.lowerIndex = lowerIndex;
            this.upperIndex = upperIndex;
            updateBounds();
        }

        /**
         * Splitting needs at least two distinct colors in the range.
         */
        final boolean canSplit() {
            return getRange() > 1;
        }

        // Sorts the box along its longest axis and returns the index where half of the population is reached
        final int findSplitPoint() {
            int longestAxis = getLongestAxis();
            int[] colors = ColorCutQuantizer.this.colors;
            int[] histogram = ColorCutQuantizer.this.histogram;
            // Moving the chosen channel into the top bits makes the sort order by that axis first;
            // the second call restores the packing.
            ColorCutQuantizer.reorderChannels(colors, longestAxis, this.lowerIndex, this.upperIndex);
            Arrays.sort(colors, this.lowerIndex, this.upperIndex + 1);
            ColorCutQuantizer.reorderChannels(colors, longestAxis, this.lowerIndex, this.upperIndex);
            // Example: populations 1, 1, 10 give midPoint 6; the running count reaches 12 at the
            // third color, so the split point is min(1, 2) = 1.
            int midPoint = this.population / 2;
            int index = this.lowerIndex;
            int count = 0;
            while (true) {
                int upper = this.upperIndex;
                if (index > upper) {
                    return this.lowerIndex;
                }
                count += histogram[colors[index]];
                if (count >= midPoint) {
                    // Capping at upper - 1 leaves at least one color for the new box.
                    return Math.min(upper - 1, index);
                }
                index++;
            }
        }

        final void updateBounds() {
            int[] colors = ColorCutQuantizer.this.colors;
            int[] histogram = ColorCutQuantizer.this.histogram;
            int minRed = Integer.MAX_VALUE;
            int minGreen = Integer.MAX_VALUE;
            int minBlue = Integer.MAX_VALUE;
            int maxRed = Integer.MIN_VALUE;
            int maxGreen = Integer.MIN_VALUE;
            int maxBlue = Integer.MIN_VALUE;
            int count = 0;
            for (int index = this.lowerIndex; index <= this.upperIndex; index++) {
                int color = colors[index];
                // Population is the pixel count from the histogram, not the number of distinct
                // colors.
                count += histogram[color];
                int red = ColorCutQuantizer.extractRed(color);
                int green = ColorCutQuantizer.extractGreen(color);
                int blue = ColorCutQuantizer.extractBlue(color);
                if (red > maxRed) {
                    maxRed = red;
                }
                if (red < minRed) {
                    minRed = red;
                }
                if (green > maxGreen) {
                    maxGreen = green;
                }
                if (green < minGreen) {
                    minGreen = green;
                }
                if (blue > maxBlue) {
                    maxBlue = blue;
                }
                if (blue < minBlue) {
                    minBlue = blue;
                }
            }
            this.minRed = minRed;
            this.maxRed = maxRed;
            this.minGreen = minGreen;
            this.maxGreen = maxGreen;
            this.minBlue = minBlue;
            this.maxBlue = maxBlue;
            this.population = count;
        }

        final Palette.Swatch getAverageColor() {
            int[] colors = ColorCutQuantizer.this.colors;
            int[] histogram = ColorCutQuantizer.this.histogram;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int totalPopulation = 0;
            for (int index = this.lowerIndex; index <= this.upperIndex; index++) {
                int color = colors[index];
                int colorPopulation = histogram[color];
                totalPopulation += colorPopulation;
                // Sums are in 5-bit units; for example red 6 with population 1 and red 10 with
                // population 3 average to 36 / 4 = 9.
                redSum += ColorCutQuantizer.extractRed(color) * colorPopulation;
                greenSum += ColorCutQuantizer.extractGreen(color) * colorPopulation;
                blueSum += colorPopulation * ColorCutQuantizer.extractBlue(color);
            }
            // Dividing as float and rounding gives the nearest 5-bit value, which makeRgb then
            // expands to 8 bits.
            float total = totalPopulation;
            return new Palette.Swatch(makeRgb(Math.round(redSum / total), Math.round(greenSum / total), Math.round(blueSum / total)), totalPopulation);
        }

        final int getRange() {
            return (this.upperIndex + 1) - this.lowerIndex;
        }

        // -3 red, -2 green, -1 blue
        final int getLongestAxis() {
            int redLength = this.maxRed - this.minRed;
            int greenLength = this.maxGreen - this.minGreen;
            int blueLength = this.maxBlue - this.minBlue;
            // Red wins ties with either channel, and green wins a tie with blue; for example
            // lengths 4, 4, 2 give -3.
            return (redLength < greenLength || redLength < blueLength) ? (greenLength < redLength || greenLength < blueLength) ? -1 : -2 : -3;
        }

        final int getVolume() {
            // The +1 gives a single-color box a volume of 1; the largest possible volume is 32 *
            // 32 * 32.
            return ((this.maxRed - this.minRed) + 1) * ((this.maxGreen - this.minGreen) + 1) * ((this.maxBlue - this.minBlue) + 1);
        }

        final ColorBox split() {
            if (canSplit()) {
                // findSplitPoint sorts the range first, so the new box and the recomputed bounds
                // both see the reordered colors.
                int splitPoint = findSplitPoint();
                ColorBox newBox = ColorCutQuantizer.this.new ColorBox(splitPoint + 1, this.upperIndex);
                this.upperIndex = splitPoint;
                updateBounds();
                return newBox;
            }
            throw new IllegalStateException("Can not split a box with only 1 color");
        }
    }
}
