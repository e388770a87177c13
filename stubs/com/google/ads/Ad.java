// Stand-in for the AdMob SDK (com.google.ads): no ad network here.
package com.google.ads;

public interface Ad {
}
