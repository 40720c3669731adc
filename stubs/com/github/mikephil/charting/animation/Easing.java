// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.animation;

/** Easing names only; the stand-in charts draw without animation. */
public class Easing {
    public enum EasingOption { Linear, EaseInSine, EaseOutSine, EaseInOutSine }
}
