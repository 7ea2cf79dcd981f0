package com.norneren.client.service;

/**
 * Details of a bound card, kept by LemiApp.
 */
public class ChildDetailBean {
}
