package com.ixreno.entity;

/**
 * Stand-in for the health band SDK's readings: steps, calories and distance (in hundredths) and
 * active time in minutes.
 */
public class ShowData {
	public int steps;
	public int calories;
	public int distance;
	public int activityTime;
}
