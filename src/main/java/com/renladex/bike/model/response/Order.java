/*
 * Models an order-list response as a count plus order items, each carrying its bills and trips,
 * with Gson mapping JSON fields and Joda DateTime timestamps. Item gets its totals by summing over
 * its bills or trips, and a null list counts as zero. It fills a default billing code the first
 * time the code is read. Item equality and hashing use only id and status. ParkingState holds int
 * parking codes, and Trip and Bill carry per-segment status enums.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.renum.OrderStatus;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Order extends ResponseModel {

    /**
     * Set apart from items in this class, so it is not recomputed from the list.
     */
    public int count;
    public List<Item> items;

    public static class ParkingState {
        /**
         * 系统停车
         */
        public static final int SYSTEM_PARKING = 0;
        /**
         * 合法停车点停车
         */
        public static final int LEGAL_PARKING = 1;
        /**
         * 不允许停车点
         */
        public static final int CONTRARY_PARKING = 2;
        /**
         * 无可停放站点
         */
        public static final int NOSPACE_PARKING = 3;
    }

    public static class Item implements Serializable {
        public int id;
        public long fineId;
        public int bikeId;
        public int bikeKind;
        public String bikeCode;
        public String billingCode;
        public String bikeKey;
        public DateTime willCompleteAt;
        public DateTime createdAt;
        public DateTime startedAt;
        public DateTime cancelledAt;
        /**
         * Gson fills this from the JSON key closedAt, so the Java name differs from the wire name.
         */
        @SerializedName("closedAt")
        public DateTime completedAt;
        public OrderStatus status;
        public String closedNotes;
        public List<Bill> bills;
        public double countdown;
        public List<Trip> trips;
        public int parkedInStation;
        public boolean isValidParking;

        /**
         * Sums amount minus discount over all bills, and coupon is not subtracted. E.g. bills
         * (3.0, discount 1.0) and (2.0, discount 0) give 4.0. A null or empty bills list gives 0.
         */
        public double getActualAmount() {
            if (bills == null) {
                return 0;
            }

            double value = 0;

            for (Bill bill: bills) {
                value += bill.amount - bill.discount;
            }

            return value;
        }

        /**
         * Gross total that adds up amount without deducting discount, so the example above gives
         * 5.0.
         */
        public double getAmount() {
            if (bills == null) {
                return 0;
            }

            double value = 0;

            for (Bill bill: bills) {
                value += bill.amount;
            }

            return value;
        }

        /**
         * Adds distance across all trips, or returns 0 when trips is null.
         */
        public int getDistance() {
            if (trips == null) {
                return 0;
            }

            int value = 0;

            for (Trip bill: trips) {
                value += bill.distance;
            }

            return value;
        }

        /**
         * Fills a missing billing code and stores it in the field, so later reads and toString see
         * it. bikeKind 2 gives Time30B and any other kind gives Time30. A code that is already set
         * is returned unchanged.
         */
        public String getBillingCode() {
            if (billingCode == null) {
                if (bikeKind == 2) {
                    billingCode = "Time30B";
                } else {
                    billingCode = "Time30";
                }
            }
            return billingCode;
        }

        /**
         * Two items are equal when id and status match, even if other fields differ. A non-Item
         * argument falls back to Object's identity comparison.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Item) {
                Item orderItem = (Item)o;
                return orderItem.id == this.id && orderItem.status == this.status;
            }
            return super.equals(o);
        }

        /**
         * Uses the same two fields as equals, so equal items hash alike; e.g. id 7 with null
         * status hashes to 217. Changing id or status while an item sits in a hash-based
         * collection means it can no longer be found there.
         */
        @Override
        public int hashCode() {
            return 31 * id + (status != null ? status.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id=" + id +
                    ", bikeId=" + bikeId +
                    ", bikeCode='" + bikeCode + '\'' +
                    ", billingCode='" + billingCode + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * One ride segment; Item.getDistance adds up distance across these.
     */
    public static class Trip implements Serializable {
        public int id;
        public DateTime startedAt;
        public DateTime stoppedAt;
        public int distance;
        public TipStatus status;

    }

    public enum TipStatus implements Serializable {
        OnGoing, Completed
    }


    /**
     * One charge segment whose amount and discount feed Item's totals. Gson maps usedSeasonTicket
     * from the JSON key seasonticket.
     */
    public static class Bill implements Serializable {
        public int id;
        public DateTime startedAt;
        public DateTime stoppedAt;
        public String billingCode;
        public int unitLength;
        public double unitPrice;
        public double amount;
        public double discount;
        public double coupon;
        public BillStatus status;
        @SerializedName("seasonticket")
        public boolean usedSeasonTicket;
    }

    public enum BillStatus implements Serializable {
        UnPaid, Paid, Refunding, Refunded, RefundFailed
    }

}
