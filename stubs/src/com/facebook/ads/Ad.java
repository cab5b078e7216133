// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
// members this project calls.
package com.facebook.ads;

public interface Ad {
}
