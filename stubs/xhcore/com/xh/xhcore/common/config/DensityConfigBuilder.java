/**
 * Stand-in for the xhcore framework's DensityConfigBuilder: collects the screen density
 * adaptation settings through chaining setters.
 */
package com.xh.xhcore.common.config;

public class DensityConfigBuilder {
    private DensityAdaptationMode densityAdaptationMode = DensityAdaptationMode.ADAPTATION_MODE_WIDTH;
    private boolean isForbidFontSizeChangeBySystem;
    private float customDensity;

    public DensityConfigBuilder setDensityAdaptationMode(DensityAdaptationMode densityAdaptationMode) {
        this.densityAdaptationMode = densityAdaptationMode;
        return this;
    }

    public DensityConfigBuilder setIsForbidFontSizeChangeBySystem(boolean isForbidFontSizeChangeBySystem) {
        this.isForbidFontSizeChangeBySystem = isForbidFontSizeChangeBySystem;
        return this;
    }

    public DensityConfigBuilder setCustomDensity(float customDensity) {
        this.customDensity = customDensity;
        return this;
    }
}
