/*
 * The reply to order creation: status, error message and the new order's id. It has getters only,
 * so its fields are filled only when a reply is parsed into it.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

public class ResultCreateOrderBody {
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

        public String getId() {
            return id;
        }
    }
}
