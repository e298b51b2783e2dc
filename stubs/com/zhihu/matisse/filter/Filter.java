package com.zhihu.matisse.filter;

/**
 * Stand-in for Matisse's file filter base (the picker is not served): K is a kilo, for sizes.
 */
public abstract class Filter {
    public static final int K = 1024;
}
