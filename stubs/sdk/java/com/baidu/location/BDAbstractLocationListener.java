/* Stand-in for the Baidu location SDK's listener type: a plain callback, not the vendor's code. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
