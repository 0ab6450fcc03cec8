// Stand-in for the wristband SDK's firmware version on offer (sent with flag 211).
package com.walnutin.hardsdk.ProductNeed.entity;

public class Version {

    private final String firmwareName;

    public Version(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }
}
