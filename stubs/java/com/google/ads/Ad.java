// Stand-in for the old AdMob SDK's Ad: there is no ad service here.
package com.google.ads;

public interface Ad {
}
