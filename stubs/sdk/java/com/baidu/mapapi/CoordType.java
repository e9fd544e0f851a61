/* Stand-in for the Baidu map SDK's coordinate types, not the vendor's code. */
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
