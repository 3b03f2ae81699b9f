// Stand-in for com.adjust.sdk.OnAdidReadListener (Adjust attribution SDK): receives the Adjust
// device id, or null when there is none.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
