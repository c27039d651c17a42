/*
 * Returns a uniformly chosen int from lower to upper inclusive by scaling nextDouble over upper
 * minus lower plus one values.
 */
package net.cylenia.UltiMarket;

import java.util.Random;

class Randomness {
	public static int randomIntBetween(int lower, int upper) {
        return generate(lower, upper, new Random());
	}

    private static int generate(int lower, int upper, Random random) {
        int range = (upper - lower) + 1;
        int ranRangeIntFrom0 = (int)(range*random.nextDouble());
        return ranRangeIntFrom0+lower;
    }
}
