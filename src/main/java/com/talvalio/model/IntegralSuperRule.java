package com.talvalio.model;

/**
 * A task group of the points page (a tab): its name and its place among the tabs.
 */
public class IntegralSuperRule {
    public String name;
    public int sort;
}
