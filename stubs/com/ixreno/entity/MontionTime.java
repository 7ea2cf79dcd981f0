package com.ixreno.entity;

/**
 * Stand-in for the health band SDK's MontionTime record; the app only passes it along.
 */
public class MontionTime {
}
