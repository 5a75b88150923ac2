/*
 * A one-field JSON body that carries a customer number, written by Jackson through its getter as
 * "customerNumber".
 */
package com.telteno.common.registration.upgrades;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LatestProductsRequestBody {
    private final String customerNumber;

    public LatestProductsRequestBody(@JsonProperty("customerNumber") String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }
}
