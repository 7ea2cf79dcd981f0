/*
 * Summarizes an array of sleep samples: the mean of its non-negative entries, and how many entries
 * fall in 0..3 and in 4..22. All three methods skip negative entries. `len` only selects the early
 * return of 0 and does not bound the loop, which always walks the whole array.
 */
package com.ixreno.util;

public class DataUtils {
	/**
	 * Integer division truncates, so samples {5, 6, -1} give (5 + 6) / 2 = 5. If every sample is
	 * negative, `validSamples` stays 0 and the sum of 0 is returned.
	 */
	public static int getSleepValue(int[] sleepData, int len) {
		int validSamples = 0;
		int sleepValue;
		if (len != 0) {
			sleepValue = 0;
			for (int i : sleepData) {
				if (i >= 0) {
					validSamples++;
					sleepValue += i;
				}
			}
			if (validSamples != 0)
				sleepValue = sleepValue / validSamples;

			if (sleepValue < 0)
				sleepValue = 0;

			return sleepValue;
		}
		return 0;
	}

	// counts samples in the deep sleep range 0..3
	public static int getDepthValue(int[] sleepData, int len) {
		int iDepthRange = 0;
		if (len != 0) {
			for (int i : sleepData) {
				if ((i <= 3)
						&& (i >= 0))
					iDepthRange++;
			}
			return iDepthRange;
		}
		return 0;
	}

	// counts samples in the light sleep range 4..22
	public static int getShallowValue(int[] sleepData, int len) {
		int iShallowRange = 0;
		if (len != 0) {
			for (int i : sleepData) {
				if ((i <= 22)
						&& (i > 3))
					iShallowRange++;
			}
			return iShallowRange;
		}
		return 0;
	}
}
