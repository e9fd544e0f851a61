/* Stand-in for the Baidu map SDK's overlay description, not the vendor's code. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
