// Stand-in for the Baidu location SDK (not the real library): the older listener interface.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
