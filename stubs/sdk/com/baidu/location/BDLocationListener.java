// Stand-in for the Baidu location SDK's BDLocationListener: there is no location device here; the
// callback that receives each fix from LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
