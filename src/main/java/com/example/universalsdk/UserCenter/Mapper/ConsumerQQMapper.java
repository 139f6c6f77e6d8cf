/*
 * Holds the customerService value that Gson fills, by field name, from the getQQ reply.
 */
package com.example.universalsdk.UserCenter.Mapper;

public class ConsumerQQMapper {
    private String customerService;

    public String getCustomerService() {
        return customerService;
    }

    public void setCustomerService(String customerService) {
        this.customerService = customerService;
    }
}
