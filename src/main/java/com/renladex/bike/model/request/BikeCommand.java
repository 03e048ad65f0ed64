/*
 * Command sent to a bike (unlock, beep, blink or lock), created only through Builder because the
 * constructor is private. Each new command starts with the app's current location as its latitude
 * and longitude, and the builder setters can override them. build returns the same object the
 * builder has been filling, so builder calls made after build still change it.
 */
package com.renladex.bike.model.request;

import android.support.annotation.NonNull;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationInfo;
import com.bratarel.loginlib.model.request.RequestModel;

public class BikeCommand implements RequestModel {

    private CommandCode command;
    private String bikeId;
    private String bikeCode;
    private String lockCode;
    private String billingCode;
    private long stationId;
    private double latitude;
    private double longitude;
    private boolean isForced;

    /**
     * If the application has no location, latitude and longitude stay 0.
     */
    private BikeCommand() {
        LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
        if (locationInfo != null) {
            latitude = locationInfo.getLatitude();
            longitude = locationInfo.getLongitude();
        }
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }

    public enum CommandCode {
        Unlock, Beep, Blink, Lock;
    }

    public static final class Builder {
        private BikeCommand bikeCommand;

        public Builder() {
            this.bikeCommand = new BikeCommand();
        }

        /**
         * Edits an existing command in place; passing null starts a fresh command instead.
         */
        public Builder(BikeCommand bikeCommand) {
            this.bikeCommand = (bikeCommand == null) ? new BikeCommand() : bikeCommand;
        }

        /**
         * Chains to the no-argument constructor so a fresh command, already holding the current
         * location, exists before the code is set.
         */
        public Builder(CommandCode commandCode) {
            this();
            commandCode(commandCode);
        }

        public Builder commandCode(CommandCode command) {
            bikeCommand.command = command;
            return this;
        }

        public Builder bikeId(String bikeId) {
            bikeCommand.bikeId = bikeId;
            return this;
        }

        public Builder bikeCode(String bikeCode) {
            bikeCommand.bikeCode = bikeCode;
            return this;
        }

        public Builder lockCode(String lockCode) {
            bikeCommand.lockCode = lockCode;
            return this;
        }

        public Builder billingCode(String billingCode) {
            bikeCommand.billingCode = billingCode;
            return this;
        }

        public Builder isForced(boolean isForced) {
            bikeCommand.isForced = isForced;
            return this;
        }

        public Builder latitude(double latitude) {
            bikeCommand.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            bikeCommand.longitude = longitude;
            return this;
        }

        public Builder stationId(long stationId) {
            bikeCommand.stationId = stationId;
            return this;
        }

        @NonNull
        public BikeCommand build() {
            return bikeCommand;
        }
    }
}
