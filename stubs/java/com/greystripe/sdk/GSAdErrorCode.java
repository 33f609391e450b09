/* Stand-in for the Greystripe SDK's fetch error codes. Not the real SDK. No constant is needed: the stand-ins
   refuse an empty key in their constructors and never fail a fetch. */
package com.greystripe.sdk;

public enum GSAdErrorCode {
}
