package com.ixreno.entity;

/**
 * Stand-in for the health band SDK's ClocKDate record; the app only passes it along.
 */
public class ClocKDate {
}
