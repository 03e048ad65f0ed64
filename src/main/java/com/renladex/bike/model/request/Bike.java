/*
 * Request model identifying a bike, where instance flattens the list inputs into strings.
 * lockCodes becomes a comma-separated list, while bikeCodes puts the literal text &bikeCodes=
 * after every code.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.LockStatus;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.ArrayList;
import java.util.List;

public class Bike implements RequestModel {

    public String bikeId;
    public String bikeCode;
    public LockStatus lockStatus;
    public String lockCodes;
    public String bikeCodes;
    public int kind;

    public static Bike instance(String bikeId, String bikeCode, List<String> lockCodes, List<String> bikeCodes, int kind) {
        Bike bike = new Bike();
        bike.bikeId = bikeId;
        // A null list leaves lockCodes null, and an empty list gives "". For example, ["A","B"]
        // gives "A,B" with no trailing comma.
        if (lockCodes != null) {
            bike.lockCodes = "";
            for (int i = 0; i < lockCodes.size(); i++) {
                bike.lockCodes += lockCodes.get(i);
                if (i < lockCodes.size() - 1) {
                    bike.lockCodes += ",";
                }
            }
        }
        if (bikeCodes != null) {
            bike.bikeCodes = "";
            // Unlike lockCodes, the separator follows every code, so ["A","B"] gives
            // "A&bikeCodes=B&bikeCodes=".
            for (String childCode : bikeCodes) {
                bike.bikeCodes += childCode;
                bike.bikeCodes += "&bikeCodes=";
            }
        }
        bike.bikeCode = bikeCode;
        bike.kind = kind;
        return bike;
    }

    /**
     * Wraps one lockCode in a list; a null lockCode becomes [null], which string concatenation
     * turns into the text "null".
     */
    public static Bike instance(String bikeId, String bikeCode, String lockCode, List<String> bikeCodes, int kind) {
        List<String> lockCodes = new ArrayList<>();
        lockCodes.add(lockCode);
        return instance(bikeId, bikeCode, lockCodes, bikeCodes, kind);
    }

    /**
     * Prints only bikeId and bikeCode.
     */
    @Override
    public String toString() {
        return "Bike{" +
                "bikeId='" + bikeId + '\'' +
                ", bikeCode='" + bikeCode + '\'' +
                '}';
    }
}
