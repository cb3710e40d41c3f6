/*
 * The reply to an order check: status, error message, and the order's id and pay status.
 * PayDialogFrame counts an order as paid only when status is "ok" and pay_status is "1".
 */
package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

public class ResultCheckOrderBody {
    private String status;
    private String errmsg;
    private Order order;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String id;
        // "1" paid, "0" unpaid
        private String pay_status;

        public String getId() {
            return id;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
