// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.components;

/** Text drawn in the bottom right corner of the chart when enabled and not empty. */
public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) { mText = text; }

    public String getText() { return mText; }
}
