package com.zhihu.matisse.engine.impl;

/**
 * Stand-in for Matisse's Glide image engine (the picker is not served): names the engine the
 * picker's grid would draw thumbnails with; the stand-in picker shows no grid.
 */
public class GlideEngine {
}
