/**
 * Stand-in for the xhcore framework's DensityAdaptationMode: which screen dimension the density
 * adaptation follows.
 */
package com.xh.xhcore.common.config;

public enum DensityAdaptationMode {
    ADAPTATION_MODE_WIDTH
}
